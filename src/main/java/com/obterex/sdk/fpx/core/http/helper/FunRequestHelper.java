/*
 * Builds POST requests whose body is the JSON text of a given object and attaches a response
 * interceptor that rebuilds each response. The rebuilt response keeps the request, HTTP code and
 * message; unless the code is -1, it also gets a body that reads the original bytes once, logs
 * them as text and caches them for string, byte and stream access. Callers get back an unbuilt
 * FunRequest.Builder and finish it themselves.
 */
package com.obterex.sdk.fpx.core.http.helper;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

public final class FunRequestHelper
{
    private static int    AppId      = 0;
    private static String AppSecret  = "YOUR_APP_SECRET";
    private static String ApiVersion = "v1";
    private static String ApiKey     = "YOUR_API_KEY";
    private static byte[] ApiIV      = "1234567890abcdef".getBytes(Charset.forName("UTF-8"));

    /**
     * reqJsonObj must be non-null and url is trimmed before use; the request is logged with its
     * full parameter text.
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject reqJsonObj)
    {
        String paramsText = reqJsonObj.toString();
        FunLog.d("[FunRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody requestBody = FunRequestBody.createJsonBody(paramsText);

        return new FunRequest.Builder().url(url.trim()).post(requestBody).setResponseInterceptor(
                obtainAesDecryptResponseInterceptor());


    }

    /**
     * A new interceptor is made for each builder; it keeps no state between responses apart from
     * each body's own cache.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor()
    {
        return new IFunResponseInterceptor()
        {
            @Override
            public FunResponse handleResponse(final FunResponse old)
            {
                FunResponse.Builder builder = new FunResponse.Builder().request(old.request()).httpCode(old.httpCode())
                        .msg(old.msg());
                // For a code of -1 the rebuilt response has no body, so the original body is never
                // read.
                if (old.httpCode() == -1)
                {
                    return builder.build();
                }
                else
                {
                    return builder.body(new IFunResponseBody()
                    {
                        // Filled on the first bytes call; string and byteStream both go through
                        // bytes, so the original body is read at most once, even when that read
                        // fails.
                        private byte[] bytes;
                        @Override
                        public long contentLength()
                        {
                            return old.bodyContentLength();
                        }

                        @Override
                        public String contentType()
                        {
                            return old.bodyContentType();
                        }

                        @Override
                        public String string()
                        {
                            return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                        }

                        @Override
                        public byte[] bytes()
                        {
                            if (null == bytes)
                            {
                                try
                                {
                                    byte[] data = old.bodyBytes();
                                    // This log line decodes with the platform default charset,
                                    // while string decodes with UTF-8.
                                    FunLog.d("[FunRequestHelper] src: {0}", new String(data));
                                    bytes = data;
                                }
                                catch (Exception e)
                                {
                                    // After a failed read the cache holds an empty array, so later
                                    // calls return empty content instead of retrying.
                                    FunLog.w("[FunRequestHelper|bytes] get bytes failed", e);
                                    bytes = new byte[0];
                                }
                            }

                            return bytes;
                        }

                        @Override
                        public InputStream byteStream()
                        {
                            // Each call returns a new stream over the same cached array.
                            return new ByteArrayInputStream(bytes());
                        }

                        // Closing does nothing here; the original response is not touched.
                        @Override
                        public void close()
                        {

                        }
                    }).build();
                }
            }
        };
    }
}

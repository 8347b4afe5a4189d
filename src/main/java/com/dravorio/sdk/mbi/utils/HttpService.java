/*
 * Sends a POST with a gzip-compressed body over HttpURLConnection and returns the reply body as
 * one string. An SSLSocketFactory is applied only when one is given and the connection is HTTPS.
 * The two overloads run the same steps; they differ only in how the body is serialized and in the
 * declared content type. Any status other than 200 raises ServiceUnavailableException. I/O errors
 * propagate as IOException. A finally block closes any stream left open and disconnects on every
 * path.
 */
package com.dravorio.sdk.mbi.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpService implements RemoteService {

    private static final String TAG = "PZData.HttpService";

    /**
     * The streams and the connection are kept in fields so the finally block can close whatever is
     * still open when a step throws; both overloads share these fields.
     */
    private InputStream in = null;
    private OutputStream out = null;
    private GZIPOutputStream bout = null;
    private BufferedReader br = null;
    private HttpURLConnection connection = null;

    /**
     * 执行请求 HTTP 请求
     *
     * @param endpointUrl 请求URL地址
     * @param rawMessage  请求的正文信息
     * @param socketFactory SSL校验工厂
     * @return  响应结果
     * @throws IOException 异常
     * @throws RemoteService.ServiceUnavailableException 远程服务端不可用异常
     */
    public String performRequest( String endpointUrl,  String rawMessage,  SSLSocketFactory socketFactory)
            throws IOException, RemoteService.ServiceUnavailableException {
        try {
            URL url = new URL(endpointUrl);
            connection = (HttpURLConnection) url.openConnection();

            //SSL校验
            if (socketFactory != null && (connection instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }

            //判断请求的数据内容是否为空
            if (rawMessage == null) {
                // A null body fails after the connection object exists but before anything is
                // sent. InvalidParameterException is unchecked, and the finally block still
                // disconnects.
                throw new InvalidParameterException("Content is null");
            }
            connection.setDoOutput(true); //表明这个Http请求需要通过流的方式向服务端请求数据
            connection.setRequestMethod("POST"); //POST请求
            connection.setRequestProperty("Content-Type", "text/plain");
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // charset declared below.
            byte[] requestBody = rawMessage.getBytes();

            // setRequestProperty replaces the value set above, so this Content-Type is the one
            // actually sent.
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.setRequestProperty("Content-Encoding", "gzip");
            out = connection.getOutputStream();
            bout = new GZIPOutputStream(out);
            bout.write(requestBody);
            bout.flush();
            // Closing the gzip stream writes the gzip trailer and closes the connection output
            // beneath it. The body must be complete before getResponseCode sends the request and
            // waits for the reply.
            bout.close();
            // Nulling these fields lets the finally block skip streams that are already closed.
            bout = null;
            out.close();
            out = null;

            int responseCode = connection.getResponseCode();	//获取往服务端写入数据的响应码
            Log.d(TAG, "ret_code:" + responseCode);
            // Only 200 passes this check. Any other code, including other 2xx codes, becomes
            // ServiceUnavailableException.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                //服务器不可用...抛出异常
                throw new RemoteService.ServiceUnavailableException("Service unavailable with response code: " + responseCode);
            }
            in = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a reply of "a\nb" is returned as "ab".
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            in.close();
            br.close();

            return response.toString();
        } finally {
            // Each close has its own try, so one failing close does not stop the others or the
            // disconnect. A failure only prints a stack trace and never replaces the result or
            // exception of the try block.
            try {
                if (bout != null) bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
    }


    /**
     * 使用JSON格式提交数据
     *
     * @param endpointUrl 请求 URL 地址
     * @param rawMessage 请求的正文数据
     * @param socketFactory SSL校验工厂
     * @return  请求的响应正文数据
     * @throws IOException 异常
     * @throws RemoteService.ServiceUnavailableException 远程服务端不可用异常
     */
    public String performRequest( String endpointUrl,  JSONObject rawMessage,  SSLSocketFactory socketFactory)
            throws RemoteService.ServiceUnavailableException, IOException {
        try {
            URL url = new URL(endpointUrl);
            this.connection = (HttpURLConnection) url.openConnection();

            //SSL校验
            if (socketFactory != null && this.connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) this.connection).setSSLSocketFactory(socketFactory);
            }

            //判断请求的数据内容是否为空
            if (rawMessage == null) {
                throw new InvalidParameterException("Content is null");
            }
            this.connection.setDoOutput(true); //表明这个Http请求需要通过流的方式向服务端请求数据
            this.connection.setRequestMethod("POST"); //POST请求
            this.connection.setRequestProperty("Content-Type", "text/plain");
            // The body is the JSON text from rawMessage.toString(), gzipped exactly as in the
            // String overload.
            byte[] requestBody = rawMessage.toString().getBytes();

            // This replaces the text/plain value set above, so the request declares
            // application/json.
            this.connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            this.connection.setRequestProperty("Content-Encoding", "gzip");
            this.out = this.connection.getOutputStream();
            this.bout = new GZIPOutputStream(this.out);
            this.bout.write(requestBody);
            this.bout.flush();
            this.bout.close();
            this.bout = null;
            this.out.close();
            this.out = null;

            int responseCode = this.connection.getResponseCode();	//获取往服务端写入数据的响应码
            Log.d(TAG, "ret_code:" + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                //服务器不可用...抛出异常
                throw new RemoteService.ServiceUnavailableException("Service unavailable with response code: " + responseCode);
            }
            this.in = this.connection.getInputStream();
            this.br = new BufferedReader(new InputStreamReader(this.in));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = this.br.readLine()) != null) {
                response.append(line);
            }
            this.in.close();
            this.br.close();

            return response.toString();
        } finally {
            try {
                if (this.bout != null) this.bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (this.out != null) this.out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (this.in != null) this.in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (this.br != null) this.br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (this.connection != null) this.connection.disconnect();
        }
    }

}

package com.dravorio.sdk.mbi.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Contract for posting a body and returning the response text.
 */
public interface RemoteService {
    class ServiceUnavailableException extends Exception {
        /**
         * Package-private, so only code in this package can create it.
         */
        ServiceUnavailableException( String message) {
            super(message);
        }
    }

    /**
     * 执行请求
     *
     * @param endpointUrl 请求的地址
     * @param rawMessage 请求的数据内容
     * @param socketFactory SSL校验工厂
     * @return reply 返回的内容
     * @throws IOException I/O异常
     * @throws RemoteService.ServiceUnavailableException 远程服务端不可用异常
     */
    String performRequest( String endpointUrl,  String rawMessage,  SSLSocketFactory socketFactory)
            throws IOException, RemoteService.ServiceUnavailableException;

    /**
     * JSON overload of the method above. It throws the same exceptions.
     */
    String performRequest( String endpointUrl,  JSONObject parameters,  SSLSocketFactory socketFactory)
            throws RemoteService.ServiceUnavailableException, IOException;
}

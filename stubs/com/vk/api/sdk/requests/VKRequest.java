// Stand-in for the VK SDK (not served here): an API method with its parameters; parse turns the answer into T.
package com.vk.api.sdk.requests;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public T parse(String response) throws Exception {
        throw new UnsupportedOperationException("parse " + method);
    }
}

// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.request;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.request.param.HttpParam;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Request {
    private final String url;
    private final HttpParam param;
    private HttpMethod method = HttpMethod.Get;
    private final List<NameValuePair> headers = new ArrayList<>();

    public Request(String url) {
        this(url, null);
    }

    public Request(String url, HttpParam param) {
        this.url = url;
        this.param = param;
    }

    public Request addHeader(String name, String value) {
        headers.add(new NameValuePair(name, value));
        return this;
    }

    public Request setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    /** The HttpParam object's own non-null fields as name=value pairs, URL-encoded. */
    public String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (param == null) return "";
        for (Field f : param.getClass().getDeclaredFields()) {
            if (f.isSynthetic() || Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object v;
            try {
                v = f.get(param);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (v == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(f.getName(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
        }
        return sb.toString();
    }
}

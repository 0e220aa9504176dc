// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sends a Request over HttpURLConnection: GET fields in the query, POST fields as a form. */
public class LiteHttpClient {
    private static LiteHttpClient instance;

    public static synchronized LiteHttpClient getInstance(Context context) {
        if (instance == null) instance = new LiteHttpClient();
        return instance;
    }

    public Response execute(Request request) {
        Response response = new Response();
        try {
            String form = request.encodeParams();
            boolean post = request.getMethod() == HttpMethod.Post;
            String url = request.getUrl();
            if (!post && !form.isEmpty()) url += (url.contains("?") ? "&" : "?") + form;
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
            } catch (IllegalArgumentException | IOException e) {
                throw new HttpClientException(e, HttpClientException.ClientException.UrlIsNull);
            }
            for (NameValuePair h : request.getHeaders()) conn.setRequestProperty(h.getName(), h.getValue());
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            List<NameValuePair> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
                if (e.getKey() != null) for (String v : e.getValue()) headers.add(new NameValuePair(e.getKey(), v));
            response.set(new HttpStatus(code, conn.getResponseMessage()), headers.toArray(new NameValuePair[0]),
                    read(code < 400 ? conn.getInputStream() : conn.getErrorStream()), conn.getContentType());
            if (code >= 400) response.setException(new HttpServerException(HttpServerException.ServerException.ServerInnerError, response.getHttpStatus(), response.getHeaders()));
        } catch (HttpClientException e) {
            response.setException(e);
        } catch (IOException e) {
            response.setException(new HttpNetException(e));
        }
        return response;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try (InputStream is = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

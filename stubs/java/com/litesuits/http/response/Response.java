// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Response {
    private HttpStatus status;
    private NameValuePair[] headers = new NameValuePair[0];
    private byte[] body = new byte[0];
    private String contentType;
    private HttpException exception;

    public void set(HttpStatus status, NameValuePair[] headers, byte[] body, String contentType) {
        this.status = status;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    /** The body in the charset the server names, else HTTP's default ISO-8859-1. */
    public String getString() {
        Matcher m = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
        return new String(body, Charset.forName(m.find() ? m.group(1) : "ISO-8859-1"));
    }

    public HttpStatus getHttpStatus() {
        return status;
    }

    public NameValuePair[] getHeaders() {
        return headers;
    }

    public HttpException getException() {
        return exception;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }
}

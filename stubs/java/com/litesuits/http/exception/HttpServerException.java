// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;

/** The server answered with an error status. */
public class HttpServerException extends HttpException {
    public enum ServerException { ServerInnerError }

    private final ServerException type;
    private final HttpStatus status;
    private final NameValuePair[] headers;

    public HttpServerException(ServerException type, HttpStatus status, NameValuePair[] headers) {
        super(type.name() + " " + status, null);
        this.type = type;
        this.status = status;
        this.headers = headers;
    }

    public ServerException getExceptionType() {
        return type;
    }

    public HttpStatus getHttpStatus() {
        return status;
    }

    public NameValuePair[] getHeaders() {
        return headers;
    }
}

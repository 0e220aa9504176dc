// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.exception;

/** The request could not be built (e.g. a malformed URL). */
public class HttpClientException extends HttpException {
    public enum ClientException { UrlIsNull }

    private final ClientException type;

    public HttpClientException(Throwable cause, ClientException type) {
        super(type.name(), cause);
        this.type = type;
    }

    public ClientException getExceptionType() {
        return type;
    }
}

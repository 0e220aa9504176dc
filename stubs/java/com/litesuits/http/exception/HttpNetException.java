// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.exception;

/** The server could not be reached or the connection broke. */
public class HttpNetException extends HttpException {
    public enum NetException { NetworkError }

    public HttpNetException(Throwable cause) {
        super(NetException.NetworkError.name(), cause);
    }

    public NetException getExceptionType() {
        return NetException.NetworkError;
    }
}

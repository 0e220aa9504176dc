// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.exception;

public abstract class HttpException extends Exception {
    protected HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpResponseHandler {
    public abstract void onSuccess(Response response, HttpStatus status, NameValuePair[] headers);

    public abstract void onFailure(Response response, HttpException e);
}

// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a request on a worker thread and hands the result to the handler on the main thread. */
public class HttpAsyncExcutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lite-http");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    public void execute(final LiteHttpClient client, final Request request, final HttpResponseHandler handler) {
        POOL.execute(() -> {
            final Response res = client.execute(request);
            main.post(() -> {
                if (res.getException() == null) handler.onSuccess(res, res.getHttpStatus(), res.getHeaders());
                else handler.onFailure(res, res.getException());
            });
        });
    }
}

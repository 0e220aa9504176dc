/*
 * Sends the app's HTTP requests through one shared instance. The four public calls choose GET or
 * POST and whether a token goes along, then all pass to request. request builds the RequestParams,
 * and xUtils3 returns the outcome to the caller's XCallBack.
 */
package com.melmera.speed.management.utils;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * The app's HTTP calls on xUtils3: GET sends the map in the query, POST as a form; null maps and
 * null values are left out. Token calls carry the login token in the "token" header. Callbacks
 * arrive on the main thread.
 */
public class Xutils {

    private static Xutils instance;

    /**
     * Synchronized, so two threads calling it first at the same moment cannot each create an
     * instance; every later call returns the same object.
     */
    public static synchronized Xutils getInstance() {
        if (instance == null) {
            instance = new Xutils();
        }
        return instance;
    }

    public void get(String url, Map<String, String> map, XCallBack callBack) {
        request(HttpMethod.GET, url, map, callBack, null);
    }

    public void post(String url, Map<String, String> map, XCallBack callBack) {
        request(HttpMethod.POST, url, map, callBack, null);
    }

    public void getToken(String url, Map<String, String> map, XCallBack callBack, String token, Context context) {
        request(HttpMethod.GET, url, map, callBack, token);
    }

    public void postToken(String url, Map<String, String> map, XCallBack callBack, String token, Context context) {
        request(HttpMethod.POST, url, map, callBack, token);
    }

    private void request(HttpMethod method, String url, Map<String, String> map, final XCallBack callBack, String token) {
        RequestParams params = new RequestParams(url);
        // A null token means no header is added, which is how get and post reuse this method.
        if (token != null) {
            params.addHeader("token", token);
        }
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The null check comes before the method branch, so a null value is dropped for
                // GET and POST alike.
                if (entry.getValue() == null) continue;
                // Example: an entry login_=a@b on GET goes into the URL's query string, while on
                // POST the same entry becomes a form field in the body.
                if (method == HttpMethod.GET) {
                    params.addQueryStringParameter(entry.getKey(), entry.getValue());
                } else {
                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // Only success and error reach the caller, because onCancelled and onFinished are empty; a
        // cancelled request calls neither XCallBack method.
        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callBack.onError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Callers implement both methods; onResponse gets the raw response body as a string, unparsed.
     */
    public interface XCallBack {
        void onResponse(String result);

        void onError(Throwable ex);
    }
}

/*
 * Wraps one shared asynchronous HTTP client so callers can send requests and get one callback per
 * request. getInstance builds the single instance on its first call, which creates an async
 * executor and a client from the given Context, and every later request reuses both. Each send
 * method builds or accepts a Request and hands it, with the client, to the executor. It then turns
 * the library's success and failure callbacks into HttpResult.success with the raw Response, or
 * HttpResult.failed with an int code. Client, network and server errors all map to the same code,
 * so callers cannot tell them apart.
 */
package com.melmera.speed.management.http;

import android.content.Context;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExcutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.request.param.HttpParam;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpExceptionHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.melmera.speed.management.model.Appinfo;
import com.melmera.speed.management.utils.LanguageUtil;

public class HttpManager {

    private static String TAG = "HttpManager";

    /**
     * 上下文(生命周期)
     */
    private Context mContext = null;

    /**
     * 异步请求
     */
    private HttpAsyncExcutor asyncExcutor = null;

    /**
     * 客户端请求
     */
    private LiteHttpClient client = null;

    // 单例类
    private static HttpManager instance = null;

    /**
     * Private, so getInstance is the only way in. It runs init at once, so the executor and client
     * exist before any send method can be reached.
     */
    private HttpManager(Context context) {
        mContext = context;
        init(mContext);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. Only the
     * Context from the first call is kept; later calls return the same object and ignore their
     * argument, so the client stays built from the first caller's Context for the rest of the
     * process.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    /**
     * Creates the executor and gets the client from the context. This must run before any execute
     * call, because the send methods use both fields without checking them.
     */
    private void init(Context context) {
        this.mContext = context;
        asyncExcutor = new HttpAsyncExcutor();
        client = LiteHttpClient.getInstance(mContext);
    }

    /**
     * Sends a request with parameters and two extra headers. Bad input is reported at once through
     * failed(FAILE_PARAM_NULL) and nothing is sent; for example a url of "" fails here, while "a"
     * passes, since only null and empty are tested. mHttpResult may be null, in which case the
     * request still runs and its outcome is dropped.
     */
    public void sendHttpRequest(String url, HttpMethod method, HttpParam httpParam, final HttpResult mHttpResult) {
        if (method == null || httpParam == null || url == null || "".equals(url)) {
            /** 参数为空 */
            if (mHttpResult != null) {
                mHttpResult.failed(HttpResult.FAILE_PARAM_NULL);
            }
            return;
        }
        // Headers are added only in this overload; the other two send nothing extra.
        Request request = new Request(url, httpParam);
        // Appinfo.app_version is a static that stays null until some code assigns it, so the value
        // sent here depends on that assignment having happened first.
        request.addHeader("app_version", Appinfo.app_version);
        // Concatenating with "" turns whatever getLanguage returns into its string form for the
        // header value.
        request.addHeader("language_", LanguageUtil.getLanguage() + "");
        request.setMethod(method);
        // 执行异步请求
        asyncExcutor.execute(client, request, new HttpResponseHandler() {
            @Override
            public void onFailure(Response response, HttpException e) {
                /** 请求失败 */
                new HttpExceptionHandler() {
                    @Override
                    protected void onClientException(HttpClientException e, HttpClientException.ClientException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onNetException(HttpNetException e, HttpNetException.NetException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onServerException(HttpServerException e, HttpServerException.ServerException type, HttpStatus status, NameValuePair[] headers) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }
                }.handleException(e);
            }

            // Hands over the whole Response. Status and headers are not forwarded, so callers read
            // anything they need from the Response itself.
            @Override
            public void onSuccess(Response response, HttpStatus status, NameValuePair[] headers) {
                if (mHttpResult != null) {
                    mHttpResult.success(response);
                }
            }
        });

    }

    /**
     * Same flow as the overload above but without a parameter object: only url and method are
     * checked, and the request carries no app_version or language_ headers.
     */
    public void sendHttpRequest(String url, HttpMethod method, final HttpResult mHttpResult) {
        if (method == null || url == null || "".equals(url)) {
            /** 参数为空 */
            if (mHttpResult != null) {
                mHttpResult.failed(HttpResult.FAILE_PARAM_NULL);
            }
            return;
        }
        Request request = new Request(url);
        request.setMethod(method);
        // 执行异步请求
        asyncExcutor.execute(client, request, new HttpResponseHandler() {
            @Override
            public void onFailure(Response response, HttpException e) {
                /** 请求失败 */
                new HttpExceptionHandler() {
                    @Override
                    protected void onClientException(HttpClientException e, HttpClientException.ClientException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onNetException(HttpNetException e, HttpNetException.NetException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onServerException(HttpServerException e, HttpServerException.ServerException type, HttpStatus status, NameValuePair[] headers) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }
                }.handleException(e);
            }

            @Override
            public void onSuccess(Response response, HttpStatus status, NameValuePair[] headers) {
                if (mHttpResult != null) {
                    mHttpResult.success(response);
                }
            }
        });

    }

    /**
     * Sends a Request the caller has already built, so URL, method, parameters and headers are
     * entirely up to the caller. No input checks happen here, and this method never reports
     * FAILE_PARAM_NULL.
     */
    public void sendHttpRequset(Request request, final HttpResult mHttpResult) {
        // 执行异步请求
        asyncExcutor.execute(client, request, new HttpResponseHandler() {
            @Override
            public void onFailure(Response response, HttpException e) {
                /** 请求失败 */
                new HttpExceptionHandler() {
                    @Override
                    protected void onClientException(HttpClientException e, HttpClientException.ClientException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onNetException(HttpNetException e, HttpNetException.NetException type) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }

                    @Override
                    protected void onServerException(HttpServerException e, HttpServerException.ServerException type, HttpStatus status, NameValuePair[] headers) {
                        if (mHttpResult != null) {
                            mHttpResult.failed(HttpResult.FAIL_NEW_WORK_EXCEPTION);
                        }
                    }
                }.handleException(e);
            }

            @Override
            public void onSuccess(Response response, HttpStatus status, NameValuePair[] headers) {
                if (mHttpResult != null) {
                    mHttpResult.success(response);
                }
            }
        });

    }


    /**
     * Callback contract shared by the send methods. The code passed to failed is 0 when input is
     * rejected before sending and 1 for any failure the HTTP library reports.
     */
    public interface HttpResult {
        /** 参数为空 */
        public static final int FAILE_PARAM_NULL = 0;

        /**
         * Used for every library-reported failure, whether client, network or server side.
         */
        public static final int FAIL_NEW_WORK_EXCEPTION = 1;

        /**
         * 请求成功
         */
        void success(Response response);

        /**
         * 请求失败
         */
        void failed(int type);
    }
}

/*
 * Shared OkHttp wrapper that runs requests asynchronously and delivers the results on the main
 * thread. execute calls onRequest on the caller's thread and enqueues the call; the OkHttp
 * callback then turns each outcome into a code plus either data or an exception. notifySuccess and
 * notifyFailure post onSuccess or onFailure, followed by onComplete, through a main-looper
 * Handler. The body is delivered as a String when the callback's responseType is String, and is
 * otherwise parsed into that type with Gson.
 */
package com.lorleria.linkeddesigner.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lorleria.linkeddesigner.callback.ResponseCallback;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 网络连接助手（辅助类）
 */
public class HttpClientHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HttpClientHelper instance;
    private OkHttpClient client;
    private Handler mainHandler;
    private Gson gson;

    private HttpClientHelper(){
        // Timeouts: 5 s to connect and to write, 30 s to read.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // On API 23 and above, Gson also skips final fields when mapping JSON; below that it uses
        // the default Gson, which skips only transient and static fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            this.gson = new GsonBuilder().excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC).create();
        }else{
            this.gson =new Gson();
        }

    }

    public static HttpClientHelper getInstance(){
        if(instance == null){
            instance = new HttpClientHelper();
        }

        return instance;
    }

    /**
     * Runs the callback on the main thread, with onComplete always after onFailure; a null
     * callback drops the result.
     */
    public void notifyFailure(final int code, final Request clientRequest, final Exception ex, final ResponseCallback callback){
        if(callback != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, clientRequest, ex);
                    callback.onComplete();
                }
            });
        }
    }

    public void notifySuccess(final int code, final Object data, final ResponseCallback callback){
        if(callback != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(code, data);
                    callback.onComplete();
                }
            });
        }
    }

    /**
     * 执行Http请求
     * @param listener 处理Http请求回调的对象
     */
    public void execute(final Request request, final ResponseCallback listener){
        // A null listener is replaced by DEFAULT_LISTENER, so the rest of the method never needs a
        // null check.
        final ResponseCallback callback;
        if(listener == null){
            callback = ResponseCallback.DEFAULT_LISTENER;
        }else{
            callback = listener;
        }

        // Runs synchronously on the calling thread, before the request is enqueued.
        callback.onRequest(request);
        this.client.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as a timeout or a refused connection is reported with
                // code 1002.
                notifyFailure(1002, call.request(), e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A 4xx or 5xx status is a failure whose code is the HTTP status, with the body
                // text as the RuntimeException message; every other status takes the success path.
                if(response.code() >= 400 && response.code() <= 599){
                    try {
                        notifyFailure(response.code(), request, new RuntimeException(response.body().string()), callback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyFailure(1002, response.request(), e, callback);
                    }
                }else{
                    // Identity comparison works here because each class has a single Class object.
                    if(callback.responseType == String.class){
                        try {
                            String res = response.body().string();
                            notifySuccess(response.code(), res, callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifyFailure(1002, response.request(), e, callback);
                        }
                    }else{
                        try {
                            String json = response.body().string();
                            // JSON that cannot be mapped to responseType is reported as 1003; a
                            // failure to read the body is reported as 1002.
                            Object data = gson.fromJson(json, callback.responseType);
                            notifySuccess(response.code(), data, callback);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            notifyFailure(1003, response.request(), e, callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifyFailure(1002, response.request(), e, callback);
                        }
                    }
                }
            }
        });
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public OkHttpClient getClient() {
        return client;
    }
}

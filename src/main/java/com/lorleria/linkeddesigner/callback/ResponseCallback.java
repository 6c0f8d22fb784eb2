package com.lorleria.linkeddesigner.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Callback of one HTTP call (util.HttpClientHelper): onRequest, then onSuccess or onFailure on the
 * main thread, then onComplete. The body is handed on as text when T is String, otherwise parsed
 * from JSON into T.
 */
public abstract class ResponseCallback<T> {

    /**
     * Ignores every outcome; its T is String.
     */
    public static final ResponseCallback DEFAULT_LISTENER = new ResponseCallback<String>() {
    };

    public Type responseType;

    public ResponseCallback() {
        // T is read from the subclass declaration: new ResponseCallback<NewProjectModel>() {}
        // gives NewProjectModel. A raw subclass falls back to String, and a generic intermediate
        // subclass yields a type variable instead of a class.
        Type superclass = getClass().getGenericSuperclass();
        responseType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
    }

    public void onRequest(Request request) {
    }

    public void onSuccess(int code, T data) {
    }

    public void onFailure(int code, Request request, Exception e) {
    }

    public void onComplete() {
    }
}

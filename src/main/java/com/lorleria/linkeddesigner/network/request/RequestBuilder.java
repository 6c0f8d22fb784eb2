/*
 * Collects a request's URL, headers, tag and payload through chained setters. One of get, post,
 * put, delete, upload or download then builds the request and starts it; every one of them except
 * download hands it to HttpClientHelper.execute. url must be set before any sending method,
 * because OkHttp's Request.Builder.build throws when no URL is set. download enqueues the call
 * itself on the helper's client and reports back through the helper's notify methods.
 */
package com.lorleria.linkeddesigner.network.request;

import android.util.Pair;

import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds one HTTP request (url, headers, tag, JSON body or files) and hands it to
 * HttpClientHelper. A download saves the body as the file named data in the folder fileName and
 * answers with its path.
 */
public class RequestBuilder {

    /**
     * Media type of the JSON bodies that post, put and delete send.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request.Builder builder = new Request.Builder();
    private String body;
    private Pair<String, File>[] files;
    private String fileName;
    private String data;

    public RequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    /**
     * builder.header replaces an earlier value with the same name instead of adding a second one.
     * A null map adds nothing.
     */
    public RequestBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return this;
    }

    public RequestBuilder tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public RequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public RequestBuilder files(Pair<String, File>[] files) {
        this.files = files;
        return this;
    }

    public RequestBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public RequestBuilder data(String data) {
        this.data = data;
        return this;
    }

    private RequestBody jsonBody() {
        // A null body is sent as an empty string, because OkHttp's post and put require a non-null
        // body.
        return RequestBody.create(JSON, body == null ? "" : body);
    }

    public <T> void get(ResponseCallback<T> callback) {
        HttpClientHelper.getInstance().execute(builder.get().build(), callback);
    }

    public <T> void post(ResponseCallback<T> callback) {
        HttpClientHelper.getInstance().execute(builder.post(jsonBody()).build(), callback);
    }

    public <T> void put(ResponseCallback<T> callback) {
        HttpClientHelper.getInstance().execute(builder.put(jsonBody()).build(), callback);
    }

    public <T> void delete(ResponseCallback<T> callback) {
        // With no body, builder.delete() sends a DELETE with no content; when a body was set, it
        // is attached as JSON.
        HttpClientHelper.getInstance().execute((body == null ? builder.delete() : builder.delete(jsonBody())).build(), callback);
    }

    public <T> void upload(ResponseCallback<T> callback) {
        // FORM makes the body multipart/form-data. Each pair supplies the part's form field name
        // and the file whose own name becomes the part's filename.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Pair<String, File> file : files) {
            multipart.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.second));
        }
        HttpClientHelper.getInstance().execute(builder.post(multipart.build()).build(), callback);
    }

    public <T> void download(final ResponseCallback<T> callback) {
        final HttpClientHelper helper = HttpClientHelper.getInstance();
        final Request request = builder.get().build();
        // onRequest runs on the calling thread before the call is enqueued, so the callback sees
        // the request before any result arrives.
        callback.onRequest(request);
        helper.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are reported with code 1002, the same code used below when
                // writing the file fails.
                helper.notifyFailure(1002, request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status of 400 or higher fails the call, with the response text as the
                    // exception message, and nothing is written to disk.
                    if (response.code() >= 400) {
                        helper.notifyFailure(response.code(), request, new RuntimeException(response.body().string()), callback);
                        return;
                    }
                    File file = new File(fileName, data);
                    // Creates the missing folders first; otherwise FileOutputStream throws when
                    // the folder named by fileName does not exist yet.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // bytes() reads the whole body into memory at once, and it is then written in
                    // a single call.
                    out.write(response.body().bytes());
                    out.close();
                    // The success value is the absolute path of the saved file, not the response
                    // body.
                    helper.notifySuccess(response.code(), file.getAbsolutePath(), callback);
                } catch (IOException e) {
                    helper.notifyFailure(1002, request, e, callback);
                }
            }
        });
    }
}

package com.lanrenor.sport.factory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shared part of the request factories: the setters put their values into one RequestParams,
 * create() hands it to LanrenorManager and getUrlWithQueryString appends what is set so far.
 */
public abstract class BaseRequestFactory {
    protected final RequestParams params = new RequestParams();

    protected void put(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    protected void putFile(String key, File file) {
        try {
            params.put(key, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getUrlWithQueryString(String url) {
        return AsyncHttpClient.getUrlWithQueryString(true, url, params);
    }

    public RequestParams create() {
        return params;
    }
}

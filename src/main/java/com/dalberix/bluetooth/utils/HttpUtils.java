/*
 * Sends JSON bodies by synchronous HTTP POST through one shared OkHttp client and returns the
 * response text.
 */
package com.dalberix.bluetooth.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    private static OkHttpClient client = new OkHttpClient();


    public static String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // execute blocks the calling thread, and try-with-resources closes the response once the
        // body is read. Error status codes still return their body instead of throwing.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}

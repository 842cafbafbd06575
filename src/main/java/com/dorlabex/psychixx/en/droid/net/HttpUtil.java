/*
 * Makes blocking HTTP GET and form POST calls through OkHttp and returns the response body as a
 * string, or null when the server answers with a non-success status. postJson parses that body as
 * a JSON object. Network failures surface as IOException, and callers must not be on the main
 * thread.
 */
package com.dorlabex.psychixx.en.droid.net;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static RequestBody buildBody(List<NameValuePair> params) {
        Charset charset = Charset.forName("UTF-8");
        // Form fields are encoded as UTF-8.
        FormBody.Builder bodyBuilder = new FormBody.Builder(charset);
        for(NameValuePair pair : params){
            bodyBuilder.add(pair.getName(), pair.getValue());
        }
        return bodyBuilder.build();
    }

    public static JSONObject postJson(String url, List<NameValuePair> params) throws JSONException, IOException {
        String content = post(url, params);
        // Keeps the null of a non-success response instead of parsing it.
        if (content == null) return null;
        return new JSONObject(content);
    }

    private static String execute(Request request) throws IOException {
        // A new client is built for each request, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient();

        Response response = client.newCall(request).execute();
        // Non-2xx responses are closed and reported as null rather than thrown.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }

        // string() reads the whole body into memory and closes it.
        String content = response.body().string();
        return content;
    }

    public static String post(String url, List<NameValuePair> params) throws IOException {
        RequestBody body = buildBody(params);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        return execute(builder.build());
    }

    public static String get(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        return execute(builder.build());
    }
}

package com.dorlabex.psychixx.en.droid.net;

import c.a0;
import c.b0;
import c.q;
import c.w;
import c.z;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static a0 buildBody(List<NameValuePair> params) {
        Charset charset = Charset.forName("UTF-8");
        q.a_2 bodyBuilder = new q.a_2(charset);
        for(NameValuePair pair : params){
            bodyBuilder.a(pair.getName(), pair.getValue());
        }
        return bodyBuilder.a();
    }

    public static JSONObject postJson(String url, List<NameValuePair> params) throws JSONException {
        String content = post(url, params);
        if (content == null) return null;
        return new JSONObject(content);
    }

    private static String execute(z request) {
        w client = new w();

        b0 response = client.a(request).i();
        if (!response.F()) {
            return null;
        }

        String content = response.d().D();
        return content;
    }

    public static String post(String url, List<NameValuePair> params) {
        a0 body = buildBody(params);
        z.a_2 builder = new z.a_2();
        builder.b(url);
        builder.a(body);
        return execute(builder.a());
    }

    public static String get(String url) {
        z.a_2 builder = new z.a_2();
        builder.b(url);
        return execute(builder.a());
    }
}

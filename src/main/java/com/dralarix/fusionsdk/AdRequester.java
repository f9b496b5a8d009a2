package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 与聚合服务器通信：按广告位取优先级分组的配置（POST /fusion/config），上报事件（POST /fusion/report）。
 * 请求在 SdkManager.executor 上执行，配置结果回到主线程
 */
public class AdRequester {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void requestConfig(final Activity activity, final String codeId, final AdConfig oldConfig, final AdLoadCallback callback) {
        final String host = SdkConfigHolder.getInstance().serverHost;
        SdkManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<List<AdConfig>> groups = new ArrayList<>();
                int code = 0;
                String msg = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("codeId", codeId);
                    body.put("device", new DeviceSnapshot(activity, activity.getPackageName()).toJson());
                    JSONObject answer = new JSONObject(post(host + "/fusion/config", body.toString()));
                    code = answer.optInt("code");
                    msg = answer.optString("msg");
                    JSONArray data = answer.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONArray group = data.getJSONArray(i);
                        List<AdConfig> configs = new ArrayList<>();
                        for (int j = 0; j < group.length(); j++) {
                            configs.add(AdConfig.fromJson(group.getJSONObject(j), oldConfig));
                        }
                        groups.add(configs);
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e);
                }
                final int c = code;
                final String m = msg;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c == 0) {
                            callback.onSuccess(groups);
                        } else {
                            callback.onFailure(c, m);
                        }
                    }
                });
            }
        });
    }

    public static void reportRequest(Activity activity, final int event, final AdConfig config) {
        final String host = SdkConfigHolder.getInstance().serverHost;
        SdkManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("event", event);
                    body.put("channel", config.channel);
                    body.put("type", config.type);
                    body.put("adType", config.adType);
                    body.put("slotId", config.slotId);
                    body.put("plan", config.plan);
                    body.put("callback", config.callback);
                    post(host + "/fusion/report", body.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

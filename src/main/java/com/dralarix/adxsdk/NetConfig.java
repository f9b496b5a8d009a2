package com.dralarix.adxsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络请求的线程池和超时；广告请求、点击请求、图片走 requestExecutor，监测上报走 reportExecutor
 */
public class NetConfig {

    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;

    public static Executor requestExecutor;
    public static Executor reportExecutor;

    public static synchronized void init() {
        if (requestExecutor == null) {
            requestExecutor = Executors.newFixedThreadPool(3);
        }
        if (reportExecutor == null) {
            reportExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 发一次 HTTP 请求；body 不为 null 时 POST。返回响应体，状态码不是 2xx 时抛 IOException
     */
    static byte[] request(String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}

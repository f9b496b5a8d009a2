// Part of the Aliyun VOD upload replacement (not served by any registry). start() uploads the added
// files one after another on a worker thread: onUploadStarted lets the caller set the address and
// auth that the app server handed out, then the file is PUT to that address with the auth in the
// Authorization header and a content type from its name, reporting progress, then success or
// failure, on that thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String[]> authAndAddress = new ConcurrentHashMap<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        authAndAddress.put(info, new String[]{uploadAuth, uploadAddress});
    }

    @Override
    public void start() {
        new Thread(() -> {
            List<UploadFileInfo> queue;
            synchronized (files) {
                queue = new ArrayList<>(files);
                files.clear();
            }
            for (UploadFileInfo info : queue) {
                upload(info);
            }
        }, "vod-upload").start();
    }

    /** The type the stored file is served with, from its name. */
    private static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private void upload(UploadFileInfo info) {
        callback.onUploadStarted(info);
        String[] target = authAndAddress.get(info);
        if (target == null || target[1] == null) {
            callback.onUploadFailed(info, "NoUploadAddress", "no upload address was set");
            return;
        }
        File file = new File(info.getFilePath());
        try (InputStream in = new FileInputStream(file)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(target[1]).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", contentType(file.getName()));
            if (target[0] != null) {
                connection.setRequestProperty("Authorization", target[0]);
            }
            long sent = 0;
            byte[] buffer = new byte[16 * 1024];
            try (OutputStream out = connection.getOutputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    callback.onUploadProgress(info, sent, file.length());
                }
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status / 100 == 2) {
                callback.onUploadSucceed(info);
            } else if (status == 401 || status == 403) {
                callback.onUploadTokenExpired();
                callback.onUploadFailed(info, "InvalidAuth", "HTTP " + status);
            } else {
                callback.onUploadFailed(info, "HTTP" + status, "HTTP " + status);
            }
        } catch (Exception e) {
            callback.onUploadFailed(info, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }
}

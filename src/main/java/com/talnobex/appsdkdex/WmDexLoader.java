/*
 * Keeps a downloadable code package current on disk. initWMADModule stores the context, token and
 * key in static fields, and on its first call only it signs them with md5 and calls
 * checkAndDownloadNewDex. That method reads the local version, copies the bundled raw resource to
 * disk if it is missing, and asks the server over OkHttp for a version, a download URL and a CRC32
 * checksum. If checkDexLoadEdition decides the local copy is out of date or fails the checksum,
 * downloadAPK fetches the file on a new thread and checks its CRC32; on a match it records the new
 * version and refreshes ConstantDex. All state is static and shared by the caller, the OkHttp
 * callback thread and the download thread.
 */
package com.talnobex.appsdkdex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnobex.appsdkdex.utils.ConstantDex;
import com.talnobex.appsdkdex.utils.FileUtils;
import com.talnobex.appsdkdex.utils.Utils;
import com.talnobex.appsdkdex.utils.WmAppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WmDexLoader {

    /**
     * CRC32 value from the latest server reply. It is used both to check the existing file and to
     * check the newly downloaded one.
     */
    private static long checkSum;
    /**
     * Set from the server reply before downloadAPK reads it. An empty value means downloadAPK does
     * nothing.
     */
    private static String downloadUrl = "";
    /**
     * Set to true before the network call, so a failed check is not retried by later calls to
     * initWMADModule.
     */
    private static boolean hasInited;
    private static String apkVersion = "";
    /**
     * Used by every static helper for resources and file paths, so none of them may run before
     * initWMADModule has set it.
     */
    private static Context application;
    private static String appToken;
    private static String appKey;


    /**
     * Runs on the caller's thread up to enqueue; the server reply is then handled on OkHttp's
     * callback thread.
     */
    private static void checkAndDownloadNewDex(String token, String sign) {
        try {
            apkVersion = Utils.getDexApkVersion(application);
            // The version must be in ConstantDex.APK_VERSION before updateDexVersion runs;
            // downloadAPK repeats the same order.
            ConstantDex.APK_VERSION = apkVersion;
            ConstantDex.updateDexVersion();
            // The bundled copy is exported before any network work, so a local file exists even if
            // the request fails.
            tryExportLocalDex(application);
            Log.d("WMRewardVideoAd", "初始化Dex");
            // The query is built by string concatenation, in the form
            // sdkVersion=V&apkVersion=A&token=T&sign=S.
            String url = application.getString(R.string.wm_service_host) + ConstantDex.URL + "sdkVersion=" + ConstantDex.VERSION +
                    "&apkVersion=" + apkVersion + "&token=" + token + "&sign=" + sign ;
            // Only a 5-second read timeout is set; the other timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
            Request.Builder request = new Request.Builder().url(url);
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("WMRewardVideoAd", "初始化Dex失败1" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {

                    // Responses that are not successful are dropped with no log entry.
                    if (response.isSuccessful()) {
                        try {
                            String responseString = response.body().string();
                            if (!TextUtils.isEmpty(responseString)) {
                                JSONObject json = new JSONObject(responseString);
                                int ret = json.getInt("ret");
                                // Only ret == 0 counts as success. getString and getLong throw if
                                // a key is missing, and the catch below logs it.
                                if (ret == 0) {
                                    String version = json.getString("version");
                                    downloadUrl = json.getString("downloadUrl");
                                    // The static fields are updated before the check, because
                                    // checkDexLoadEdition and downloadAPK read these new values.
                                    checkSum = json.getLong("checkSum");
                                    if (!TextUtils.isEmpty(version) && checkDexLoadEdition(version)) {
                                        WmDexLoader.downloadAPK(version);
                                    }
                                }
                            }
                        } catch (Throwable t2) {
                            Log.d("WMRewardVideoAd", "初始化Dex失败2--" + t2.toString());
                        }
                    }
                }
            });
        } catch (Throwable t3) {

            Log.d("WMRewardVideoAd", "初始化Dex失败3----" + t3.toString());
        }
    }

    /**
     * Reads the whole file through a CheckedInputStream, which updates the CRC32 as bytes pass
     * through it. Returns false if the file is missing or cannot be read.
     */
    private static boolean checkDexCrcValue(String strDexPath, long checkSum) {
        try {
            Log.d("WmDexLoader", "checkDexCrcValue--apkPath-" + strDexPath);
            FileInputStream fis = new FileInputStream(new File(strDexPath));
            CRC32 crc32 = new CRC32();
            CheckedInputStream cis = new CheckedInputStream(fis, crc32);
            byte[] buff = new byte[1024];
            long crcValue;
            // The empty body is intended: reading the bytes is what feeds the checksum, and the
            // loop ends when read returns -1 at end of file.
            while (cis.read(buff) >= 0) {
            }
            crcValue = crc32.getValue();
            Log.d("WmDexLoader", "checkDexCrcValue--crValue-" + crcValue + "===" + checkSum);
            return crcValue == checkSum;
        } catch (Throwable e) {
            Log.d("WMRewardVideoAd", "初始化Dex失败5--------" + e.toString());
            return false;
        }
    }

    /**
     * Returns true when a download is needed and false when the current file can stay or when an
     * error occurs.
     */
    private static boolean checkDexLoadEdition(String server_edition) {
        try {
            //优先加载 服务器本次版本
            String savePath = FileUtils.getDexPath(application);
            String local_edition = WmDexLoader.apkVersion;

            int net = -1;
            if (!TextUtils.isEmpty(local_edition)) {
                // A local version of "local" turns off server updates completely.
                if ("local".equals(local_edition)) {
                    return false;
                }
                if (!server_edition.equals(local_edition)) {
                    net = -1;
                } else {
                    net = 1;
                }

            }


            File desktopApkFile = new File(savePath, ConstantDex.FILE_APK_NAME);
            // Examples: local "1.2" with server "1.3" gives net -1, so true. The same version with
            // the file present and a matching CRC gives false. The same version with the file
            // missing gives true. An empty local version always gives true.
            boolean canLoadDex = TextUtils.isEmpty(local_edition) || net == -1 || !desktopApkFile.exists() ||
                    !checkDexCrcValue(desktopApkFile.getAbsolutePath(), checkSum);
            return canLoadDex;
        } catch (Throwable throwable) {
            Log.d("WMRewardVideoAd", "初始化Dex失败4------" + throwable.toString());
            return false;
        }
    }

    /**
     * Does nothing when downloadUrl is empty. Otherwise the download runs on a new thread, so the
     * OkHttp callback returns at once.
     */
    private static void downloadAPK(String server_edition) {
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        InputStream is = null;
                        try {
                            String savePath = FileUtils.getDexPath(application);
                            File file = new File(savePath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            URL url = new URL(downloadUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            Log.d("WmDexLoader", "fileload--conn" + conn.getResponseCode());
                            // Only HTTP 200 provides a stream. Any other code leaves is null,
                            // nothing is written, and the CRC check below decides what happens to
                            // whatever file is at that path.
                            if (conn.getResponseCode() == 200) {
                                is = conn.getInputStream();

                            }
                            if (is != null) {
                                File desktopApkFile = new File(savePath, ConstantDex.FILE_APK_NAME_LOAD);
                                if (desktopApkFile.exists() && desktopApkFile.isFile()) {
                                    // Removes any earlier file at this path before the new bytes
                                    // are written.
                                    desktopApkFile.delete();
                                }
                                fos = new FileOutputStream(desktopApkFile);
                                int len;
                                byte[] bytes = new byte[1024];
                                while ((len = is.read(bytes)) != -1) {
                                    fos.write(bytes, 0, len);
                                }

                            }
                            // The streams are closed before the CRC check so that every byte is on
                            // disk when the file is read back.
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                            Log.d("WmDexLoader", "fileload");
                            File desktopApkFile = new File(savePath, ConstantDex.FILE_APK_NAME_LOAD);
                            boolean canLoadDex = checkDexCrcValue(desktopApkFile.getAbsolutePath(), checkSum);
                            // A file that fails the CRC check is deleted, so a partial or altered
                            // download is never recorded as the current version.
                            if (!canLoadDex) {
                                desktopApkFile.delete();
                            } else {
                                //存放本次更新的版本号
                                WmAppEnvironment.storeToExternalFile(FileUtils.getDexPath(application) + File.separator + WmAppEnvironment.VERSION_FILE, server_edition);
                                ConstantDex.APK_VERSION = server_edition;
                                ConstantDex.updateDexVersion();
                                tryExportLocalDex(application);
                                FileUtils.removeFile(savePath);
                            }
                        } catch (Throwable throwable) {
                            Log.d("WMRewardVideoAd", "初始化Dex失败6----------" + throwable.toString());
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Throwable throwable1) {
                                Log.d("WMRewardVideoAd", "初始化Dex失败7-------------" + throwable1.toString());
                            }
                        }
                    }
                }).start();
            }
        } catch (Throwable throwable) {
            Log.d("WMRewardVideoAd", "初始化Dex失败8---------------" + throwable.toString());
        }
    }

    /**
     * The context, token and key are overwritten on every call, but the server check runs only on
     * the first one.
     */
    public static void initWMADModule(Context origin, String token, String key) {
        application = origin;
        appToken = token;
        appKey = key;
        Log.d("WmDexLoader", " hasInited" + ConstantDex.VERSION);
        if (!hasInited) {
            hasInited = true;
            // The signature is md5 of the key followed by the token, so the order of the two
            // matters.
            String sign = Utils.md5(appKey + appToken);
            WmDexLoader.checkAndDownloadNewDex(token,sign);
        }

    }

    public static boolean isInited() {
        return hasInited;
    }


    /**
     * Copies raw resource R.raw.wmdex to FILE_LOCAL_APK_NAME in the assets path, but only when
     * that file does not already exist. An existing copy is therefore never replaced, even by a
     * newer bundled resource.
     */
    private static void tryExportLocalDex(Context context) {
        try {
            String mSavePath = FileUtils.getDexAssetsPath(application);
            File dir = new File(mSavePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(mSavePath, ConstantDex.FILE_LOCAL_APK_NAME);
            Log.d("WmDexLoader", "mSavePath--------" + mSavePath);
            if (!file.exists()) {
                // The resource comes from the context argument, while the path above comes from
                // the static application field.
                InputStream is = context.getResources().openRawResource(R.raw.wmdex);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                    fos.flush();
                }
                is.close();
                fos.close();
            }
        } catch (Throwable t) {
            Log.d("WmDexLoader", "Throwable--------" + t.toString());
        }
    }
}

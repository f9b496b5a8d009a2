/*
 * Downloads an APK in the background while showing progress in a notification, then hands the file
 * to the installer. onHandleIntent reads the URL extra, sets up the channel and builder, posts 0%
 * and calls download. download checks the host and streams to an app-named file, throttling
 * progress updates and ending in a finished or failed state. The manager, builder and last-update
 * time are fields shared by onHandleIntent, the progress listener and the observer callbacks, so
 * onHandleIntent must set them before download runs.
 */
package com.welvizo.lollipopmr.my

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.network.download.DownloadAPI
import com.welvizo.lollipopmr.acommon.network.download.DownloadProgressListener
import com.welvizo.lollipopmr.acommon.utils.StorageManager
import com.welvizo.lollipopmr.acommon.utils.getHostName
import com.welvizo.lollipopmr.acommon.utils.installApk

import io.reactivex.disposables.Disposable

import java.io.File

class DownLoadApkService() : IntentService("DownLoadApkService") {

    private lateinit var mNotificationManager: NotificationManager
    private lateinit var builder: NotificationCompat.Builder
    /**
     * A single fixed id, so every progress, finished and failed update replaces the same
     * notification.
     */
    private val mNotifyId = 1//特定的一个id，
    private var lastNotifyTime = 0L
    /**
     * Minimum gap in milliseconds between progress notifications. Updates that arrive sooner are
     * dropped and not posted.
     */
    private val intervalsTime = 100

    companion object{
        const val DOWNLOAD_URL = "download_url"
    }

    //根据下载地址，下载资源
    private fun download(downloadUrl: String) {
        // The file name comes only from the app name, so every download targets the same path.
        val outputFile = File(StorageManager.getInstance().downloadApkDir, "${resources.getString(R.string.app_name)}.apk")         //构建下载保存的路径
        //下载进度监听
        val progressListener = object : DownloadProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (System.currentTimeMillis() - lastNotifyTime > intervalsTime) {
                    lastNotifyTime = System.currentTimeMillis()
                    // Integer percent. For example, 5,000,000 of 20,000,000 bytes gives
                    // 500,000,000 / 20,000,000 = 25.
                    val progress = bytesRead * 100 / contentLength
                    builder.setContentText("${progress}%")
                    builder.setProgress(100, progress.toInt(), false)
                    mNotificationManager.notify(mNotifyId, builder.build())
                }
            }
        }
        val hostName=downloadUrl.getHostName()
        // The host returned by getHostName must contain http to serve as DownloadAPI's base.
        // Otherwise the notification switches to the failed state and nothing is downloaded.
        if(!hostName.contains("http")){
            builder.setContentText("下载失败")
            builder.setProgress(0, 0, false)
            builder.setOngoing(false)
            mNotificationManager.notify(mNotifyId, builder.build())
            return
        }
        val downloadApi = DownloadAPI(hostName, progressListener)
        downloadApi.addDownload(downloadUrl, outputFile, object : io.reactivex.Observer<Any> {
            override fun onComplete() {
                builder.setContentText("下载完成")
                builder.setProgress(0, 0, false)
                builder.setOngoing(false)
                mNotificationManager.notify(mNotifyId, builder.build())
                // The notification is cancelled right after installApk is called, so the finished
                // text shows only briefly.
                installApk(outputFile, App.app)
                mNotificationManager.cancel(mNotifyId)//消失
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
            }

            // On failure the notification stays posted but is no longer ongoing, so the user can
            // dismiss it.
            override fun onError(e: Throwable) {
                builder.setContentText("下载失败")
                builder.setProgress(0, 0, false)
                builder.setOngoing(false)
                mNotificationManager.notify(mNotifyId, builder.build())
            }

        })
    }

    override fun onHandleIntent(intent: Intent?) {
        if(intent==null){
            return
        }
        // A missing URL extra ends the work before any notification is shown.
        val downloadUrl=intent.getStringExtra(DOWNLOAD_URL)?:return
        mNotificationManager=getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Channel id "1" must match the id passed to the builder below, or the notification
            // has no channel on O and later.
            val mChannel = NotificationChannel("1", resources.getString(R.string.app_name), importance)
            mChannel.enableLights(true)//是否显示通知指示灯
            mChannel.lightColor = Color.GREEN//设置指示灯颜色
            mChannel.setShowBadge(true)//设置是否显示角标
            mNotificationManager.createNotificationChannel(mChannel)
        }
        builder=NotificationCompat.Builder(this,"1")
        builder.setContentTitle("正在下载...")
        builder.setContentText("0%")
        builder.setProgress(100, 0, false)
        builder.setSmallIcon(if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) R.mipmap.ic_laucher_grav else R.mipmap.ic_launcher)
        builder.setOngoing(true)
        mNotificationManager.notify(mNotifyId, builder.build())
        // Resetting the timestamp holds back the first progress update until at least
        // intervalsTime after the 0% notice.
        lastNotifyTime = System.currentTimeMillis()
        download(downloadUrl)
    }
}

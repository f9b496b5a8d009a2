/*
 * Uploads a list of local image files one at a time to the Alibaba VOD service and reports the
 * results to a SetUploadPicListener. uploadItemPic drives the queue: it takes the head of
 * pictureUrls, prepareUploadImage fetches upload credentials, and upLoadPicture sends the file.
 * Every success or failure path calls uploadItemPic again, so the next file starts only after the
 * previous one ends. When the queue is empty, the failed local paths and the successful remote
 * URLs are posted to the listener on the UI thread.
 */
package com.welvizo.lollipopmr.acommon.utils

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.didi.virtualapk.utils.RunUtil
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.register.netApi.RegisterMethods

class UpLoaderUtils {
    /**
     * Local paths whose credential request or upload failed; cleared when a new batch starts.
     */
    val failUrls = mutableListOf<String>()
    /**
     * Remote fileURL values from the credential response, not the local paths.
     */
    val successUrls = mutableListOf<String>()
    /**
     * Pending local paths; the head is removed before its upload begins, so an empty list means
     * the batch is finished.
     */
    val pictureUrls = mutableListOf<String>()
    /**
     * Must be set before any upload starts. upLoadImages sets it first.
     */
    lateinit var uploadPicListener: SetUploadPicListener
    /**
     * Passing an empty list reports at once, with failUrls and successUrls still holding the
     * previous batch's results.
     */
    fun upLoadImages(urls: List<String>, listener: SetUploadPicListener) {
        this.uploadPicListener = listener
        uploadItemPic(urls)
    }

    private fun prepareUploadImage(picUrl: String) {
        // On a credential error the file is recorded as failed and the queue moves on, so one
        // failure doesn't stop the batch.
        RegisterMethods.instance.getUploadAuth(1, "jpg", "", object : BaseObserver<UploadAuthData>(null) {
            override fun doOnError(e: Throwable) {
                failUrls.add(picUrl)
                uploadItemPic(pictureUrls)
            }

            override fun doOnNext(uploadAuthData: UploadAuthData) {
                upLoadPicture(picUrl, uploadAuthData)
            }

        })
    }

    private fun upLoadPicture(picUrl: String, uploadAuthData: UploadAuthData) {
        // Each file gets a new client; the credentials are applied in onUploadStarted, once the
        // client supplies the file info.
        val uploader: VODUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
        val vodInfo = VodInfo()
        vodInfo.title = "图片"
        uploader.addFile(picUrl, vodInfo)
        uploader.init(object : VODUploadCallback() {
            override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {
                LogE(msg = "onUploadStarted------------------>>>" + uploadFileInfo!!.filePath.toString())
                uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuthData.uploadAuth, uploadAuthData.uploadAddress)
            }

            override fun onUploadFailed(uploadFileInfo: UploadFileInfo?, code: String?, message: String?) {
                super.onUploadFailed(uploadFileInfo, code, message)
                failUrls.add(picUrl)
                uploadItemPic(pictureUrls)
            }

            override fun onUploadSucceed(uploadFileInfo: UploadFileInfo?) {
                super.onUploadSucceed(uploadFileInfo)
                successUrls.add(uploadAuthData.fileURL)
                uploadItemPic(pictureUrls)
            }
        })
        uploader.start()
    }

    /**
     * Example with [a, b]: the queue is empty, so the lists are cleared, the queue becomes [a, b]
     * and a is removed, leaving [b]. When a ends, the call with [b] takes b. When b ends, the call
     * with [] reports the results.
     */
    private fun uploadItemPic(list: List<String>) {
        if (list.size > 0) {
            if (pictureUrls.size > 0) {
                prepareUploadImage(pictureUrls.removeAt(0))
            } else {
                failUrls.clear()
                successUrls.clear()
                pictureUrls.addAll(list)
                prepareUploadImage(pictureUrls.removeAt(0))
            }
        } else {
            // The fail callback runs before the success callback.
            RunUtil.runOnUiThread {
                uploadPicListener.itemFailCallback(failUrls)
                uploadPicListener.itemSuccessCallback(successUrls)
            }
        }
    }
}

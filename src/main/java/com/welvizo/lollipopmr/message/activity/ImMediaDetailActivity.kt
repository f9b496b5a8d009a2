/*
 * Shows one chat message's image or video full screen, taking the message from
 * App.mediaMessageBean in initData and branching on its content type. Each branch uses the local
 * file path if it has one; otherwise it downloads the file through the JPush IM content API while
 * a progress indicator is shown. For video, the player listeners are attached first, then the path
 * is set and playback starts. While playing, a runnable polls the position into the seek bar every
 * 200 ms, and the surface is resized to the screen width at the video's aspect ratio. onPause and
 * onResume save and restore the playback position.
 */
package com.welvizo.lollipopmr.message.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.SeekBar
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.VideoContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.model.Message
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.getScreenHeight
import com.welvizo.lollipopmr.acommon.utils.getScreenWidth
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.CustomVideoView
import kotlinx.android.synthetic.main.activity_im_media_detail.*
import java.io.File

/**
 * 媒体文件详情（视频、图片）
 */
class ImMediaDetailActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_im_media_detail

    override fun initView() {
    }

    /**
     * Assigned only in initData when App.mediaMessageBean is non-null; on the other branch the
     * activity finishes without setting it.
     */
    private lateinit var messageData: Message//数据
    /**
     * Set true only when onPause interrupts active playback, so onResume restarts only a video
     * that was actually playing.
     */
    private var isVideoResume = false//记录视频播放状态
    private var videoCurrent: Int = 0//视频播放位置


    /**
     * 初始化视频播放监听器
     */
    private fun initVideoListener() {
        // onPlay starts the 200 ms polling loop in runnable, which keeps the seek bar in step with
        // playback.
        mIMMediaDetailVideo.setPlayPauseListener(object : CustomVideoView.PlayPauseListener {
            override fun onPause() {
                mIMMediaDetailVideoPlay.isSelected = false
            }

            override fun onPlay() {
                mIMMediaDetailVideoPlay.isSelected = true
                mIMMediaDetailVideoLayout.postDelayed(runnable, 200)
            }
        })
        // Removing runnable stops the polling, so the bar stays at its final position once
        // playback completes.
        mIMMediaDetailVideo.setOnCompletionListener { mp ->
            mIMMediaDetailVideoLayout.removeCallbacks(runnable)
            mIMMediaDetailVideoPlay.isSelected = false
            mIMMediaDetailVideo.pause()
        }
        // Returning false tells the player that this info event was not consumed here.
        mIMMediaDetailVideo.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { // video started
                mIMMediaDetailVideoSeekBar.progress = mp.currentPosition
            }
            return@setOnInfoListener false
        }

        mIMMediaDetailVideo.setOnPreparedListener {
            // The seek bar max is the duration in milliseconds, so a progress value can be passed
            // straight to seekTo.
            mIMMediaDetailVideoSeekBar.max = mIMMediaDetailVideo.duration
            it.setOnVideoSizeChangedListener { mp, width, height ->
                setVideoMeasureSize(width, height)
            }
        }
        mIMMediaDetailVideoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for both user drags and the runnable's programmatic updates; only a user drag
            // seeks and resumes playback, while both time labels refresh for either source.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mIMMediaDetailVideo.seekTo(progress)
                    mIMMediaDetailVideo.start()
                }
                mIMMediaDetailVideoTimeEnd.text = TimeUtil.timeMinute(mIMMediaDetailVideoSeekBar.max)
                mIMMediaDetailVideoStart.text = TimeUtil.timeMinute(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mIMMediaDetailVideoPlay.setOnClickListener {
            if (mIMMediaDetailVideo.isPlaying) {
                mIMMediaDetailVideoPlay.isSelected = false
                mIMMediaDetailVideo.pause()
            } else {
                mIMMediaDetailVideoPlay.isSelected = true
                mIMMediaDetailVideo.start()
            }
        }
    }

    /**
     * 播放视频
     * @param mp4Url
     */
    private fun playVideo(mp4Url: String) {
        LogE(msg = "setMediaMessageVideo---->$mp4Url")
        mIMMediaDetailVideo.setVideoPath(mp4Url) //设置mVideoView的mVideoPath
        mIMMediaDetailVideo.start()//开始播放
    }

    /**
     * 显示图片消息内容
     */
    private fun setMediaMessageImage() {
        mIMMediaDetailImage.visibility = View.VISIBLE
        mIMMediaDetailVideoLayout.visibility = View.GONE
        val imageContent = messageData.content as ImageContent
        val localPath = imageContent.localPath
        if (localPath.isNullOrEmpty()) {//网络地址
            showProgress()
            // The download counts as a success only with result code 0 and an existing file; the
            // progress indicator is closed in every case.
            imageContent.downloadOriginImage(messageData, object : DownloadCompletionCallback() {
                override fun onComplete(i: Int, s: String?, file: File?) {
                    if (i == 0 && file != null && file.exists()) {
                        mIMMediaDetailImage.setImage(this@ImMediaDetailActivity, file)
                    }
                    closeProgress()
                }
            })
        } else {
            mIMMediaDetailImage.setImage(this@ImMediaDetailActivity, localPath)
        }
    }

    /**
     * 视频消息
     */
    private fun setMediaMessageVideo() {
        mIMMediaDetailImage.visibility = View.GONE
        mIMMediaDetailVideoLayout.visibility = View.VISIBLE
        // The listeners are attached before the path is set, so the prepared and size-change
        // callbacks are in place when playback begins.
        initVideoListener()

        val videoContent = messageData.content as VideoContent
        val videoLocalPath = videoContent.videoLocalPath
        if (videoLocalPath.isNullOrEmpty()) {//网络地址
            showProgress()
            videoContent.downloadVideoFile(messageData, object : DownloadCompletionCallback() {
                override fun onComplete(i: Int, s: String?, file: File?) {
                    if (i == 0 && file != null && file.exists()) {
                        playVideo(file.path)
                    }
                    closeProgress()
                }
            })
        } else {
            playVideo(videoLocalPath)
        }
    }

    /**
     * 播放器的大小设置
     */
    private fun setVideoMeasureSize(videoWidth: Int, videoHeight: Int) {
        // A zero dimension would break the ratio arithmetic below, so size events that carry one
        // are ignored.
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }

        //首先取得video的宽和高
        var vw = getScreenWidth(this)
        // Fits the width first; for example, a 1080 px wide screen with a 640x360 video gives vh =
        // 1080 / 640 * 360 = 607.
        var vh = (vw * 1.0 / videoWidth * videoHeight).toInt()

        val maxHeight = getScreenHeight(this)
        // If the fitted height overflows the screen, the height is clamped instead; for example, a
        // 360x1280 video on a 1080x1920 screen first gives vh = 3840, which becomes 1920 with vw =
        // 1920 / 1280 * 360 = 540.
        if (vh > maxHeight) {
            vh = maxHeight
            vw = (vh * 1.0 / videoHeight * videoWidth).toInt()
        }
        if (mIMMediaDetailVideo != null) {
            mIMMediaDetailVideo.holder.setFixedSize(vw, vh)
            mIMMediaDetailVideo.setMeasure(vw, vh)
            mIMMediaDetailVideo.requestLayout()
        }
    }

    /**
     * Content types other than image and video leave both views as the layout defines them.
     */
    override fun initData() {
        if (App.mediaMessageBean != null) {
            messageData = App.mediaMessageBean!!
            LogE("ImMediaDetailActivity", messageData.toString())
            if (messageData.contentType == ContentType.image) {//图片消息
                setMediaMessageImage()
            } else if (messageData.contentType == ContentType.video) {//视频消息
                setMediaMessageVideo()
            }
        } else {
            toast("数据异常")
            finish()
        }
    }


    /**
     * 进度条变化
     */
    private val runnable = object : Runnable {
        override fun run() {
            // The loop reschedules itself only while the activity is not finishing, so it ends
            // after the activity closes.
            if (!isFinishing && mIMMediaDetailVideoSeekBar != null && mIMMediaDetailVideo != null) {
                mIMMediaDetailVideoSeekBar.progress = mIMMediaDetailVideo.currentPosition
                mIMMediaDetailVideoLayout.postDelayed(this, 200)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 如果视频正在播放
        if (mIMMediaDetailVideo.isPlaying) {
            // The position is saved before pausing so that onResume can seek back to it.
            videoCurrent = mIMMediaDetailVideo.currentPosition // 获得当前播放时间
            mIMMediaDetailVideo.pause() // 暂停播放
            isVideoResume = true
        }
    }

    override fun onResume() {
        super.onResume()
        // 判断需不需要继续播放视频
        if (isVideoResume) {
            // Seeks to the saved position before start, so playback resumes where it was
            // interrupted.
            mIMMediaDetailVideo.seekTo(videoCurrent) // 跳转到当前播放时间
            mIMMediaDetailVideo.start() // 播放视频
            isVideoResume = false
        }
    }
}

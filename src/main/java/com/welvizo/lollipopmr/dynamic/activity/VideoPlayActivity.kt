/*
 * Plays one video whose URL arrives in the intent, with a play/pause button, a seek bar and
 * elapsed and total time labels. initData checks the URL and, if it is missing, shows a toast and
 * closes; otherwise it shows the layout, registers the player and seek-bar listeners and starts
 * playback. When the player is prepared, the seek bar's max becomes the video duration. A runnable
 * posted every 200 ms during playback copies the current position into the bar, whose change
 * callback updates both labels and seeks only on user drags. Size changes rescale the view to the
 * screen, and onPause/onResume save and restore position and playing state.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.SeekBar
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.getScreenHeight
import com.welvizo.lollipopmr.acommon.utils.getScreenWidth
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.CustomVideoView
import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : BaseActivity() {

    private var videoUrl: String? = null

    // Set only when onPause stopped a video that was playing, so onResume never restarts a video
    // the user had paused.
    private var isVideoResume = false
    // Playback position in ms captured in onPause and sought back to in onResume.
    private var videoCurrent = 0

    companion object {
        const val VIDEO_URL = "video_url"
    }


    override fun getLayoutId(): Int = R.layout.activity_video_play

    override fun initView() {

    }

    private fun initVideoListener() {
        mVideoPlayVideo.setPlayPauseListener(object : CustomVideoView.PlayPauseListener {
            override fun onPause() {
                mVideoPlayVideoPlay.isSelected = false
            }

            override fun onPlay() {
                mVideoPlayVideoPlay.isSelected = true
                // Starts the 200 ms loop that moves the seek bar; onCompletion removes it.
                mVideoPlayVideoLayout.postDelayed(runnable, 200)
            }
        })
        mVideoPlayVideo.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                // Stops the progress loop and resets the button when playback reaches the end.
                mVideoPlayVideoLayout.removeCallbacks(runnable)
                mVideoPlayVideoPlay.isSelected = false
                mVideoPlayVideo.pause()
            }
        })
        mVideoPlayVideo.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)  //监听视频开始播放
                {
                    // Syncs the bar with the position once the first frame renders, e.g. after
                    // seeking back on resume.
                    mVideoPlayVideoSeekBar.progress = mp.currentPosition
                }
                // Returning false leaves the info event unhandled here.
                return false
            }
        })

        mVideoPlayVideo.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {

            override fun onPrepared(mp: MediaPlayer) {
                // Duration is in ms, so bar progress and seekTo share the same units.
                mVideoPlayVideoSeekBar.max = mVideoPlayVideo.duration
                mp.setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener {
                    override fun onVideoSizeChanged(player: MediaPlayer?, w: Int, h: Int) {
                        setVideoMeasureSize(w, h)
                    }
                });
            }
        })
        //设置进度条监听
        mVideoPlayVideoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Fires both for the runnable's updates and for drags; only drags (fromUser) seek.
            // Without that check, every timed update would seek the video to its current position.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //这里监听进度变化
                if (fromUser) {
                    mVideoPlayVideo.seekTo(progress)
                    mVideoPlayVideo.start()
                }
                // 标记视频播放的最大时间
                mVideoPlayVideoTimeEnd.text = TimeUtil.timeMinute(mVideoPlayVideoSeekBar.max)
                // 标记视频播放的当前时间
                mVideoPlayVideoStart.text = TimeUtil.timeMinute(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        // Toggles on the player's actual state; isSelected mirrors whether the video is playing.
        mVideoPlayVideoPlay.setOnClickListener {
            if (mVideoPlayVideo.isPlaying) {
                mVideoPlayVideoPlay.isSelected = false
                mVideoPlayVideo.pause()
            } else {
                mVideoPlayVideoPlay.isSelected = true
                mVideoPlayVideo.start()
            }
        }
    }

    private fun playVideo(path: String) {
        LogE(msg = "setMediaMessageVideo---->${path}")
        mVideoPlayVideo.setVideoPath(path)
        mVideoPlayVideo.start()
    }

    private fun setMediaMessageVideo() {
        mVideoPlayVideoLayout.visibility = View.VISIBLE
        initVideoListener()
        // The !! holds because initData returns before this for a null or empty URL.
        playVideo(videoUrl!!)
    }

    // Fits the video to the screen width, or to its height if that is too tall. For a 1080x1920
    // screen and a 720x1600 video, height = 1080/720*1600 = 2400 > 1920, so height becomes 1920
    // and width = 1920/1600*720 = 864. A zero dimension returns early and so avoids dividing by
    // zero.
    fun setVideoMeasureSize(videoWidth: Int, videoHeight: Int) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        //计算需要缩放的大小　目前按照宽度来进行计算
        var width = getScreenWidth(this)
        // The 1.0 forces floating division; integer 1080/1280 would truncate to 0.
        var height = (width * 1.0 / videoWidth * videoHeight).toInt()

        //如果按照宽度缩放还不够的话,按照高度缩放
        if (height > getScreenHeight(this)) {
            height = getScreenHeight(this)
            width = (height * 1.0 / videoHeight * videoWidth).toInt()
        }
        if (mVideoPlayVideo != null) {
            //更新视频显示尺寸
            mVideoPlayVideo.getHolder().setFixedSize(width, height);
            mVideoPlayVideo.setMeasure(width, height);
            mVideoPlayVideo.requestLayout();
        }
    }

    override fun initData() {
        videoUrl = intent.getStringExtra(VIDEO_URL)
        if (videoUrl.isNullOrEmpty()) {
            "数据异常".toast()
            finish()
            return
        }
        setMediaMessageVideo()
    }

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // The loop ends itself once the activity is finishing, since it then does not post
            // again.
            if (!isFinishing && mVideoPlayVideoSeekBar != null && mVideoPlayVideo != null) {
                mVideoPlayVideoSeekBar.progress = mVideoPlayVideo.getCurrentPosition()
                mVideoPlayVideoLayout.postDelayed(this, 200)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (mVideoPlayVideo.isPlaying) {
            // Saves the position before pausing so onResume can continue from the same point.
            videoCurrent = mVideoPlayVideo.currentPosition
            mVideoPlayVideo.pause()
            isVideoResume = true
        }

    }

    override fun onResume() {
        super.onResume()
        if (isVideoResume) {
            // Seeks back to the saved position before restarting and clears the flag, so later
            // resumes do nothing unless onPause sets it again.
            mVideoPlayVideo.seekTo(videoCurrent)
            mVideoPlayVideo.start()
            isVideoResume = false

        }
    }

}

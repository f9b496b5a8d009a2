// Part of the IM service's replacement (the JMessage API, not served by any registry): a video
// message's content, the video file, a thumbnail picture and the length in seconds. A received
// one comes with its thumbnail downloaded; the video is downloaded on demand.
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;

import java.io.File;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.internal.ImEngine;

public class VideoContent extends MediaContent {
    final int duration;
    String videoFileName;
    volatile String thumbLocalPath;
    String thumbUrl;
    String thumbFormat;

    /** Writes the thumbnail (when there is one) to a file at once; thumbFormat null means jpg. */
    public VideoContent(Bitmap thumbImage, String thumbFormat, File videoFile, String videoFileName, int duration) {
        this.localPath = videoFile.getPath();
        this.fileSize = videoFile.length();
        this.format = ContentCodec.extension(videoFile.getName(), "mp4");
        this.videoFileName = videoFileName;
        this.duration = duration;
        this.thumbFormat = thumbFormat == null || thumbFormat.isEmpty() ? "jpg" : thumbFormat;
        if (thumbImage != null) {
            try {
                File thumb = ImEngine.get().newFile("video", this.thumbFormat);
                ContentCodec.writeJpeg(thumbImage, thumb);
                thumbLocalPath = thumb.getPath();
            } catch (Exception e) {
                thumbLocalPath = null;
            }
        }
    }

    VideoContent(int duration) {
        this.duration = duration;
    }

    public String getVideoLocalPath() {
        return localPath;
    }

    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    public int getDuration() {
        return duration;
    }

    /** Downloads the video of a received message, reporting to the message's download callback. */
    public void downloadVideoFile(Message message, DownloadCompletionCallback callback) {
        ImEngine.get().fetchFile(message, mediaUrl, format, new ImEngine.PathSink() {
            @Override
            public void set(String path) {
                localPath = path;
            }
        }, callback);
    }
}

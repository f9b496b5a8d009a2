// Part of the IM service's replacement (the JMessage API, not served by any registry): an image
// message's content. A picture to send is written as a JPEG with a small thumbnail; a received
// one comes with its thumbnail downloaded, and the picture itself is downloaded on demand.
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;

import java.io.File;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.internal.ImEngine;

public class ImageContent extends MediaContent {
    static final int THUMBNAIL_SIZE = 240;

    volatile String localThumbnailPath;
    String thumbUrl;
    int width;
    int height;

    ImageContent() {
    }

    /** Writes the picture (and its thumbnail) to files on a worker thread; answers on the main thread. */
    public static void createImageContentAsync(final Bitmap bitmap, final CreateImageContentCallback callback) {
        final ImEngine engine = ImEngine.get();
        engine.io(new Runnable() {
            @Override
            public void run() {
                try {
                    final ImageContent content = new ImageContent();
                    File image = engine.newFile("image", "jpg");
                    ContentCodec.writeJpeg(bitmap, image);
                    File thumb = engine.newFile("image", "jpg");
                    ContentCodec.writeJpeg(ContentCodec.scaleDown(bitmap, THUMBNAIL_SIZE), thumb);
                    content.localPath = image.getPath();
                    content.localThumbnailPath = thumb.getPath();
                    content.fileSize = image.length();
                    content.format = "jpg";
                    content.width = bitmap.getWidth();
                    content.height = bitmap.getHeight();
                    engine.main(new Runnable() {
                        @Override
                        public void run() {
                            callback.gotResult(0, "Success", content);
                        }
                    });
                } catch (final Exception e) {
                    engine.main(new Runnable() {
                        @Override
                        public void run() {
                            callback.gotResult(ImEngine.ERROR_FILE, "cannot write the image: " + e, null);
                        }
                    });
                }
            }
        });
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    /** Downloads the full picture of a received message, reporting to the message's download callback. */
    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        ImEngine.get().fetchFile(message, mediaUrl, format, new ImEngine.PathSink() {
            @Override
            public void set(String path) {
                localPath = path;
            }
        }, callback);
    }

    public abstract static class CreateImageContentCallback {
        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);
    }
}

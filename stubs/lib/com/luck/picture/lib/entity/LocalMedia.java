// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// one file the user chose.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String mimeType;
    private final long duration;
    private String compressPath;
    private boolean compressed;

    public LocalMedia(String path, String mimeType, long duration) {
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    /** The chosen file's absolute path. */
    public String getPath() {
        return path;
    }

    /** For example image/jpeg or video/mp4. */
    public String getMimeType() {
        return mimeType;
    }

    /** Length of a video in ms, 0 for an image. */
    public long getDuration() {
        return duration;
    }

    /** The absolute path of the compressed (and, when asked for, cropped) copy. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /** Whether getCompressPath() holds the file to use. */
    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}

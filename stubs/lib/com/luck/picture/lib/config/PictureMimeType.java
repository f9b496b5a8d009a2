// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// which kind of media the picker lists.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}

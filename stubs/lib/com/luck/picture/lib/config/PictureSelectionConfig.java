// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// the settings of the picker being opened, as the app chained them.
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;

public final class PictureSelectionConfig {
    /** The settings of the picker opened last; the picker activity reads them. */
    public static PictureSelectionConfig current;

    public final int chooseMode;
    public ImageEngine imageEngine;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum = 0;
    public int maxVideoSelectNum = 1;
    public int minVideoSelectNum = 0;
    public int imageSpanCount = 4;
    public boolean previewImage;
    public boolean previewVideo;
    public boolean compress;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    /** Largest file listed, in MB; 0 lists all. */
    public int queryMaxFileSize;

    public PictureSelectionConfig(int chooseMode) {
        this.chooseMode = chooseMode;
    }

    public boolean isVideo() {
        return chooseMode == PictureMimeType.ofVideo();
    }

    public int maxCount() {
        if (selectionMode == PictureConfig.SINGLE) {
            return 1;
        }
        return isVideo() ? maxVideoSelectNum : maxSelectNum;
    }

    public int minCount() {
        return Math.max(1, isVideo() ? minVideoSelectNum : minSelectNum);
    }
}

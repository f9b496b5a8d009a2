// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// the settings of one picker, chained by the app, then opened by forResult.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.style.PictureParameterStyle;

public class PictureSelectionModel {
    private final Activity activity;
    private final PictureSelectionConfig config;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.config = new PictureSelectionConfig(chooseMode);
    }

    /** The picker's look; the app's style sets nothing, so the picker keeps its own. */
    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) {
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        config.maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        config.minSelectNum = min;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int max) {
        config.maxVideoSelectNum = max;
        return this;
    }

    public PictureSelectionModel minVideoSelectNum(int min) {
        config.minVideoSelectNum = min;
        return this;
    }

    /** Columns of the grid. */
    public PictureSelectionModel imageSpanCount(int count) {
        config.imageSpanCount = count;
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int mode) {
        config.selectionMode = mode;
        return this;
    }

    /** Whether a long press on a picture shows it large. */
    public PictureSelectionModel previewImage(boolean enable) {
        config.previewImage = enable;
        return this;
    }

    /** Whether a long press on a video plays it. */
    public PictureSelectionModel previewVideo(boolean enable) {
        config.previewVideo = enable;
        return this;
    }

    /** The grid has no zoom animation to switch. */
    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /** A video picker lists videos only, so there is nothing to mix with pictures. */
    public PictureSelectionModel isWithVideoImage(boolean enable) {
        return this;
    }

    /** Chosen pictures come back as compressed JPEG copies (getCompressPath()). */
    public PictureSelectionModel compress(boolean compress) {
        config.compress = compress;
        return this;
    }

    /** Chosen pictures are cut to the aspect ratio (around their centre) in their compressed copy. */
    public PictureSelectionModel enableCrop(boolean enable) {
        config.enableCrop = enable;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        config.aspectRatioX = x;
        config.aspectRatioY = y;
        return this;
    }

    /** Files larger than this many MB are not listed. */
    public PictureSelectionModel queryMaxFileSize(int megabytes) {
        config.queryMaxFileSize = megabytes;
        return this;
    }

    /** The picker has no camera to record with, so there is no length to limit. */
    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    /** Opens the picker; the activity gets the result in onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        PictureSelectionConfig.current = config;
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class), requestCode);
    }
}

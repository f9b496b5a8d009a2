/*
 * Holds the settings for one ad placement request: a code id, an orientation, an ad count, and the
 * requested image and express-view sizes. Callers fill an AdCode.Builder through chained setters,
 * then build() copies every builder field into a new AdCode. The values can be read through the
 * getters or through the public fields. Any field left unset keeps its Java default: null for
 * codeId and 0 for the numbers.
 */
package com.dralarix.fusionsdk.model;

/**
 * @Description 广告位
 */
public class AdCode {
    /**
     * 广告代码位Id
     */
    public String codeId;

    /**
     * Meant to hold Orientation.VERTICAL or Orientation.HORIZONTAL, but nothing checks this. If
     * setOrientation is never called, the value stays 0, which matches neither constant.
     */
    public int orientation;

    /**
     * Number of ads to request. There is no range check, so it stays 0 when setAdCount is not
     * called.
     */
    public int adCount;

    /**
     * 图片期望宽度
     */
    public int imgAcceptedWidth;

    /**
     * 图片期望高度
     */
    public int imgAcceptedHeight;

    /**
     * 模板广告View期望宽度
     */
    public float expressViewAcceptedWidth;

    /**
     * 模板广告View期望高度
     */
    public float expressViewAcceptedHeight;

    public String getCodeId() {
        return codeId;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    /**
     * VERTICAL is 1 and HORIZONTAL is 2, so the default int value 0 is neither of them.
     */
    public interface Orientation {
        int VERTICAL = 1;
        int HORIZONTAL = 2;
    }

    public static class Builder {
        /**
         * 广告代码位Id
         */
        public String codeId;

        public int orientation;

        public int adCount;

        /**
         * 图片期望宽度
         */
        public int imgAcceptedWidth;

        /**
         * 图片期望高度
         */
        public int imgAcceptedHeight;

        /**
         * 模板广告View期望宽度
         */
        public float expressViewAcceptedWidth;

        /**
         * 模板广告View期望高度
         */
        public float expressViewAcceptedHeight;

        /**
         * Each setter returns this so calls can be chained, e.g. new
         * Builder().setCodeId(id).setAdCount(3).build().
         */
        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }


        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        /**
         * 设置期望图片大小（pixels）
         *
         * @param width
         * @param height
         * @return
         */
        public Builder setImgAcceptedSize(int width, int height) {
            // Width and height are always set together, in pixels, unlike the express-view size,
            // which is in dp.
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        /**
         * 设置期望模板广告大小（dp）
         *
         * @param width
         * @param height
         * @return
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            // Both express-view dimensions are floats in dp, so fractional sizes such as 300.5f
            // are kept as given.
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        /**
         * Each call makes a fresh AdCode, so calling setters on this builder afterwards does not
         * change AdCodes that were already built.
         */
        public AdCode build() {
            AdCode adCode = new AdCode();
            adCode.codeId = this.codeId;
            adCode.adCount = this.adCount;
            adCode.orientation = this.orientation;
            adCode.imgAcceptedWidth = this.imgAcceptedWidth;
            adCode.imgAcceptedHeight = this.imgAcceptedHeight;
            adCode.expressViewAcceptedWidth = this.expressViewAcceptedWidth;
            adCode.expressViewAcceptedHeight = this.expressViewAcceptedHeight;
            return adCode;
        }
    }
}

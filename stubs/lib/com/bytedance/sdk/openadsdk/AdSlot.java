// Stand-in for the Pangle ad SDK (not served by any registry; not rebuilt): what a request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    String codeId;
    int adCount = 1;
    int imgWidth, imgHeight;
    float expressWidth, expressHeight;

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static final class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        /**
         * This setter and the others that only return this drop their values, whereas the SDK's
         * AdSlot keeps them and offers getters such as getRewardName and getOrientation.
         */
        public Builder setSupportDeepLink(boolean b) { return this; }
        public Builder setAdCount(int n) { slot.adCount = n; return this; }
        public Builder setImageAcceptedSize(int w, int h) { slot.imgWidth = w; slot.imgHeight = h; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { slot.expressWidth = w; slot.expressHeight = h; return this; }
        public Builder setNativeAdType(int type) { return this; }
        public Builder setRewardName(String name) { return this; }
        public Builder setRewardAmount(int amount) { return this; }
        public Builder setUserID(String id) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public AdSlot build() { return slot; }
    }
}

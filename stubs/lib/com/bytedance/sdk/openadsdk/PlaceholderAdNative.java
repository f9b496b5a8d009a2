// Stand-in for the Pangle ad SDK (not served by any registry; not rebuilt): the loader behind
// TTAdManager.createAdNative. A code id that starts with "nofill" is answered with an error
// (NO_FILL, "no fill"); any other is filled with as many placeholder ads as asked for: a solid view
// that reports its exposure when it is attached to a window and its click when tapped; the videos
// show it in a dialog, "play" at once and close with the dialog. Answers arrive on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PlaceholderAdNative implements TTAdNative {
    static final int NO_FILL = 20001;
    static final int COLOR = Color.rgb(0xB0, 0xBE, 0xC5);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    PlaceholderAdNative(Context context) {
        this.context = context;
    }

    private interface Answer {
        void fill();
    }

    private interface Failure {
        void fail(int code, String message);
    }

    private static void answer(AdSlot slot, Failure failure, Answer answer) {
        MAIN.post(() -> {
            if (slot == null || slot.codeId == null || slot.codeId.startsWith("nofill")) failure.fail(NO_FILL, "no fill");
            else answer.fill();
        });
    }

    private static int count(AdSlot slot) {
        return Math.max(1, slot.adCount);
    }

    /** A solid view that calls onShow once attached and onClick when tapped. */
    static View solidView(Context context, Runnable onShow, Runnable onClick) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(COLOR);
        view.setMinimumHeight(100);
        view.setOnClickListener(v -> onClick.run());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            boolean shown;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    onShow.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private List<TTNativeExpressAd> expressAds(AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < count(slot); i++) ads.add(new ExpressAd(context, slot));
        return ads;
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener l) {
        answer(slot, l::onError, () -> l.onNativeExpressAdLoad(expressAds(slot)));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener l) {
        answer(slot, l::onError, () -> l.onNativeExpressAdLoad(expressAds(slot)));
    }

    @Override
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener l) {
        answer(slot, l::onError, () -> l.onNativeExpressAdLoad(expressAds(slot)));
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener l) {
        answer(slot, l::onError, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) ads.add(new FeedAd(context, slot, i));
            l.onFeedAdLoad(ads);
        });
    }

    @Override
    public void loadBannerAd(AdSlot slot, BannerAdListener l) {
        answer(slot, l::onError, () -> l.onBannerAdLoad(new BannerAd(context)));
    }

    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener l) {
        answer(slot, l::onError, () -> l.onSplashAdLoad(new SplashAd(context)));
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
        answer(slot, l::onError, () -> {
            l.onRewardVideoAdLoad(new VideoAd());
            l.onRewardVideoCached();
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener l) {
        answer(slot, l::onError, () -> {
            l.onFullScreenVideoAdLoad(new VideoAd());
            l.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadInteractionAd(AdSlot slot, InteractionAdListener l) {
        answer(slot, l::onError, () -> l.onInteractionAdLoad(new InteractionAd()));
    }

    /** The classic pop-up: shown in a dialog, closed with it. */
    static final class InteractionAd implements TTInteractionAd {
        private AdInteractionListener listener;

        @Override public void setAdInteractionListener(AdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }

        @Override
        public void showInteractionAd(Activity activity) {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(solidView(activity, () -> listener.onAdShow(), () -> listener.onAdClicked()));
            dialog.setOnDismissListener(d -> listener.onAdDismiss());
            dialog.show();
        }
    }

    static final class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private TTNativeExpressAd.ExpressAdInteractionListener listener;
        private View view;

        ExpressAd(Context context, AdSlot slot) {
            this.context = context;
        }

        @Override public void setExpressInteractionListener(ExpressAdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
        @Override public void setSlideIntervalTime(int ms) { }

        @Override
        public void render() {
            view = solidView(context, () -> { if (listener != null) listener.onAdShow(view, 1); },
                    () -> { if (listener != null) listener.onAdClicked(view, 1); });
            MAIN.post(() -> { if (listener != null) listener.onRenderSuccess(view, 0, 0); });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            if (view == null) render();
            Dialog dialog = new Dialog(activity);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            dialog.setContentView(view);
            dialog.setOnDismissListener(d -> {
                if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
            });
            dialog.show();
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }

    static final class FeedAd implements TTFeedAd {
        private final Context context;
        private final AdSlot slot;
        private final int index;

        FeedAd(Context context, AdSlot slot, int index) {
            this.context = context;
            this.slot = slot;
            this.index = index;
        }

        @Override public String getTitle() { return "Placeholder ad " + (index + 1); }
        @Override public String getDescription() { return "A placeholder ad of " + slot.codeId; }
        @Override public TTImage getIcon() { return new TTImage(100, 100, null); }
        @Override public List<TTImage> getImageList() { return Collections.singletonList(new TTImage(slot.imgWidth, slot.imgHeight, null)); }
        @Override public int getImageMode() { return 3; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
        @Override public void setVideoAdListener(VideoAdListener l) { }
        @Override public View getAdView() { return null; }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener l) {
            clickView.setOnClickListener(v -> l.onAdClicked(v, this));
            MAIN.post(() -> l.onAdShow(this));
        }
    }

    static final class BannerAd implements TTBannerAd {
        private AdInteractionListener listener;
        private View view;

        BannerAd(Context context) {
            view = solidView(context, () -> { if (listener != null) listener.onAdShow(this.view, 1); },
                    () -> { if (listener != null) listener.onAdClicked(this.view, 1); });
        }

        @Override public View getBannerView() { return view; }
        @Override public void setBannerInteractionListener(AdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
        @Override public void setSlideIntervalTime(int ms) { }
    }

    static final class SplashAd implements TTSplashAd {
        private AdInteractionListener listener;
        private View view;

        SplashAd(Context context) {
            view = solidView(context, () -> { if (listener != null) listener.onAdShow(this.view, 1); },
                    () -> { if (listener != null) listener.onAdClicked(this.view, 1); });
        }

        @Override public View getSplashView() { return view; }
        @Override public void setSplashInteractionListener(AdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
    }

    /** Both videos: shown in a dialog, "played" at once, closed with the dialog. */
    static final class VideoAd implements TTRewardVideoAd, TTFullScreenVideoAd {
        private RewardAdInteractionListener reward;
        private FullScreenVideoAdInteractionListener full;

        @Override public void setRewardAdInteractionListener(RewardAdInteractionListener l) { reward = l; }
        @Override public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) { full = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }

        @Override
        public void showRewardVideoAd(Activity activity) {
            show(activity);
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            show(activity);
        }

        private void show(Activity activity) {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(solidView(activity, () -> {
                if (reward != null) reward.onAdShow();
                if (full != null) full.onAdShow();
                MAIN.post(() -> {
                    if (reward != null) {
                        reward.onVideoComplete();
                        reward.onRewardVerify(true, 1, "reward");
                    }
                    if (full != null) full.onVideoComplete();
                });
            }, () -> {
                if (reward != null) reward.onAdVideoBarClick();
                if (full != null) full.onAdVideoBarClick();
            }));
            dialog.setOnDismissListener(d -> {
                if (reward != null) reward.onAdClose();
                if (full != null) full.onAdClose();
            });
            dialog.show();
        }
    }
}

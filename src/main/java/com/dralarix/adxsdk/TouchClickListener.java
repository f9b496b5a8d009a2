/*
 * Records the down and up points of a touch. On the click that follows, it turns them into offsets
 * inside the ad container, fills the tracker's click macros and starts the click action. onClick
 * reads the tracker, data and loader listener of NativeAdLoader.NativeAdWrapper, so it works only
 * as that class's base. onTouch must see the gesture before onClick, and it returns false so the
 * click still happens.
 */
package com.dralarix.adxsdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;

public abstract class TouchClickListener implements View.OnTouchListener, View.OnClickListener {

	public int upX;
	public int upY;
	public int downX;
	public int downY;
	public int offsetX;
	public int offsetY;
	public int upOffsetX;
	public int upOffsetY;
	public int viewWidth;
	public int viewHeight;
	public long downTime;
	public long upTime;

	/**
	 * Walks up from the clicked view to the first ViewGroup holding a LifecycleView child, which
	 * registerViewForInteraction adds to the ad container. Returns null if none is found up to the
	 * root.
	 */
	public final ViewGroup findAdContainer(View childView) {
		if (childView == null) {
			return null;
		}
		if (childView instanceof ViewGroup) {
			ViewGroup vgView = (ViewGroup) childView;
			for (int i = 0, iMax = vgView.getChildCount(); i < iMax; i++) {
				View view = vgView.getChildAt(i);
				if (view instanceof LifecycleView) {
					return vgView;
				}
			}
		}
		ViewParent parent = childView.getParent();
		if (parent instanceof View) {
			return findAdContainer((View) parent);
		}
		return null;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			upTime = System.currentTimeMillis();
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public final void onClick(View v) {
		ViewGroup adContainer = findAdContainer(v);
		// Without a container, the clicked view itself supplies the position and size.
		View targetView = adContainer == null ? v : adContainer;
		int[] location = new int[2];
		targetView.getLocationOnScreen(location);
		// Offsets are raw screen points minus the target's screen position. For example, a
		// container at (100, 200) and a press at (150, 260) give an offset of (50, 60).
		this.offsetX = downX - location[0];
		this.offsetY = downY - location[1];
		this.upOffsetX = upX - location[0];
		this.upOffsetY = upY - location[1];
		this.viewWidth = targetView.getWidth();
		this.viewHeight = targetView.getHeight();
		NativeAdLoader.NativeAdWrapper target = (NativeAdLoader.NativeAdWrapper) this;
		ClickInfo clickInfo = new ClickInfo();
		clickInfo.left = offsetX;
		clickInfo.top = offsetY;
		clickInfo.right = upOffsetX;
		clickInfo.bottom = upOffsetY;
		clickInfo.width = viewWidth;
		clickInfo.height = viewHeight;
		AdTracker tracker = target.tracker;
		tracker.clickInfo = clickInfo;
		// The down and up times bound the time macros for types 2 and 3. startTime is then reset
		// to now, so later reports measure from the click.
		tracker.startTime = downTime;
		tracker.endTime = upTime;
		tracker.processTrackUrls(2, 3);
		tracker.processPostTracks(2, 3);
		tracker.startTime = System.currentTimeMillis();
		NativeAdData data = target.adData;
		int interactionType = data.interactionType;
		int downloadType = data.downloadType;
		// Interaction type 2 with download type 2 stores a click url with its size and
		// current-time macros filled and fetches it through ClickTrackTask; handleClick is not
		// called on this path. Every other combination goes straight to handleClick.
		if (interactionType == 2 && downloadType == 2) {
			// 先异步请求替换宏后的点击地址
			String clickUrl = tracker.adData.clickUrl;
			clickUrl = UrlMacroReplacer.replaceSizeMacros(clickUrl, tracker.clickInfo);
			clickUrl = UrlMacroReplacer.replaceTimestampMacros(clickUrl, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());
			tracker.adData.setClickUrl(clickUrl);
			new ClickTrackTask().executeOnExecutor(NetConfig.requestExecutor, clickUrl, target);
		} else {
			target.handleClick();
		}
		// The loader's listener is told of the click on both paths, after the click action has
		// been started.
		XNativeAdListener listener = target.getNativeAdLoader().listener;
		if (listener != null) {
			listener.onAdClicked(target, v);
		}
	}
}

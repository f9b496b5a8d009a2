/*
 * Forwards a tap on the title bar's close cross to the bar's current OnCloseListener, doing
 * nothing when none is set.
 */
package com.dralarix.adxsdk;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

	public final AdTitleBar owner;

	public CloseClickListener(AdTitleBar owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AdTitleBar.OnCloseListener listener = owner.onCloseListener;
		if (listener != null) {
			listener.onClose();
		}
	}

}

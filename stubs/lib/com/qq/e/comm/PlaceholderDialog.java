// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): a full-screen ad (video or interstitial) shown as a
// dialog holding the placeholder: attached it calls onShow, tapped onClick, dismissed onClose.
package com.qq.e.comm;

import android.app.Activity;
import android.app.Dialog;

public final class PlaceholderDialog {
    public static Dialog show(Activity activity, String word, Runnable onShow, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(Placeholder.view(activity, word, onShow, onClick));
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}

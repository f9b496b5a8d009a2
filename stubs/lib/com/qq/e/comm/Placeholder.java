// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): how every request is answered. A slot id that is
// empty or starts with "nofill" fails (5004, "no fill"); any other is filled with a placeholder ad: a
// solid view with a word on it, which reports its exposure when attached to a window and its click
// when tapped. Answers arrive on the main thread.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public final class Placeholder {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Fail {
        void fail(AdError error);
    }

    /** Posts fill, or fail when the slot id has no fill. */
    public static void answer(String posId, Fail fail, Runnable fill) {
        MAIN.post(() -> {
            if (posId == null || posId.isEmpty() || posId.startsWith("nofill")) fail.fail(new AdError(5004, "no fill"));
            else fill.run();
        });
    }

    /** A solid view with a word that calls onShow once attached and onClick when tapped. */
    public static TextView view(Context context, String word, Runnable onShow, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
        view.setTextColor(Color.BLACK);
        view.setMinHeight(100);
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
}

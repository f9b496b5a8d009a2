// Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library, not served by any
// registry): shows the given image full screen, loaded by Glide; a tap closes it.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private String image;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    /** The activity (or a context of one) that the preview is shown over. */
    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** The image to show: a URL or a local path. */
    public ImagePreview setImage(String image) {
        this.image = image;
        return this;
    }

    public void start() {
        if (context == null || image == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(image).into(view);
        dialog.show();
        // The context is an activity's: it is not kept once the preview is up.
        context = null;
    }
}

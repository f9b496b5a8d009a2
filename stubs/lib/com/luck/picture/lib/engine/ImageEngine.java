// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// how the picker loads pictures into its views (the app hands in a Glide-based one).
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads url (a local path) whole into imageView: the preview of one picture. */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads url (a local path) as a small square thumbnail into a cell of the picker's grid. */
    void loadGridImage(Context context, String url, ImageView imageView);
}

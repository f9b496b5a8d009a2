// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served in that API):
// request code and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code the app opens the picker with. */
    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** Extra of the result intent holding the chosen files. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}

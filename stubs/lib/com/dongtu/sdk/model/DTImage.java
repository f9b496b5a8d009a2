// Stand-in for the Dongtu sticker store (not served by any registry): a searched GIF or picture.
package com.dongtu.sdk.model;

public class DTImage {
    private String id;
    private String image;
    private String text;
    private int width;
    private int height;
    private boolean animated;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAnimated() {
        return animated;
    }
}

// Stand-in for the Dongtu sticker store (not served by any registry): a store sticker.
package com.dongtu.store.visible.messaging;

public class DTStoreSticker {
    private String code;
    private String text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}

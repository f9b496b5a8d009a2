// Stand-in for the Dongtu sticker store (not served by any registry): there is no sticker store
// here, so it offers no stickers and searches none; the chat screen's calls do nothing, and its
// send listener is never called.
package com.dongtu.store;

import android.view.View;
import android.widget.EditText;

import com.dongtu.store.visible.messaging.DTStoreSendMessageListener;

public class DongtuStore {
    public static void load() {
    }

    public static void destroy() {
    }

    public static void setEditText(EditText input) {
    }

    public static void setKeyboard(View stickerKeyboard) {
    }

    public static void setupSearchPopupAboveView(View anchor, EditText input) {
    }

    public static void setSendMessageListener(DTStoreSendMessageListener listener) {
    }
}

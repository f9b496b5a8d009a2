// Stand-in for the Dongtu sticker store (not served by any registry): what the chat screen does with
// a sticker or GIF the user picks (none is picked here).
package com.dongtu.store.visible.messaging;

import com.dongtu.sdk.model.DTImage;

public interface DTStoreSendMessageListener {
    void onSendDTImage(DTImage image);

    void onSendSticker(DTStoreSticker sticker);
}

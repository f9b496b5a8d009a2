// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// told of voice recording in the chat input.
package cn.jiguang.imui.chatinput.listener;

import java.io.File;

public interface RecordVoiceListener {
    /** Before recording starts: the place to call ChatInputView.setRecordVoiceFile. */
    void onStartRecord();

    /** A finished recording; duration in seconds. */
    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();

    /** This input sends a recording when the button is let go; it has no preview to confirm. */
    void onPreviewCancel();

    void onPreviewSend();
}

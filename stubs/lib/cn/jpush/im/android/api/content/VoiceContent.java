// Part of the IM service's replacement (the JMessage API, not served by any registry): a voice
// message's content, a recorded file and its length in seconds. A received voice file is
// downloaded before the message is handed on.
package cn.jpush.im.android.api.content;

import java.io.File;

public class VoiceContent extends MediaContent {
    final int duration;

    public VoiceContent(File voiceFile, int duration) {
        this.localPath = voiceFile.getPath();
        this.fileSize = voiceFile.length();
        this.format = ContentCodec.extension(voiceFile.getName(), "amr");
        this.duration = duration;
    }

    VoiceContent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}

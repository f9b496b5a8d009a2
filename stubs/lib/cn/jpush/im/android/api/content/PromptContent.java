// Part of the IM service's replacement (the JMessage API, not served by any registry): a prompt
// (a line of notice text) as another client may send it.
package cn.jpush.im.android.api.content;

public class PromptContent extends MessageContent {
    final String promptText;

    PromptContent(String promptText) {
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }
}

// Part of the IM service's replacement (the JMessage API, not served by any registry): a text
// message's content.
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {
    final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

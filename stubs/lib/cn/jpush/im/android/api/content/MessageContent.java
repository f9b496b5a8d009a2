// Part of the IM service's replacement (the JMessage API, not served by any registry): what a
// message holds, with the string extras a sender may attach.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    final Map<String, String> extras = new HashMap<String, String>();

    public String getStringExtra(String key) {
        return extras.get(key);
    }
}

// Part of the IM service's replacement (the JMessage API, not served by any registry): a custom
// message's content, named string (and, from other senders, boolean) values.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {
    final HashMap<String, String> strings = new HashMap<String, String>();
    final HashMap<String, Boolean> booleans = new HashMap<String, Boolean>();

    public CustomContent() {
    }

    public void setStringValue(String key, String value) {
        strings.put(key, value);
    }

    public String getStringValue(String key) {
        return strings.get(key);
    }

    public Boolean getBooleanValue(String key) {
        return booleans.get(key);
    }

    /** A copy of the string values, as a HashMap. */
    public Map<String, String> getAllStringValues() {
        return new HashMap<String, String>(strings);
    }
}

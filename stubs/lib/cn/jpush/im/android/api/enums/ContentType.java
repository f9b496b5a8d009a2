// Part of the IM service's replacement (the JMessage API, not served by any registry): what a
// message holds.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text,
    image,
    voice,
    location,
    video,
    file,
    custom,
    prompt
}

// Part of the IM service's replacement (the JMessage API, not served by any registry), not an API
// of its own: what the IM client (cn.jpush.im.android.internal) does with contents. It writes a
// content as JSON (as sent through the app server, or with its local file paths as kept on this
// device) and reads it back, uploads a content's files before it is sent and downloads the small
// files of a received one (thumbnails, the voice).
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;

public final class ContentCodec {
    private ContentCodec() {
    }

    /** Stores a file in the app server's upload store and answers the address it is served at. */
    public interface Uploader {
        String upload(File file, String kind, String ext, ProgressUpdateCallback progress) throws IOException;
    }

    /** Fetches a stored file into a new local file. */
    public interface Downloader {
        File download(String url, String kind, String ext) throws IOException;
    }

    public static ContentType typeOf(MessageContent c) {
        if (c instanceof TextContent) return ContentType.text;
        if (c instanceof ImageContent) return ContentType.image;
        if (c instanceof VoiceContent) return ContentType.voice;
        if (c instanceof VideoContent) return ContentType.video;
        if (c instanceof CustomContent) return ContentType.custom;
        if (c instanceof PromptContent) return ContentType.prompt;
        throw new IllegalArgumentException("unsupported content " + c);
    }

    public static JSONObject toJson(MessageContent c, boolean withLocalPaths) throws JSONException {
        JSONObject o = new JSONObject();
        if (!c.extras.isEmpty()) o.put("extras", new JSONObject(c.extras));
        if (c instanceof TextContent) {
            o.put("text", ((TextContent) c).text);
        } else if (c instanceof CustomContent) {
            o.put("strings", new JSONObject(((CustomContent) c).strings));
            o.put("booleans", new JSONObject(((CustomContent) c).booleans));
        } else if (c instanceof PromptContent) {
            o.put("promptText", ((PromptContent) c).promptText);
        } else if (c instanceof MediaContent) {
            MediaContent m = (MediaContent) c;
            o.put("mediaUrl", m.mediaUrl);
            o.put("fileSize", m.fileSize);
            o.put("format", m.format);
            if (withLocalPaths) o.put("localPath", m.localPath);
            if (c instanceof ImageContent) {
                ImageContent i = (ImageContent) c;
                o.put("thumbUrl", i.thumbUrl);
                o.put("width", i.width);
                o.put("height", i.height);
                if (withLocalPaths) o.put("localThumbnailPath", i.localThumbnailPath);
            } else if (c instanceof VoiceContent) {
                o.put("duration", ((VoiceContent) c).duration);
            } else if (c instanceof VideoContent) {
                VideoContent v = (VideoContent) c;
                o.put("thumbUrl", v.thumbUrl);
                o.put("duration", v.duration);
                o.put("fileName", v.videoFileName);
                o.put("thumbFormat", v.thumbFormat);
                if (withLocalPaths) o.put("thumbLocalPath", v.thumbLocalPath);
            }
        }
        return o;
    }

    /** The content of the given type from its JSON, or null for a type this client can't hold. */
    public static MessageContent fromJson(ContentType type, JSONObject o) {
        MessageContent c;
        switch (type) {
            case text:
                c = new TextContent(str(o, "text"));
                break;
            case custom: {
                CustomContent cc = new CustomContent();
                JSONObject s = o.optJSONObject("strings");
                if (s != null) {
                    for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                        String k = it.next();
                        cc.strings.put(k, str(s, k));
                    }
                }
                JSONObject b = o.optJSONObject("booleans");
                if (b != null) {
                    for (Iterator<String> it = b.keys(); it.hasNext(); ) {
                        String k = it.next();
                        cc.booleans.put(k, b.optBoolean(k));
                    }
                }
                c = cc;
                break;
            }
            case prompt:
                c = new PromptContent(str(o, "promptText"));
                break;
            case image: {
                ImageContent i = new ImageContent();
                i.thumbUrl = str(o, "thumbUrl");
                i.width = o.optInt("width");
                i.height = o.optInt("height");
                i.localThumbnailPath = str(o, "localThumbnailPath");
                c = i;
                break;
            }
            case voice:
                c = new VoiceContent(o.optInt("duration"));
                break;
            case video: {
                VideoContent v = new VideoContent(o.optInt("duration"));
                v.thumbUrl = str(o, "thumbUrl");
                v.videoFileName = str(o, "fileName");
                v.thumbFormat = str(o, "thumbFormat");
                v.thumbLocalPath = str(o, "thumbLocalPath");
                c = v;
                break;
            }
            // The location and file types give null in this stub, so their messages are not read,
            // unlike JMessage, which carries them as LocationContent and FileContent.
            default:
                return null;
        }
        if (c instanceof MediaContent) {
            MediaContent m = (MediaContent) c;
            m.mediaUrl = str(o, "mediaUrl");
            m.fileSize = o.optLong("fileSize");
            m.format = str(o, "format");
            m.localPath = str(o, "localPath");
        }
        JSONObject extras = o.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                String k = it.next();
                c.extras.put(k, str(extras, k));
            }
        }
        return c;
    }

    /** Uploads the files of a media content that are not stored yet; progress is the main file's. */
    public static void upload(MessageContent c, Uploader up, ProgressUpdateCallback progress) throws IOException {
        if (!(c instanceof MediaContent)) return;
        MediaContent m = (MediaContent) c;
        String kind = c instanceof ImageContent ? "image" : c instanceof VoiceContent ? "voice" : "video";
        if (m.mediaUrl == null) {
            m.mediaUrl = up.upload(existing(m.localPath), kind, m.format, progress);
        }
        if (c instanceof ImageContent) {
            ImageContent i = (ImageContent) c;
            if (i.thumbUrl == null && i.localThumbnailPath != null) {
                i.thumbUrl = up.upload(existing(i.localThumbnailPath), "image", "jpg", null);
            }
        } else if (c instanceof VideoContent) {
            VideoContent v = (VideoContent) c;
            if (v.thumbUrl == null && v.thumbLocalPath != null) {
                v.thumbUrl = up.upload(existing(v.thumbLocalPath), "image", v.thumbFormat, null);
            }
        }
    }

    /** Downloads what a received message shows at once: a thumbnail, or the voice. Best effort. */
    public static void fetchPreviews(MessageContent c, Downloader down) {
        try {
            if (c instanceof ImageContent) {
                ImageContent i = (ImageContent) c;
                if (i.thumbUrl != null) i.localThumbnailPath = down.download(i.thumbUrl, "image", "jpg").getPath();
            } else if (c instanceof VideoContent) {
                VideoContent v = (VideoContent) c;
                if (v.thumbUrl != null) v.thumbLocalPath = down.download(v.thumbUrl, "video", v.thumbFormat).getPath();
            } else if (c instanceof VoiceContent) {
                VoiceContent v = (VoiceContent) c;
                if (v.mediaUrl != null) v.localPath = down.download(v.mediaUrl, "voice", v.format).getPath();
            }
        } catch (IOException e) {
            // shown without it; the file stays on the server
        }
    }

    private static File existing(String path) throws IOException {
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) throw new IOException("no such file: " + path);
        return f;
    }

    private static String str(JSONObject o, String k) {
        return o.isNull(k) ? null : o.optString(k, null);
    }

    static String extension(String name, String fallback) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        return ext.matches("[a-z0-9]{1,5}") ? ext : fallback;
    }

    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            Bitmap.CompressFormat format = file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, 90, out)) throw new IOException("cannot encode the picture");
        } finally {
            out.close();
        }
    }

    static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxSide && h <= maxSide) return bitmap;
        float scale = (float) maxSide / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}

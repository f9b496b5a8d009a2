// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// the view of one message: its time, the sender's avatar and a bubble with the text, picture,
// video cover, voice length, location or sticker, and for a sent message its sending status.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

public class MessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
    private final IMessage.MessageType type;
    private final MsgListAdapter<MESSAGE> adapter;
    private final boolean send;
    private final TextView time;
    private final ImageView avatar;
    private final TextView text;
    private final ImageView picture;
    private final TextView overlay;
    private final TextView status;
    private final float dp;
    private MESSAGE message;

    MessageViewHolder(Context context, IMessage.MessageType type, MsgListAdapter<MESSAGE> adapter) {
        super(new LinearLayout(context));
        this.type = type;
        this.adapter = adapter;
        this.send = type.name().startsWith("SEND_");
        dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);

        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        time = new TextView(context);
        time.setTextColor(0xFF999999);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setGravity(Gravity.CENTER);
        root.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(send ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int avatarSize = (int) (40 * dp);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarLp.gravity = Gravity.TOP;

        FrameLayout bubble = new FrameLayout(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8 * dp);
        shape.setColor(send ? 0xFFFF7A9C : Color.WHITE);
        bubble.setBackground(shape);
        bubble.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams bubbleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLp.setMargins(pad, 0, pad, 0);
        text = new TextView(context);
        text.setTextColor(send ? Color.WHITE : 0xFF333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setMaxWidth((int) (220 * dp));
        bubble.addView(text);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pictureSize = (int) (140 * dp);
        bubble.addView(picture, new FrameLayout.LayoutParams(pictureSize, pictureSize));
        overlay = new TextView(context);
        overlay.setTextColor(Color.WHITE);
        overlay.setShadowLayer(2, 0, 0, Color.BLACK);
        bubble.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        status = new TextView(context);
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        status.setGravity(Gravity.CENTER);

        if (send) {
            row.addView(status);
            row.addView(bubble, bubbleLp);
            row.addView(avatar, avatarLp);
        } else {
            row.addView(avatar, avatarLp);
            row.addView(bubble, bubbleLp);
        }
        bubble.setOnClickListener(v -> onBubbleClick());
        avatar.setOnClickListener(v -> {
            if (adapter.avatarClickListener != null) {
                adapter.avatarClickListener.onAvatarClick(message);
            }
        });
        status.setOnClickListener(v -> {
            if (adapter.statusViewClickListener != null
                    && message.getMessageStatus() == IMessage.MessageStatus.SEND_FAILED) {
                adapter.statusViewClickListener.onStatusViewClick(message);
            }
        });
    }

    void bind(MESSAGE message, boolean showTime) {
        this.message = message;
        time.setText(message.getTimeString());
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);

        IUser user = message.getFromUser();
        avatar.setContentDescription(user == null ? null : user.getDisplayName());
        if (adapter.imageLoader != null) {
            adapter.imageLoader.loadAvatarImage(avatar, user == null ? null : user.getAvatarFilePath());
        }

        text.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        overlay.setText("");
        switch (type) {
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
                picture.setVisibility(View.VISIBLE);
                if (adapter.imageLoader != null) {
                    adapter.imageLoader.loadImage(picture, message.getMediaFilePath());
                }
                break;
            case SEND_VIDEO:
            case RECEIVE_VIDEO:
                picture.setVisibility(View.VISIBLE);
                if (adapter.imageLoader != null) {
                    adapter.imageLoader.loadVideo(picture, message.getMediaFilePath());
                }
                overlay.setText(String.format(Locale.ROOT, "▶ %d:%02d",
                        message.getDuration() / 60, message.getDuration() % 60));
                break;
            case SEND_VOICE:
            case RECEIVE_VOICE:
                showText(String.format(Locale.ROOT, "🔊 %d\"", message.getDuration()));
                break;
            case SEND_LOCATION:
            case RECEIVE_LOCATION:
                showText("[位置] " + message.getText());
                break;
            case SEND_EMOTICONS:
            case RECEIVE_EMOTICONS:
                showSticker(message.getExtras());
                break;
            default:
                showText(message.getText());
                break;
        }

        if (send) {
            IMessage.MessageStatus state = message.getMessageStatus();
            if (state == IMessage.MessageStatus.SEND_GOING || state == IMessage.MessageStatus.CREATED) {
                String progress = message.getProgress();
                status.setText(progress != null ? progress : "发送中");
                status.setTextColor(0xFF999999);
                status.setBackground(null);
                status.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                status.setVisibility(View.VISIBLE);
            } else if (state == IMessage.MessageStatus.SEND_FAILED) {
                status.setText("!");
                status.setTextColor(Color.WHITE);
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFE53935);
                status.setBackground(dot);
                int size = (int) (20 * dp);
                status.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }

    private void showText(String value) {
        text.setVisibility(View.VISIBLE);
        text.setText(value);
    }

    /** A sticker shows its picture (msg_data's sticker_url), or its text when it has none. */
    private void showSticker(HashMap<String, String> extras) {
        String url = null;
        if (extras != null && extras.get("msg_data") != null) {
            try {
                url = new JSONObject(extras.get("msg_data")).optString("sticker_url", null);
            } catch (JSONException e) {
                url = null;
            }
        }
        if (url != null && !url.isEmpty()) {
            picture.setVisibility(View.VISIBLE);
            Glide.with(picture).load(url).into(picture);
        } else {
            showText(extras == null || extras.get("content_text") == null ? "" : extras.get("content_text"));
        }
    }

    private void onBubbleClick() {
        if (type == IMessage.MessageType.SEND_VOICE || type == IMessage.MessageType.RECEIVE_VOICE) {
            adapter.playVoice(message.getMediaFilePath());
        }
        if (adapter.msgClickListener != null) {
            adapter.msgClickListener.onMessageClick(message);
        }
    }
}

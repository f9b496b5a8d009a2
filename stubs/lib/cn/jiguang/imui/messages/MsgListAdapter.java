// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// the adapter of the message list. Position 0 is the newest message, shown at the bottom: the
// adapter gives the RecyclerView it is set on a reversed vertical LinearLayoutManager when it
// has none, and asks for older messages when the list is scrolled to its top.
package cn.jiguang.imui.messages;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageViewHolder<MESSAGE>> {

    /** Which view holders show which message types; this list has one holder for all types. */
    public static class HoldersConfig {
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    /** Told when the status mark of a message that failed to send is tapped. */
    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        /** page counts the loads from 1; totalCount is how many messages the list holds. */
        void onLoadMore(int page, int totalCount);
    }

    private final List<MESSAGE> items = new ArrayList<>();
    final ImageLoader imageLoader;
    OnAvatarClickListener<MESSAGE> avatarClickListener;
    OnMsgClickListener<MESSAGE> msgClickListener;
    OnMsgStatusViewClickListener<MESSAGE> statusViewClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;
    private int page;
    private int countAtLastLoad = -1;
    private MediaPlayer player;
    private String playing;

    /**
     * senderId names the user of this device; which side a message is shown on comes from its
     * IMessage.getType() (SEND_ or RECEIVE_), so it is not needed here.
     */
    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        avatarClickListener = listener;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        msgClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        statusViewClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The layout manager of the list this adapter is set on; null before that. */
    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Adds a new message at the bottom; scroll shows it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        // The message that was newest may now show its time differently.
        if (items.size() > 1) {
            notifyItemChanged(1);
        }
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages above the ones shown, in the order given (newest first). */
    public void addToEnd(List<MESSAGE> messages) {
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
        if (start > 0) {
            notifyItemChanged(start - 1);
        }
    }

    /** Shows the message again (its status or progress changed); found by getMsgId(). */
    public void updateMessage(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i).getMsgId();
            if (id != null && id.equals(message.getMsgId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public MessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        IMessage.MessageType[] types = IMessage.MessageType.values();
        IMessage.MessageType type = viewType >= 0 && viewType < types.length
                ? types[viewType] : IMessage.MessageType.RECEIVE_TEXT;
        return new MessageViewHolder<>(parent.getContext(), type, this);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder<MESSAGE> holder, int position) {
        MESSAGE message = items.get(position);
        // The time shows above the oldest message and wherever it differs from the one above.
        String time = message.getTimeString();
        boolean showTime = time != null && !time.isEmpty()
                && (position == items.size() - 1 || !time.equals(items.get(position + 1).getTimeString()));
        holder.bind(message, showTime);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                    LinearLayoutManager.VERTICAL, true));
        }
        layoutManager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy < 0 && loadMoreListener != null && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= items.size() - 1
                        && items.size() != countAtLastLoad) {
                    // Once per list size: a load that adds nothing is not asked for again.
                    countAtLastLoad = items.size();
                    loadMoreListener.onLoadMore(++page, items.size());
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        stopVoice();
    }

    /** Plays a voice message's file, or stops it if it is the one playing. */
    void playVoice(String path) {
        boolean same = path != null && path.equals(playing);
        stopVoice();
        if (path == null || same) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopVoice());
            player.prepare();
            player.start();
            playing = path;
        } catch (IOException | RuntimeException e) {
            stopVoice();
        }
    }

    private void stopVoice() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}

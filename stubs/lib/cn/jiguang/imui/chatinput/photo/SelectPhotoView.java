// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// a row of the device's pictures and videos (MediaStore), newest first, to tick the ones to send.
package cn.jiguang.imui.chatinput.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jiguang.imui.chatinput.model.FileItem;

public class SelectPhotoView extends FrameLayout {
    private final List<FileItem> files = new ArrayList<>();
    private final List<FileItem> selected = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private Runnable onSelectionChanged;

    public SelectPhotoView(Context context) {
        super(context);
        RecyclerView list = new RecyclerView(context);
        // The list takes an id from the app's own resources. A published library cannot refer to
        // those.
        list.setId(com.welvizo.lollipopmr.R.id.chat_photo_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoAdapter();
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A file found in the media table, with when it was added. */
    private static final class Found {
        final FileItem item;
        final long added;

        Found(FileItem item, long added) {
            this.item = item;
            this.added = added;
        }
    }

    /** Lists the device's pictures and videos again; the ticks are cleared. */
    public void updateData() {
        List<Found> found = new ArrayList<>();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileItem.Type.Image, found);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileItem.Type.Video, found);
        Collections.sort(found, (a, b) -> Long.compare(b.added, a.added));
        files.clear();
        selected.clear();
        for (Found f : found) {
            files.add(f.item);
        }
        adapter.notifyDataSetChanged();
        selectionChanged();
    }

    private void query(Uri uri, FileItem.Type type, List<Found> found) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = getContext().getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String name = cursor.getString(1);
                found.add(new Found(new FileItem(path, name != null ? name : new File(path).getName(), type),
                        cursor.getLong(2)));
            }
        } catch (RuntimeException e) {
            // No media table to read (no provider, or no permission): nothing is listed.
        }
    }

    /** The ticked files, in the order they were ticked. */
    public List<FileItem> getSelectFiles() {
        return new ArrayList<>(selected);
    }

    public void clearSelection() {
        selected.clear();
        adapter.notifyDataSetChanged();
        selectionChanged();
    }

    /** Run whenever the ticked files change. */
    public void setOnSelectionChanged(Runnable runnable) {
        onSelectionChanged = runnable;
    }

    private void selectionChanged() {
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            float dp = context.getResources().getDisplayMetrics().density;
            FrameLayout cell = new FrameLayout(context);
            int gap = (int) (2 * dp);
            cell.setPadding(gap, gap, gap, gap);
            cell.setLayoutParams(new RecyclerView.LayoutParams((int) (100 * dp), ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView check = new TextView(context);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int size = (int) (22 * dp);
            LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
            lp.setMargins(gap * 2, gap * 2, gap * 2, gap * 2);
            cell.addView(check, lp);
            TextView video = new TextView(context);
            video.setTextColor(Color.WHITE);
            video.setShadowLayer(2, 0, 0, Color.BLACK);
            cell.addView(video, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileItem item = files.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView check = (TextView) cell.getChildAt(1);
            TextView video = (TextView) cell.getChildAt(2);
            Glide.with(image).load(item.getFilePath()).centerCrop().into(image);
            int order = selected.indexOf(item);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(order >= 0 ? 0xFF00C853 : 0x55000000);
            circle.setStroke(2, Color.WHITE);
            check.setBackground(circle);
            check.setText(order >= 0 ? String.valueOf(order + 1) : "");
            video.setText(item.getType() == FileItem.Type.Video ? " ▶" : "");
            cell.setOnClickListener(v -> {
                if (!selected.remove(item)) {
                    selected.add(item);
                }
                notifyDataSetChanged();
                selectionChanged();
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}

// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// the input under a chat. A text field with a send button, and a row of menus: voice (hold to
// record), pictures (the device's pictures and videos to tick and send), camera (the system
// camera takes a picture) and emoji (a container the sticker keyboard is put in). What is typed
// or chosen goes to the app through OnMenuClickListener, RecordVoiceListener and
// OnCameraCallbackListener.
package cn.jiguang.imui.chatinput;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.photo.SelectPhotoView;

public class ChatInputView extends LinearLayout {
    private static int nextCameraKey;

    private final float dp;
    private final EditText inputView;
    private final FrameLayout menuContainer;
    private final TextView recordButton;
    private final LinearLayout photoPanel;
    private final SelectPhotoView selectPhotoView;
    private final TextView selectAlbumBtn;
    private final TextView sendFilesBtn;
    private final FrameLayout emojiContainer;

    private OnMenuClickListener menuClickListener;
    private RecordVoiceListener recordVoiceListener;
    private OnCameraCallbackListener cameraCallbackListener;

    private File cameraFile;
    private File voiceFile;
    private MediaRecorder recorder;
    private long recordStart;
    private boolean recordCanceled;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF7F7F7);
        dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(pad, pad, pad, 0);
        inputView = new EditText(context);
        inputView.setHint("请输入消息");
        inputView.setMaxLines(4);
        inputView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dismissMenuLayout();
            }
        });
        TextView send = button("发送");
        send.setOnClickListener(v -> sendText());
        inputRow.addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);
        addView(inputRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout menuRow = new LinearLayout(context);
        menuRow.setPadding(0, pad / 2, 0, pad / 2);
        addView(menuRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp)));

        recordButton = button("按住 说话");
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setOnTouchListener(this::onRecordTouch);
        menuContainer.addView(recordButton, new FrameLayout.LayoutParams((int) (160 * dp), (int) (160 * dp), Gravity.CENTER));

        photoPanel = new LinearLayout(context);
        photoPanel.setOrientation(VERTICAL);
        selectPhotoView = new SelectPhotoView(context);
        photoPanel.addView(selectPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout photoBar = new LinearLayout(context);
        selectAlbumBtn = button("相册");
        sendFilesBtn = button("发送");
        sendFilesBtn.setOnClickListener(v -> sendFiles());
        photoBar.addView(selectAlbumBtn);
        photoBar.addView(new View(context), new LayoutParams(0, 1, 1));
        photoBar.addView(sendFilesBtn);
        photoPanel.addView(photoBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectPhotoView.setOnSelectionChanged(this::updateSendFiles);
        menuContainer.addView(photoPanel);

        emojiContainer = new FrameLayout(context);
        menuContainer.addView(emojiContainer);

        addMenu(menuRow, "语音", () -> menuClickListener == null || menuClickListener.switchToMicrophoneMode(),
                recordButton);
        addMenu(menuRow, "图片", () -> menuClickListener == null || menuClickListener.switchToGalleryMode(),
                photoPanel);
        addMenu(menuRow, "拍照", () -> menuClickListener == null || menuClickListener.switchToCameraMode(), null);
        addMenu(menuRow, "表情", () -> menuClickListener == null || menuClickListener.switchToEmojiMode(),
                emojiContainer);
        updateSendFiles();
    }

    private interface Switch {
        boolean allowed();
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) (10 * dp);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** A menu button: it opens panel (the camera when null) if the app allows, or closes it. */
    private void addMenu(LinearLayout row, String label, Switch allowed, View panel) {
        TextView item = button(label);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(v -> {
            if (panel != null && getMenuState() == VISIBLE && panel.getVisibility() == VISIBLE) {
                dismissMenuLayout();
                return;
            }
            if (!allowed.allowed()) {
                return;
            }
            // With no panel, the camera menu closes the menus and hands off to the system camera
            // app. The library's camera menu instead shows a live preview inside the menu, with
            // its own capture and video buttons.
            if (panel == null) {
                dismissMenuLayout();
                takePicture();
                return;
            }
            hideKeyboard();
            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                View child = menuContainer.getChildAt(i);
                child.setVisibility(child == panel ? VISIBLE : GONE);
            }
            menuContainer.setVisibility(VISIBLE);
        });
        row.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void hideKeyboard() {
        inputView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    /** Where the emoji menu's keyboard goes. */
    public FrameLayout getEmojiContainer() {
        return emojiContainer;
    }

    public SelectPhotoView getSelectPhotoView() {
        return selectPhotoView;
    }

    /** The album button of the pictures menu. */
    public View getSelectAlbumBtn() {
        return selectAlbumBtn;
    }

    /** VISIBLE while a menu is open, GONE otherwise. */
    public int getMenuState() {
        return menuContainer.getVisibility();
    }

    public void dismissMenuLayout() {
        menuContainer.setVisibility(GONE);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        recordVoiceListener = listener;
    }

    public void setOnCameraCallbackListener(OnCameraCallbackListener listener) {
        cameraCallbackListener = listener;
    }

    /** The next picture taken is saved as dir/fileName.jpg. */
    public void setCameraCaptureFile(String dir, String fileName) {
        cameraFile = new File(dir, fileName + ".jpg");
    }

    /** The next recording is saved as dir/fileName.m4a. */
    public void setRecordVoiceFile(String dir, String fileName) {
        voiceFile = new File(dir, fileName + ".m4a");
    }

    // ---- text and files ----

    private void sendText() {
        CharSequence text = inputView.getText();
        if (menuClickListener != null && menuClickListener.onSendTextMessage(text)) {
            inputView.setText("");
        }
    }

    private void updateSendFiles() {
        int count = selectPhotoView.getSelectFiles().size();
        sendFilesBtn.setText(count > 0 ? "发送(" + count + ")" : "发送");
        sendFilesBtn.setEnabled(count > 0);
        sendFilesBtn.setTextColor(count > 0 ? 0xFF333333 : 0xFFAAAAAA);
    }

    private void sendFiles() {
        List<FileItem> files = selectPhotoView.getSelectFiles();
        if (files.isEmpty()) {
            return;
        }
        selectPhotoView.clearSelection();
        dismissMenuLayout();
        if (menuClickListener != null) {
            menuClickListener.onSendFiles(files);
        }
    }

    // ---- voice ----

    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // Sliding off the button cancels the recording.
                    recordCanceled = event.getY() < 0 || event.getY() > v.getHeight()
                            || event.getX() < 0 || event.getX() > v.getWidth();
                    recordButton.setText(recordCanceled ? "松开手指，取消发送" : "松开 发送");
                }
                return true;
            case MotionEvent.ACTION_UP:
                stopRecord(recordCanceled);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(true);
                return true;
            default:
                return true;
        }
    }

    private void startRecord() {
        voiceFile = null;
        if (recordVoiceListener != null) {
            recordVoiceListener.onStartRecord();
        }
        if (voiceFile == null) {
            voiceFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        }
        recordCanceled = false;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            recordButton.setText("松开 发送");
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            if (recordVoiceListener != null) {
                recordVoiceListener.onCancelRecord();
            }
        }
    }

    private void stopRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        recordButton.setText("按住 说话");
        int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded.
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (cancel || !recorded || seconds < 1) {
            if (!cancel && recorded) {
                Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
            }
            voiceFile.delete();
            if (recordVoiceListener != null) {
                recordVoiceListener.onCancelRecord();
            }
        } else if (recordVoiceListener != null) {
            recordVoiceListener.onFinishRecord(voiceFile, seconds);
        }
    }

    // ---- camera ----

    /**
     * The system camera writes the picture into a new entry of the media table (it can't reach
     * the app's own folders); it is then copied to the capture file and handed to the app.
     */
    private void takePicture() {
        ComponentActivity activity = activity();
        if (activity == null) {
            return;
        }
        final File target = cameraFile != null ? cameraFile
                : new File(getContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        final Uri uri;
        try {
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Toast.makeText(getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        if (uri == null) {
            Toast.makeText(getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Uri> l = activity.getActivityResultRegistry().register(
                "chatinput_camera#" + nextCameraKey++, new ActivityResultContracts.TakePicture(), taken -> {
                    launcher[0].unregister();
                    if (taken != null && taken && copy(uri, target)) {
                        if (cameraCallbackListener != null) {
                            cameraCallbackListener.onTakePictureCompleted(target.getAbsolutePath());
                        }
                    } else {
                        activity.getContentResolver().delete(uri, null, null);
                    }
                });
        launcher[0] = l;
        try {
            l.launch(uri);
        } catch (RuntimeException e) {
            l.unregister();
            activity.getContentResolver().delete(uri, null, null);
            Toast.makeText(getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean copy(Uri from, File to) {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private ComponentActivity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof ComponentActivity) {
                return (ComponentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

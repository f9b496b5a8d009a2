package com.dralarix.adxsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 在后台下载 url 的图片，完成后设置到 ImageView
 */
public class ImageRequest extends AsyncTask<String, Void, Bitmap> {

    public String url;

    public WeakReference<ImageView> imageViewRef;

    public void load(ImageView imageView) {
        if (url == null || url.length() <= 0) {
            return;
        }
        imageViewRef = new WeakReference<>(imageView);
        NetConfig.init();
        executeOnExecutor(NetConfig.requestExecutor, url);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            byte[] data = NetConfig.request(params[0], null, null);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

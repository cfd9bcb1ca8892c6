/*
 * Downloads a bitmap on a new thread for each call and hands the result to the main thread through
 * a Handler. There the bitmap is set on the view and the callback hears of success or failure.
 */
package com.tapcrowd.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    public interface ImageLoadCallback {
        void onImageLoaded();

        void onImageFailed();
    }

    /**
     * It is bound to the main looper, so posted work runs on the UI thread, where views may be
     * changed.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Loads the image off the main thread, sets it on the view and calls back on the main thread. */
    public static void load(final String url, final ImageView view, final ImageLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // the callback hears of it below
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            callback.onImageFailed();
                        } else {
                            view.setImageBitmap(loaded);
                            callback.onImageLoaded();
                        }
                    }
                });
            }
        }).start();
    }
}

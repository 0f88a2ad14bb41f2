/*
 * A small stand-in for the Glide image library, NOT the library itself. Written for this app from
 * its callers: only Glide.with(context).load(uri).into(imageView). It decodes a video's frame, or
 * else the file as a picture, on a background thread and sets it on the ImageView on the main
 * thread; when neither gives a bitmap the view is left as it is.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Glide {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "glide-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    // The last request for each view (main thread only), so a recycled row keeps its newest picture.
    private static final Map<ImageView, Request> LATEST = new WeakHashMap<>();

    public static Request with(Context context) {
        return new Request();
    }

    public static class Request {
        private Uri mUri;

        public Request load(Uri uri) {
            this.mUri = uri;
            return this;
        }

        public void into(final ImageView imageView) {
            LATEST.put(imageView, this);
            final String path = this.mUri.getPath();
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap result = bitmap;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (LATEST.get(imageView) == Request.this) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            });
        }
    }
}

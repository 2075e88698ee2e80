package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Fresco's SimpleDraweeView, which no registry here serves: an ImageView (centre
 * crop, as Fresco draws by default) that shows the image at the URI it is given. A file path or
 * file: URI is read from disk, an http(s) URL is fetched, any other URI goes through the content
 * resolver. Decoding runs on a background thread; the image is shown, and the listener told, on
 * the main thread. A newer URI replaces a load still under way.
 */
public class SimpleDraweeView extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "drawee-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Id of the latest load; only its result is shown. */
    private volatile String currentId;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Clears the view and loads the image at the URI; listener, which may be null, hears how the
     * load ended. A null URI leaves the view empty and tells no one.
     */
    public void setImageURI(final Uri uri, final BaseControllerListener<ImageInfo> listener) {
        // Fresco's two-argument setImageURI takes a caller context, not a listener; this stub
        // calls the listener itself.
        final String id = "drawee-" + NEXT_ID.incrementAndGet();
        currentId = id;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable failure;
                try {
                    bitmap = decode(uri);
                    failure = bitmap == null ? new IOException("not an image: " + uri) : null;
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                final Bitmap image = bitmap;
                final Throwable error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!id.equals(currentId)) {
                            return;
                        }
                        if (image == null) {
                            if (listener != null) {
                                listener.onFailure(id, error);
                            }
                            return;
                        }
                        setImageBitmap(image);
                        if (listener != null) {
                            // The animatable is always null here, even for an animated image, for
                            // which Fresco passes an Animatable.
                            listener.onFinalImageSet(id, new ImageInfo() {
                                @Override
                                public int getWidth() {
                                    return image.getWidth();
                                }

                                @Override
                                public int getHeight() {
                                    return image.getHeight();
                                }
                            }, null);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            return BitmapFactory.decodeFile(file.getPath());
        }
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else {
            in = getContext().getContentResolver().openInputStream(uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}

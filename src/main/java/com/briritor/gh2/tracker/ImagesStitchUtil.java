package com.briritor.gh2.tracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins panorama photos into one image: the photos are placed side by side in their order, each
 * scaled to the height of the first.
 */
public class ImagesStitchUtil {

    /** Hears the joined image, or why there is none; called before StitchImages returns. */
    public interface onStitchResultListener {
        void onError(String message);

        void onSuccess(Bitmap bitmap);
    }

    /**
     * Paths that do not decode are skipped; at least two decoded photos are needed.
     */
    public static void StitchImages(String[] paths, onStitchResultListener listener) {
        // Every photo stays decoded in memory until the joined image is drawn.
        List<Bitmap> photos = new ArrayList<>();
        for (String path : paths) {
            Bitmap photo = BitmapFactory.decodeFile(path);
            if (photo != null) {
                photos.add(photo);
            }
        }
        if (photos.size() < 2) {
            listener.onError("Too few photos to join: " + photos.size());
            return;
        }
        int height = photos.get(0).getHeight();
        int width = 0;
        for (Bitmap photo : photos) {
            // Keeps each photo's aspect at the common height: 4000×3000 at height 1500 adds 2000.
            // Both loops truncate the same way, so the drawn widths add up to this sum.
            width += photo.getWidth() * height / photo.getHeight();
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = 0;
        for (Bitmap photo : photos) {
            int scaledWidth = photo.getWidth() * height / photo.getHeight();
            canvas.drawBitmap(photo, null, new Rect(left, 0, left + scaledWidth, height), null);
            left += scaledWidth;
        }
        listener.onSuccess(result);
    }
}

package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for PhotoDraweeView (me.relex:photodraweeview), which no registry here serves: a drawee
 * view that fits the whole photo in its bounds and reports single taps that land on the photo to
 * its OnPhotoTapListener, as fractions of the photo. update gives it the photo's real size; until
 * then it goes by the drawable it shows. It does not zoom.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private OnPhotoTapListener photoTapListener;
    private int photoWidth;
    private int photoHeight;
    private final GestureDetector tapDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                onTap(event.getX(), event.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Takes the photo's size in pixels, which places the photo for taps. */
    public void update(int imageWidth, int imageHeight) {
        photoWidth = imageWidth;
        photoHeight = imageHeight;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single taps are heard here; the library's pinch and double-tap zoom do nothing.
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        RectF shown = photoBounds();
        if (photoTapListener != null && shown != null && shown.contains(x, y)) {
            photoTapListener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        }
    }

    /** Where the photo shows: its size fitted and centred inside the padding, or null if none. */
    private RectF photoBounds() {
        int width = photoWidth;
        int height = photoHeight;
        Drawable drawable = getDrawable();
        if ((width <= 0 || height <= 0) && drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        int spaceWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int spaceHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || spaceWidth <= 0 || spaceHeight <= 0) {
            return null;
        }
        float scale = Math.min((float) spaceWidth / width, (float) spaceHeight / height);
        float left = getPaddingLeft() + (spaceWidth - width * scale) / 2;
        float top = getPaddingTop() + (spaceHeight - height * scale) / 2;
        return new RectF(left, top, left + width * scale, top + height * scale);
    }
}

package com.briritor.x9.beginnerguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.briritor.kernel.base.BaseKernelFragment;
import com.briritor.kernel.utils.DensityUtils;

/**
 * A page of the beginner guide: its layout and views come from the kernel fragment hooks; the
 * guide screen calls releaseResources on every page when it closes.
 */
public abstract class BaseGuideFragment extends BaseKernelFragment {

    /** Frees the page's pictures once the guide is left. */
    public abstract void releaseResources();

    /**
     * Empty by default. Pages with data to load override it.
     */
    @Override
    protected void initData() {
    }

    protected float dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /** Takes the picture off the view and recycles its bitmap. */
    protected void recycleImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Taken off the view first, so the view never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        // A bitmap also shown by another view is recycled under that view too.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Already recycled bitmaps are skipped, so a second call does no harm.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

/*
 * Seventh guide page: binds page labels, a title, two body texts and an image, adds letter and
 * line spacing to the body texts on devices that need it, and applies fonts. On release it
 * recycles the image bitmap.
 */
package com.briritor.x9.beginnerguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.DeviceUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

/**
 * Beginner guide page 7.
 */

public class GuideSevenFragment extends BaseGuideFragment {
    private TextView tv_guide_seven;
    private TextView pageBottom;
    private TextView tv_seven_title;
    private LetterSpacingTextView tv_seven_text1;
    private LetterSpacingTextView tv_seven_text2;
    /**
     * Held only so releaseResources can recycle its bitmap; null until initViews binds it.
     */
    private ImageView image_view;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_seven;
    }

    @Override
    protected void initViews(View view) {
        tv_guide_seven = (TextView) view.findViewById(R.id.tv_guide_seven);
        pageBottom = (TextView) view.findViewById(R.id.tv_guide_all);
        tv_seven_title = (TextView) view.findViewById(R.id.tv_guide_seven_title);
        tv_seven_text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_seven_text1);
        tv_seven_text2 = (LetterSpacingTextView) view.findViewById(R.id.tv_seven_text2);
        // Letter spacing 1 and 4 dp of added line spacing with multiplier 1, only where
        // DeviceUtils reports the need.
        if (DeviceUtils.needsTextSpacing()) {
            tv_seven_text1.setSpacing(1);
            tv_seven_text2.setSpacing(1);
            tv_seven_text1.setLineSpacing(dpToPx(getContext(),4),1);
            tv_seven_text2.setLineSpacing(dpToPx(getContext(),4),1);
        }
        // The title is passed here and again in a later call, so applyFont runs on it twice.
        FontUtils.applyFont(context.getAssets(),tv_guide_seven,pageBottom,tv_seven_title);
        FontUtils.applyFont(context.getAssets(),tv_seven_text1,tv_seven_text2);
        FontUtils.applyFont(context.getAssets(),tv_seven_title);
        // Bound after the font calls; the image takes no font, so the order has no effect.
        image_view = (ImageView) view.findViewById(R.id.image_view);


    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (image_view != null) {
            // Recycles the bitmap through the base helper, then hints the VM to collect so the
            // memory can be reclaimed.
            recycleImage(image_view);
            System.gc();
        }
    }
}

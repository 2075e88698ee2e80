/*
 * Sixth guide page: binds page labels, a title, two body texts and an image, adds letter and line
 * spacing to the body texts on devices that need it, and applies fonts. On release it recycles the
 * image bitmap.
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
 * Beginner guide page 6.
 */

public class GuideSixFragment extends BaseGuideFragment {
    private TextView tv_guide_six;
    private TextView pageBottom;
    private TextView tv_guide_six_title;
    private LetterSpacingTextView tv_six_text1;
    private LetterSpacingTextView tv_six_text2;
    /**
     * Held so releaseResources can recycle its bitmap; stays null until initViews binds it.
     */
    private ImageView image_view;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_six;
    }

    @Override
    protected void initViews(View view) {
        tv_guide_six = (TextView) view.findViewById(R.id.tv_guide_six);
        pageBottom = (TextView) view.findViewById(R.id.tv_guide_all);
        tv_guide_six_title = (TextView) view.findViewById(R.id.tv_guide_six_title);
        tv_six_text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_six_text1);
        tv_six_text2 = (LetterSpacingTextView) view.findViewById(R.id.tv_six_text2);
        // Letter spacing 1 and 4 dp of added line spacing with multiplier 1, applied only where
        // DeviceUtils reports the need.
        if (DeviceUtils.needsTextSpacing()) {
            tv_six_text1.setSpacing(1);
            tv_six_text2.setSpacing(1);
            tv_six_text1.setLineSpacing(dpToPx(getContext(),4),1);
            tv_six_text2.setLineSpacing(dpToPx(getContext(),4),1);

        }
        // Fonts go on in three groups: page labels, body texts, then the title.
        FontUtils.applyFont(context.getAssets(),tv_guide_six,pageBottom);
        FontUtils.applyFont(context.getAssets(),tv_six_text1,tv_six_text2);
        FontUtils.applyFont(context.getAssets(),tv_guide_six_title);
        image_view = (ImageView) view.findViewById(R.id.image_view);

    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (image_view != null) {
            // Recycles the bitmap through the base helper, then hints the VM to collect the freed
            // memory.
            recycleImage(image_view);
            System.gc();
        }
    }
}

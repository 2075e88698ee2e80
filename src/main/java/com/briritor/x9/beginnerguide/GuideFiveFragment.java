/*
 * Fifth guide page: binds its page labels, title, two body texts and an image, widens text spacing
 * on devices that need it, and applies the custom font. On release it recycles the image bitmap
 * through the base helper.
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
 * Beginner guide page 5.
 */

public class GuideFiveFragment extends BaseGuideFragment {
    private TextView tv_guide_five;
    private TextView pageBottom;
    private TextView tv_five_title;
    private LetterSpacingTextView tv_five_text1;
    private LetterSpacingTextView tv_five_text2;
    /**
     * Held only so releaseResources can recycle its bitmap; it is null until initViews runs, which
     * the null check there covers.
     */
    private ImageView image_view;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_five;
    }

    @Override
    protected void initViews(View view) {
        tv_guide_five = (TextView) view.findViewById(R.id.tv_guide_five);
        pageBottom = (TextView) view.findViewById(R.id.tv_guide_all);
        tv_five_title = (TextView) view.findViewById(R.id.tv_guide_five_title);
        tv_five_text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_five_text1);
        tv_five_text2 = (LetterSpacingTextView) view.findViewById(R.id.tv_five_text2);
        if (DeviceUtils.needsTextSpacing()) {
            // This page uses half a unit of letter spacing where most pages use 1; line spacing
            // still adds 4 dp with multiplier 1.
            tv_five_text1.setSpacing(0.5f);
            tv_five_text2.setSpacing(0.5f);
            tv_five_text1.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_five_text2.setLineSpacing(dpToPx(getContext(), 4), 1);
        }

        FontUtils.applyFont(context.getAssets(),tv_guide_five,pageBottom);
        FontUtils.applyFont(context.getAssets(),tv_five_text1,tv_five_text2);
        FontUtils.applyFont(context.getAssets(),tv_five_title);
        // The image gets no font, so binding it after the font calls changes nothing for the
        // texts.
        image_view = (ImageView) view.findViewById(R.id.image_view);

    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (image_view != null) {
            // Requests a collection after recycling so the freed bitmap memory can be reclaimed;
            // System.gc is only a hint the VM may ignore.
            recycleImage(image_view);
            System.gc();
        }
    }
}

/*
 * Second guide page: binds page counters, a title, two body texts and an image, adds letter and
 * line spacing to the body texts on devices that need it, and applies fonts in three groups. On
 * release it recycles the image bitmap.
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
 * Beginner guide page 2.
 */
public class GuideTwoFragment extends BaseGuideFragment {

    private TextView tv_page;
    private TextView tv_all_page;
    private TextView tv_sub_title;
    private LetterSpacingTextView tv_sub_one;
    private LetterSpacingTextView tv_sub_two;
    /**
     * Only image on this page, kept so releaseResources can recycle it; the field name matches the
     * view id it is bound to.
     */
    private ImageView img_guide_one;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_two;
    }

    @Override
    protected void initViews(View view) {
        tv_page = (TextView) view.findViewById(R.id.tv_page);
        tv_all_page = (TextView) view.findViewById(R.id.tv_all_page);
        tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
        tv_sub_one = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_one);
        tv_sub_two = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_two);
        // Letter spacing 1 and 4 dp of added line spacing with multiplier 1, applied only where
        // DeviceUtils reports the need.
        if (DeviceUtils.needsTextSpacing()) {
            tv_sub_one.setSpacing(1);
            tv_sub_two.setSpacing(1);
            tv_sub_one.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_sub_two.setLineSpacing(dpToPx(getContext(), 4), 1);
        }
        img_guide_one = (ImageView) view.findViewById(R.id.img_guide_one);
        // Title, body texts and page counters each get their own applyFont call with the app asset
        // manager.
        FontUtils.applyFont(context.getAssets(),tv_sub_title);
        FontUtils.applyFont(context.getAssets(),tv_sub_one,tv_sub_two);
        FontUtils.applyFont(context.getAssets(),tv_page,tv_all_page);
    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (img_guide_one != null) {
            // The null check covers calls made before initViews has bound the image.
            recycleImage(img_guide_one);
            // Hints the VM to collect the recycled bitmap memory; the VM may ignore the hint.
            System.gc();
        }
    }
}

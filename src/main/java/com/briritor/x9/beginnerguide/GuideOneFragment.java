/*
 * First guide page: binds page counters, a title, four body texts and an image. On devices that
 * need it, the body texts get extra letter and line spacing. Fonts are then applied by group, and
 * on release the image bitmap is recycled.
 */
package com.briritor.x9.beginnerguide;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.DeviceUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

/**
 * Beginner guide page 1.
 */
public class GuideOneFragment extends BaseGuideFragment {
    private TextView tv_page;
    private TextView tv_all_page;
    private TextView tv_sub_title;
    private LetterSpacingTextView tv_sub_one;
    private LetterSpacingTextView tv_sub_two;
    private LetterSpacingTextView tv_flag;
    private LetterSpacingTextView tv_hint;
    /**
     * Only image field; kept so releaseResources can recycle its bitmap after the page is done.
     */
    private ImageView img_guide_one;

    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_one;
    }

    @Override
    protected void initViews(View view) {
        tv_page = (TextView) view.findViewById(R.id.tv_page);
        tv_all_page = (TextView) view.findViewById(R.id.tv_all_page);
        tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
        tv_sub_one = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_one);
        tv_sub_two = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_two);
        tv_flag = (LetterSpacingTextView) view.findViewById(R.id.tv_flag);
        tv_hint = (LetterSpacingTextView) view.findViewById(R.id.tv_hint);
        // Spacing is changed only when DeviceUtils reports the need: letter spacing 1 and 4 dp of
        // added line spacing with multiplier 1 on each body text. An info line is logged under the
        // tag "download" when this branch runs.
        if (DeviceUtils.needsTextSpacing()) {
            Log.i("download", "initData: ");
            tv_sub_one.setSpacing(1);
            tv_sub_two.setSpacing(1);
            tv_flag.setSpacing(1);
            tv_hint.setSpacing(1);
            tv_sub_one.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_sub_two.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_flag.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_hint.setLineSpacing(dpToPx(getContext(), 4), 1);
        }

        img_guide_one = (ImageView) view.findViewById(R.id.img_guide_one);
        // Fonts are applied in three calls: title, the four body texts, then the page counters;
        // each call gets the app asset manager and the views to style.
        FontUtils.applyFont(context.getAssets(),tv_sub_title);
        FontUtils.applyFont(context.getAssets(),tv_sub_one,tv_sub_two,tv_flag,tv_hint);
        FontUtils.applyFont(context.getAssets(),tv_page,tv_all_page);



    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (img_guide_one != null) {
            // Recycles through the base helper only when the image was bound, so calling this
            // before initViews does nothing.
            recycleImage(img_guide_one);
            // Requests a collection so the recycled bitmap memory can be reclaimed sooner; the VM
            // may ignore it.
            System.gc();
        }
    }
}

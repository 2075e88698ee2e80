/*
 * Fourth guide page: binds page counters, title, two body texts and an image, and fills the first
 * body text with a three-part string whose middle part is drawn in the white content color. On
 * devices that need it, the body texts get extra letter and line spacing before fonts are applied.
 * On release the page image bitmap is recycled. buildColoredText reads strings and colors through
 * context, so it needs context to be set.
 */
package com.briritor.x9.beginnerguide;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.DeviceUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

/**
 * Beginner guide page 4.
 *
 */
public class GuideFourFragment extends BaseGuideFragment {
    private TextView tv_page;
    private TextView tv_all_page;
    private TextView tv_sub_title;
    private LetterSpacingTextView tv_sub_one;
    private LetterSpacingTextView tv_flag;
    /**
     * Only image on this page; kept so releaseResources can recycle its bitmap.
     */
    private ImageView img_x9_guide_four;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_four;
    }

    @Override
    protected void initViews(View view) {
        tv_page = (TextView) view.findViewById(R.id.tv_page);
        tv_all_page = (TextView) view.findViewById(R.id.tv_all_page);
        tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
        tv_sub_one = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_one);
        img_x9_guide_four = (ImageView) view.findViewById(R.id.img_x9_guide_four);
        tv_flag = (LetterSpacingTextView) view.findViewById(R.id.tv_flag);
        tv_sub_one.setText(buildColoredText());
        // Letter spacing 1 and 4 dp of extra line spacing, applied only where DeviceUtils says the
        // device needs it.
        if (DeviceUtils.needsTextSpacing()) {
            tv_sub_one.setSpacing(1);
            tv_flag.setSpacing(1);
            tv_sub_one.setLineSpacing(dpToPx(getContext(), 4), 1);
            tv_flag.setLineSpacing(dpToPx(getContext(), 4), 1);
        }
        tv_sub_one.setText(buildColoredText());
        FontUtils.applyFont(context.getAssets(),tv_sub_title);
        FontUtils.applyFont(context.getAssets(),tv_sub_one,tv_flag);
        FontUtils.applyFont(context.getAssets(),tv_page,tv_all_page);


    }

    @Override
    public void releaseResources() {
        // Release the ImageView's bitmap
        if (img_x9_guide_four != null) {
            recycleImage(img_x9_guide_four);
            // Asks the VM to collect after recycling the bitmap; the call is a hint and may be
            // ignored.
            System.gc();
        }
    }
    /**
     * Concatenates the three strings and colors each part by its offset range. Example: parts of
     * length 5, 3 and 4 give content color on [0,5), white on [5,8) and content color on [8,12).
     */
    private SpannableString buildColoredText() {
        String part1 = context.getString(R.string.x9_beginner_guide_four_sub_one);
        String part2 = context.getString(R.string.x9_beginner_guide_four_sub_two);
        String part3 = context.getString(R.string.x9_beginner_guide_four_sub_three);


        String fullText = part1 + part2 + part3;
        SpannableString spannableString = new SpannableString(fullText);


        int color1 = context.getResources().getColor(R.color.x9_begineer_guide_content);
        // Ends are exclusive, so this span covers indexes 0 through part1.length() - 1.
        spannableString.setSpan(new ForegroundColorSpan(color1), 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int color2 = context.getResources().getColor(R.color.x9_begineer_guide_content_white);
        // Starts exactly where part1 ends, so the white span neither overlaps nor leaves a gap.
        spannableString.setSpan(new ForegroundColorSpan(color2), part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int color3 = context.getResources().getColor(R.color.x9_begineer_guide_content);
        // The end equals fullText.length(), so the last span reaches the end of the string.
        spannableString.setSpan(new ForegroundColorSpan(color3), part1.length() + part2.length(), part1.length() + part2.length() + part3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannableString;
    }
}

/*
 * Third guide page: binds page counters, a title, a colored lead text, eight short labels and two
 * images. On devices that need it, the labels get extra letter and line spacing. The lead text is
 * then filled with a five-part string whose parts alternate between the content color and white,
 * and fonts are applied. On release both images are recycled when bound.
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
 * Beginner guide page 3.
 */
public class GuideThreeFragment extends BaseGuideFragment {
    private TextView tv_page;
    private TextView tv_all_page;
    private TextView tv_sub_title;
    private LetterSpacingTextView tv_sub_one;
    /**
     * tv_up through tv_aright are eight short labels that get identical spacing and font
     * treatment.
     */
    private LetterSpacingTextView tv_up;
    private LetterSpacingTextView tv_down;
    private LetterSpacingTextView tv_anti;
    private LetterSpacingTextView tv_clock;
    private LetterSpacingTextView tv_forward;
    private LetterSpacingTextView tv_back;
    private LetterSpacingTextView tv_aleft;
    private LetterSpacingTextView tv_aright;
    /**
     * The page's two images; releaseResources recycles each separately.
     */
    private ImageView iv_left;
    private ImageView iv_right;
    @Override
    protected void initListeners() {
        
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_three;
    }

    @Override
    protected void initViews(View view) {
        tv_page = (TextView) view.findViewById(R.id.tv_page);
        tv_all_page = (TextView) view.findViewById(R.id.tv_all_page);
        tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
        tv_sub_one = (LetterSpacingTextView) view.findViewById(R.id.tv_sub_one);
        tv_up = (LetterSpacingTextView) view.findViewById(R.id.tv_up);
        tv_down = (LetterSpacingTextView) view.findViewById(R.id.tv_down);
        tv_anti = (LetterSpacingTextView) view.findViewById(R.id.tv_anti);
        tv_clock = (LetterSpacingTextView) view.findViewById(R.id.tv_clock);
        tv_forward = (LetterSpacingTextView) view.findViewById(R.id.tv_forward);
        tv_back = (LetterSpacingTextView) view.findViewById(R.id.tv_back);
        tv_aleft = (LetterSpacingTextView) view.findViewById(R.id.tv_aleft);
        tv_aright = (LetterSpacingTextView) view.findViewById(R.id.tv_aright);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        // The lead text gets letter spacing only, while the eight labels get letter spacing 1 plus
        // 4 dp of added line spacing with multiplier 1. All of this happens only where DeviceUtils
        // reports the need.
        if (DeviceUtils.needsTextSpacing()) {
            tv_sub_one.setSpacing(1);
            tv_up.setSpacing(1);
            tv_down.setSpacing(1);
            tv_anti.setSpacing(1);
            tv_clock.setSpacing(1);
            tv_forward.setSpacing(1);
            tv_back.setSpacing(1);
            tv_aleft.setSpacing(1);
            tv_aright.setSpacing(1);
            tv_up.setLineSpacing(dpToPx(getContext(),4),1);
            tv_down.setLineSpacing(dpToPx(getContext(),4),1);
            tv_anti.setLineSpacing(dpToPx(getContext(),4),1);
            tv_clock.setLineSpacing(dpToPx(getContext(),4),1);
            tv_forward.setLineSpacing(dpToPx(getContext(),4),1);
            tv_back.setLineSpacing(dpToPx(getContext(),4),1);
            tv_aleft.setLineSpacing(dpToPx(getContext(),4),1);
            tv_aright.setLineSpacing(dpToPx(getContext(),4),1);
        }

        // Setting the spanned text replaces any text from the layout. buildColoredText needs
        // context, which is used for strings and colors.
        tv_sub_one.setText(buildColoredText());
        // tv_forward appears twice in this list, so applyFont handles it twice.
        FontUtils.applyFont(context.getAssets(),tv_sub_one,tv_up,tv_down,tv_anti,tv_clock,tv_forward,tv_forward,tv_back,tv_aleft,tv_aright);
        FontUtils.applyFont(context.getAssets(),tv_page,tv_all_page);
        FontUtils.applyFont(context.getAssets(),tv_sub_title);

    }

    @Override
    public void releaseResources() {
        // Each image is checked on its own, so one unbound image does not stop the other from
        // being recycled.
        if (iv_left != null) {
            recycleImage(iv_left);
        }
        if (iv_right != null) {
            recycleImage(iv_right);
            // The collection hint is issued only in the iv_right branch, after both recycle calls.
            System.gc();
        }
    }
    /**
     * Joins five x9_beginner_guide_two_* strings and colors them in turn: content, white, content,
     * white, content. A running start offset places each span. Example: part lengths 4, 2, 3, 2
     * and 5 give [0,4) content, [4,6) white, [6,9) content, [9,11) white and [11,16) content.
     */
    private SpannableString buildColoredText() {
        String part1 = context.getString(R.string.x9_beginner_guide_two_sub_one);
        String part2 = context.getString(R.string.x9_beginner_guide_two_sub_two);
        String part3 = context.getString(R.string.x9_beginner_guide_two_sub_two_right2);
        String part4 = context.getString(R.string.x9_beginner_guide_two_sub_two_right);
        String part5 = context.getString(R.string.x9_beginner_guide_two_sub_three);
        String fullText = part1 + part2 + part3 + part4 + part5;
        SpannableString spannableString = new SpannableString(fullText);

        // Running offset of the next part; each span covers start up to start plus that part's
        // length.
        int start = 0;


        int color1 = context.getResources().getColor(R.color.x9_begineer_guide_content);
        spannableString.setSpan(new ForegroundColorSpan(color1), start, start + part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Moving start past part1 makes the next span begin where this one ended; without this
        // step the spans would overlap from index 0.
        start += part1.length();


        int color2 = context.getResources().getColor(R.color.x9_begineer_guide_content_white);
        spannableString.setSpan(new ForegroundColorSpan(color2), start, start + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += part2.length();


        int color3 = context.getResources().getColor(R.color.x9_begineer_guide_content);
        spannableString.setSpan(new ForegroundColorSpan(color3), start, start + part3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += part3.length();


        // Second white span, on part4, so white parts 2 and 4 sit between content-colored parts 1,
        // 3 and 5.
        int color4 = context.getResources().getColor(R.color.x9_begineer_guide_content_white);
        spannableString.setSpan(new ForegroundColorSpan(color4), start, start + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += part4.length();


        int color5 = context.getResources().getColor(R.color.x9_begineer_guide_content);
        // No advance after this span: start plus part5's length already equals fullText.length().
        spannableString.setSpan(new ForegroundColorSpan(color5), start, start + part5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}

/*
 * Builds a panorama mode chooser. Six radio buttons made from string resources are added to the
 * inflated group and the first is checked, and a change listener copies the checked button's text
 * into takephotoType, which getPanoramaTakephotoType returns. getPanoramaReverse reads the toggle
 * of the reverse switch, and setViewRotation turns the inflated content.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

public class Gh2TakephotoPanoramaView extends RelativeLayout {
    View contentView;
    SwitchButton reverseSwitch;
    private RadioGroup typeGroup;
    private String takephotoType;

    public Gh2TakephotoPanoramaView(Context context) {
        super(context);
        initView(context);
    }

    public Gh2TakephotoPanoramaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void setupListeners() {
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // findViewById searches this view's own tree, which holds contentView once
                // initView has added it.
                RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                setPanoramaTakephotoType(rb.getText().toString());
            }
        });
        // The first button was checked in initView before this listener existed, so the starting
        // value is read here directly.
        RadioButton rb = (RadioButton) findViewById(typeGroup.getCheckedRadioButtonId());
        setPanoramaTakephotoType(rb.getText().toString());
    }

    private void initView(Context context) {
        contentView = LinearLayout.inflate(context, R.layout.gh2_takephoto_panorama, null);
        LinearLayout panoraLayout = (LinearLayout) contentView.findViewById(R.id.gh2_ll_panorama);
        typeGroup = (RadioGroup) contentView.findViewById(R.id.gh2_rg_panorama);
        reverseSwitch = (SwitchButton) contentView.findViewById(R.id.gh2_panorama_sbtn_recerse);
        addView(contentView);
        String[] rbTxt = new String[]{context.getString(R.string.gh2_panorama_siligua_one), context.getString(R.string.gh2_panorama_siligua_two), context.getString(R.string.gh2_panorama_siligua_three), context.getString(R.string.gh2_panorama_one), context.getString(R.string.gh2_panorama_two), context.getString(R.string.gh2_panorama_three)};
        // The loop count matches the six labels; each button's tag is its own label text.
        for (int i = 0; i < 6; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.panorama_radiobutto, null);
            rb.setText(rbTxt[i]);
            rb.setTag(String.valueOf(rbTxt[i]));
            FontUtils.applyFont(context.getAssets(), rb);
            typeGroup.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        // Must follow the loop: with no button checked, the lookup in setupListeners would find no
        // view.
        setupListeners();
    }

    public boolean getPanoramaReverse() {
        return reverseSwitch.getToggleOn();
    }

    /**
     * Holds the label text of the checked button, not an index.
     */
    public String getPanoramaTakephotoType() {
        return takephotoType;
    }

    public void setPanoramaTakephotoType(String takephotoType) {
        this.takephotoType = takephotoType;
    }

    /**
     * Rotates only the inflated content, not this container.
     */
    public void setViewRotation(int rotation) {
        contentView.setRotation(rotation);
    }
}

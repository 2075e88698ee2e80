/*
 * Frame layout holding buttons of which at most one is selected, chosen by index.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class GH2SelectButtonView extends FrameLayout{
    int buttonCount;
    Button[] buttons;

    public GH2SelectButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects only buttons[position]; a position outside 0 to buttonCount-1 clears every
     * selection.
     */
    public void setProductPositon(int position){
        for(int index = 0; index < buttonCount; index++){
            buttons[index].setSelected(index == position);
        }
    }
}

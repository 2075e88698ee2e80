/*
 * Builds a row of small selectable bars, one per item, and highlights the one at a given position
 * through each button's selected state. setButtonCount must run before setProductPositon; until
 * then count is 0 and selecting does nothing.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briritor.kernel.utils.DensityUtils;
import com.briritor.x9.R;

public class X9SelectButtonView extends FrameLayout {

  Button[] buttons;
  int count;
  Context context;

  public X9SelectButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void setButtonCount(int buttonCount) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout container = new LinearLayout(context);
    container.setLayoutParams(layoutParams);
    container.setOrientation(LinearLayout.HORIZONTAL);
    buttons = new Button[buttonCount];
    count = buttonCount;
    for (int i = 0; i < buttonCount; i++) {
      LinearLayout.LayoutParams buttonParam =
          new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 12.363f), DensityUtils.dip2px(context, 1.4546f));
      Button button = new Button(context);
      button.setBackgroundResource(R.drawable.x9_shape_btn_selected);
      buttonParam.leftMargin= DensityUtils.dip2px(context, 6);
      button.setLayoutParams(buttonParam);
      buttons[i] = button;
      container.addView(button);
    }
    // Each call adds another row, while buttons and count refer only to the latest one.
    addView(container);
  }

  public void setProductPositon(int position) {
    // Selects the matching bar and clears the rest; a position outside 0..count-1 leaves none
    // selected.
    for (int i = 0; i < count; i++) {
      buttons[i].setSelected(i == position);
    }
  }
}

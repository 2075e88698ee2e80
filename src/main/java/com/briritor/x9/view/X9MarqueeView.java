/*
 * Scrolls one status line (an icon and a message) leftward from the right edge of a fixed-width
 * area until it has left, one step per posted callback. updateStatus loads a message and measures
 * the content, start posts the view itself as a Runnable, and run moves the content and reposts
 * every 8 ms until it has scrolled past. The listener is called once when the text's end comes
 * into view, so the next item can be scheduled, and again when the pass ends, after which reset
 * clears and hides the line.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.listener.MarqueeListener;
import com.briritor.x9.state.MarqueeState;
import com.briritor.x9.errors.ErrorEntity;

public class X9MarqueeView extends HorizontalScrollView implements Runnable {

  private LinearLayout container;
  private TextView errorText;
  private ImageView errorIcon;
  private boolean normal = true;
  /**
   * Pixels moved per tick.
   */
  private int scrollSpeed = 1;
  // 左划动
  private int scrollDirection = 2;
  public int index;
  /**
   * IDEL until start, START while scrolling, STOP after stop; reset returns it to IDEL.
   */
  public MarqueeState marqueeState = MarqueeState.IDEL;

  private int scrollX;
  private int viewWidth;
  private int contentWidth;

  private MarqueeListener scrollCompleteListener;
  private String errorMsg;
  private Context context;

  public X9MarqueeView(Context context) {
    this(context, null);
  }

  public X9MarqueeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public X9MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initViews();
  }

  public void updateStatus(ErrorEntity entity) {
    setNormal(entity.isNormal());
    setErrorMsg(entity.getErrorMsg());
    setId(entity.getMsgId());
    // getMode(0) is UNSPECIFIED, so the container measures to its full content width rather than
    // the visible width.
    container.measure(View.MeasureSpec.getMode(0), 0);
    contentWidth = container.getMeasuredWidth();
    // A negative scroll of the visible width places the content's left edge at the view's right
    // edge, so it enters from the right.
    scrollX = -viewWidth;
  }

  public void reset() {
    marqueeState = MarqueeState.IDEL;
    // Removing the pending tick ends any scroll in progress.
    this.removeCallbacks(this);
    setErrorMsg("");
    container.setVisibility(INVISIBLE);
  }

  void initViews() {
    viewWidth =
        getResources().getDimensionPixelSize(R.dimen.x9_marqueeview_width)
    ;
    container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.x9_status_layout, null);
    addView(container);
    errorIcon = (ImageView) container.findViewById(R.id.img_error_icon);
    errorText = (TextView) container.findViewById(R.id.tv_errorMsg);
    container.setVisibility(INVISIBLE);
  }

  public void start() {
    marqueeState = MarqueeState.START;
    // Removing first keeps a second start from running two tick chains at once.
    this.removeCallbacks(this);
    this.post(this);
  }

  public void stop() {
    this.removeCallbacks(this);
    marqueeState = MarqueeState.STOP;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  @Override
  public void run() {
    if (scrollDirection == 2) {
      container.scrollTo(scrollX, 0);
      container.setVisibility(VISIBLE);
      scrollX += scrollSpeed;
      // scrollW is the content position at the view's right edge, and it grows by scrollSpeed per
      // tick, so the window check below is met on exactly the one tick that reaches contentWidth.
      int scrollW = scrollX + viewWidth;
      if (contentWidth <= scrollW && scrollW < contentWidth + scrollSpeed) {
        scrollCompleteListener.scheduleNext();
      }
      // Example: visible width 300, content 500, speed 1. scheduleNext fires when scrollX reaches
      // 200, and the pass ends at 500, after 800 ticks of at least 8 ms each.
      if (scrollX >= contentWidth) {
        scrollCompleteListener.onViewUpdated(this);
        reset();
        return;
      }
    }
    // With any direction other than 2 the tick only reposts itself and nothing moves.
    this.postDelayed(this, 8);
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
    errorText.setText(errorMsg);
    // The colour depends on the normal flag, so setNormal has to come first, as updateStatus does.
    if (!normal) {
      errorText.setTextColor(context.getResources().getColor(R.color.mi_color_ff4c31));
    } else {
      errorText.setTextColor(context.getResources().getColor(R.color.album_item_bg));
    }

    FontUtils.applyFont(getResources().getAssets(), errorText);
  }

  public void setIconRes(int iconRes) {
    errorIcon.setImageResource(iconRes);
  }

  public void setNormal(boolean normal) {
    this.normal = normal;
  }

  public void setScrollComplete(MarqueeListener scrollCompleteListener) {
    this.scrollCompleteListener = scrollCompleteListener;
  }

  public void setScrollDirection(int scrollDirection) {
    this.scrollDirection = scrollDirection;
  }

  public void setScrollSpeed(int scrollSpeed) {
    this.scrollSpeed = scrollSpeed;
  }
}

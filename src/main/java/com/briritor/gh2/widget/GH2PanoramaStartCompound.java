/*
 * Overlay that shows one inflated child holding either a hint with a looping progress bar or a
 * zoomable bitmap, never both at once. showProgress and showImage toggle the two sections.
 * progressRunnable, posted on a Handler, advances the bar one step every 50 ms and wraps at 100.
 * Attaching to a window restarts the loop if the hint is showing; detaching and closing stop it,
 * and closing also clears AppConstants.hasNoMobileNet.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

public class GH2PanoramaStartCompound extends RelativeLayout  implements View.OnClickListener{

    PercentLinearLayout hintLayout;
    PercentRelativeLayout imageLayout;
    GH2ZoomImageView zoomImageView;
    ImageButton closeButton;
    public View compoundView;
    private ProgressBar progressBar;

    /**
     * Handler() binds to the Looper of the thread that builds the view, so construction must
     * happen on a looper thread.
     */
    Handler handler = new Handler();

    Context context;

    int progress=0;

    public GH2PanoramaStartCompound(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public GH2PanoramaStartCompound(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView() {
        int widthPixels=context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels=context.getResources().getDisplayMetrics().heightPixels;
        compoundView=LinearLayout.inflate(context, R.layout.gh2_layout_panorama_start_compound,null);

        // Starts hidden until showProgress or showImage is called.
        compoundView.setVisibility(GONE);
        progressBar= (ProgressBar) compoundView.findViewById(R.id.gh2_pbar_compound);
        hintLayout= (PercentLinearLayout) compoundView.findViewById(R.id.gh2_pll_compound_hint);
        imageLayout= (PercentRelativeLayout) compoundView.findViewById(R.id.gh2_prl_show_image);
        closeButton= (ImageButton) compoundView.findViewById(R.id.gh2_ibtn_close);
        closeButton.setOnClickListener(this);

        zoomImageView= (GH2ZoomImageView) compoundView.findViewById(R.id.gh2_zoom_iview);

        addView(compoundView);
    }

    public boolean isHintVisible(){
        return hintLayout.getVisibility()==VISIBLE;
    }

    public void showImage(Bitmap bitmap){
        compoundView.setVisibility(VISIBLE);
        imageLayout.setVisibility(VISIBLE);
        hintLayout.setVisibility(GONE);
        // Stops the progress loop so it does not keep ticking behind the image.
        handler.removeCallbacks(progressRunnable);
        zoomImageView.setImageBitmap(bitmap);
    }

    public void showProgress(){
        compoundView.setVisibility(VISIBLE);
        hintLayout.setVisibility(VISIBLE);
        imageLayout.setVisibility(GONE);

        // Removing first keeps a single loop; two posted loops would advance the bar two steps per
        // 50 ms.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop removed in onDetachedFromWindow, but only while the hint is on screen.
        if (compoundView.getVisibility()==VISIBLE && isHintVisible()) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.gh2_ibtn_close :{
                compoundView.setVisibility(GONE);
                handler.removeCallbacks(progressRunnable);
                AppConstants.hasNoMobileNet=false;
            }
            break;
        }
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The bar holds the count, so progress is reread on each tick. At 50 ms per step a
            // full sweep takes about 5 seconds; when 99 becomes 100, the bar is set back to 0 and
            // the next tick runs at once, showing 1.
            progress= progressBar.getProgress();
            progress++;
            progressBar.setProgress(progress);

            if(progress<100){
                handler.postDelayed(progressRunnable,50);
            }else{
                progressBar.setProgress(0);
                handler.post(progressRunnable);
            }

        }
    };
}

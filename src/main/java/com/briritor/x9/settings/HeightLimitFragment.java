/*
 * Settings page for the drone's height limit. The limit held in DroneCommand.heightLimit is shown
 * as text and as the seek bar's position, and an indicator image is shifted to match. Each drag
 * writes the new limit back to DroneCommand, to the settings activity and to app preferences. The
 * bar is enabled only when the handshake is finished; session end disables it and a status change
 * enables it again.
 */
package com.briritor.x9.settings;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.ui.activity.IndexSettingActivity;
import com.briritor.x9.view.DragImageView;

public class HeightLimitFragment extends BaseFragment implements DragImageView.OnSeekBarChangeListener {

    private DragImageView seekBar;
    private ImageView indicatorView;
    int indicatorWidth;
    private TextView heightText;
    private int progressValue = 0;
    boolean needsLayoutUpdate = false;


    public HeightLimitFragment() {

    }


    @Override
    protected void initListeners() {
        // DroneCommand.heightLimit is shown divided by 10. Progress = (value - 20) * 100 / 230,
        // truncated, so 20..250 maps to 0..100; for example, 135 gives 50.
        float height = (float) DroneCommand.heightLimit / 10;
        heightText.setText(String.valueOf(height));
        progressValue = (int) (Math.ceil(DroneCommand.heightLimit - 20f) * 100.0 / 230.0);
        // Set so the global layout listener moves the indicator once its width is known. The
        // listener then clears it, so later layouts leave the indicator alone.
        needsLayoutUpdate = true;
        // The session callbacks below change this state later.
        if (!HandshakeContext.isHandshakeFinished()) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
        }
        seekBar.setProgress(progressValue);

    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_hight_setting_layout;
    }


    @Override
    protected void initViews(View view) {
        heightText = view.findViewById(R.id.tv_hight);
        TextView maxView = view.findViewById(R.id.max_v);
        TextView smallView = view.findViewById(R.id.small_v);
        indicatorView=view.findViewById(R.id.iv_over);

        indicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                indicatorWidth = indicatorView.getWidth();
                if (needsLayoutUpdate) {
                    // Integer math: progress 50 with a width of 300 moves the indicator 150
                    // pixels.
                    indicatorView.setTranslationX(progressValue*indicatorWidth / 100);
                    needsLayoutUpdate = false;
                }
            }
        });

        seekBar = view.findViewById(R.id.height_seekBar);
        seekBar.setSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(double progress) {
        indicatorView.setTranslationX((float)(progress*indicatorWidth / 100));
        // The inverse of the mapping in initListeners: progress 50 gives 50 * 230 / 100 + 20 =
        // 135, shown as 13.5.
        double value = Math.ceil(((progress * 230 / 100) + 20));
        DroneCommand.heightLimit = (short)value;
        heightText.setText(String.valueOf(value / 10));
        ((IndexSettingActivity)getActivity()).setHeightLimit(DroneCommand.heightLimit);
        // Every change is also pushed to the settings activity and saved in preferences.
        AppPreferences.getInstance(PreferenceKeys.shareName).save(PreferenceKeys.height,DroneCommand.heightLimit);

    }

    /**
     * The seek bar is disabled when the link drops and enabled again in onStatusChanged.
     */
    @Override
    public void onSessionEnd(String background) {
        super.onSessionEnd(background);
        if (seekBar !=null){
            seekBar.setEnabled(false);
            seekBar.invalidate();
        }
    }

    @Override
    public void onStatusChanged() {
        super.onStatusChanged();
        if (seekBar !=null){
            seekBar.setEnabled(true);
            seekBar.invalidate();
        }
    }
}

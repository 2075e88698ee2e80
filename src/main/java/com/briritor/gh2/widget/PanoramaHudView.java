/*
 * Shows a panorama run's collected gimbal points in a horizontal strip, along with a coverage bar
 * and a level text, and drives the run through a PanoramaPresenter. attach must come first: it
 * builds the adapter over the shared points list and registers this view with the presenter, which
 * then calls back to add, remove, reset or restate points and to report coverage. Each attitude
 * report arms a one-shot camera frame listener, and that frame goes to the presenter. The button
 * starts or stops shooting.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.GalleryAdapter;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.camera.CameraFrameListener;
import com.briritor.gh2.presenter.AttitudeData;
import com.briritor.gh2.presenter.camera.HudCallbacks;
import com.briritor.gh2.presenter.camera.PanoramaPresenter;
import com.briritor.gh2.ui.CoordinateListener;
import com.briritor.gh2.ui.RecordCallback;
import com.briritor.kernel.dispatch.SessionManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera screen's panel for the tracked panorama: the strip of points the gimbal was turned to,
 * each with the camera's frame there, whose last cell adds the gimbal's present position; the
 * share of the range the points cover; the run's progress from point to point; start and stop.
 */
public class PanoramaHudView extends LinearLayout implements HudCallbacks, RecordCallback, CoordinateListener,
        CameraFrameListener, View.OnClickListener {
    /**
     * The adapter is built over this list; a copy-on-write list lets it be read while callbacks
     * change it, and setItems keeps addCell as its last element.
     */
    private final CopyOnWriteArrayList<AttitudeData> points = new CopyOnWriteArrayList<>();
    private final AttitudeData addCell = new AttitudeData();
    private final RecyclerView strip;
    private final ProgressBar angleBar;
    private final TextView levelText;
    private final Button startButton;
    private GalleryAdapter adapter;
    private PanoramaPresenter presenter;
    private CameraContainer camera;
    private boolean running;

    public PanoramaHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gh2_layout_panorama_hud, this);
        strip = (RecyclerView) findViewById(R.id.rv_track_points);
        angleBar = (ProgressBar) findViewById(R.id.pb_track_angle);
        levelText = (TextView) findViewById(R.id.tv_track_level);
        startButton = (Button) findViewById(R.id.btn_track_start);
        startButton.setOnClickListener(this);
        // The add cell is locked and put in the list at once, so the strip shows it before any
        // point is collected.
        addCell.setLocked(true);
        points.add(addCell);
    }

    /** Joins the panel to the presenter it shows and the camera whose frames the points keep. */
    public void attach(PanoramaPresenter presenter, CameraContainer camera) {
        this.presenter = presenter;
        this.camera = camera;
        adapter = new GalleryAdapter(getContext(), points, presenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        strip.setLayoutManager(layoutManager);
        strip.setAdapter(adapter);
        // The presenter gets this view only after the adapter exists, because callbacks such as
        // onPointAdded and refresh use the adapter.
        presenter.onPanelChanged(this);
        presenter.setProgressListener(this);
    }

    @Override
    public void onClick(View v) {
        // running is set on start but not cleared on stop; it goes back to false only when
        // setLevel is called with enabled true, which also restores the start label.
        if (running) {
            presenter.onStop();
        } else {
            running = true;
            startButton.setText(R.string.gh2_track_stop);
            presenter.startShooting(0);
        }
    }

    /** The gimbal reported where it is: the next frame of the camera is kept with that position. */
    @Override
    public void onAttitudeReported(int pitch, int yaw, int roll) {
        // Arms the camera to hand its next frame to onFrameAvailable; further reports before a
        // frame arrives set the same listener again.
        camera.setFrameListener(this, false);
    }

    @Override
    public void onFrameAvailable(Bitmap frame, Camera source) {
        // Unregistering before processing makes the listener one-shot, so each arming leads to at
        // most one processed frame.
        camera.setFrameListener(null, false);
        presenter.processBitmap(frame, camera, false, false);
    }

    @Override
    public void onPointAdded(AttitudeData data) {
        adapter.addItem(data);
        presenter.onPointsChanged(true);
    }

    @Override
    public void onPointRemoved(AttitudeData data) {
        // The presenter drops the point after telling; the angle is counted again once it has.
        post(new Runnable() {
            @Override
            public void run() {
                presenter.onPointsChanged(true);
            }
        });
    }

    @Override
    public void onReset() {
        setItems(new ArrayList<AttitudeData>());
        angleBar.setProgress(0);
    }

    @Override
    public void onCoverageChanged(double covered, double share) {
        // share is a fraction of the full range, scaled to the bar's maximum; for example, share
        // 0.25 with a maximum of 100 gives 25.
        angleBar.setProgress((int) Math.round(share * angleBar.getMax()));
    }

    @Override
    public void setItems(ArrayList<AttitudeData> attitudeList) {
        // The list that attach gave the adapter is refilled, addCell is appended after the new
        // points, and the whole strip is redrawn.
        points.clear();
        points.addAll(attitudeList);
        points.add(addCell);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLevel(boolean enabled, int level, float alpha) {
        // alpha is rounded to a whole number for the text, so 37.6 shows as 38.
        levelText.setText(getContext().getString(R.string.gh2_track_level, level, Math.round(alpha)));
        if (enabled) {
            running = false;
            startButton.setText(R.string.gh2_panorama_start);
            show();
        }
    }

    @Override
    public void hide() {
        // hide and show affect only the strip, while setVisible and close hide the whole panel.
        strip.setVisibility(GONE);
    }

    @Override
    public void show() {
        strip.setVisibility(VISIBLE);
    }

    @Override
    public boolean isReady() {
        // Ready means only that the device session reports a connection.
        return SessionManager.getInstance().isConnected();
    }

    @Override
    public void setVisible(boolean isChecked) {
        setVisibility(isChecked ? VISIBLE : GONE);
    }

    @Override
    public void close() {
        setVisible(false);
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressSelected(int index, byte what) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onEnabledChanged(boolean state) {
        setEnabled(state);
    }

    @Override
    public void setEnabled(boolean isChecked) {
        // Overridden so that enabling or disabling, including through onEnabledChanged, affects
        // only the start button and not the panel itself.
        startButton.setEnabled(isChecked);
    }

    @Override
    public void setChecked(boolean isChecked) {
        startButton.setSelected(isChecked);
    }

    @Override
    public void reset() {
        // reset clears only the level text; onReset clears the points and the bar.
        levelText.setText(null);
    }

    @Override
    public void updateTrack(long time, double v, boolean b) {
    }

    @Override
    public void setOffset(int compass, long timestamp) {
    }
}

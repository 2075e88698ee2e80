/*
 * Runs a panorama capture session: points are collected from camera bitmaps or NV21 preview
 * frames, and each is turned into a thumbnail tagged with the gimbal attitude last received. For
 * each point it sends gimbal-limits packets through SessionManager, and it reads command 51 and 55
 * packets of domain 9 from MessageDispatcher to follow shooting progress and track the current
 * attitude. The fields items, index, lastItem, attitude, started and lastShotTime are shared by
 * the packet callback, the AsyncTask completion callbacks and the UI-facing methods.
 * registerEvents must run before packets arrive, and onPanelChanged must supply the RecordCallback
 * before reset, onStop, onAttitudeChanged, onStatusChanged or a task completion, because photoView
 * is used there without a null check.
 */
package com.briritor.gh2.presenter.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.ControlParamsMessage;
import com.briritor.gh2.protocol.command.message.TripleShortMessage;
import com.briritor.gh2.presenter.AttitudeData;
import com.briritor.gh2.presenter.PresenterView;
import com.briritor.gh2.ui.CoordinateListener;
import com.briritor.gh2.ui.RecordCallback;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class PanoramaPresenter implements PresenterView, BaseFragmentView {

    /**
     * Receives point added, removed, selected and reset events; set only through onPanelChanged.
     */
    private RecordCallback photoView;
    private HudCallbacks view;
    private Context context;
    /**
     * Captured points in shooting order; each entry's list position is what gets sent as position
     * + 1 in gimbal-limits packets.
     */
    private ArrayList<AttitudeData> items = new ArrayList<>();

    /**
     * isAdd waits for the next attitude report after onStart, isRecord is set by startRecording,
     * and none makes notifyTarget drop command 51 packets.
     */
    private enum Mode {
        isAdd,
        isRecord,
        none;
    }

    /**
     * Timer and task exist only between startTimer and cancelTimer; both are null otherwise.
     */
    Timer timer;
    PollTask pollTask;
    /**
     * Latest attitude packet; new points copy their raw pitch, yaw and roll from it, so a point
     * made before any report has no attitude set.
     */
    TripleShortMessage attitude;

    /**
     * Most recent point that sendPhotoInfo or onStatusChanged used, or the point before the one
     * removed; the ±3 degree match in the tasks compares against it.
     */
    AttitudeData lastItem;
    private double totalAngle;
    private double lastTotalAngle;
    private double totalAngleFull;
    private double lastTotalAngleFull;
    /**
     * Written by onStart, startRecording, onStop and the first attitude report after onStart.
     */
    Mode state = Mode.none;

    private long startYaw;
    private double rotateRange;
    /**
     * Passed to the view together with startYaw and rotateRange in updateView, and overwritten by
     * startRecording.
     */
    boolean loop = false;
    CoordinateListener progressListener;

    /**
     * Scheduled every 200 ms by startTimer. It sends buildHomeA until a -2 report in notifyTarget
     * sets started, and buildReboot after that, until onStop clears started and cancels the timer.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            if (!started) {
                SessionManager.getInstance().sendPacket(new CommandFactory().buildHomeA());
            } else {
                SessionManager.getInstance().sendPacket(new CommandFactory().buildReboot());
            }
        }
    }

    private void sendPreview() {
        SessionManager.getInstance().sendPacket(new CommandFactory().buildStatusQuery());
    }

    /**
     * Announces the point at position index. Callers add the new point first and increment index
     * afterwards, so the packet is built before the count moves on.
     */
    private void sendPhotoInfo() {
        synchronized (items) {
            if (items != null && items.size() > 0) {
                lastItem = items.get(index);
                if (lastItem != null) {
                    // Position is sent one-based, so index 0 goes out as 1; positions 0 and 100
                    // and above are used by reset and removal instead.
                    SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(lastItem.getRawPitch(), lastItem.getRawYaw(), lastItem.getRawRoll(), 0, (byte) (index + 1), lastItem.getType(), false));
                }
            }
        }
    }

    public PanoramaPresenter(HudCallbacks v, Context c) {
        view = v;
        context = c;
    }

    /**
     * Calling cancelTimer first means repeated startRecording calls never leave two poll timers
     * running.
     */
    private void startTimer() {
        cancelTimer();
        pollTask = new PollTask();
        timer = new Timer();
        timer.schedule(pollTask, 0, 200);
    }

    /**
     * Gives the view the parameters last set by startRecording or the setters.
     */
    private void updateView() {
        view.updateTrack(startYaw, rotateRange, loop);
    }

    // Angle between two pitch values; differences of up to 3 degrees count as none
    private float angleDelta(int start, int stop, byte dir, boolean same) {
        // Examples: start 10, stop 40, dir 2 gives 360 - 30 = 330; start 40, stop 10, dir 0 gives
        // 30; start 40, stop 10, dir 1 gives 330.
        int diff = stop - start;
        // A difference of exactly 3 still counts as none, so 10 to 13 gives 0.
        float result = Math.abs(diff) <= 3 ? 0 : diff;
        if (result > 0) {
            if (dir == 0x01 || dir == 0x00) {
                return result;
            }
            return 360 - result;
        } else if (result < 0) {
            if (dir == 0x01) {
                result = Math.abs(result);
                return 360 - result;
            }
            return Math.abs(result);
        }
        // When pitch barely changes and the caller says yaw also barely changed, the step counts
        // as a full 360-degree turn.
        if (same)
            return 360;
        return 0;
    }

    /**
     * Sums the angle for each consecutive pair of points and returns 0 for fewer than two points.
     * Pitch steps win, and yaw difference is used only when angleDelta gives 0. Example: pitch 0
     * to 0 with yaw 10 to 50 adds 40, and pitch 0 to 30 with dir 0 adds 30 whatever the yaw.
     */
    private double computeTotalAngle() {
        totalAngle = 0;
        for (int x = 0; x < items.size(); x++) {
            if (x == items.size() - 1)
                break;
            AttitudeData last = items.get(x);
            AttitudeData next = items.get(x + 1);
            float deltaPitch = angleDelta((int) last.getPitch(), (int) next.getPitch(),
                    next.getType(), Math.abs(next.getYaw() - last.getYaw()) <= 3);
            if (deltaPitch == 0) {
                totalAngle += Math.abs(next.getYaw() - last.getYaw());
            } else
                totalAngle += deltaPitch;
        }
        return totalAngle;
    }

    /**
     * Like computeTotalAngle, but the yaw difference is always added, and the pitch step is added
     * only when yaw moved 3 degrees or less (after truncation to int). Example: yaw 10 to 12 with
     * pitch 0 to 30 and dir 0 adds 30 + 2 = 32.
     */
    private double computeTotalAngleFull() {
        totalAngleFull = 0;
        for (int x = 0; x < items.size(); x++) {
            if (x == items.size() - 1)
                break;
            AttitudeData last = items.get(x);
            AttitudeData next = items.get(x + 1);
            boolean same = (int) Math.abs(next.getYaw() - last.getYaw()) <= 3;
            if (same) {
                totalAngleFull += angleDelta((int) last.getPitch(), (int) next.getPitch(),
                        next.getType(), same);
            }
            totalAngleFull += Math.abs(next.getYaw() - last.getYaw());
        }
        return totalAngleFull;
    }

    public ArrayList<AttitudeData> getItems() {
        return items;
    }

    /**
     * Makes the view visible again after startRecording hid it.
     */
    public void notifyViewStop() {
        if (view != null) {
            view.show();
        }
    }

    /**
     * Without this registration notifyTarget is never called, so progress, attitude and timeout
     * handling stay idle.
     */
    public void registerEvents() {
        MessageDispatcher.getInstance().addListener(this);
    }

    /**
     * Clears the session's points and progress counters, notifies photoView, and sends an all-zero
     * gimbal-limits packet with position 0. It leaves started, state and the timer untouched;
     * onStop handles those.
     */
    public void reset() {
        items.clear();
        index = 0;
        baseProgress = 0;
        lastProgress = 0;
        lastItem = null;
        photoView.onReset();
        SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, 0, (byte) 0, (byte) 0, false));
    }

    public void setRotateRange(double rotateRange) {
        this.rotateRange = rotateRange;
    }

    @Override
    public void notifyTarget(int domain, int command, BasePacket p) {
        // Only command 51 (control parameters) and 55 (attitude) of domain 9 are handled; all
        // others are ignored.
        if (domain == 9) {
            switch (command) {
                case 51:
                    if (state == Mode.none)
                        return;
                    ControlParamsMessage cm = (ControlParamsMessage) p;
                    if (cm == null)
                        return;
                    synchronized (cm) {
                        byte offsetA = cm.getOffsetA();
                        short channelD = cm.getChannelD();
                        byte id = cm.getCount();
                        // Count 5 carries control codes in offsetA (-1, -2, -3) or a point-type
                        // update; count 4 carries shot progress, with offsetA as the one-based
                        // shot number and channelD as the remaining progress value.
                        if (id == 0x05) {
                            if (offsetA == (byte) -1 || offsetA == (byte) -3 || offsetA == (byte) -2) {
                                if (offsetA == (byte) -1) {
                                    // Code -1 answers with an all-zero limits packet, the same one
                                    // reset sends.
                                    SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, 0, (byte) 0, (byte) 0, false));
                                } else if (offsetA == (byte) -3) {
                                    // Code -3 is answered with code -2 and the final flag set.
                                    SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, 0, (byte) -2, (byte) 0, true));
                                } else if (offsetA == (byte) -2) {
                                    // Code -2 starts shooting once: index restarts at 0, the
                                    // 8-second timeout clock starts, and PollTask switches to
                                    // buildReboot. Later -2 reports are ignored until onStop
                                    // clears started.
                                    if (!started) {
                                        index = 0;
                                        started = true;
                                        lastShotTime = System.currentTimeMillis();
                                        if (view != null) {
                                            view.setItems(items);
                                        }
                                    }
                                }
                                return;
                            } else {
                                // Any other offsetA updates the type of lastItem, and only when it
                                // equals the current index.
                                if (offsetA == index) {
                                    if (lastItem != null) {
                                        lastItem.setType(cm.getOffsetB());
                                    }
                                }
                            }
                        } else if (id == 0x04) {
                            // Give up when no shot has been reported for 8 seconds
                            if ((System.currentTimeMillis() - lastShotTime) >= 8000 && lastShotTime > 0) {
                                onStop();
                                if (view != null) {
                                    view.close();
                                }
                                return;
                            }
                            if (offsetA >= 2) {
                                // The first report for shot 2 marks shot 1 as done: index goes to
                                // 1, the timeout is disarmed and the view shows level 1 at 100%.
                                // The same packet then falls through, because index now equals
                                // offsetA - 1.
                                if (offsetA == 2 && lastShotTime > 0) {
                                    if (index == 0) {
                                        lastShotTime = 0;
                                        index++;
                                        updateView();
                                        if (view != null) {
                                            view.setLevel(false, 1, 100f);
                                        }
                                    }
                                }
                                // Only reports for the shot in progress count: with index 3, only
                                // offsetA 4 gets through.
                                if (index != offsetA - 1) {
                                    return;
                                }
                                // channelD 0 means the shot finished. Progress counters are
                                // cleared for the next shot, and the view shows that shot number
                                // at 100%.
                                if (channelD == 0 && index == offsetA - 1) {
                                    baseProgress = 0;
                                    lastProgress = 0;
                                    index++;
                                    if (view != null && offsetA > 0) {
                                        view.setLevel(false, offsetA, 100f);
                                    }
                                } else if (channelD > 0) {
                                    // Progress relative to the first value reported for this shot
                                    if (lastProgress != channelD) {
                                        lastProgress = channelD;
                                        if (baseProgress == 0) {
                                            baseProgress = channelD;
                                        }
                                        if (channelD > 0) {
                                            if (view != null && index > 0) {
                                                // Example: the first value for this shot was 200 and
                                                // the current one is 50, so the view shows |200 -
                                                // 50| * 100 / 200 = 75%.
                                                view.setLevel(false, offsetA - 1, Math.abs(baseProgress - channelD) * 100f / baseProgress);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 55:
                    // Stored on every report, even while the state is none, so the tasks always
                    // tag new points with the newest attitude.
                    attitude = (TripleShortMessage) p;
                    // Only the first attitude received after onStart reaches the view. The state
                    // then goes back to none, so later attitude packets are stored but not shown.
                    if (view != null && state == Mode.isAdd) {
                        state = Mode.none;
                        view.onAttitudeReported(attitude.getFirst(), attitude.getSecond(), attitude.getThird());
                    }
                    break;
            }
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Only kept for startShooting, which passes it on to startRecording.
     */
    private int frameCount;

    public void setStartYaw(long startYaw) {
        this.startYaw = startYaw;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * Uses the values stored through the setters; ratio only affects how the low-memory toast is
     * shown.
     */
    public void startShooting(float ratio) {
        startRecording(startYaw, rotateRange, loop, frameCount, ratio);
    }

    /**
     * Nothing changes if memory is low (threshold 300 given to ActivityUtils) or the view reports
     * it is not ready. Otherwise it stores the parameters, enters isRecord, starts the 200 ms
     * polling, sends code -3 with startYaw as the fourth limit value, and hides the view.
     */
    public void startRecording(long startYaw, double rotateRange, boolean loop, int frameCount, float ratio) {
        if (ActivityUtils.isMemoryLow(300)) {
            ToastUtil.showCustomToast(context, context.getString(R.string.gh2_two_memory_hint), Toast.LENGTH_LONG, ratio != 0);
            return;
        }
        if (view != null && !view.isReady()) {
            return;
        }
        this.loop = loop;
        this.frameCount = frameCount;
        this.startYaw = startYaw;
        this.rotateRange = rotateRange;
        state = Mode.isRecord;
        startTimer();
        SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, (int) startYaw, (byte) -3, (byte) 0, false));
        if (view != null) {
            view.hide();
        }
    }

    @Override
    public void onStart() {
        // At most 20 points can be requested this way; with 20 or more nothing happens and the
        // state stays as it was.
        if (items.size() >= 20)
            return;
        if (view != null) {
            // canAdd keeps its previous value when there is no view.
            canAdd = view.isReady();
        }
        // isAdd is set even when canAdd is false, so the next attitude report still reaches the
        // view.
        state = Mode.isAdd;
        if (canAdd) {
            SessionManager.getInstance().sendPacket(new CommandFactory().buildHomeA());
        }
    }

    /**
     * Removes a point. index counts points, so it goes down by one, and lastItem becomes the point
     * before it, or null once none remain. Example: with index 3, index becomes 2 and lastItem
     * becomes items[1].
     */
    @Override
    public void onAttitudeChanged(AttitudeData data, int position) {
        photoView.onPointRemoved(data);
        items.remove(data);
        if (index > 0) {
            index--;
            if (index > 0) {
                lastItem = items.get(index - 1);
            }
        }
        if (index == 0) {
            lastItem = null;
        }
        // Removal is signalled as 100 + position; position 0 goes out as 100.
        SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, 0, (byte) (100 + position), (byte) 0, false));
    }

    /**
     * Refreshed from view.isReady() on each onStart; false until then.
     */
    private boolean canAdd = false;

    /**
     * The byte parameter hides the index field; it is only passed to photoView, and the field is
     * not changed.
     */
    @Override
    public void onStatusChanged(byte index, int position) {
        photoView.onProgressSelected(position, index);
        if (items != null && items.size() > 0) {
            // position must be a valid list position, since items.get is called on it directly.
            lastItem = items.get(position);
            if (lastItem != null) {
                SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(lastItem.getRawPitch(), lastItem.getRawYaw(), lastItem.getRawRoll(), 0, (byte) (position + 1), lastItem.getType(), false));
            }
        }
    }

    /**
     * Recomputes both coverage angles and reports the larger one, once scaled by 1 / 0.8 and once
     * as a fraction of 720. Example: total 360 gives 450 and 0.5.
     */
    @Override
    public void onPointsChanged(boolean connected) {
        if (view != null) {
            view.refresh();
        }
        double angle = computeTotalAngle();
        double angleFull = computeTotalAngleFull();
        double total = angle > angleFull ? angle : angleFull;
        double temp = total / 0.8;
        double full = total / 720;
        // Only reported when both angles differ from the last reported pair, so a change in just
        // one of them is not forwarded.
        if (progressListener != null && lastTotalAngle != angle && lastTotalAngleFull != angleFull) {
            progressListener.onCoverageChanged(temp, full);
            lastTotalAngle = totalAngle;
            lastTotalAngleFull = totalAngleFull;
        }
    }

    /**
     * Time of the -2 start report; 0 means the 8-second timeout is not armed.
     */
    private long lastShotTime = 0;
    private float lastProgress = 0;
    /**
     * First progress value seen for the current shot; 0 until one arrives, and reset when a shot
     * completes.
     */
    private float baseProgress = 0;

    /**
     * Ends the session. reset clears points and notifies photoView, code -1 is sent, polling
     * stops, a status query is sent, and pending image tasks are cancelled. Because reset runs
     * first, the view gets level 0 and an empty list.
     */
    @Override
    public void onStop() {
        lastShotTime = 0;
        reset();
        started = false;
        SessionManager.getInstance().sendPacket(new CommandFactory().buildGimbalLimits(0, 0, 0, 0, (byte) -1, (byte) 0, false));
        cancelTimer();
        sendPreview();
        state = Mode.none;
        if (view != null) {
            view.setLevel(true, items.size(), 0);
        }
        // task.bitmap is the last copy doInBackground produced, or the input if it has not run,
        // and it is recycled even when the task is still pending.
        for (BitmapTask task : photoTasks) {
            if (task.bitmap != null) {
                task.bitmap.recycle();
            }
            task.cancel(true);
        }
        photoTasks.clear();
        for (FrameTask task : frameTasks) {
            task.cancel(true);
        }
        frameTasks.clear();
        if (view != null) {
            view.setItems(items);
        }
    }

    public void setProgressListener(CoordinateListener s) {
        progressListener = s;
    }

    public void setControlEnabled(boolean b) {
        if (view != null) {
            view.setEnabled(b);
        }
    }

    /**
     * Takes the container but keeps no reference to it.
     */
    public void attachCamera(CameraContainer container) {
    }

    @Override
    public void onPanelChanged(RecordCallback callback) {
        photoView = callback;
    }

    /**
     * Clearing the last reported angles means the next onPointsChanged reports as long as both new
     * angles are non-zero.
     */
    @Override
    public void onRecordingChanged(boolean b) {
        if (view != null) {
            view.setVisible(b);
        }
        totalAngle = lastTotalAngle = totalAngleFull = lastTotalAngleFull = 0;
    }

    /**
     * Pending and finished tasks stay listed until onStop cancels and clears them.
     */
    private LinkedList<BitmapTask> photoTasks = new LinkedList<>();
    private LinkedList<FrameTask> frameTasks = new LinkedList<>();

    /**
     * Converts a camera bitmap into a point in the background. It returns at once when more than
     * 20 points exist, so a 21st can still be added. back and vr become the task's landscape and
     * reverse flags.
     */
    public void processBitmap(Bitmap bitmap, final CameraContainer container, boolean back, boolean vr) {
        if (items.size() > 20)
            return;
        BitmapTask task = new BitmapTask(bitmap, back, vr);
        task.execute(bitmap);
        photoTasks.add(task);
    }

    /**
     * Same as processBitmap, but for a raw NV21 preview frame of the given size.
     */
    public void processFrame(byte[] bytes, Camera.Size size, final CameraContainer container, boolean back, boolean vr) {
        if (items.size() > 20)
            return;
        FrameTask task = new FrameTask(bytes, size, back, vr);
        task.execute(bytes);
        frameTasks.add(task);
    }

    /**
     * Count of points and, while shooting, the zero-based current shot. It is a byte, so the
     * one-based positions sent fit only while it is below 127.
     */
    private byte index = 0;
    /**
     * Set by the -2 report and cleared by onStop; PollTask reads it to choose which packet to
     * send.
     */
    private boolean started = false;

    /**
     * Safe to call repeatedly; both references are nulled after cancelling.
     */
    public void cancelTimer() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void notifyPacket(int domain, int command, BaseResponse p) {

    }

    /**
     * Decodes an NV21 preview frame into a thumbnail sized to the item dimensions, then in
     * onPostExecute turns it into a new point tagged with the current attitude.
     */
    class FrameTask extends AsyncTask<Object, Integer, Bitmap> {
        byte[] data;
        Camera.Size size;
        boolean landscape = false;
        boolean reverse = false;
        Bitmap result = null;

        public FrameTask(byte[] data, Camera.Size size, boolean landscape, boolean reverse) {
            this.data = data;
            this.size = size;
            this.landscape = landscape;
            this.reverse = reverse;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            try {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;
                // NV21 is compressed to JPEG at quality 100 and decoded back, which yields a
                // Bitmap of the full frame.
                YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, output);
                byte[] mJpegData = output.toByteArray();
                // Returns null when compression produced nothing, so onPostExecute still adds a
                // point, just without a bitmap.
                if (mJpegData.length == 0)
                    return null;
                result = BitmapFactory.decodeByteArray(mJpegData, 0, mJpegData.length);
                Matrix matrix = new Matrix();
                float w = context.getResources().getDimension(R.dimen.gh2_item_width);
                float h = context.getResources().getDimension(R.dimen.gh2_item_height);
                // The width and height ratios are crossed because the image is rotated a quarter
                // turn first. Example: a 1280x720 frame with a 200x300 item gives max(200/720,
                // 300/1280) = 0.278. The rotated 720x1280 image becomes about 200x355 and is then
                // cropped to 200x300 starting at y = 27.
                if (landscape) {
                    float scaleWidth = w / size.height;
                    float scaleHeight = h / size.width;
                    float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    if (!reverse) {
                        matrix.postRotate(90);
                    } else {
                        matrix.postRotate(270);
                    }
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
                    matrix.reset();
                    // Centre crop to exactly the item size; the larger scale factor guarantees
                    // both sides are at least w and h.
                    result = Bitmap.createBitmap(result, (int) (result.getWidth() - w) / 2, (int) (result.getHeight() - h) / 2, (int) w, (int) h, null, false);
                } else {
                    float scaleWidth = w / size.width;
                    float scaleHeight = h / size.height;
                    float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    // Portrait frames are scaled to cover with 0.1 extra and are not cropped, so
                    // the result can be larger than the item size.
                    scale += 0.1F;
                    matrix.setScale(scale, scale);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AttitudeData data = new AttitudeData();
            if (bitmap != null) {
                data.setBitmap(bitmap);
            }
            if (attitude != null) {
                data.setRawPitch(attitude.getFirst());
                data.setRawYaw(attitude.getSecond());
                data.setRawRoll(attitude.getThird());
                if (lastItem != null) {
                    // Raw attitude values map 32768 to 180 degrees
                    int currentY = (attitude.getFirst() * 180 / 32768);
                    int currentX = (attitude.getSecond() * 180 / 32768);
                    // The window is lastItem's pitch truncated to int, plus or minus 3, whatever
                    // its sign: pitch 20.7 gives 17..23, and -20.7 gives -23..-17.
                    int lastHorizontalUp = lastItem.getPitch() > 0 ? (int) lastItem.getPitch() + 3 : -(Math.abs((int) lastItem.getPitch()) - 3);
                    int lastHorizontalDown = lastItem.getPitch() > 0 ? (int) lastItem.getPitch() - 3 : -(Math.abs((int) lastItem.getPitch()) + 3);
                    int lastVerticalRight = lastItem.getYaw() > 0 ? (int) lastItem.getYaw() + 3 : -(Math.abs((int) lastItem.getYaw()) - 3);
                    int lastVerticalLeft = lastItem.getYaw() > 0 ? (int) lastItem.getYaw() - 3 : -(Math.abs((int) lastItem.getYaw()) + 3);
                    // A new point lying within 3 degrees of lastItem in both axes is marked ready
                    // with type 1. First raw value is compared with pitch, second with yaw.
                    if (lastVerticalLeft <= currentX && currentX <= lastVerticalRight
                            && lastHorizontalDown <= currentY && currentY <= lastHorizontalUp) {
                        data.setReady(true);
                        data.setType((byte) 1);
                    }
                }
            }

            // Level is the point's count position before the increment, so the first point gets 0.
            data.setLevel(index);
            items.add(data);
            if (bitmap != null) {
                // Points without a bitmap are still stored and announced to the gimbal, but
                // photoView is not told.
                photoView.onPointAdded(data);
            }
            sendPhotoInfo();
            index++;
        }
    }

    /**
     * Same flow as FrameTask, but starts from an existing Bitmap and skips the JPEG round trip.
     */
    class BitmapTask extends AsyncTask<Object, Integer, Bitmap> {
        Bitmap bitmap = null;
        boolean landscape = false;
        boolean reverse = false;

        public BitmapTask(Bitmap bitmap, boolean landscape, boolean reverse) {
            this.bitmap = bitmap;
            this.landscape = landscape;
            this.reverse = reverse;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            try {
                // A null input returns null, and the point is then added without a bitmap.
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    float w = context.getResources().getDimension(R.dimen.gh2_item_width);
                    float h = context.getResources().getDimension(R.dimen.gh2_item_height);
                    if (landscape) {
                        float scaleWidth = w / bitmap.getHeight();
                        float scaleHeight = h / bitmap.getWidth();
                        float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                        if (!reverse) {
                            matrix.postRotate(90);
                        } else {
                            matrix.postRotate(270);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        // Centre crop to the item size after rotating and scaling to cover, as in
                        // FrameTask.
                        bitmap = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() - w) / 2, (int) (bitmap.getHeight() - h) / 2, (int) w, (int) h, null, false);
                    } else {
                        float scaleWidth = w / bitmap.getWidth();
                        float scaleHeight = h / bitmap.getHeight();
                        float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                        scale += 0.1F;
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field itself is replaced by each transformation, so onStop recycles the newest
            // copy.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AttitudeData data = new AttitudeData();
            if (bitmap != null) {
                data.setBitmap(bitmap);
            }
            if (attitude != null) {
                data.setRawPitch(attitude.getFirst());
                data.setRawYaw(attitude.getSecond());
                data.setRawRoll(attitude.getThird());
                if (lastItem != null) {
                    // Raw attitude values map 32768 to 180 degrees
                    int currentY = (attitude.getFirst() * 180 / 32768);
                    int currentX = (attitude.getSecond() * 180 / 32768);
                    int lastHorizontalUp = lastItem.getPitch() > 0 ? (int) lastItem.getPitch() + 3 : -(Math.abs((int) lastItem.getPitch()) - 3);
                    int lastHorizontalDown = lastItem.getPitch() > 0 ? (int) lastItem.getPitch() - 3 : -(Math.abs((int) lastItem.getPitch()) + 3);
                    int lastVerticalRight = lastItem.getYaw() > 0 ? (int) lastItem.getYaw() + 3 : -(Math.abs((int) lastItem.getYaw()) - 3);
                    int lastVerticalLeft = lastItem.getYaw() > 0 ? (int) lastItem.getYaw() - 3 : -(Math.abs((int) lastItem.getYaw()) + 3);
                    if (lastVerticalLeft <= currentX && currentX <= lastVerticalRight
                            && lastHorizontalDown <= currentY && currentY <= lastHorizontalUp) {
                        data.setReady(true);
                        data.setType((byte) 1);
                    }
                }
            }

            // Same level, add, notify and announce order as FrameTask.onPostExecute; sendPhotoInfo
            // reads items at index before index is incremented.
            data.setLevel(index);
            items.add(data);
            if (bitmap != null) {
                photoView.onPointAdded(data);
            }
            sendPhotoInfo();
            index++;
        }
    }

    /**
     * Ignored until onPanelChanged has supplied the callback.
     */
    public void setPhotoViewEnabled(boolean b) {
        if (photoView != null) {
            photoView.onEnabledChanged(b);
        }
    }

    public void notifyLoadingChanged(boolean b) {
        if (view != null) {
            view.setChecked(b);
        }
    }
}

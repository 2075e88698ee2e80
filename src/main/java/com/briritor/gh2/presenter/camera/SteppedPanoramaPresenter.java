/*
 * Drives a gimbal through a stepped panorama. start() begins a 500 ms keep-alive timer. The first
 * attitude packet after that (header 0x9, cmd 0x37) takes the gimbal's current first-axis angle as
 * the origin, builds the target points and sends the first move. Each later attitude packet is
 * compared with the current target. Once it is within tolerance, the shot counters advance, the
 * view is told, and 1.5 s later either the next move is sent or, after the last point, a status
 * query and reset() end the run. The dispatcher registration made in the constructor stays until
 * unregister() is called.
 */
package com.briritor.gh2.presenter.camera;

import android.content.Context;
import android.os.Handler;

import com.briritor.gh2.callback.IndexedCallback;
import com.briritor.gh2.command.CommandFactory;
import com.briritor.gh2.protocol.command.message.TripleShortMessage;
import com.briritor.gh2.model.GeoPoint;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SteppedPanoramaPresenter implements BaseFragmentView {

    Timer timer;
    KeepAliveTask timerTask;
    int count;
    /**
     * False until the first attitude packet after startTimer builds the points. stopTimer clears
     * it, so the next run rebuilds them from the gimbal's angle at that moment.
     */
    boolean started;
    TripleShortMessage gimbalAttitude;
    boolean zigzag;
    GeoPoint[] points;
    boolean inRange;
    /**
     * Position in points of the current target. It is advanced as soon as the gimbal reaches that
     * target, before the next move is sent.
     */
    int index = 0;
    boolean reverse;
    /**
     * Set while a reached target is being handled, so further attitude packets at the same spot do
     * not count the shot again. It is cleared only after the next move is sent.
     */
    boolean waiting;
    /**
     * Angle added per shot. Fifteen steps add up to 65536, the full width of the range over which
     * angles wrap.
     */
    double stepAngle = 4369.066666666667;
    Handler handler = new Handler();
    int shotIndex = 0;

    private boolean paused = false;
    /**
     * Angles at or above this wrap to the negative side: 33000 becomes -(32768 - 232) = -32536;
     * angles below -angleLimit wrap to the positive side.
     */
    int angleLimit = 32768;

    private IndexedCallback view;

    public SteppedPanoramaPresenter(Context context, IndexedCallback listener) {
        this.view = listener;
        MessageDispatcher.getInstance().addListener(this);

    }


    /**
     * Builds a serpentine grid of count/3 points per row, with each point's latitude holding the
     * first-axis target and its longitude the second-axis target. For count 9, step s and origin
     * a, the rows are: a+s, a+2s, a+3s at longitude +s; then a+3s, a+2s, a+s at longitude 0; then
     * a+s, a+2s, a+3s at longitude -s. With reverse the signs of the first-axis steps flip.
     */
    private void buildZigzagPoints(int angle) {
        points = new GeoPoint[count];
        int secondPart = count / 3;
        int section = secondPart - 1;
        boolean second = false;
        for (int i = 0; i < count; i++) {
            GeoPoint point = new GeoPoint();
            if (!second) {
                double nextAngle;
                GeoPoint next;
                if (i > section) {
                    // Start of the third row: it reuses the latitude of the middle row's last
                    // point, so the gimbal only changes its second axis there.
                    if (secondPart * 2 == i) {
                        next = points[i - 1];
                        nextAngle = next.getLatitude();
                        point.setLongitude(-stepAngle);
                    } else {
                        next = points[i - 1];
                        nextAngle = reverse ? next.getLatitude() - stepAngle : next.getLatitude() + stepAngle;
                        point.setLongitude(-stepAngle);
                    }
                } else {
                    nextAngle = reverse ? angle - stepAngle * (i + 1) : angle + stepAngle * (i + 1);
                    point.setLongitude(stepAngle);
                }
                if (nextAngle >= angleLimit) {

                    point.setLatitude(-(angleLimit - (nextAngle - angleLimit)));
                    points[i] = point;
                } else if (nextAngle < -angleLimit) {
                    point.setLatitude(angleLimit + (nextAngle + angleLimit));
                    points[i] = point;
                } else {
                    point.setLatitude(nextAngle);
                    points[i] = point;
                }
                if (i == section && i >= section)
                    second = true;
            }else {
                GeoPoint previous = points[i - 1];
                double previousAngle;
                // Start of the middle row: it keeps the latitude of the first row's last point and
                // moves only the second axis to 0.
                if (section + 1 == i) {
                    previousAngle = previous.getLatitude();
                } else {
                    previousAngle = reverse ? previous.getLatitude() + stepAngle : previous.getLatitude() - stepAngle;
                }
                if (previousAngle >= angleLimit) {
                    point.setLatitude(-(angleLimit - (previousAngle - angleLimit)));
                    point.setLongitude(0);
                    points[i] = point;
                } else if (previousAngle < -angleLimit) {
                    point.setLatitude(angleLimit + (previousAngle + angleLimit));
                    point.setLongitude(0);
                    points[i] = point;
                } else {
                    point.setLatitude(previousAngle);
                    point.setLongitude(0);
                    points[i] = point;
                }
                if (section * 2 + 1 <= i) {
                    second = false;
                }
            }
        }
    }

    /**
     * Builds count points along the first axis only, each one step further from the origin angle.
     * The second axis stays at GeoPoint's default.
     */
    private void buildLinearPoints(int angle) {
        points = new GeoPoint[count];
        for (int i = 0; i < count; i++) {
            GeoPoint point = new GeoPoint();
            double nextAngle = reverse ? angle - stepAngle * (i + 1) : angle + stepAngle * (i + 1);
            // angles past either limit wrap around to the other side
            if (nextAngle >= angleLimit) {

                point.setLatitude(-(angleLimit - (nextAngle - angleLimit)));
                points[i] = point;
            } else if (nextAngle < -angleLimit) {
                point.setLatitude(angleLimit + (nextAngle + angleLimit));
                points[i] = point;
            } else {
                point.setLatitude(nextAngle);
                points[i] = point;
            }
        }
    }


    /**
     * Reached means the first axis is within 80 units of the current target. In zigzag mode the
     * second axis must also be within 50 units. Once index has run past the last point, it always
     * returns false.
     */
    private boolean isAtTarget() {
        inRange = false;
        if (index < points.length) {
            if (Math.abs(gimbalAttitude.getFirst() - points[index].getLatitude()) <= 80) {
                if (zigzag) {
                    if (Math.abs(gimbalAttitude.getSecond() - points[index].getLongitude()) <= 50) {
                        inRange = true;
                    } else {
                        inRange = false;
                    }
                } else {
                    inRange = true;
                }
            } else {
                inRange = false;
            }
        } else {
            LogUtil.debug("getXAngle()2", "" + inRange);
            inRange = false;
        }
        LogUtil.debug("getXAngle()3", "" + inRange);
        return inRange;
    }


    /**
     * Stops any earlier timer first, so only one keep-alive task runs and started is reset. The
     * task fires at once and then every 500 ms.
     */
    private void startTimer() {
        stopTimer();
        timerTask = new KeepAliveTask();
        timer = new Timer();
        timer.schedule(timerTask, 0, 500);
    }

    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        started = false;
    }

    public void unregister() {
        MessageDispatcher.getInstance().removeListener(this);
    }


    @Override
    public void notifyTarget(int header, int cmd, BasePacket packet) {
        if (header == 0x9 && cmd == 0x37) {

            // Attitude packets are ignored until start() has created the timer task, and again
            // after stopTimer or reset.
            if (timerTask == null)
                return;

            gimbalAttitude = (TripleShortMessage) packet;


            if (!started) {
                started = true;
                if (zigzag) {
                    buildZigzagPoints(gimbalAttitude.getFirst());
                } else {
                    buildLinearPoints(gimbalAttitude.getFirst());

                }

                // Only the first move is sent from here. Every later move comes from the delayed
                // runnable below.
                sendMove((int) points[index].getLatitude(), (int) points[index].getLongitude(), 0, 0, (byte) 0x05);
                LogUtil.debug("gh2Panorama", "x:" + (int) (points[index].getLatitude()) + "----y:" + (int) (points[index].getLongitude()));

            }


            if (view != null) {

                if (isAtTarget()) {

                    if (!waiting) {
                        LogUtil.debug("gh2Panorama", "" + isAtTarget() + "----x:" + gimbalAttitude.getFirst() + "----y:" + gimbalAttitude.getSecond());
                        waiting = true;
                        shotIndex++;
                        index++;
                        try {
                            // Blocks the thread delivering this packet for 1.5 s before the view
                            // is notified.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The second argument is true only for the final shot; for count 9 it is
                        // true when shotIndex reaches 9.
                        view.onItemChanged(shotIndex, (count == shotIndex));
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // reset() sets points to null, so a runnable still pending after a
                                // reset does nothing.
                                if (points == null) {
                                    handler.removeCallbacks(this);
                                } else if (index >= points.length) {
                                    sendFinish();
                                    reset();

                                } else {
                                    sendMove((int) points[index].getLatitude(), (int) points[index].getLongitude(), 0, 0, (byte) 0x05);
                                    waiting = false;
                                    LogUtil.debug("gh2Panorama", "x:" + (int) (points[index].getLatitude()) + "----y:" + (int) (points[index].getLongitude()));

                                }
                            }
                        }, 1500);
                    }
                }

            }
        }
    }

    /**
     * Sends a status-query packet. The gimbal stop command is sent separately by sendStop through
     * reset().
     */
    public void sendFinish() {
        CommandFactory factory = new CommandFactory();
        SessionManager.getInstance().sendPacket(factory.buildStatusQuery());
    }

    @Override
    public void notifyPacket(int headeEr, int cmd, BaseResponse response) {
    }

    /**
     * Keeps the session alive while a run is active by sending the buildHomeA packet on each tick,
     * but only while paused is false.
     */
    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            if (!paused) {
                CommandFactory factory = new CommandFactory();
                SessionManager.getInstance().sendPacket(factory.buildHomeA());
            }
        }
    }


    /**
     * Ends a run: stops the keep-alive timer, clears the counters, drops the point list and sends
     * the stop command. Because started is cleared, the next start() builds fresh points.
     */
    public void reset() {
        stopTimer();
        waiting = false;
        shotIndex = 0;
        index = 0;
        points = null;
        sendStop();
    }

    /**
     * Only stores the settings and arms the timer. Any type without "1x" selects the zigzag grid.
     * The points are built later, from the first attitude packet received.
     */
    public void start(String type, int count, boolean reverse) {
        this.count = count;
        this.reverse = reverse;
        if (!type.contains("1x")) {
            zigzag = true;
        } else {
            zigzag = false;
        }
        startTimer();
    }

    public void sendMove(int first, int second, int thrid, int four, byte type) {
        CommandFactory factory = new CommandFactory();
        SessionManager.getInstance().sendPacket(factory.buildGimbalLimitsExt(first, second, thrid, four, (byte) 0xFE, type, (byte) 0x98));
    }

    /**
     * Sends the limits command with all angles at 0, which reset() uses to stop the gimbal.
     */
    public void sendStop() {
        CommandFactory factory = new CommandFactory();
        SessionManager.getInstance().sendPacket(factory.buildGimbalLimits(0, 0, 0, 0, (byte) 0xFF, (byte) 0x00, false));
    }
}

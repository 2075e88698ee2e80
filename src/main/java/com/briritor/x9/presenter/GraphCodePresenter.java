/*
 * Runs the steps of a block-program script against the drone on the calling thread. Each action
 * method either sends one command through a DronePresenter or writes the static stick axes. It
 * then polls AircraftState in half-second or one-second sleeps until the aircraft reaches the
 * expected mode, giving up after a fixed number of tries. Problems are reported through
 * notifyResult: code 1 when the aircraft is found on the ground, code 2 when a wait times out.
 * currentCode is the cancellation flag: startJsRun sets it to an empty string, clearing it makes
 * the next validateCode throw, and both sleep helpers call validateCode, so a cleared script stops
 * within one sleep.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.util.Log;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.state.AircraftState;
import com.briritor.x9.graph.GraphController;
import com.google.blockly.android.enums.GrapInvokerState;

public class GraphCodePresenter implements GraphController {

    /**
     * Sends the flight commands (take-off, hand take-off, land, flips and float-valued actions);
     * stopTask only stops its timers.
     */
    private DronePresenter commander;
    private String currentCode;
    private GraphJsBridge.Callback listener; //监听未来异步回调数据
    /**
     * Only written by setState and startJsRun and only read back by getState in this class; none
     * of the wait loops consult it.
     */
    private GrapInvokerState state = GrapInvokerState.IDLE;
    public GraphCodePresenter(Context context) {
        commander = new DronePresenter(context, 0);
    }
    @Override
    public void setState(GrapInvokerState state) {
        this.state = state;
    }

    public GrapInvokerState getState() {
        return state;
    }

    @Override
    public void setListener(GraphJsBridge.Callback listener ) {
        this.listener = listener;
    }

    /**
     * Must run before a script starts, because an empty but non-null currentCode lets validateCode
     * pass, while null makes it throw.
     */
    public void startJsRun() {
        this.currentCode = "";
        this.state = GrapInvokerState.JSWOKING;
    }

    public void stopTask() {
        commander.stopTimers();

    }

    public void clearCode() {
        this.currentCode = null;
    }

    /**
     * Clears currentCode before calling validateCode, so after the listener has been given the
     * code this ends by throwing NullPointerException, which unwinds the wait loop that called it;
     * the return statements written after notifyResult calls are not reached.
     */
    public void notifyResult(int code) {
        this.currentCode = null;
        if (listener != null) {
            listener.onFlightStateChanged(code);
        }
        validateCode();
    }

    public void reset() {
        clearCode();
        // Thread.interrupted() clears the calling thread's interrupt flag, so a leftover interrupt
        // does not make the next Thread.sleep end at once.
        Thread.interrupted(); // 清中断
    }

    /** 底层真实条件 */
    public boolean isConnected() {
        return AircraftState.getInstance().isConnected(AppContextHolder.getContext());
    }

    public boolean isReady() {
        return AircraftState.getInstance().isReady();
    }

    @Override
    public boolean queryConnected() {
        return isConnected();
    }

    @Override
    public boolean hasFlightError() {
        return FlightErrorMonitor.getInstance(AppContextHolder.getContext()).hasFlightError();
    }

    @Override
    public boolean isInFlight() {
        boolean isinflight = AircraftState.getInstance().getMode() != ConnectionConstants.MODE_ON_GROUND;
        Log.i("X9GraphCode", "......inFlight.........." + isinflight);
        return isinflight;
    }

    @Override
    public boolean isHovering() {
        boolean hovering = AircraftState.getInstance().getMode() == ConnectionConstants.MODE_HOVER;
        // Also checks for cancellation, so waitInFlight, which polls this, stops once the script's
        // code is cleared.
        validateCode();
        return hovering;
    }

    @Override
    public void takeOffFromGround(String code) {
        runFlight(1);
    }

    @Override
    public void takeOffFromHand(String code) {
        runFlight(0);
    }

    /**
     * 处理休眠
     */
    @Override
    public void sleepLoop(String code, int seconds) {
        sleepAndLog(seconds);
    }

    /**
     * 设置摇杆
     */
    @Override
    public void setJoystick(String code, int rudder, int elevator, int throttle, int aileron, int seconds) {

        // A nonzero DroneCommand.remoteMode swaps rudder and aileron before the axis values are
        // computed.
        int swap = DroneCommand.remoteMode == 0 ? 0 : 1;
        int actualRudder    = swap==0 ? rudder   : aileron;
        int actualAileron   = swap==0 ? aileron  : rudder;
        int actualElevator  = elevator;
        int actualThrottle  = throttle;
        rudder=actualRudder;
        elevator=actualElevator;
        throttle=actualThrottle;
        aileron=actualAileron;

        // Each axis maps a block value onto 0..1024 centred on 512 at 51.2 per unit, so ±10
        // reaches the ends. For example, aileron 5 gives -5*51.2+512 = 256 and throttle 10 gives
        // 1024. X axes are negated and Y axes are not, and the int cast truncates any fraction.
        int valueX1 = (int) (-aileron * 51.2F + 512.0F);
        int valueY1 = (int) (throttle * 51.2F + 512.0F);
        int valueX2 = (int) (-rudder * 51.2F + 512.0F);
        int valueY2 = (int) (elevator * 51.2F + 512.0F);

        // These are static fields of DronePresenter, so the values are shared by all instances
        // rather than held per presenter.
        DronePresenter.axisX1 = (short) valueX1;
        DronePresenter.axisY1 = (short) valueY1;
        DronePresenter.axisX2 = (short) valueX2;
        DronePresenter.axisY2 = (short) valueY2;

        // Holds the sticks for the given number of one-second steps; if the aircraft lands
        // mid-way, code 1 is reported and the axes keep the values just set, because the centring
        // below is skipped.
        for (int i = 0; i < seconds; i ++) {
            if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                notifyResult(1);
                return;
            }
            sleepSeconds(1);
        }
        // 执行完回中
        DronePresenter.axisX1 = 512;
        DronePresenter.axisY1 = 512;
        DronePresenter.axisX2 = 512;
        DronePresenter.axisY2 = 512;
    }

    @Override
    public void resetJoystick(String code) {
        DronePresenter.axisX1 = 512;
        DronePresenter.axisY1 = 512;
        DronePresenter.axisX2 = 512;
        DronePresenter.axisY2 = 512;
    }

    /** 控制指令 */
    @Override
    public void runAction0(String code, int times) { runRepeated(0, times); }

    @Override
    public void runAction1(String code, int times) { runRepeated(1, times); }

    @Override
    public void runAction2(String code, int times) { runRepeated(2, times); }

    @Override
    public void runAction3(String code, int times) { runRepeated(3, times); }

    /**
     * runAction4 to runAction8 each make one runAction call whose type differs from their suffix:
     * 4 sends type 1, 5 sends type 5, 6 sends type 2, 7 sends type 4 and 8 sends type 3.
     */
    @Override
    public void runAction4(String code, int times) {
        runAction(1, times);
    }

    @Override
    public void runAction5(String code, int times) { runAction(5,times); }

    @Override
    public void runAction6(String code, int times) { runAction(2,times);}

    @Override
    public void runAction7(String code, int times) { runAction(4,times);}

    @Override
    public void runAction8(String code, int times) { runAction(3,times); }

    // The blocks' names for the steps above.

    @Override
    public boolean isTakeoffAllowed() {
        // Take-off needs a link, no reported flight error and the aircraft on the ground; any mode
        // other than MODE_ON_GROUND counts as in flight.
        return queryConnected() && !hasFlightError() && !isInFlight();
    }

    @Override
    public void takeoff(String code) { takeOffFromGround(code); }

    @Override
    public void takeoffOnHand(String code) { takeOffFromHand(code); }

    @Override
    public void land(String code) { landAndWait(code); }

    @Override
    public void hover(String code) { resetJoystick(code); }

    @Override
    public boolean isHover() { return isHovering(); }

    @Override
    public boolean isLowPower() {
        return FlightErrorMonitor.getInstance(AppContextHolder.getContext()).hasBatteryError();
    }

    @Override
    public boolean isFlipReady() { return isAvailable(); }

    @Override
    public void rollDownFlip(String code, int times) { runAction0(code, times); }

    @Override
    public void rollUpFlip(String code, int times) { runAction1(code, times); }

    @Override
    public void pitchUpFlip(String code, int times) { runAction2(code, times); }

    @Override
    public void pitchDownFlip(String code, int times) { runAction3(code, times); }

    /**
     * The centimetre and degree values below travel through the times parameter of runAction4 to
     * runAction8 and become runAction's value.
     */
    @Override
    public void controlBeforeAndAfter(String code, int centimetres) { runAction4(code, centimetres); }

    @Override
    public void drawCircle(String code, int centimetres) { runAction5(code, centimetres); }

    @Override
    public void controlLeftAndRight(String code, int centimetres) { runAction6(code, centimetres); }

    @Override
    public void rotate(String code, int degrees) { runAction7(code, degrees); }

    @Override
    public void controlUpAndDown(String code, int centimetres) { runAction8(code, centimetres); }

    @Override
    public void controlPitchRollCourseAccelerator(String code, int pitch, int roll, int course, int accelerator, int seconds) {
        // The argument order maps course to rudder, pitch to elevator, accelerator to throttle and
        // roll to aileron.
        setJoystick(code, course, pitch, accelerator, roll, seconds);
    }


    public boolean isAvailable() {
        // A flip needs both the DroneCommand.flipAllowed flag and the aircraft off the ground;
        // isFlipReady and the flip loop in runRepeated both test this.
        return isFlipAllowed() && AircraftState.getInstance().getMode() != ConnectionConstants.MODE_ON_GROUND;
    }

    @Override
    public boolean isFlipAllowed() {
        return DroneCommand.flipAllowed;
    }
    // 代码被清空后抛出 NullPointerException，以中断脚本
    public void validateCode() {
        currentCode.length();
    }
    public void waitInFlight() {
        int retry;
        // Polls up to 20 times at 0.5 s, about 10 s. Landing reports 1, reaching hover ends the
        // wait, and running out of tries reports 2.
        for (retry = 0; retry < 20; retry++) {
            if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                notifyResult(1);
                return;
            }
            if (isHovering()) break;
            sleepSeconds(0.5f);
        }
        if (retry == 20) notifyResult(2);
    }

    @Override
    public void landAndWait(String code) {
        runStep(0);
    }


    public void runRepeated(int actionType, int times) {
        // Zero or negative repetitions send nothing and also skip the final hover wait.
        if (times <= 0) return;

        for (int i = 0; i < times; i++) {
            if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                notifyResult(1);
                return;
            }
            int retry;
            // Waits up to about 10 s per flip for isAvailable before sending; for example, times 2
            // can take up to 2*(10+0.5) s plus the final waitInFlight.
            for (retry = 0; retry < 20; retry++) {
                if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                    notifyResult(1);
                    return;
                }
                if (isAvailable()) break;
                sleepSeconds(0.5f);
            }
            if (retry == 20) {
                notifyResult(2);
                return;
            }

            // Types 0 to 3 pick forward, back, left and right flips; any other value sends nothing
            // but still sleeps.
            switch (actionType) {
                case 0: commander.sendFlipForward(); break;
                case 1: commander.sendFlipBack(); break;
                case 2: commander.sendFlipLeft(); break;
                case 3: commander.sendFlipRight(); break;
            }
            sleepSeconds(0.5f);
        }
        // After the last flip, the step returns only once the aircraft hovers again or the wait
        // reports a result.
        waitInFlight();
    }

    private void sleepSeconds(float seconds) {
        try {
            // An interrupt only cuts this sleep short; it is logged, and cancellation is still
            // checked afterwards.
            Thread.sleep((long)(seconds * 1000));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        validateCode();
    }

    private void sleepAndLog(int seconds) {
        for (int i = 0; i < seconds; i++) {
            try {
                Thread.sleep(1000);
                Log.i("X9GraphCode", ".......sleep........." + seconds +" -->" + i);
            } catch (InterruptedException e) { e.printStackTrace(); }
            validateCode();
        }
    }

    public void runStep(int type) {
        int retry;
        // Landing when already on the ground does nothing and reports no result.
        if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND)
            return;
        // Only type 0 sends a command; for any other type the loop only waits for the ground mode.
        if (type == 0) commander.sendLand();
        for (retry = 0; retry < 20; retry++) {
            if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND)
                break;
            sleepSeconds(0.5f);
        }
        if (retry == 20) notifyResult(2);
    }

    public void runFlight(int type) {
        int retry, lastFlag = -1;
        // Take-off is only attempted from the ground; if the aircraft is airborne this returns
        // without a result.
        if (AircraftState.getInstance().getMode() != ConnectionConstants.MODE_ON_GROUND) {
            return;
        }
        for (retry = 0; retry < 20; retry++) {
            if (isConnected()) break;
            sleepSeconds(0.5f);
        }
        if (retry == 20) { notifyResult(2); return; }
        switch (type) {
            case 0: commander.sendHandTakeOff(); break;
            case 1: commander.sendTakeOff(); break;
        }
        for (retry = 0; retry < 20; retry++) {
            // The first two polls skip the mode check to give the mode time to change after the
            // command. Once the mode has left the ground, a return to MODE_ON_GROUND before
            // isReady reports 2.
            if (retry > 1) {
                if (lastFlag == -1) {
                    if ((AircraftState.getInstance().getMode()) != ConnectionConstants.MODE_ON_GROUND) {
                        lastFlag = 1;
                    }
                } else if (lastFlag == 1 && AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                    notifyResult(2);
                    return;
                }
            }
            if (isReady()) break;
            sleepSeconds(0.5f);
        }
        if (retry == 20) notifyResult(2);
    }

    public void runAction(int actionType, float value) {
        int retry = 0,lastFlag = -1;
        int maxAttempts;
        // Types 1, 2, 3 and 5 are divided by 100, so 150 becomes 1.5; type 4, used by rotate, is
        // sent as given.
        if(actionType == 1||actionType == 2||actionType ==3 || actionType ==5)
            value = value / 100;
        // waitInFlight runs first, so a landing or timeout there throws out of this method before
        // anything is sent.
        waitInFlight();
        commander.sendFloat((byte)actionType, value);
        sleepSeconds(0.5f);
        if(actionType == 5){
            // Type 5 may poll 1000 times, about 500 s, while the other types give up after about
            // 10 s.
            maxAttempts = 1000;
        }else{
            maxAttempts = 20;
        }
        // 等待执行标志先置位再清零
        for (retry = 0; retry < maxAttempts; retry++) {
            if (AircraftState.getInstance().getMode() == ConnectionConstants.MODE_ON_GROUND) {
                notifyResult(1);
                return;
            }
            // lastFlag records that extraStatus has been seen at 1, and only a later 0 counts as
            // completion, so a 0 read before the action starts does not end the wait.
            if (lastFlag == -1) {
                if (ConnectionConstants.extraStatus == 1) {
                    lastFlag = 1;
                }
            }
            else if (lastFlag == 1 && ConnectionConstants.extraStatus == 0) {
                break;
            }
            sleepSeconds(0.5f);
        }
        if (retry == maxAttempts) notifyResult(2);
        // Ends with another hover wait, so the next block starts from a hover.
        waitInFlight();
    }
}

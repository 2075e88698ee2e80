/*
 * Exposes drone actions to JavaScript running in an Android WebView, so that a block program can
 * fly the drone through GraphController. Most action methods mark their block busy through the
 * Callback, make the matching controller call, and clear the mark once that call returns. The
 * block therefore stays highlighted for as long as the controller call takes. Query methods return
 * controller state straight to the script, while completion or a script exception puts the
 * controller back to IDLE.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briritor.x9.graph.GraphController;
import com.google.blockly.android.enums.GrapInvokerState;

public class GraphJsBridge {
    private GraphController controller;
    /**
     * Must be set through setCallback before a script calls any block method, because only
     * completeJs checks it for null.
     */
    private Callback callback;

    public GraphJsBridge(Context context, GraphController mController) {

        controller = mController;

    }

    /**
     * Implemented on the UI side; setCallback hands the same object to GraphController, so both
     * this bridge and the controller report through it.
     */
    public interface Callback {

        void onError(String message);

        void onComplete();

        void setBlockBusy(String blockId, boolean isRun);

        void onFlightStateChanged(int state);
    }

    /**
     * Also registers the callback as the controller's listener, so replacing it here replaces it
     * in both places.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        controller.setListener(callback);
    }

    /**
     * @param wait
     */
    @JavascriptInterface
    public void sleep(String blockId, int wait) {
        Log.i("X9GraphCode", "sleep:----------value= " + wait + " blockId=" + blockId);
        controller.sleepLoop(blockId, 1);
    }

    @JavascriptInterface
    public void sleepInterval(String blockId, int wait) {
        Log.i("X9GraphCode", "sleepInterval:---------- " + wait);
        controller.sleepLoop(blockId, wait);
    }

    @JavascriptInterface
    public void jsExcetion(String msg) {
        if ("SyntaxError".equals(msg)) {
            callback.onError(msg);
        }
        Log.i("X9GraphCode", "js working.....exception " + msg);

        // 512 is the same centre value DronePresenter uses, so the next control tick sends centred
        // sticks instead of any deflection the script left behind.
        DronePresenter.axisX1 = DronePresenter.axisY1 = DronePresenter.axisX2 = DronePresenter.axisY2 = 512;
        controller.setState(GrapInvokerState.IDLE);
    }

    @JavascriptInterface
    public void completeJs() {
        Log.i("X9GraphCode", "js working.....complete ");
        controller.setState(GrapInvokerState.IDLE);
        if (callback != null) {
            callback.onComplete();
        }
    }





    @JavascriptInterface
    public void rollDownFlipCount(String blockId, int wait) {
        Log.i("X9GraphCode", "rollDownFlipCount: ");
        callback.setBlockBusy(blockId, true);
        controller.rollDownFlip(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void rollUpFlipCount(String blockId, int wait) {
        Log.i("X9GraphCode", "rollUpFlipCount: ");
        callback.setBlockBusy(blockId, true);
        controller.rollUpFlip(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void pitchUpFlipCount(String blockId, int wait) {
        Log.i("X9GraphCode", "pitchUpFlipCount: ");
        callback.setBlockBusy(blockId, true);
        controller.pitchUpFlip(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void pitchDownFlipCount(String blockId, int wait) {
        Log.i("X9GraphCode", "pitchDownFlipCount: ");
        callback.setBlockBusy(blockId, true);
        controller.pitchDownFlip(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlDrawCircleValue(String blockId, int wait) {
        Log.i("X9GraphCode", "controlDrawCircleValue: ");
        callback.setBlockBusy(blockId, true);
        controller.drawCircle(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlBeforeAndAfterValue(String blockId, int wait) {
        Log.i("X9GraphCode", "controlBeforeAndAfterValue: ");
        callback.setBlockBusy(blockId, true);
        controller.controlBeforeAndAfter(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlUpAndDownValue(String blockId, int wait) {
        Log.i("X9GraphCode", "controlUpAndDownValue: ");
        callback.setBlockBusy(blockId, true);
        controller.controlUpAndDown(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlLeftAndRightValue(String blockId, int wait) {
        Log.i("X9GraphCode", "controlLeftAndRightValue: ");
        callback.setBlockBusy(blockId, true);
        controller.controlLeftAndRight(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlRotateValue(String blockId, int wait) {
        Log.i("X9GraphCode", "controlRotateValue: ");
        callback.setBlockBusy(blockId, true);
        controller.rotate(blockId, wait);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void controlPitchRollCourseAcceleratorTime(String blockId, int wait1, int wait2, int wait3, int wait4, int wait5) {
        callback.setBlockBusy(blockId, true);
        Log.i("X9GraphCode", "controlPitchRollCourseAcceleratorTime: ");
        controller.controlPitchRollCourseAccelerator(blockId, wait1, wait2, wait3, wait4, wait5);
        callback.setBlockBusy(blockId, false);
    }


    @JavascriptInterface
    public void notlightBlock(String blockId) {
        callback.setBlockBusy(blockId, false);
        Log.i("X9GraphCode", "highlightBlock: ..............");
    }


    @JavascriptInterface
    public boolean allowTakeoff() {
        Log.i("X9GraphCode", "allowTakeoff: ");
        return controller.isTakeoffAllowed();
    }

    @JavascriptInterface
    public void highlightBlock(String blockId) {
        callback.setBlockBusy(blockId, true);
        Log.i("X9GraphCode", "highlightBlock: ..............");
    }

    @JavascriptInterface
    public void landing(String blockId) {
        callback.setBlockBusy(blockId, true);
        Log.i("X9GraphCode", "landing: ");
        controller.land(blockId);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void takeoffOnHand(String blockId) {
        callback.setBlockBusy(blockId, true);
        Log.i("X9GraphCode", "takeoffOnHand: ");
        controller.takeoffOnHand(blockId);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public void takeoff(String blockId) {
        callback.setBlockBusy(blockId, true);
        controller.takeoff(blockId);
        callback.setBlockBusy(blockId, false);
        Log.i("X9GraphCode", "takeoffOnHand:........... ");
    }

    @JavascriptInterface
    public void hover(String blockId) {
        callback.setBlockBusy(blockId, true);
        Log.i("X9GraphCode", "hover: ");
        controller.hover(blockId);
        callback.setBlockBusy(blockId, false);
    }

    @JavascriptInterface
    public boolean isHover() {
        Log.i("X9GraphCode", "isHover: ");
        return controller.isHover();
    }

    @JavascriptInterface
    public boolean isLowPower() {
        Log.i("X9GraphCode", "isHover: ");
        return controller.isLowPower();
    }

    @JavascriptInterface
    public boolean flipReady() {
        Log.i("X9GraphCode", "flipReady: ");
        return controller.isFlipReady();
    }

    /**
     * 是否在飞行
     */
    @JavascriptInterface
    public boolean inFlight() {
        Log.i("X9GraphCode", "inFlight: ");
        return controller.isInFlight();
    }


}

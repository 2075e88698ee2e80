package com.briritor.x9.graph;

import com.briritor.x9.presenter.GraphJsBridge;
import com.google.blockly.android.enums.GrapInvokerState;

/**
 * What a graphic program may ask of the drone: GraphJsBridge calls these for the page's blocks.
 * Each block step blocks until the drone has done it, or reports through the listener's
 * onFlightStateChanged that the drone is on the ground (1) or that the wait gave up (2). Code
 * names the block that asks.
 */
public interface GraphController {

    void setState(GrapInvokerState state);

    void setListener(GraphJsBridge.Callback listener);

    boolean queryConnected();

    boolean hasFlightError();

    boolean isInFlight();

    /** True while the drone hovers. */
    boolean isHovering();

    boolean isFlipAllowed();

    /** Take-off from the ground. */
    void takeOffFromGround(String code);

    /** Take-off from the hand. */
    void takeOffFromHand(String code);

    /** Lands. */
    void landAndWait(String code);

    void sleepLoop(String code, int seconds);

    /** Holds the sticks (-10 to 10 each) for the seconds given, then centres them. */
    void setJoystick(String code, int rudder, int elevator, int throttle, int aileron, int seconds);

    void resetJoystick(String code);

    /** Flips, times over: 0 roll down, 1 roll up, 2 pitch up, 3 pitch down. */
    void runAction0(String code, int times);

    /**
     * Roll-up flip, repeated times over; the numbering is given on runAction0.
     */
    void runAction1(String code, int times);

    /**
     * Pitch-up flip, repeated times over.
     */
    void runAction2(String code, int times);

    /**
     * Pitch-down flip, repeated times over.
     */
    void runAction3(String code, int times);

    /** Moves forward (negative: back) by centimetres. */
    void runAction4(String code, int times);

    /** Flies a circle of the radius in centimetres. */
    void runAction5(String code, int times);

    /** Moves right (negative: left) by centimetres. */
    void runAction6(String code, int times);

    /** Turns right (negative: left) by degrees. */
    void runAction7(String code, int times);

    /** Climbs (negative: descends) by centimetres. */
    void runAction8(String code, int times);

    // The blocks' names for the steps above, as the page calls them.

    boolean isTakeoffAllowed();

    /**
     * Same step as takeOffFromGround, under the block's name.
     */
    void takeoff(String code);

    /**
     * Same step as takeOffFromHand.
     */
    void takeoffOnHand(String code);

    /**
     * Same step as landAndWait.
     */
    void land(String code);

    void hover(String code);

    /**
     * Same as isHovering.
     */
    boolean isHover();

    boolean isLowPower();

    /**
     * Same as isFlipAllowed.
     */
    boolean isFlipReady();

    /**
     * rollDownFlip through pitchDownFlip are runAction0 through runAction3.
     */
    void rollDownFlip(String code, int times);

    void rollUpFlip(String code, int times);

    void pitchUpFlip(String code, int times);

    void pitchDownFlip(String code, int times);

    /**
     * This and the four below are runAction4 through runAction8, in the same order.
     */
    void controlBeforeAndAfter(String code, int centimetres);

    void drawCircle(String code, int centimetres);

    void controlLeftAndRight(String code, int centimetres);

    void rotate(String code, int degrees);

    void controlUpAndDown(String code, int centimetres);

    /**
     * The stick hold of setJoystick, but the arguments come as pitch, roll, course, accelerator.
     */
    void controlPitchRollCourseAccelerator(String code, int pitch, int roll, int course, int accelerator, int seconds);
}

package com.briritor.kernel;

/**
 * Switches the modules share: preference keys for one-time screens and device abilities, and
 * flags that are on while a state lasts.
 */
public class FeatureSwitch {
    /** Set once the beginner guide has been gone through or skipped. */
    public static final String BEGINNER_GUIDE_SHOWN = "beginner_guide_shown";
    /**
     * Set by a screen that reopens the beginner guide, so the guide closes back to it instead of
     * opening the main screen.
     */
    public static final String KEY_GUIDE_REVISIT = "beginner_guide_revisit";

    /**
     * "true" when the phone's back camera records 2160p, "false" when not, "" until the camera
     * screen has checked. The settings screens offer the extra resolution only on "true".
     */
    public static final String SUPPORT_2160P_KEY = "support_2160p";

    /** True while a gimbal firmware upgrade runs. */
    public static boolean updating = false;
    /** False while a gimbal firmware upgrade may not be left. */
    public static boolean exitAllowed = true;
    /** In debug mode the gimbal scan does not restart itself or re-check the connection. */
    public static boolean debugMode = false;
    /** In name-match mode the gimbal scan picks devices by name rather than advertisement. */
    public static boolean nameMatchMode = false;

    /**
     * Reads the public field nameMatchMode, which anyone can set directly. This getter sets
     * nothing and gives no other view of it.
     */
    public static boolean isNameMatchMode() {
        return nameMatchMode;
    }
}

package com.briritor.kernel;

/**
 * Build settings of the device kernel.
 */
public class KernelConfig {
    /** The M-key switch; the gimbal settings list leaves out the M-key row while it is on. */
    private static boolean mKeyEnabled = false;

    /**
     * Always false here: the field is private, starts false and nothing in this class sets it.
     */
    public static boolean isMKeyEnabled() {
        return mKeyEnabled;
    }
}

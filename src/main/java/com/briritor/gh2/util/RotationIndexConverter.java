/*
 * Maps a device type code to a rotation index: 3 gives 0, 8 gives 1 and any other value gives -1.
 */
package com.briritor.gh2.util;

public class RotationIndexConverter {
    public static int toRotationIndex(final int deviceType) {
        switch (deviceType) {
            case 3:
                return 0;

            case 8:
                return 1;

            default:
                return -1;
        }
    }
}

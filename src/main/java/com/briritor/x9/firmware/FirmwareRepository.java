package com.briritor.x9.firmware;

/**
 * The drone's firmware versions as the app reads them. A version text such as "1.0.1056" has the
 * number after its last dot as its code (1056); a text with no number there, as a drone in update
 * mode reports, has code -1. The system version's code is also the firmware level (RunMode) that
 * decides how the drone lays out its status messages.
 */
public class FirmwareRepository {

    public static int parseVersion(String version) {
        if (version == null) {
            return -1;
        }
        String text = version.trim();
        try {
            return Integer.parseInt(text.substring(text.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int parseVersionCode(String version) {
        return parseVersion(version);
    }

    public static int getRealVersion(String version) {
        return parseVersion(version);
    }

    public static int getVersionCode(String version) {
        return parseVersion(version);
    }

    public static int parseLogicVersion(String version) {
        return parseVersion(version);
    }

    public static int toLevel(String sysVersion) {
        return parseVersion(sysVersion);
    }

    /** The version as the drone wrote it, for display. */
    public static String formatVersion(String version) {
        return version == null ? "" : version.trim();
    }

    public static String getVersionText(String version) {
        return formatVersion(version);
    }
}

package com.briritor.x9.firmware;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The drone's firmware versions as the app reads them. A version text such as "1.0.1056" has the
 * number after its last dot as its code (1056); a text with no number there, as a drone in update
 * mode reports, has code -1. The system version's code is also the firmware level (RunMode) that
 * decides how the drone lays out its status messages.
 * <p>
 * The X9's own firmware in the server's list are the system (type 0, model 4) and the MCU (type
 * 13, model 0). An update is one of them that is newer than what the drone reported (or that the
 * server forces with forceSign "1"), and whose file has been downloaded whole (its MD5 is the
 * list's fileEncode); a file that does not match is refused. The MCU's comes first, as
 * FirmwareUpgradeManager takes them.
 */
public class FirmwareRepository {
    /**
     * Starts empty, so the getters that read it report no updates until getUpdateList has run
     * once.
     */
    private static List<UpfirewareDto> firmwareList = new ArrayList<>();

    /** Works the update list out afresh; it is also kept as the list the upgrade goes through. */
    public static List<UpfirewareDto> getUpdateList() {
        List<UpfirewareDto> updates = new ArrayList<>();
        for (UpfirewareDto firmware : HostConstants.getFirmwareDetail()) {
            // Only the system (type 0, model 4) and the MCU (type 13, model 0) count. A server
            // entry the drone reported no version for is skipped too.
            boolean own = firmware.getType() == 0 && firmware.getModel() == 4
                    || firmware.getType() == 13 && firmware.getModel() == 0;
            LocalFwEntity local = getLocalFirmware(firmware.getType(), firmware.getModel());
            if (!own || local == null) {
                continue;
            }
            // A newer version always qualifies. A forced one ("1") qualifies whenever the versions
            // differ, so it can also go back to an older one.
            boolean wanted = firmware.getLogicVersion() > local.getLogicVersion()
                    || "1".equals(firmware.getForceSign()) && firmware.getLogicVersion() != local.getLogicVersion();
            File file = new File(PathUtils.getFirmwarePath(firmware.getSysName()));
            // The downloaded file's MD5 must equal the list's fileEncode, case ignored; otherwise
            // the entry is left out.
            if (wanted && firmware.getFileEncode().equalsIgnoreCase(PathUtils.getFileMd5(file))) {
                // The MCU goes to index 0 and the system to the end, so the MCU always comes
                // first. E.g. server order [system, MCU] gives [MCU, system].
                updates.add(firmware.getType() == 13 ? 0 : updates.size(), firmware);
            }
        }
        // Replaced, not merged: the getters below read only this latest result.
        firmwareList = updates;
        return updates;
    }

    /** The update list as last worked out. */
    public static List<UpfirewareDto> getFirmwareList() {
        return firmwareList;
    }

    public static int getFirmwareCount() {
        return firmwareList.size();
    }

    /**
     * Works the list out again, so it also replaces the list the other getters read.
     */
    public static boolean needsUpdateCheck() {
        return !getUpdateList().isEmpty();
    }

    /** An update the server marks as one the user may not put off (forceSign "2"). */
    public static boolean isForceUpdate() {
        // Reads the last worked-out list, so it reflects only the latest getUpdateList run.
        for (UpfirewareDto firmware : firmwareList) {
            if ("2".equals(firmware.getForceSign())) {
                return true;
            }
        }
        return false;
    }

    /** The updates by name and version, e.g. "X9-MCU 14, X9-SYS 1060". */
    public static String getVersionName() {
        StringBuilder text = new StringBuilder();
        for (UpfirewareDto firmware : firmwareList) {
            text.append(text.length() > 0 ? ", " : "").append(firmware.getSysName()).append(' ').append(firmware.getLogicVersion());
        }
        return text.toString();
    }

    /** The MCU version the upgrade installs, or -1 when it installs none. */
    public static int getLocalMcuVersion() {
        // This is the server's version the upgrade installs, not the one the drone reported.
        for (UpfirewareDto firmware : firmwareList) {
            if (firmware.getType() == 13 && firmware.getModel() == 0) {
                return firmware.getLogicVersion();
            }
        }
        return -1;
    }

    /**
     * The drone's system version against the server's: -1 when it is not known (update mode) or
     * the server offers a newer one, else 0.
     */
    public static int compareVersion(String sysVersion) {
        // E.g. "1.0.1056" gives 1056; a version with no trailing number gives -1.
        int version = parseVersion(sysVersion);
        for (UpfirewareDto firmware : HostConstants.getFirmwareDetail()) {
            // With an unknown version (-1), any system entry at 0 or above also makes this -1.
            if (firmware.getType() == 0 && firmware.getModel() == 4 && firmware.getLogicVersion() > version) {
                return -1;
            }
        }
        // With no newer entry on the server, an unknown version still counts as behind.
        return version < 0 ? -1 : 0;
    }

    /**
     * First match wins; null when the drone reported no such type and model.
     */
    private static LocalFwEntity getLocalFirmware(int type, int model) {
        for (LocalFwEntity entity : HostConstants.getLocalFwEntitys()) {
            if (entity.getType() == type && entity.getModel() == model) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The number after the last dot, or the whole text when there is no dot. "1.0.1056" and "1056"
     * both give 1056, and "1.0.abc" gives -1.
     */
    public static int parseVersion(String version) {
        if (version == null) {
            return -1;
        }
        String text = version.trim();
        try {
            // A text ending in a dot leaves nothing to parse and gives -1.
            return Integer.parseInt(text.substring(text.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * This and the names below all give the same code as parseVersion.
     */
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

    /**
     * The firmware level (RunMode) is the system version's code itself.
     */
    public static int toLevel(String sysVersion) {
        return parseVersion(sysVersion);
    }

    /** The version as the drone wrote it, for display. */
    public static String formatVersion(String version) {
        // Null shows as nothing; otherwise only the surrounding spaces are dropped.
        return version == null ? "" : version.trim();
    }

    public static String getVersionText(String version) {
        return formatVersion(version);
    }
}

package com.briritor.host;

/**
 * One firmware a device has, as it reported it: the system (type and model, as in the firmware
 * server's list), its version number and the version text it gave.
 */
public class LocalFwEntity {
    /**
     * Type and model together name the system. HostConstants keeps one entity per pair.
     */
    private final int type;
    private final int model;
    private final int logicVersion;
    private final String version;

    public LocalFwEntity(int type, int model, int logicVersion, String version) {
        this.type = type;
        this.model = model;
        this.logicVersion = logicVersion;
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public int getModel() {
        return model;
    }

    public int getLogicVersion() {
        return logicVersion;
    }

    /** The version as the user sees it: the device's text, else its number. */
    public String getUserVersion() {
        // Only null falls back to the number: a logicVersion of 105 shows as "105". An empty text
        // is shown as it is.
        return version != null ? version : String.valueOf(logicVersion);
    }
}

package com.briritor.kernel.store.sqlite.entity;

/**
 * One X9 usage record kept until it is uploaded: a use time (type 0) or a flight time (type 1) in
 * whole seconds, the time it started ("yyyy-MM-dd HH:mm:ss") and the drone's MCU and system
 * versions. The id is the record's row in the database.
 */
public class DataStaticInfo {
    /**
     * 0 until set.
     */
    private long id;
    private byte deviceType;
    /**
     * 0 marks a use-time record, 1 a flight-time record.
     */
    private byte type;
    /**
     * Whole seconds as text: useTime is for type 0 records, flyTime for type 1.
     */
    private String useTime;
    private String flyTime;
    private String mcuVersion;
    private String sysVersion;
    private String startTime;
    private String userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getFlyTime() {
        return flyTime;
    }

    public void setFlyTime(String flyTime) {
        this.flyTime = flyTime;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /** The signed-in user the record belongs to; nothing in the app sets one, so it is null. */
    public String getUserId() {
        return userId;
    }
}

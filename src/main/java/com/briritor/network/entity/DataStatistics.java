package com.briritor.network.entity;

/**
 * One usage record as the statistics server takes it (one element of an uploaded JSON array):
 * X9 records carry a flight or use time and the drone's MCU and system versions, GH2 records a
 * use time and the gimbal's and handle's versions.
 */
public class DataStatistics {
    /**
     * Fields left null are left out of the uploaded JSON by fastjson's default settings, so each
     * kind of record fills only its own fields.
     */
    private String productModel;
    private String flyTime;
    private String useTime;
    private String createTime;
    private String mcuVersion;
    private String sysVersion;
    private String gimbalVersion;
    private String handleVersion;
    private String userId;

    /**
     * fastjson builds the JSON keys from these getters, so renaming a getter renames the key the
     * server receives.
     */
    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getFlyTime() {
        return flyTime;
    }

    public void setFlyTime(String flyTime) {
        this.flyTime = flyTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getGimbalVersion() {
        return gimbalVersion;
    }

    public void setGimbalVersion(String gimbalVersion) {
        this.gimbalVersion = gimbalVersion;
    }

    public String getHandleVersion() {
        return handleVersion;
    }

    public void setHandleVersion(String handleVersion) {
        this.handleVersion = handleVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

package com.briritor.kernel.upgrade.api;

/**
 * One firmware image to install: the system it is for (upgrade type and model, which address the
 * device's upgrade commands), the version the device runs, the downloaded file and what is new in
 * it, and how its installation went.
 */
public interface UpdateItem {
    void setUpgradeType(byte upgradeType);

    byte getUpgradeType();

    void setModel(byte model);

    void setRotationIndex(int rotationIndex);

    void setDeviceVersionInfo(DeviceVersionInfo deviceVersionInfo);

    DeviceVersionInfo getDeviceVersionInfo();

    void setFilePath(String filePath);

    String getFilePath();

    void setUpdateContent(String updateContent);

    /**
     * Returns what setUpdateContent stored: the text of what is new in the image.
     */
    String getSysContent();

    void setLogicVersion(int logicVersion);

    void setFileSize(long fileSize);

    long getFileSize();

    void setSysName(String sysName);

    String getSysName();

    /**
     * In UpdateItemImpl this is the same value as getSysName.
     */
    String getName();

    void setForceUpgrade(boolean forceUpgrade);

    /** Whether the update is forced. */
    boolean needsUpgrade();

    void setRestartRequired(boolean restartRequired);

    /** Whether the device must restart before it takes the image. */
    boolean isRestartRequired();

    /** The device type the upgrade commands are addressed to. */
    int getSourceId();

    /** The model the upgrade commands are addressed to. */
    int getTargetId();

    void setReleased(boolean released);

    /** Whether the device took the image and released the link. */
    boolean isDone();

    void setErrorMessage(String errorMessage);

    /**
     * In UpdateItemImpl this is true only when isDone holds and no error message was set. Setting
     * one later turns a done item into a failure.
     */
    boolean isSuccess();
}

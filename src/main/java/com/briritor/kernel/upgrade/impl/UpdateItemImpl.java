/*
 * Holds one firmware image's fields as the list sets them; most getters return the field stored by
 * the matching setter, while getSourceId, getTargetId, getName, needsUpgrade and isDone read
 * fields under other names. isSuccess is the only member that combines two fields, the released
 * flag and the error message.
 */
package com.briritor.kernel.upgrade.impl;

import com.briritor.kernel.upgrade.api.DeviceVersionInfo;
import com.briritor.kernel.upgrade.api.UpdateItem;

/**
 * The firmware image to install, as the firmware list builds it.
 */
public class UpdateItemImpl implements UpdateItem {
    private byte upgradeType;
    private byte model;
    private int rotationIndex;
    private DeviceVersionInfo deviceVersionInfo;
    private String filePath;
    private String updateContent;
    private int logicVersion;
    private long fileSize;
    private String sysName;
    private boolean forceUpgrade;
    private boolean restartRequired;
    private boolean released;
    private String errorMessage;

    @Override
    public void setUpgradeType(byte upgradeType) {
        this.upgradeType = upgradeType;
    }

    @Override
    public byte getUpgradeType() {
        return upgradeType;
    }

    @Override
    public void setModel(byte model) {
        this.model = model;
    }

    @Override
    public void setRotationIndex(int rotationIndex) {
        this.rotationIndex = rotationIndex;
    }

    @Override
    public void setDeviceVersionInfo(DeviceVersionInfo deviceVersionInfo) {
        this.deviceVersionInfo = deviceVersionInfo;
    }

    @Override
    public DeviceVersionInfo getDeviceVersionInfo() {
        return deviceVersionInfo;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    @Override
    public String getSysContent() {
        return updateContent;
    }

    @Override
    public void setLogicVersion(int logicVersion) {
        this.logicVersion = logicVersion;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    @Override
    public String getSysName() {
        return sysName;
    }

    @Override
    public String getName() {
        // Returns the same field as getSysName, so a name set through setSysName serves both
        // getters.
        return sysName;
    }

    @Override
    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    @Override
    public boolean needsUpgrade() {
        return forceUpgrade;
    }

    @Override
    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    @Override
    public boolean isRestartRequired() {
        return restartRequired;
    }

    @Override
    public int getSourceId() {
        // The byte widens with its sign: an upgrade type of (byte) 0x90 comes back as -112, not
        // 144.
        return upgradeType;
    }

    @Override
    public int getTargetId() {
        // Widened like getSourceId, so a model byte above 0x7F gives a negative id.
        return model;
    }

    @Override
    public void setReleased(boolean released) {
        this.released = released;
    }

    @Override
    public boolean isDone() {
        // Reads only the released flag, so an item that recorded an error message can still count
        // as done.
        return released;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isSuccess() {
        // Success needs both the release and no error message; setting a message after the release
        // turns it into a failure, and setting null clears it again.
        return released && errorMessage == null;
    }
}

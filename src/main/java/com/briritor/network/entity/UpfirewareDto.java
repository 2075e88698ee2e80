package com.briritor.network.entity;

/**
 * One firmware the firmware server offers: the system it is for (type and model, e.g. type 0
 * model 4 the X9 system, type 13 model 0 the X9 MCU), its version, what is new in it, and the file
 * (name, size, MD5 as fileEncode). forceSign "1" or "2" asks for the update even when not newer or
 * at once; forceOta "1" installs without the checksum step. updateResult is the app's own mark
 * after an upgrade: "0" done, "1" failed.
 */
public class UpfirewareDto {
    private String sysName;
    /**
     * Type and model together pick the system; neither identifies it alone.
     */
    private int type;
    private int model;
    private int logicVersion;
    private String updateContent;
    /**
     * Per the class comment, the file's MD5; PathUtils.getFileMd5 gives lower-case hex.
     */
    private String fileEncode;
    private long fileSize;
    /**
     * The flags are strings, compared as "1" or "2"; null when the server leaves them out.
     */
    private String forceSign;
    private String forceOta;
    /**
     * Set by the app after an upgrade, not by the server.
     */
    private String updateResult;

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getLogicVersion() {
        return logicVersion;
    }

    public void setLogicVersion(int logicVersion) {
        this.logicVersion = logicVersion;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getFileEncode() {
        return fileEncode;
    }

    public void setFileEncode(String fileEncode) {
        this.fileEncode = fileEncode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getForceSign() {
        return forceSign;
    }

    public void setForceSign(String forceSign) {
        this.forceSign = forceSign;
    }

    public String getForceOta() {
        return forceOta;
    }

    public void setForceOta(String forceOta) {
        this.forceOta = forceOta;
    }

    public String getUpdateResult() {
        return updateResult;
    }

    public void setUpdateResult(String updateResult) {
        this.updateResult = updateResult;
    }
}

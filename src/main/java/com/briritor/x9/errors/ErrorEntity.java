/*
 * Serializable holder for one reported fault. It carries the message text, a message id, and flags
 * for a voice prompt, normal state and whether flight is allowed. It also holds an error code and
 * a forbid flag, which no setter here changes.
 */
package com.briritor.x9.errors;

import java.io.Serializable;

public class ErrorEntity implements Serializable {
    private int errorCode = 0;
    private int msgId;
    private boolean needVoice = false;
    /**
     * A new entity counts as normal and flyable until a setter clears these flags, so builders
     * only set what differs.
     */
    private boolean isNormal = true;
    private String errorMsg;
    private boolean allowFly = true;
    private boolean isForbin = false;

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getMsgId() {
        return msgId;
    }

    public boolean isAllowFly() {
        return allowFly;
    }

    public boolean isForbinFlag() {
        return isForbin;
    }

    public boolean isNeedVoice() {
        return needVoice;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setAllowFly(boolean allowFly) {
        this.allowFly = allowFly;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setNeedVoice(boolean needVoice) {
        this.needVoice = needVoice;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes so an empty or null text stays visible in logs.
        return "X9ErrorEntity{" +
                "errorCode=" + errorCode +
                ", msgId=" + msgId +
                ", needVoice=" + needVoice +
                ", isNormal=" + isNormal +
                ", errorMsg='" + errorMsg + '\'' +
                ", allowFly=" + allowFly +
                ", isForbin=" + isForbin +
                '}';
    }
}

package com.briritor.network.entity;

/**
 * The statistics server's answer to an upload, e.g. {"errCode":"90000"}: code "90000" means the
 * batch was accepted.
 */
public class NetModel {
    /**
     * A string, so compare it with "90000", not with a number.
     */
    private String errCode;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}

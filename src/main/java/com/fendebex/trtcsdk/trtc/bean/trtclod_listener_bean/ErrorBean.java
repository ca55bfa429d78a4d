/*
 * Holds an error report as public fields, the status kept by the parent bean plus an error code
 * and message, and prints all three in toString with the message quoted.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 错误信息
 */
public class ErrorBean extends TRTCCloudListenerBean implements Serializable {

    /**
     * 错误码
     */
    public int errCode;
    /**
     * 错误信息
     */
    public String errMsg;

    public ErrorBean(int status, int errCode, String errMsg) {
        super(status);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }


    @Override
    public String toString() {
        return "ErrorBean{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", status=" + status +
                '}';
    }
}

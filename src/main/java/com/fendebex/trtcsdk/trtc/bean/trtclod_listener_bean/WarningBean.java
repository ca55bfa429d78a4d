/*
 * Holds a warning report as public fields, the status kept by the parent bean plus a warning code
 * and message, and prints all three in toString with the message quoted.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 警告信息
 */
public class WarningBean extends TRTCCloudListenerBean implements Serializable {


    /**
     * 警告码
     */
    public int    warningCode;
    /**
     * 警告信息
     */
    public String warningMsg;

    public WarningBean(int status, int warningCode, String warningMsg) {
        super(status);
        this.warningCode = warningCode;
        this.warningMsg = warningMsg;
    }


    @Override
    public String toString() {
        return "WarningBean{" +
                "warningCode=" + warningCode +
                ", warningMsg='" + warningMsg + '\'' +
                ", status=" + status +
                '}';
    }
}

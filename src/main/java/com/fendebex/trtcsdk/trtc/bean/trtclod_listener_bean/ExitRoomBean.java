/*
 * Holds the status kept by the parent bean and the reason for leaving a room as public fields, and
 * prints both through toString.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 退出房间
 */
public class ExitRoomBean extends TRTCCloudListenerBean implements Serializable {


    public ExitRoomBean(int status, int reason) {
        super(status);
        this.reason = reason;
    }

    /**
     * 退出房间原因
     */
    public int reason;

    @Override
    public String toString() {
        return "ExitRoomBean{" +
                "reason=" + reason +
                ", status=" + status +
                '}';
    }
}

/*
 * Holds the status kept by the parent bean and the elapsed value of a room entry as Serializable
 * public fields, and prints both through toString.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 进房回调
 */
public class EnterRoomBean extends TRTCCloudListenerBean implements Serializable {

    /**
     * 进房结果
     */
    public long elapsed;

    public EnterRoomBean(int status, long elapsed) {
        super(status);
        this.elapsed = elapsed;
    }


    @Override
    public String toString() {
        return "EnterRoomBean{" +
                "elapsed=" + elapsed +
                ", status=" + status +
                '}';
    }
}

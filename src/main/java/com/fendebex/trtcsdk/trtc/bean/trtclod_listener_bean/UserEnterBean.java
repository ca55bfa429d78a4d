/*
 * Holds the status kept by the parent bean and the ID of a user who entered, printed by toString
 * without quotes around the ID, unlike the other user beans here.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 消息
 */
public class UserEnterBean extends TRTCCloudListenerBean implements Serializable {


    public UserEnterBean(int status, String userId) {
        super(status);
        this.userId = userId;
    }

    /**
     * 用户 ID
     */
    public String      userId;


    @Override
    public String toString() {
        return "UserEnterBean{" +
                "userId=" + userId +
                ", status=" + status +
                '}';
    }
}

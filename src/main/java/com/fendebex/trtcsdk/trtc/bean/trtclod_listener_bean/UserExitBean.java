/*
 * Holds the status kept by the parent bean, the ID of a user who left and the reason for leaving,
 * as public fields that toString prints with the ID quoted.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 消息
 */
public class UserExitBean extends TRTCCloudListenerBean implements Serializable {

    public UserExitBean(int status, String userId, int reason) {
        super(status);
        this.userId = userId;
        this.reason = reason;
    }

    /**
     * 用户 ID
     */
    public String userId;

    /**
     * 离开原因
     */
    public int reason;

    @Override
    public String toString() {
        return "UserExitBean{" +
                "userId='" + userId + '\'' +
                ", reason=" + reason +
                ", status=" + status +
                '}';
    }
}

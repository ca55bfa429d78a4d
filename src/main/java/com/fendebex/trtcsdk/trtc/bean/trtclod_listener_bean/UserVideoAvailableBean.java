/*
 * Holds the status kept by the parent bean, a user ID and whether that user's video is available,
 * as Serializable public fields printed by toString.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 消息
 */
public class UserVideoAvailableBean extends TRTCCloudListenerBean implements Serializable {


    /**
     * The parent constructor stores status first, then both fields are set, so toString sees all
     * three once construction ends.
     */
    public UserVideoAvailableBean(int status, String userId, boolean available) {
        super(status);
        this.userId = userId;
        this.available = available;

    }

    /**
     * 用户 ID
     */
    public String      userId;

    /**
     * 画面是否开启
     */
    public boolean     available;

    @Override
    public String toString() {
        return "UserVideoAvailableBean{" +
                "userId='" + userId + '\'' +
                ", available=" + available +
                ", status=" + status +
                '}';
    }
}

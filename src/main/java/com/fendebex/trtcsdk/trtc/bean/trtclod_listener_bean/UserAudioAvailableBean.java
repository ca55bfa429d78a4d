/*
 * Holds the status kept by the parent bean, a user ID and whether that user's audio is available,
 * as Serializable public fields printed by toString.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import java.io.Serializable;

/**
 * 消息
 */
public class UserAudioAvailableBean extends TRTCCloudListenerBean implements Serializable {


    /**
     * 用户 ID
     */
    public String userId;

    /**
     * 该用户的音频开启状态
     */
    public boolean available;


    /**
     * userId is stored as given, so a null ID prints as the text null in toString.
     */
    public UserAudioAvailableBean(int status, String userId, boolean available) {
        super(status);
        this.userId = userId;
        this.available = available;
    }

    @Override
    public String toString() {
        return "UserAudioAvailableBean{" +
                "userId='" + userId + '\'' +
                ", available=" + available +
                ", status=" + status +
                '}';
    }
}

/*
 * Holds one audio route change as plain public fields: the status kept by the parent bean plus the
 * new and old route values, all printed by toString.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

/**
 * 音频路由改变回调
 */
public class AudioRouteChangedBean extends TRTCCloudListenerBean {


    public AudioRouteChangedBean(int status, int newRoute, int oldRoute) {
        super(status);
        this.newRoute = newRoute;
        this.oldRoute = oldRoute;
    }

    /**
     * 新的音频路由
     */
    public int newRoute;

    /**
     * 老的音频路由
     */
    public int oldRoute;

    @Override
    public String toString() {
        return "AudioRouteChangedBean{" +
                "newRoute=" + newRoute +
                ", oldRoute=" + oldRoute +
                ", status=" + status +
                '}';
    }
}

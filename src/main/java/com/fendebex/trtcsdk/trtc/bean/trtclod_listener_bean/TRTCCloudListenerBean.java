/*
 * Base for callback payloads. It holds the event status code and uses Gson to serialize the whole
 * object, subclass fields included, to JSON.
 */
package com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean;

import com.google.gson.Gson;

/**
 * 回调基类：status 标明事件类型
 */
public class TRTCCloudListenerBean {

    /**
     * 事件类型
     */
    public int status;

    public TRTCCloudListenerBean(int status) {
        this.status = status;
    }

    /**
     * 整个 bean 转成 JSON
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}

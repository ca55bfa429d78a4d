package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real-time audio/video SDK's cloud. There is no camera, microphone, network or
 * renderer: rooms live in this process, keyed by sdkAppId and roomId, so clouds in one room see
 * each other, and a view shows what it would render as its text. Events arrive on the calling
 * thread.
 */
public class TRTCCloud {

    /** The stand-in's code for params that can't enter a room. */
    public static final int ERR_ENTER_ROOM_PARAM_INVALID = -3316;
    /** The stand-in's code for switching cameras with no preview running. */
    public static final int WARNING_NO_PREVIEW = 1;

    private static final Map<String, List<TRTCCloud>> rooms = new HashMap<>();

    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private TXCloudVideoView localView;
    private boolean frontCamera;
    private boolean audio;
    private int audioRoute;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static TRTCCloud create(Context context, TRTCCloudListener listener) {
        TRTCCloud cloud = new TRTCCloud();
        cloud.listener = listener;
        return cloud;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (listener == null) {
            return;
        }
        long start = System.nanoTime();
        if (params == null || params.sdkAppId <= 0 || params.roomId <= 0
                || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.userSig)) {
            listener.onError(ERR_ENTER_ROOM_PARAM_INVALID, "enterRoom params invalid", new Bundle());
            listener.onEnterRoom(ERR_ENTER_ROOM_PARAM_INVALID);
            return;
        }
        if (this.params != null) {
            leave();
        }
        List<TRTCCloud> room = room(params);
        List<TRTCCloud> others = new ArrayList<>(room);
        this.params = params;
        room.add(this);
        // Elapsed milliseconds, rounded up: entering takes more than no time.
        listener.onEnterRoom((System.nanoTime() - start + 999999) / 1000000);
        for (TRTCCloud other : others) {
            other.see(this);
            see(other);
        }
    }

    public void exitRoom() {
        if (params != null) {
            leave();
            listener.onExitRoom(0);
        }
    }

    /** Leaves the room; the cloud gives no events after this. */
    public void destroy() {
        if (params != null) {
            leave();
        }
        listener = null;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        boolean started = localView != null;
        this.frontCamera = frontCamera;
        localView = view;
        showLocal();
        if (!started) {
            for (TRTCCloud other : others()) {
                other.listener.onUserVideoAvailable(params.userId, true);
            }
        }
    }

    public void startLocalAudio() {
        if (!audio) {
            audio = true;
            for (TRTCCloud other : others()) {
                other.listener.onUserAudioAvailable(params.userId, true);
            }
        }
    }

    public void switchCamera() {
        if (listener == null) {
            return;
        }
        if (localView == null) {
            listener.onWarning(WARNING_NO_PREVIEW, "switchCamera: no preview running", new Bundle());
            return;
        }
        frontCamera = !frontCamera;
        showLocal();
    }

    public void setAudioRoute(int route) {
        if (listener != null && route != audioRoute) {
            int oldRoute = audioRoute;
            audioRoute = route;
            listener.onAudioRouteChanged(route, oldRoute);
        }
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        if (view != null) {
            view.setText(userId);
        }
    }

    public void stopAllRemoteView() {
        for (TXCloudVideoView view : remoteViews.values()) {
            if (view != null) {
                view.setText("");
            }
        }
        remoteViews.clear();
    }

    /** Fill modes only change how a renderer scales the picture; the stand-in has none. */
    public void setLocalViewFillMode(int mode) {}

    public void setRemoteViewFillMode(String userId, int mode) {}

    private void see(TRTCCloud other) {
        String userId = other.params.userId;
        listener.onUserEnter(userId);
        if (other.localView != null) {
            listener.onUserVideoAvailable(userId, true);
        }
        if (other.audio) {
            listener.onUserAudioAvailable(userId, true);
        }
    }

    /** Leaves the room: nobody renders anybody across it any more. */
    private void leave() {
        stopAllRemoteView();
        for (TRTCCloud other : others()) {
            TXCloudVideoView view = other.remoteViews.remove(params.userId);
            if (view != null && params.userId.equals(view.getText().toString())) {
                view.setText("");
            }
            other.listener.onUserExit(params.userId, 0);
        }
        room(params).remove(this);
        params = null;
    }

    private List<TRTCCloud> others() {
        if (params == null) {
            return Collections.emptyList();
        }
        List<TRTCCloud> others = new ArrayList<>(room(params));
        others.remove(this);
        return others;
    }

    private void showLocal() {
        localView.setText(frontCamera ? "front camera" : "back camera");
    }

    private static List<TRTCCloud> room(TRTCCloudDef.TRTCParams params) {
        String key = params.sdkAppId + "/" + params.roomId;
        List<TRTCCloud> room = rooms.get(key);
        if (room == null) {
            room = new ArrayList<>();
            rooms.put(key, room);
        }
        return room;
    }
}

/*
 * Callbacks for room entry and exit, errors, warnings, remote users' media and audio route.
 */
package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for the real-time audio/video SDK's event listener: every event does nothing unless
 * overridden.
 */
public abstract class TRTCCloudListener {

    public void onEnterRoom(long result) {}

    public void onExitRoom(int reason) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {}

    public void onUserEnter(String userId) {}

    public void onUserExit(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    public void onAudioRouteChanged(int newRoute, int oldRoute) {}
}

/*
 * Exposes a real-time audio/video room to the script layer as module methods built on TRTCCloud.
 * initRoom builds the room parameters, a listener and the cloud instance, and every other method
 * does nothing until then, because each first checks trtcCloud. The nested listener shares the
 * cloud and the remote view with the module. It starts remote rendering when a user joins and
 * turns each SDK event into a JSON string sent through the initRoom context. All events therefore
 * reach the script through the initRoom callback, never through the contexts of later calls.
 */
package com.fendebex.trtcsdk;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.AudioRouteChangedBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.EnterRoomBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.ErrorBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.ExitRoomBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.UserAudioAvailableBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.UserEnterBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.UserExitBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.UserVideoAvailableBean;
import com.fendebex.trtcsdk.trtc.bean.trtclod_listener_bean.WarningBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class TrtcApi extends UZModule {

    private static final String TAG = "#TrtcApi";
    /**
     * Replaced on each initRoom; it also holds the only reference used to destroy the cloud and
     * receives the remote view from setRemoteView.
     */
    private TRTCCloudListenerImpl trtcListener;
    /**
     * Null before initRoom and after destory; this null check is the guard in every module method.
     */
    private TRTCCloud trtcCloud;
    /**
     * Set together with trtcCloud, so any method past the trtcCloud check can read it; it is not
     * cleared by destory.
     */
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Created lazily and reused by every setLocalView call, unlike the remote view, which is
     * rebuilt on each call.
     */
    private TXCloudVideoView mVideoView;
    private TXCloudVideoView mRemoteVideoView;

    public TrtcApi(UZWebView webview) {
        super(webview);
    }

    /**
     * Must run before any other method, since it is the only place trtcCloud gets a non-null
     * value; enterRoom later uses the params built here.
     */
    public void jsmethod_initRoom(UZModuleContext moduleContext){
        int roomId = moduleContext.optInt("roomId");
        String userId = moduleContext.optString("userId");
        int sdkAppId = moduleContext.optInt("sdkAppId");
        String userSig = moduleContext.optString("userSig");
        Log.d(TAG, "jsmethod_initRoom: roomId = "+roomId+" userId = "+userId+" sdkAppId = "+sdkAppId);
        trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        trtcListener = new TRTCCloudListenerImpl(moduleContext);
        trtcCloud = TRTCCloud.create(moduleContext.getContext(), trtcListener);
        // The cloud needs the listener at creation, and the listener needs the cloud to start
        // remote views and to destroy it, so the back-reference is set afterwards.
        trtcListener.setTrtcCloud(trtcCloud);
    }

    public void jsmethod_setLocalView(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            if (null == mVideoView) {
                mVideoView = new TXCloudVideoView(context());
            }
            // Only a view with no parent is placed, so repeated calls keep the first position and
            // size and only restart the preview.
            if(mVideoView.getParent()==null){
                int x = moduleContext.optInt("x");
                int y = moduleContext.optInt("y");
                int w = moduleContext.optInt("w");
                int h = moduleContext.optInt("h");
                // A zero or negative size means fill the container: w=0, h=200 gives a full-width
                // view 200 high, still offset by x and y as left and top margins.
                if(w<=0){
                    w=RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                if(h<=0){
                    h=RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
                lp.leftMargin =x;
                lp.topMargin =y;
                String fixedOn = moduleContext.optString("fixedOn");
                // Defaults to true when the script omits fixed.
                boolean fixed = moduleContext.optBoolean("fixed", true);
                insertViewToCurWindow(mVideoView, lp, fixedOn, fixed);
            }
            mVideoView.setUserId(trtcParams.userId);
            trtcCloud.setLocalViewFillMode(0);
            // Preview and microphone start here, whether or not enterRoom has been called yet.
            trtcCloud.startLocalPreview(true, mVideoView);
            trtcCloud.startLocalAudio();

        }
    }

    public void jsmethod_setRemoteView(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            // Each call builds a fresh view, which becomes the one the listener renders new users
            // into.
            mRemoteVideoView = new TXCloudVideoView(context());
            int x = moduleContext.optInt("x");
            int y = moduleContext.optInt("y");
            int w = moduleContext.optInt("w");
            int h = moduleContext.optInt("h");
            if(w<=0){
                w=RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            if(h<=0){
                h=RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
            lp.leftMargin =x;
            lp.topMargin =y;
            String fixedOn = moduleContext.optString("fixedOn");
            boolean fixed = moduleContext.optBoolean("fixed", true);
            // Handed over before insertion; the listener uses it only when a later onUserEnter
            // fires, so this should run before others join.
            trtcListener.setRemoteVideoView(mRemoteVideoView);
            insertViewToCurWindow(mRemoteVideoView, lp, fixedOn, fixed);
        }
    }
    public void jsmethod_stopRemoteView(final UZModuleContext moduleContext) {
        // Stops rendering for every remote user at once; the view itself stays in the window.
        if (trtcCloud != null && mRemoteVideoView!=null) {
            trtcCloud.stopAllRemoteView();
        }
    }

    public void jsmethod_enterRoom(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            // Uses the params captured in initRoom; nothing is read from this call's arguments,
            // and the outcome arrives later through onEnterRoom.
            trtcCloud.enterRoom(trtcParams, 0);
        }
    }

    //设置音频输出方向
    public void jsmethod_setAudioRoute(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            int audioRoute = moduleContext.optInt("audioRoute");
            Log.d(TAG, "audioRoute = " + audioRoute );
            trtcCloud.setAudioRoute(audioRoute);
        }
    }

    //切换前置后置摄像头
    public void jsmethod_switchCamera(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            trtcCloud.switchCamera();
        }
    }

    //离开房间
    public void jsmethod_exitRoom(final UZModuleContext moduleContext) {
        if (trtcCloud != null) {
            // Leaves the cloud alive for another enterRoom; the result is reported through
            // onExitRoom.
            trtcCloud.exitRoom();
        }
    }

    /**
     * Destroys the cloud through the listener and clears the trtcCloud field, so the other
     * methods do nothing again until the next initRoom.
     */
    public void jsmethod_destory(final UZModuleContext moduleContext) {
        if (trtcCloud != null ) {
            if(trtcListener!=null){
                trtcListener.release();
            }
            trtcCloud = null;
        }
    }


    /**
     * Forwards SDK events to the script: each handler packs its arguments into a bean tagged with
     * a fixed number, from 1 for onEnterRoom to 9 for onAudioRouteChanged, and sends the bean's
     * JSON through the context saved at construction.
     */
    static class TRTCCloudListenerImpl extends TRTCCloudListener {

        private UZModuleContext mJsCallback;
        private Gson mGson;
        private TRTCCloud trtcCloud;
        private TXCloudVideoView mRemoteVideoView;

        public void release(){
            if(trtcCloud!=null){
                trtcCloud.destroy();
            }
        }

        public TRTCCloudListenerImpl(UZModuleContext moduleContext) {
            mJsCallback = moduleContext;
            mGson = new Gson();
        }

        public void setTrtcCloud(TRTCCloud trtcCloud) {
            this.trtcCloud = trtcCloud;
        }

        public void setRemoteVideoView(TXCloudVideoView remoteVideoView) {
            this.mRemoteVideoView = remoteVideoView;
        }

        /**
         * Events are forwarded only while the saved context's get() returns non-null.
         */
        private synchronized boolean isInit() {
            boolean isInit = mJsCallback.get() != null;
            Log.d(TAG, "isInit = " + isInit);
            return isInit;
        }

        /**
         * Exceptions from the send are caught and printed, so a failed delivery does not propagate
         * into the SDK callback.
         */
        private void callBack(String json) {
            if (isInit()) {
                try {
                    Log.i(TAG, "JscallBack: " + json);
                    mJsCallback.success(json, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onEnterRoom(long result) {
            super.onEnterRoom(result);
            if (isInit()) {
                Log.d(TAG, "onEnterRoom: ");
                String json = new EnterRoomBean(1, result).getJson();
                callBack(json);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
            if (isInit()) {
                Log.d(TAG, "onExitRoom: ");
                String json = new ExitRoomBean(2, reason).getJson();
                callBack(json);
            }
        }

        @Override
        public void onError(int errtype, String errmsg, Bundle realData) {
            Log.w(TAG, "sdk callback onError");
            // The warning log is written even when forwarding is off; realData is not included in
            // the JSON.
            if (isInit()) {
                String json = new ErrorBean(3, errtype, errmsg).getJson();
                Log.d(TAG, "onError: ");
                callBack(json);
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            if (isInit()) {
                Log.d(TAG, "onWarning: ");
                String json = new WarningBean(4, warningCode, warningMsg).getJson();
                callBack(json);
            }
        }

        @Override
        public void onUserEnter(String userid) {
            if (isInit()) {
                Log.d(TAG, "onUserEnter: ");
                // Rendering starts as soon as a user joins, into whichever view setRemoteView last
                // supplied, before the join event is forwarded.
                trtcCloud.startRemoteView(userid, mRemoteVideoView);
                //设置填充模式
                trtcCloud.setRemoteViewFillMode(userid, 0);
                String json = new UserEnterBean(5, userid).getJson();
                callBack(json);
            }
        }

        @Override
        public void onUserExit(String userid, int reason) {
            if (isInit()) {
                Log.d(TAG, "onUserExit: ");
                String json = new UserExitBean(6, userid, reason).getJson();
                callBack(json);
            }
        }

        @Override
        public void onUserVideoAvailable(String userid, boolean available) {
            if (isInit()) {
                Log.d(TAG, "onUserVideoAvailable: ");
                String json = new UserVideoAvailableBean(7, userid, available).getJson();
                callBack(json);
            }
        }

        @Override
        public void onUserAudioAvailable(String userid, boolean available) {
            if (isInit()) {
                Log.d(TAG, "sdk callback onUserAudioAvailable ");
                String json = new UserAudioAvailableBean(8, userid, available).getJson();
                callBack(json);
            }
        }

        /**
         * 当前的音频路由（扬声器或听筒）发生变化时，会收到此回调.
         *
         */
        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            if (isInit()) {
                Log.d(TAG, "sdk callback onAudioRouteChanged ");
                String json = new AudioRouteChangedBean(9, newRoute, oldRoute).getJson();
                callBack(json);
            }
        }

    }
}

package com.tencent.trtc;

/**
 * Stand-in for the real-time audio/video SDK's definitions: the room-entry params.
 */
public class TRTCCloudDef {

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;

        /**
         * Ignores privateMapKey and businessInfo; the SDK's TRTCParams stores both.
         */
        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
        }
    }
}

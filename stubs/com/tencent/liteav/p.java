package com.tencent.liteav;

/**
 * Stand-in for the real-time audio/video SDK's holder of the transcoding / CDN-publish listener.
 */
public class p {

    public interface a {
        void onTranscodingUpdated(int code, String msg);

        void onCancelTranscoding(int code, String msg);

        void onStreamPublished(int code, String msg);

        void onStreamUnpublished(int code, String msg);
    }
}

package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the real-time audio/video SDK's video view. There is no renderer: the stand-in
 * cloud writes what the view would show as its text (a remote user's id, or the local camera).
 */
public class TXCloudVideoView extends TextView {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void setUserId(String userId) {
        // Labels the view with the user whose video it is for.
        setContentDescription(userId);
    }
}

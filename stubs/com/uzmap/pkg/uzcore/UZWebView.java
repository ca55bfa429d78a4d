package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the APICloud engine's window: the layout a module inserts its views into. The host
 * (here an example or a test) sets it as an Activity's content.
 */
public class UZWebView extends RelativeLayout {

    public UZWebView(Context context) {
        super(context);
    }
}

package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

/**
 * Replacement for the APICloud WeChat Pay module's helper: the same app id as the WeChat module.
 */
public class Util {

    public static String getAppId(Context context) {
        return com.uzmap.pkg.uzmodules.uzWx.utils.Util.getAppId(context);
    }
}

package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's record of one JS call: the params JS handed in (null when it
 * handed none) and the JS callback, which gets every result as a JSON string.
 */
public class UZModuleContext {

    private final JSONObject mParams;
    private final Context mContext;
    private final ValueCallback<String> mCallback;

    public UZModuleContext(JSONObject params, Context context, ValueCallback<String> callback) {
        mParams = params;
        mContext = context;
        mCallback = callback;
    }

    public JSONObject get() {
        return mParams;
    }

    public Context getContext() {
        return mContext;
    }

    public int optInt(String name) {
        return mParams == null ? 0 : mParams.optInt(name);
    }

    public String optString(String name) {
        return mParams == null ? "" : mParams.optString(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams == null ? fallback : mParams.optBoolean(name, fallback);
    }

    public void success(String json, boolean isJson, boolean delete) {
        mCallback.onReceiveValue(json);
    }

    public void success(JSONObject json, boolean delete) {
        mCallback.onReceiveValue(json.toString());
    }
}

package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Replacement for the APICloud WeChat module: only the JS listener that a mini program's launch
 * of the app is handed to.
 */
public class UzWx {

    public static UZModuleContext miniToApp;
}

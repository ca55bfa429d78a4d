/*
 * Prints what the app passes on when WeChat answers it: an auth response, a mini-program launch
 * response, a subscribe answer, an app-extend message and a pay result, each sent through
 * WeChatCallbackTest's helpers. miniToApp prints whatever reaches it as it arrives. The broadcasts
 * are printed at the end, in the order they were sent. Nothing is asserted.
 */
package com.i2720063706.hip.wxapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays WeChat: answers the app through the SDK's channel and prints what the app relays. */
@RunWith(RobolectricTestRunner.class)
public class WeChatExample {

    @Test
    public void weChatAnswersTheApp() throws Exception {
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), RuntimeEnvironment.getApplication(),
                json -> System.out.println("miniToApp got: " + json));
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code";
        WeChatCallbackTest.respond(WXEntryActivity.class, auth);
        WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
        launch.extMsg = "from-mini";
        WeChatCallbackTest.respond(WXEntryActivity.class, launch);
        // Here the subscribe answer rides on an app-extend object with no extInfo, whereas the
        // test sends it on a text object.
        WeChatCallbackTest.showMessage(new WXAppExtendObject(), "weixin://subscribe?wx_internal_resptype=subscribemessage"
                + "&ret=0&openid=open&template_id=tpl&scene=1&action=confirm&reserved=res");
        WXAppExtendObject media = new WXAppExtendObject();
        media.extInfo = "page=home";
        WeChatCallbackTest.showMessage(media, null);
        PayResp pay = new PayResp();
        // -2 is the value the pay test sends as ERR_USER_CANCEL and expects back as errCode=-2.
        pay.errCode = -2;
        WeChatCallbackTest.respond(WXPayEntryActivity.class, pay);
        System.out.print("broadcasts:\n" + WeChatCallbackTest.broadcasts());
    }
}

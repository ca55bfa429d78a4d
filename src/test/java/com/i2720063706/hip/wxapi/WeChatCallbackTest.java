/*
 * Checks how the app's WeChat callback activities turn WeChat responses and messages into
 * broadcasts and into calls on UzWx.miniToApp. deliver() plays WeChat's side: it sends a bundle
 * through the OpenSDK's message channel, takes the activity start that Robolectric recorded, and
 * builds that activity so setup runs its handling. respond() and showMessage() build that bundle
 * from a response or from a ShowMessageFromWX request. broadcasts() renders every broadcast the
 * application sent, so each test can compare them all as one string.
 */
package com.i2720063706.hip.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    /** Plays WeChat: sends the bundle through the SDK's channel and starts the activity that Android records. */
    public static Activity deliver(Class<? extends Activity> target, Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = target.getName();
        args.bundle = bundle;
        // Robolectric only records the start intent, so the next line builds and runs the activity
        // from it; if nothing was started, getNextStartedActivity returns null.
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(target, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    public static Activity respond(Class<? extends Activity> target, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle that the receiving activity reads.
        resp.toBundle(bundle);
        return deliver(target, bundle);
    }

    /** WeChat shows a message in the app; it sends a subscribe-message response this way too. */
    public static Activity showMessage(WXMediaMessage.IMediaObject media, String messageExt) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(media);
        // messageExt carries the query string that the subscribe-message answer packs its fields
        // into.
        req.message.messageExt = messageExt;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return deliver(WXEntryActivity.class, bundle);
    }

    /** The action, package and extras of every broadcast the app sent, in order. */
    public static String broadcasts() {
        StringBuilder out = new StringBuilder();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A TreeMap sorts the extras by key, so the printed order is fixed, e.g. {code=...,
            // errCode=..., msg=..., type=...}, whatever order the Bundle iterates in.
            TreeMap<String, Object> extras = new TreeMap<>();
            for (String key : intent.getExtras().keySet()) {
                extras.put(key, intent.getExtras().get(key));
            }
            // Each line holds the action, "to", the target package and the sorted extras, and ends
            // in a newline; an app that sent no broadcasts gives the empty string.
            out.append(intent.getAction()).append(" to ").append(intent.getPackage()).append(' ').append(extras).append('\n');
        }
        return out.toString();
    }

    @Test
    public void authResponseIsBroadcastWithItsCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        resp.errStr = "ok";

        Activity activity = respond(WXEntryActivity.class, resp);

        // errStr arrives as msg and code passes through unchanged; errCode stays 0 because it was
        // never set.
        assertEquals("com.i2720063706.hip.weixinshare to com.i2720063706.hip {code=auth-code, errCode=0, msg=ok, type=1}\n", broadcasts());
        // The activity finishes itself once it has broadcast.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramAndSubscribeResponsesCarryTheirFields() {
        WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
        launch.extMsg = "from-mini";
        SendMessageToWX.Resp other = new SendMessageToWX.Resp();
        other.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;

        respond(WXEntryActivity.class, launch);
        // The subscribe answer is a shown message whose messageExt is parsed: ret=-2 becomes
        // errCode=-2, openid becomes openId and template_id becomes templateId, while scene,
        // action and reserved keep their names.
        showMessage(new WXTextObject("subscribe"), "weixin://subscribe?wx_internal_resptype=subscribemessage"
                + "&ret=-2&openid=open&template_id=tpl&scene=7&action=confirm&reserved=res");
        respond(WXEntryActivity.class, other);

        // Broadcasts keep delivery order. msg is null wherever errStr was not set, and
        // ERR_SENT_FAILED arrives as errCode=-3.
        assertEquals("com.i2720063706.hip.weixinshare to com.i2720063706.hip {errCode=0, extMsg=from-mini, msg=null, type=19}\n"
                + "com.i2720063706.hip.weixinshare to com.i2720063706.hip {action=confirm, errCode=-2, msg=null, openId=open, reserved=res, scene=7, templateId=tpl, type=18}\n"
                + "com.i2720063706.hip.weixinshare to com.i2720063706.hip {errCode=-3, msg=null, type=2}\n", broadcasts());
    }

    @Test
    public void appExtendMessageReachesMiniToApp() throws Exception {
        List<String> received = new ArrayList<>();
        // The context's callback collects each JSON object the activity passes on; the empty
        // JSONObject is only the context's params.
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), RuntimeEnvironment.getApplication(), received::add);
        WXAppExtendObject media = new WXAppExtendObject();
        media.extInfo = "page=home";

        // Only the app-extend message reaches miniToApp, as {"app_params": extInfo}. The text
        // message is ignored, and once miniToApp is null the same app-extend message is dropped
        // without error.
        showMessage(media, null);
        showMessage(new WXTextObject("hello"), null);
        UzWx.miniToApp = null;
        showMessage(media, null);

        assertEquals("[{\"app_params\":\"page=home\"}]", received.toString());
        // None of these three messages produces a broadcast.
        assertEquals("", broadcasts());
    }

    @Test
    public void payResultIsBroadcastWithErrCodeOnly() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "prepay";

        // Pay results go to the pay activity, which broadcasts on its own action.
        Activity activity = respond(WXPayEntryActivity.class, resp);

        // Only errCode is broadcast; prepayId is not passed on.
        assertEquals("com.i2720063706.hip.weixinpay to com.i2720063706.hip {errCode=-2}\n", broadcasts());
        assertTrue(activity.isFinishing());
    }
}

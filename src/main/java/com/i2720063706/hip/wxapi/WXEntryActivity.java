/*
 * Receives results and requests that the WX open SDK delivers to this app through an activity
 * intent. Both onCreate and onNewIntent pass the intent to IWXAPI.handleIntent, which calls back
 * onReq or onResp on this activity. Incoming requests are unpacked into a JSON object for the
 * UzWx.miniToApp callback. Responses are rebroadcast inside the app as an intent and the activity
 * finishes.
 */
package com.i2720063706.hip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Dana", "=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());
        // The app ID is read from the application context, so it must be configured before this
        // activity is launched.
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Dana", "=========onNewIntent============");
        // setIntent keeps getIntent in step with the newest delivery when the running activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Dana", "=========onReq============");

        if(req == null){
            return;
        }
        try {
            // Only a ShowMessageFromWX request carrying a WXAppExtendObject gets through; any
            // other shape fails a cast and ends in the catch without calling back.
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            if(showReq == null){
                return;
            }
            WXMediaMessage wxMsg = showReq.message;
            WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
            String extInfo = obj.extInfo;
            JSONObject result = new JSONObject();
            // The script receives {"app_params": extInfo}; if no miniToApp callback is registered,
            // the request is dropped.
            result.put("app_params", extInfo);
            if (UzWx.miniToApp != null) {
                UzWx.miniToApp.success(result, false);
            }

        }catch (Exception e){

        }


    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Dana", "=========onResp============");
        // Every response carries errCode, type and msg; the branches below add fields only for
        // auth, mini-program launch and subscribe-message responses.
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        // The action is the app package name plus ".weixinshare", and setPackage limits delivery
        // to receivers in this same package.
        intent.setAction(getPackageName() + ".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        // Finishing right after the broadcast closes the activity; each response is handled once.
        finish();
    }

}

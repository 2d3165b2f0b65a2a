/*
 * Receives the intents WeChat delivers and hands them to the app's shared mWxApi, which calls back
 * onReq or onResp on this activity. A granted login is resolved by two chained asynchronous GETs:
 * the code goes to the token endpoint, and the token and openid go to the user-info endpoint. Each
 * success handler starts the next step. A refused response, a failed request or a reply missing
 * the expected field ends the activity without storing data or posting an event.
 */
package com.lanrenor.sport.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrenor.sport.LanrenorApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tincent.android.event.TXNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * WeChat starts this activity with its answer to the SendAuth request of the login screens. On a
 * granted request the code is traded at WeChat's web API for the user's openid, nickname and head
 * image, which are handed to the app as LanrenorApplication.setWxIntentData (userid, username,
 * picture_url) before "callback" + the request's state ("callbackloginWx") is posted.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String URL_WX_ACCESS_TOKEN = "http://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String URL_WX_USER_INFO = "http://api.weixin.qq.com/sns/userinfo";

    /**
     * Both requests of one login go through this one client instance.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent reflects the latest delivery when the activity
        // is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // When no API object exists or the SDK does not take the intent, no callback will follow,
        // so the activity closes here.
        if (LanrenorApplication.mWxApi == null || !LanrenorApplication.mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a granted SendAuth reply continues; cancelled or denied logins and other response
        // types close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // state travels through both requests so the posted event name ends with the same
            // state the login request sent.
            getAccessToken(resp.code, resp.state);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code, final String state) {
        RequestParams params = new RequestParams();
        params.put("appid", WX_APP_ID);
        params.put("secret", WX_APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        mClient.get(URL_WX_ACCESS_TOKEN, params, new FinishOnFailure() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // WeChat's error replies carry no access_token, so an HTTP success with an error
                // body ends here.
                if (response.has("access_token")) {
                    getUserInfo(response.optString("access_token"), response.optString("openid"), state);
                } else {
                    finish();
                }
            }
        });
    }

    private void getUserInfo(String accessToken, String openId, final String state) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        mClient.get(URL_WX_USER_INFO, params, new FinishOnFailure() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply without openid stores and posts nothing, but the screen still finishes
                // below.
                if (response.has("openid")) {
                    Intent data = new Intent();
                    data.putExtra("userid", response.optString("openid"));
                    data.putExtra("username", response.optString("nickname"));
                    data.putExtra("picture_url", response.optString("headimgurl"));
                    // Data is stored on the application before the event is posted, so a
                    // subscriber reacting to the event can already read it.
                    LanrenorApplication.getInstance().setWxIntentData(data);
                    EventBus.getDefault().post(new TXNativeEvent("callback" + state));
                }
                finish();
            }
        });
    }

    /** WeChat's web API unreachable or refusing: the screen ends, as it does without a token. */
    private abstract class FinishOnFailure extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // This overload is for failures whose body parsed as JSON.
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // This overload is for failures whose body was not JSON, including a missing body.
            finish();
        }
    }
}

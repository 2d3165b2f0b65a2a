// Stand-in for the WeChat app (package com.tencent.mm, installed through Robolectric's package
// manager, answering the SDK's SendAuth request the way WeChat does) and for WeChat's sign-in web
// API (/sns/oauth2/access_token and /sns/userinfo, answered by the stand-in server).
package com.lanrenor.sport.standin.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The user signed in to the stand-in WeChat app is set with signIn. Each SendAuth request gets a
 * one-time code for the app id that asked; the web API trades it for an access token, and the
 * token for the user's openid, nickname and head image URL.
 */
public class WeChatStandin {
    public static final String PACKAGE = "com.tencent.mm";

    private static String openid = "wx_openid_0001";
    private static String nickname = "WeChat user";
    private static String headimgurl = "http://127.0.0.1/wechat/head_0001.png";
    /** code -> app id it was issued to; access token -> openid. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();

    /** Installs the WeChat app on the device Robolectric runs. */
    public static void install(Context context) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = PACKAGE;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    /** The WeChat account signed in on the phone. */
    public static synchronized void signIn(String openId, String nickName, String headImgUrl) {
        openid = openId;
        nickname = nickName;
        headimgurl = headImgUrl;
    }

    /**
     * WeChat's handling of an intent the SDK sent to it: a SendAuth request is granted, and WeChat
     * starts the asking app's .wxapi.WXEntryActivity with the SDK's response extras. Returns that
     * intent, or null when the intent is no SendAuth request for WeChat.
     */
    public static synchronized Intent answer(Context context, Intent sent) {
        if (sent == null || sent.getComponent() == null || !PACKAGE.equals(sent.getComponent().getPackageName())
                || sent.getIntExtra("_wxapi_command_type", 0) != new SendAuth.Req().getType()) {
            return null;
        }
        String content = sent.getStringExtra("_mmessage_content"); // weixin://sendreq?appid=<app id>
        String appPackage = sent.getStringExtra("_mmessage_appPackage");
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        resp.state = req.state;
        resp.transaction = req.transaction;
        codes.put(resp.code, content.substring(content.indexOf("appid=") + 6));
        Bundle extras = new Bundle();
        resp.toBundle(extras);

        String answerContent = "weixin://sendresp";
        Intent intent = new Intent();
        intent.setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", answerContent);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", PACKAGE);
        // the SDK's own checksum of content, version and sender, which handleIntent verifies
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(answerContent, Build.SDK_INT, PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return intent;
    }

    /** WeChat's web API: the answer to a GET of path with parameters p, or null for another path. */
    public static synchronized Object web(String path, Map<String, String> p) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.equals("/sns/oauth2/access_token")) {
            String appid = codes.remove(p.get("code"));
            if (appid == null || !appid.equals(p.get("appid")) || !"authorization_code".equals(p.get("grant_type"))) {
                return error(40029, "invalid code");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openid);
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            answer.put("openid", openid);
            answer.put("scope", "snsapi_userinfo");
        } else if (path.equals("/sns/userinfo")) {
            String user = tokens.get(p.get("access_token"));
            if (user == null || !user.equals(p.get("openid"))) {
                return error(40014, "invalid access_token");
            }
            answer.put("openid", user);
            answer.put("nickname", nickname);
            answer.put("sex", 0);
            answer.put("headimgurl", headimgurl);
        } else {
            return null;
        }
        return answer;
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }
}

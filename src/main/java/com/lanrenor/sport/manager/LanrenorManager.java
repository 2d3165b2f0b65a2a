/*
 * Singleton that prepares the app's storage directories and wraps the shared HTTP helper with
 * request signing and header setup. init stores the context, which only the JSON post uses, and
 * creates the directories. The form POST and the GET both sign their parameters with APP_SECRET
 * and the debug-environment flag before sending, and tag each request with tokenTag. cleanData
 * blanks the stored user, user-code and bind-code values and clears the application's mDfuing
 * flag.
 */
package com.lanrenor.sport.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.loopj.android.http.RequestParams;
import com.tincent.android.utils.TXDebug;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXHttpUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXSignUtil;

import java.io.File;

import cz.msebera.android.httpclient.HttpEntity;

public class LanrenorManager {
    private static LanrenorManager lanrenorManager;
    public static Activity currentActivity;
    private Context context;
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Created on the first call and reused afterwards.
     */
    public static LanrenorManager getInstance() {
        if (lanrenorManager == null) {
            lanrenorManager = new LanrenorManager();
        }
        return lanrenorManager;
    }

    private LanrenorManager() {
    }

    /**
     * Must run before the JSON makePostRequest, which passes this context to the HTTP helper.
     */
    public void init(Context context) {
        this.context = context;
        createAppDir(context);
    }

    /**
     * On API level R and above the directories are created without checks. Below it they are
     * created only when external storage is mounted and writable; otherwise nothing is created.
     */
    public void createAppDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TXFileUtils.createDir(Constants.APP_DIR);
            TXFileUtils.createDir(Constants.IMAGE_DIR);
            TXFileUtils.createDir(Constants.CACHE_DIR);
            TXFileUtils.createDir(Constants.CRASH_DIR);
            TXFileUtils.createDir(Constants.UPATE_DIR);
            TXFileUtils.createDir(Constants.LOCAT_DIR);
            TXFileUtils.createDir(Constants.LOCAT2_DIR);
            TXFileUtils.createDir(Constants.LOG_DIR);
        } else {
            // 文件存储管理初始化
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)
                    || !Environment.getExternalStorageDirectory().canWrite()) {

            } else {
                TXFileUtils.createDir(Constants.APP_DIR);
                TXFileUtils.createDir(Constants.IMAGE_DIR);
                TXFileUtils.createDir(Constants.CACHE_DIR);
                TXFileUtils.createDir(Constants.CRASH_DIR);
                TXFileUtils.createDir(Constants.UPATE_DIR);
                TXFileUtils.createDir(Constants.LOCAT_DIR);
                TXFileUtils.createDir(Constants.LOCAT2_DIR);
                TXFileUtils.createDir(Constants.LOG_DIR);
            }
        }
    }

    /**
     * Returns a File for the image directory path without checking or creating it.
     */
    public static File getImgShot() {
        return new File(Constants.IMAGE_DIR);
    }

    /**
     * Signs params before sending, so the signature covers the final parameters; here the headers
     * are set after signing, while the GET sets them first.
     */
    public void makePostRequest(String url, RequestParams params, String tokenTag) {
        TXDebug.o("url------------------>", url);
        TXDebug.o("params------------------>", params.toString());
        TXSignUtil.getInstance().makeSign(url, "POST", params, APP_SECRET, Constants.DBG_ENV);
        TXHttpUtil.getInstance().setHttpClientHeadInfo(LanrenorApplication.getInstance());
        TXHttpUtil.getInstance().post(url, params, tokenTag);
    }

    /****
     * json方式的数据上传
     */
    public void makePostRequest(String url, HttpEntity entity, String tokenTag) {
        TXHttpUtil.getInstance().post(context, url, entity, "application/json", tokenTag);
    }

    public void makeGetRequest(String url, RequestParams params, String tokenTag) {
        TXDebug.o("url------------------>", url);
        TXDebug.o("params------------------>", params.toString());
        TXHttpUtil.getInstance().setHttpClientHeadInfo(LanrenorApplication.getInstance());
        TXSignUtil.getInstance().makeSign(url, "GET", params, APP_SECRET, Constants.DBG_ENV);
        TXHttpUtil.getInstance().get(url, params, tokenTag);
    }

    //退出清除全部数据
    public void cleanData() {
        // 清除数据
        TXShareFileUtil.getInstance().putString("USER_INFO", "");
        // Values are overwritten with empty strings rather than removed.
        TXShareFileUtil.getInstance().putString("USER_CODE", "");
        TXShareFileUtil.getInstance().putString("BIND_CODE", "");
        // Also clears the application-wide mDfuing flag on logout.
        LanrenorApplication.getInstance().mDfuing = false;
    }
}

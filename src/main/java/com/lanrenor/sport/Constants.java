/*
 * Holds the server endpoint URLs, the storage folders and the preference key names the app reads.
 * SERVER_URL takes its port from a system property, so it and every URL built on it are not
 * compile-time constants. They are worked out once, when Constants is first loaded, and setting
 * the property after that changes nothing. The folder fields are plain static strings that other
 * code may overwrite.
 */
package com.lanrenor.sport;

import android.os.Environment;

/**
 * Server addresses, folders and preference keys. The folders are reassigned at start on API 30+
 * (LanrenorApplication), so they are not final.
 */
public class Constants {

    /** 5th argument of TXSignUtil.makeSign: false signs for the release environment. */
    public static final boolean DBG_ENV = false;

    /** The app's server on this machine; a run sets its port with -Dlanrenor.server.port. */
    public static final String SERVER_URL = "http://127.0.0.1:"
            + System.getProperty("lanrenor.server.port", "18090") + "/";

    public static final String URL_SEND_CODE_REG = SERVER_URL + "api/code/sms";
    public static final String URL_SEND_CODE_EMAIL_REG = SERVER_URL + "api/code/email";
    public static final String URL_REGISTER = SERVER_URL + "api/user/register";
    public static final String URL_LOGIN = SERVER_URL + "api/user/login";
    public static final String URL_CHANGE_PWD = SERVER_URL + "api/user/reset_password";
    public static final String URL_CHANGE_PWD2 = SERVER_URL + "api/user/change_password";
    public static final String URL_USER_INFO = SERVER_URL + "api/user/info";
    public static final String URL_USER_INFO_EDIT = SERVER_URL + "api/user/edit";
    public static final String URL_UPDATE_PIC = SERVER_URL + "api/user/avatar";
    public static final String URL_GET_VERSION_NEW = SERVER_URL + "api/version";
    public static final String URL_GET_VERSION = SERVER_URL + "api/version/legacy";
    public static final String URL_GET_HEARTSET_SETTING = SERVER_URL + "api/setting/heart";
    public static final String URL_HEARTSET_SETTING = SERVER_URL + "api/setting/heart/save";
    public static final String URL_GET_REMIND_SETTING = SERVER_URL + "api/setting/sedentary";
    public static final String URL_REMIND_SETTING = SERVER_URL + "api/setting/sedentary/save";
    public static final String URL_ALAM_LIST = SERVER_URL + "api/alarm/list";
    public static final String URL_ALAM_ADD = SERVER_URL + "api/alarm/add";
    public static final String URL_ALAM_EDIT = SERVER_URL + "api/alarm/edit";
    public static final String URL_ALAM_DEL = SERVER_URL + "api/alarm/delete";
    public static final String URL_GET_FIRST_PAGE_DATA = SERVER_URL + "api/history/days";
    public static final String URL_GET_SPORT_DATA = SERVER_URL + "api/data/sport";
    public static final String URL_GET_SLEEP_DATA = SERVER_URL + "api/data/sleep";
    public static final String URL_GET_HEARTH_DATA = SERVER_URL + "api/data/heart";
    public static final String URL_UPDATE_WATCH_DATA = SERVER_URL + "api/watch/upload";
    public static final String URL_UPDATE_WATCH_DATA_TEST = SERVER_URL + "api/watch/upload_test";
    public static final String URL_UPDATE_LOCATION_DATA = SERVER_URL + "api/location/upload";
    public static final String URL_GET_LOCATION_DATA = SERVER_URL + "api/location/list";
    public static final String URL_UPDATE_LOCATION_DATA2 = SERVER_URL + "api/sport/upload";
    public static final String URL_GET_LOCATION2_DATA = SERVER_URL + "api/sport/list";
    public static final String URL_GET_LOCATION_DETAIL = SERVER_URL + "api/sport/detail";

    /** Root of the app folders from API 30 on: the package's folder is made under it. */
    public static final String ROOT_DIR_A11 =
            Environment.getExternalStorageDirectory().getPath() + "/Android/data";
    /**
     * APP_DIR ends with a slash, so the sub-folders below append their names straight to it. For
     * example, CRASH_DIR is the external storage path followed by /Lanrenor/crash/.
     */
    public static String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/Lanrenor/";
    /**
     * Each sub-folder is copied from APP_DIR once, when the class is initialised. Assigning a new
     * APP_DIR later leaves CRASH_DIR through LOG_DIR on the old root unless each one is reassigned
     * too.
     */
    public static String CRASH_DIR = APP_DIR + "crash/";
    public static String CACHE_DIR = APP_DIR + "cache/";
    public static String IMAGE_DIR = APP_DIR + "image/";
    public static String UPATE_DIR = APP_DIR + "update/";
    public static String PDFFILE_DIR = APP_DIR + "files/";
    public static String HISTORY_DIR = APP_DIR + "history/";
    public static String LOCAT_DIR = APP_DIR + "locate/";
    public static String LOCAT2_DIR = APP_DIR + "locate2/";
    public static String LOG_DIR = APP_DIR + "log/";

    /** "0" metric, "1" imperial. */
    public static final String KEY_SETTING_UNIT = "KEY_SETTING_UNIT";
    public static final String KEY_SETTING_SOS_ON = "KEY_SETTING_SOS_ON";
    public static final String KEY_SETTING_SOS_CONTACT = "KEY_SETTING_SOS_CONTACT";
    public static final String KEY_SETTING_BLANK_CALL = "KEY_SETTING_BLANK_CALL";
    public static final String KEY_SETTING_BLANK_MESSAGE = "KEY_SETTING_BLANK_MESSAGE";
    public static final String KEY_SHARE_ITEM_01 = "KEY_SHARE_ITEM_01";
    public static final String KEY_SHARE_ITEM_02 = "KEY_SHARE_ITEM_02";
    public static final String KEY_SHARE_ITEM_03 = "KEY_SHARE_ITEM_03";
    public static final String KEY_SHARE_TYPE = "KEY_SHARE_TYPE";
    public static final String KEY_STORE_WATCH_SPORT = "KEY_STORE_WATCH_SPORT";
    public static final String KEY_STORE_WATCH_HEART = "KEY_STORE_WATCH_HEART";
    public static final String KEY_STORE_WATCH_HEART_NEW = "KEY_STORE_WATCH_HEART_NEW";
    public static final String KEY_STORE_WATCH_SLEEP = "KEY_STORE_WATCH_SLEEP";
    public static final String KEY_STORE_WATCH_LASTUPDATE = "KEY_STORE_WATCH_LASTUPDATE";
}

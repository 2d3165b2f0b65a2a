/*
 * Runs the app's about screen. It shows the installed app version and queries the server for the
 * latest app and watch firmware. It also routes taps to help, policy, feedback and update screens
 * and offers a language menu. initData derives a watch model string from
 * LanrenorApplication.mHardware_Version, then fires two GET requests to the same endpoint, tagged
 * "URL_GET_APP_VERSION" and "URL_GET_VERSION". onResponseSuccess dispatches on that tag and fills
 * versionBean or versionBeanWatch, which onClick later reads for download URLs. isWatchVersionNew,
 * set from the watch response, decides whether the offline-update row is shown.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.VersionRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.VersionBean;
import com.lanrenor.sport.utils.AppUtils;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.utils.TXToastUtil;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private FrameLayout btnBack;
    private TextView txtUpdate, txtAbout, txtFeedback, txtOfflineUpdate, txtPrivatePolicy, txtSoftwareLicense;
    private TextView txtCheckError, txtCheckPermission, txtFrequentlyQuestion;
    private TextView txtLanguage;

    /**
     * Set true only by a watch-version response that allows updates and has a higher third version
     * part. It controls the rltOfflineUpdate row.
     */
    private boolean isWatchVersionNew = false;

    /**
     * Parsed app-version response; its data.download_url is passed on when txtUpdate is tapped.
     */
    private VersionBean versionBean;
    /**
     * Parsed watch-version response. onClick tests its data for null to tell whether a usable
     * watch response has arrived.
     */
    private VersionBean versionBeanWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_about, null);
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txtUpdate = (TextView) findViewById(R.id.txtUpdate);
        txtAbout = (TextView) findViewById(R.id.txtAbout);
        txtFeedback = (TextView) findViewById(R.id.txtFeedback);
        txtOfflineUpdate = (TextView) findViewById(R.id.txtOfflineUpdate);
        txtPrivatePolicy = (TextView) findViewById(R.id.txtPrivatePolicy);
        txtSoftwareLicense = (TextView) findViewById(R.id.txtSoftwareLicense);

        txtCheckError = (TextView) findViewById(R.id.txtCheckError);
        txtCheckPermission = (TextView) findViewById(R.id.txtCheckPermission);
        txtFrequentlyQuestion = (TextView) findViewById(R.id.txtFrequentlyQuestion);

        txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        txtLanguage.setOnClickListener(this);
        txtLanguage.setVisibility(View.VISIBLE);

        txtUpdate.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtFeedback.setOnClickListener(this);
        txtOfflineUpdate.setOnClickListener(this);
        txtFrequentlyQuestion.setOnClickListener(this);
        txtPrivatePolicy.setOnClickListener(this);
        txtSoftwareLicense.setOnClickListener(this);
        txtCheckError.setOnClickListener(this);
        txtCheckPermission.setOnClickListener(this);

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        // Shows the installed version name with a "V" prefix, for example "V2.3.1".
        txtVersion.setText("V" + TXSysInfoUtils.getVersionName(this));
    }

    @Override
    protected void initData() {

        // Empty beans stand in until a response carrying "download_url" replaces them.
        versionBeanWatch = new VersionBean();
        versionBean = new VersionBean();

        //检测最新版本
        if (LanrenorApplication.mHardware_Version.equals(LanrenorApplication.mHardware_Version_new)) {
            isWatchVersionNew = false;
        } else {
            isWatchVersionNew = false;
        }

        TextView txtWatchVersion = (TextView) findViewById(R.id.txtWatchVersion);
        txtWatchVersion.setVisibility(isWatchVersionNew ? View.GONE : View.GONE);

        // The default model is kept when the hardware version is empty. For "0202." versions the
        // third dot-separated part is the build number: "0202.01.120" gives 120 > 100, so
        // "BSW202.03", while "0202.01.88" gives "BSW202.02". With fewer than three parts the build
        // stays 0, giving the lower model. A non-numeric third part makes parseInt throw
        // NumberFormatException.
        String model = "BSW202.01";
        if (LanrenorApplication.mHardware_Version.contains("0202.")) {
            String[] versions = LanrenorApplication.mHardware_Version.split("\\.");

            int buideVerion = 0;
            if (versions.length >= 3) {
                buideVerion = Integer.parseInt(versions[2]);
            }

            //版本号超过100的为最新版，对于BSW202
            if (buideVerion > 100) {
                model = "BSW202.03";
            } else {
                model = "BSW202.02";
            }
        } else if (LanrenorApplication.mHardware_Version.contains("0203.")) {
            String[] versions = LanrenorApplication.mHardware_Version.split("\\.");

            int buideVerion = 0;
            if (versions.length >= 3) {
                buideVerion = Integer.parseInt(versions[2]);
            }

            //版本号超过100的为最新版，对于BSW203
            if (buideVerion > 100) {
                model = "BSW203.05";
            } else {
                model = "BSW203.04";
            }
        } else {
            // Any other non-empty version is read as major.minor. The major part is parsed as an
            // int, so leading zeros drop: "0205.07.3" gives "BSW205.07". This needs at least two
            // parts, since versions[1] is read.
            if (LanrenorApplication.mHardware_Version.length() > 0) {
                String[] versions = LanrenorApplication.mHardware_Version.split("\\.");
                model = "BSW" + Integer.parseInt(versions[0]) + "." + versions[1];
            }
        }

        //离线升级隐藏
        findViewById(R.id.rltOfflineUpdate).setVisibility(isWatchVersionNew ? View.VISIBLE : View.GONE);

        // Both requests share URL_GET_VERSION_NEW and differ in devtype and model. Their tags pick
        // the branch in onResponseSuccess.
        checkVersion();
        getWatchVersion(model);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String what, Object result) {

        // Both tags expect a JSONObject result, so the cast applies to every response handled
        // here.
        JSONObject jsonObject = (JSONObject) result;

        if (what.equals("URL_GET_APP_VERSION")) {//手机APP版本升级
            // "download_url" appearing anywhere in the JSON text is taken as the sign of a full
            // payload before Gson parses it. Otherwise the entry keeps its current visibility.
            if (jsonObject.toString().contains("download_url")) {
                Gson gson = new Gson();
                versionBean = gson.fromJson(jsonObject.toString(), VersionBean.class);
                // Versions are compared part by part, numerically where both parts are numbers. A
                // higher server version shows the update entry.
                if (AppUtils.compareVersions(versionBean.data.no, TXSysInfoUtils.getVersionName(this)) > 0) {
                    findViewById(R.id.txtUpdate).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.txtUpdate).setVisibility(View.GONE);

                }
            }
        } else if (what.equals("URL_GET_VERSION")) {

            // Reset first, so a payload without "download_url" leaves the offline row hidden.
            isWatchVersionNew = false;
            if (jsonObject.toString().contains("download_url")) {
                Gson gson = new Gson();
                versionBeanWatch = gson.fromJson(jsonObject.toString(), VersionBean.class);

                // Stores the server's watch version globally, where initData compares it against
                // mHardware_Version the next time it runs.
                LanrenorApplication.mHardware_Version_new = versionBeanWatch.data.no;

                String[] versions_new = LanrenorApplication.mHardware_Version_new.split("\\.");

                String[] versions_old = LanrenorApplication.mHardware_Version.split("\\.");

                // An is_allow of "0" blocks the update whatever the version numbers say.
                if (versionBeanWatch.data.is_allow.equals("0")) {
                    isWatchVersionNew = false;
                } else {

                    // Identical version strings never count as newer. The parts are split above
                    // but are only compared when the strings differ.
                    if (LanrenorApplication.mHardware_Version.equals(LanrenorApplication.mHardware_Version_new)) {
                        isWatchVersionNew = false;
                    } else {
                        // Only the third part is compared, as integers, when both versions have at
                        // least three parts. For example, a new version of "0202.01.120"
                        // against an old one of "0202.01.105" counts as newer.
                        if (versions_new.length >= 3 && versions_old.length >= 3) {
                            int version_new = Integer.parseInt(versions_new[2]);
                            int version_old = Integer.parseInt(versions_old[2]);
                            if (version_new > version_old)
                                isWatchVersionNew = true;
                        }
                    }
                }
            }

            TextView txtWatchVersion = (TextView) findViewById(R.id.txtWatchVersion);
            txtWatchVersion.setVisibility(isWatchVersionNew ? View.GONE : View.GONE);

            //离线升级隐藏
            findViewById(R.id.rltOfflineUpdate).setVisibility(isWatchVersionNew ? View.VISIBLE : View.GONE);
        }


    }


    /**
     * Empty or failed responses change nothing, so the update entries keep their last visibility.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }


    /**
     * Scan results are not used on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtLanguage:
                createLanguageMenu();
                break;
            // Hands the download URL from the app-version response to UpdateAppActivity under the
            // "url" extra.
            case R.id.txtUpdate://更新版本

                intent = new Intent(this, UpdateAppActivity.class);
                intent.putExtra("url", versionBean.data.download_url);
                startActivity(intent);
                break;
            case R.id.txtAbout://使用说明
                startActivity(new Intent(this, WatchInstructionActivity.class));
                break;
            case R.id.txtFeedback://意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.txtOfflineUpdate://离线升级


                // A null bound address returns silently. An empty one shows the same message as an
                // unconnected watch.
                if (LanrenorApplication.bindMacAddress == null)
                    return;

                //手机未连接watch
                if (LanrenorApplication.bindMacAddress.length() <= 0) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }

                // Opens the watch update screen only when mDevice is connected and a watch
                // response with data has been parsed. Otherwise lanrenor_txt_253 is shown when
                // data is missing, and lanrenor_txt_133 when it is present but the watch isn't
                // connected.
                if (BluetoothDeviceManager.getInstance().isConnected(LanrenorApplication.mDevice) &&
                        versionBeanWatch.data != null) {

                    intent = new Intent(this, UpdateWatchActivity.class);
                    if (versionBeanWatch.data != null) {
                        intent.putExtra("url", versionBeanWatch.data.download_url);
                        intent.putExtra("is_offline_update", false);
                    } else {
                        intent.putExtra("url", "");
                        intent.putExtra("is_offline_update", true);

                    }
                    // Passed as -1 in every case of this branch.
                    intent.putExtra("int_offline_steps", -1);
                    startActivity(intent);
                } else {
                    if (versionBeanWatch.data == null)
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_253));
                    else
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                }

                break;
            case R.id.txtCheckError:
                startActivity(new Intent(this, CheckErrorActivity.class));
                break;
            case R.id.txtCheckPermission:
                startActivity(new Intent(this, PermissionActivity.class));
                break;
            case R.id.txtFrequentlyQuestion:
                startActivity(new Intent(this, FrequentlyQuestionActivity.class));
                break;
            case R.id.txtPrivatePolicy:
                startActivity(new Intent(this, PrivatePolicyActivity.class));
                break;
            case R.id.txtSoftwareLicense:
                startActivity(new Intent(this, SoftwareLicenseActivity.class));
                break;
        }
    }

    /**
     * Maps the chosen item to a code: 1 for English, 2 for Chinese, 3 for Japanese, and 0 for any
     * other item. The code is stored as a string such as "2" under KEY_LANGUAGE_TYPE, and
     * LanrenorApplication.mApplyLanguageUpdate is raised. The locale itself isn't changed here.
     * Returning false reports the click as not consumed.
     */
    private void createLanguageMenu() {
        PopupMenu menu = new PopupMenu(this, txtLanguage);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_language, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int language = 0;
                if (item.getItemId() == R.id.language_english)
                    language = 1;
                else if (item.getItemId() == R.id.language_chinese)
                    language = 2;
                else if (item.getItemId() == R.id.language_japenese)
                    language = 3;

                TXShareFileUtil.getInstance().putString("KEY_LANGUAGE_TYPE", language + "");
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_259));
                LanrenorApplication.mApplyLanguageUpdate = true;
                return false;
            }
        });
        menu.show();
    }

    /**
     * App check: devtype 1 and the fixed model "LanrenorC+". The reply is routed back under
     * "URL_GET_APP_VERSION".
     */
    private void checkVersion() {
        VersionRequestFactory request = new VersionRequestFactory();
        request.setDevtype(1);
        request.setModel("LanrenorC+");
        String url = request.getUrlWithQueryString(Constants.URL_GET_VERSION_NEW);
        LanrenorManager.getInstance().makeGetRequest(url, request.create(), "URL_GET_APP_VERSION");
    }

    /**
     * Watch check: devtype 2 and the model derived in initData, for example "BSW202.03". The reply
     * is routed back under "URL_GET_VERSION".
     */
    private void getWatchVersion(String model) {
        VersionRequestFactory request = new VersionRequestFactory();

        request.setDevtype(2);
        request.setModel(model);
        String url = request.getUrlWithQueryString(Constants.URL_GET_VERSION_NEW);
        LanrenorManager.getInstance().makeGetRequest(url, request.create(), "URL_GET_VERSION");
    }
}

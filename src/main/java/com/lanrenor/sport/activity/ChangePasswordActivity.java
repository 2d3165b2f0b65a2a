/*
 * Runs the change-password screen, where the user types an old password, a new password and a
 * confirmation. initView wires the back and submit buttons to onClick and masks the three fields.
 * On submit, onClick checks the network first and then each field in turn, stopping at the first
 * failure with a toast. When every check passes, it shows a loading indicator, and changePassword
 * posts the request under the tag "change_password". The three response callbacks each hide the
 * indicator, and only a success with that tag decides whether to close the screen.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.ChangePasswordRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.utils.TXVerifyUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private FrameLayout btnBack;

    /**
     * These fields are read twice: once during validation in onClick and again in changePassword,
     * so both see the same text.
     */
    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editConfirmPassword;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_change_password, null);
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        // The activity is the click listener for both buttons, and onClick tells them apart by
        // view id.
        btnBack.setOnClickListener(this);

        findViewById(R.id.btnAdd).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.lanrenor_txt_25));

        editOldPassword = (EditText) findViewById(R.id.editOldPassword);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);

        // The password variation only takes effect together with TYPE_CLASS_TEXT, and the pair
        // makes the field hide its characters.
        editOldPassword.setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        editNewPassword.setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        editConfirmPassword.setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Puts the cursor after any existing text so that typing appends to it.
        Selection.setSelection(editOldPassword.getText(), editOldPassword.getText().length());
        Selection.setSelection(editNewPassword.getText(), editNewPassword.getText().length());
        Selection.setSelection(editConfirmPassword.getText(), editConfirmPassword.getText().length());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        // Every callback hides the indicator shown in onClick, so it is dismissed whether the
        // request succeeds, fails or returns no data.
        hideLoading();

        // The cast assumes the network layer delivers a JSONObject; any other type would throw
        // ClassCastException here.
        JSONObject result = (JSONObject) response;

        // Only the tag set in changePassword is handled; responses with other tags are ignored
        // apart from hiding the loading indicator.
        if (tag.equals("change_password")) {
            BaseBean bean = new Gson().fromJson(result.toString(), BaseBean.class);

            // Code 0 shows a message and closes the screen; any other code shows a different
            // message and leaves the fields in place for another try.
            if (bean.code == 0) {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:

                finish();

                break;

            case R.id.btnAdd:

                // The connectivity check comes before any field check, so an offline user sees
                // only the network message.
                if (!LanrenorApplication.getInstance().isNetworkAvailable(this)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    return;
                }

                String oldPassword = editOldPassword.getText().toString().trim();
                // The bounds are inclusive: for example, a 5-character "abc12" fails on length
                // before isPassword runs, a 13-character value also fails, and 6 to 12 characters
                // go on to isPassword.
                if (oldPassword.length() < 6 || oldPassword.length() > 12
                        || !TXVerifyUtil.isPassword(oldPassword)) {
                    TXToastUtil.getInstatnce().showMessage(
                            getString(R.string.lanrenor_txt_236) + " ( "
                                    + getString(R.string.lanrenor_txt_45) + ")");
                    return;
                }

                // An empty field gets the bare message, while a non-empty field that fails the
                // length or format check gets the same message with the lanrenor_txt_45 text
                // appended.
                if (TextUtils.isEmpty(editNewPassword.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage(
                            getString(R.string.lanrenor_txt_237));
                    return;
                }

                String newPassword = editNewPassword.getText().toString().trim();
                if (newPassword.length() < 6 || newPassword.length() > 12
                        || !TXVerifyUtil.isPassword(newPassword)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_237) + " ( "
                            + getString(R.string.lanrenor_txt_45) + ")");
                    return;
                }

                if (TextUtils.isEmpty(editConfirmPassword.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_238));
                    return;
                }

                String confirmPassword = editConfirmPassword.getText().toString().trim();
                if (confirmPassword.length() < 6 || confirmPassword.length() > 12
                        || !TXVerifyUtil.isPassword(confirmPassword)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_238) + " ( "
                            + getString(R.string.lanrenor_txt_45) + ")");
                    return;
                }

                // On a mismatch, both new-password fields are cleared and focus returns to the new
                // field, but the old password is kept.
                if (!editNewPassword.getText().toString().trim()
                        .equals(editConfirmPassword.getText().toString().trim())) {

                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_239));
                    editNewPassword.setText("");
                    editConfirmPassword.setText("");
                    editNewPassword.requestFocus();

                    return;
                }

                showLoading();
                changePassword();

                break;

            default:

                break;
        }

    }

    private void changePassword() {
        ChangePasswordRequestFactory factory = new ChangePasswordRequestFactory();
        // The user code comes from the stored USER_CODE value, with "" passed as the default.
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        // Sends the same trimmed values that validation checked.
        factory.setUserPassword(editOldPassword.getText().toString().trim());
        factory.setUserNewPassword(editNewPassword.getText().toString().trim());

        // The factory builds both the query string on URL_CHANGE_PWD2 and the POST body, and the
        // tag routes the reply to onResponseSuccess.
        String url = factory.getUrlWithQueryString(Constants.URL_CHANGE_PWD2);
        LanrenorManager.getInstance().makePostRequest(
                url, factory.create(), "change_password");
    }

    /**
     * Bluetooth scan results are not used on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled here.
        return false;
    }

}

/*
 * Registration, login and password reset are driven through the app's screens against the shared
 * StandinServer. Registration goes splash, then terms, then the register screen, by phone with a
 * picked country or by email. Verification codes are read back from the server with codeFor once
 * the screen's send toast has appeared. Results are checked in two places: the server's account
 * map (password, area_code, bind_code) and the app's TXShareFileUtil preferences (USER_CODE,
 * BIND_CODE, USER_INFO). clickFor waits for an exact toast, which is how both successes and
 * refusals are observed.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.open;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.ForgetPasswordActivity;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.RegisterActivity;
import com.lanrenor.sport.activity.SplashPageActivity;
import com.lanrenor.sport.activity.TermsUseActivity;
import com.lanrenor.sport.standin.server.StandinServer;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Registering, logging in and resetting a forgotten password, through the app's screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * Obtained once for the class; each test uses its own account, so earlier tests' users stay on
     * the server.
     */
    private static StandinServer server;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /** The location permissions the screens ask for, as granted at the first start. */
    @Before
    public void grantPermissions() {
        // Runs before each test, so every screen finds both location permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks and waits for the toast the screen shows. */
    private static void clickFor(Activity activity, int id, int message) {
        // The toast record is cleared first, so an earlier toast with the same text cannot satisfy
        // the wait.
        ShadowToast.reset();
        click(activity, id);
        String expected = activity.getString(message);
        // The toast may follow a server answer, so the check waits for it instead of asserting
        // right after the click.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Register on the splash screen opens the terms, which, once agreed, lead to the register screen. */
    private static RegisterActivity registerScreen() {
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        // The splash screen opens the terms by itself; that intent is taken off the queue here so
        // the next nextStarted returns the one from the register click.
        nextStarted(splash); // the terms the splash screen asks for until they are agreed
        click(splash, R.id.btnRegister);
        TermsUseActivity activity = open(TermsUseActivity.class, nextStarted(splash));
        // Ticking agree-all is what lets the next-step button open the register screen.
        click(activity, R.id.chkAgreenAll);
        click(activity, R.id.btnNextStep);
        return open(RegisterActivity.class, nextStarted(activity));
    }

    /** Sends a verification code and registers with it; returns the screen the app opened. */
    private static Intent register(RegisterActivity register, int accountField, String account, String password) {
        type(register, accountField, account);
        // The code is read from the server only after the send toast, by which time the server has
        // issued it.
        clickFor(register, R.id.btnGetCode, R.string.lanrenor_txt_110);
        type(register, R.id.editCode, server.codeFor(account));
        type(register, R.id.editPassword, password);
        click(register, R.id.btnRegister);
        // The screen started after registering is returned so the caller can check where the app
        // went.
        return nextStarted(register);
    }

    @Test
    public void registerByPhoneWithAPickedCountry() {
        RegisterActivity register = registerScreen();
        click(register, R.id.txtCountryCode);
        // The pick intent is kept so the pick screen's result can be delivered against it below.
        Intent pickIntent = nextStarted(register);
        PickActivity pick = open(PickActivity.class, pickIntent);
        // The country list is the first child of the pick screen's content view.
        ListView list = (ListView) ((android.view.ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        int uk = 0;
        // Scans the list for the country with code 44; if none exists, getItem runs past the end
        // and the test fails.
        while (((Country) list.getAdapter().getItem(uk)).code != 44) {
            uk++;
        }
        list.performItemClick(null, uk, uk);
        // Delivers the pick screen's result code and intent to the register screen as if the pick
        // screen had returned.
        shadowOf(register).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(" + 44", ((android.widget.TextView) register.findViewById(R.id.lblCountryCode)).getText().toString());

        Intent next = register(register, R.id.editPhone, "7700900123", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The registered phone number is stored locally as USER_CODE.
        assertEquals("7700900123", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        Map<String, String> account = server.account("7700900123");
        // The server account carries the picked area code and the typed password.
        assertEquals("44", account.get("area_code"));
        assertEquals("secret1", account.get("password"));
        // The bind code the server gave the account is also stored locally as BIND_CODE.
        assertEquals(account.get("bind_code"), TXShareFileUtil.getInstance().getString("BIND_CODE", ""));
    }

    @Test
    public void registerByEmail() {
        RegisterActivity register = registerScreen();
        // Switches the screen to email, so the email field is used instead of the phone field.
        click(register, R.id.btnLoginType);
        Intent next = register(register, R.id.editEmail, "runner@example.com", "secret2");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("runner@example.com", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        assertEquals("secret2", server.account("runner@example.com").get("password"));
        // An email account has no area code on the server.
        assertEquals(null, server.account("runner@example.com").get("area_code"));
    }

    @Test
    public void logInByEmailStoresTheUser() {
        // A null area code registers the user by email only.
        server.addUser("walker@example.com", null, "secret3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnLoginType);
        type(login, R.id.editEmail, "walker@example.com");
        type(login, R.id.editPassword, "secret3");
        click(login, R.id.btnLogin);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("walker@example.com", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        // The stored user info must contain the account's server-side bind code.
        assertTrue(TXShareFileUtil.getInstance().getString("USER_INFO", "")
                .contains(server.account("walker@example.com").get("bind_code")));
    }

    @Test
    public void loginRefusalsShowTheScreensMessages() {
        // 86 is this user's area code on the server.
        server.addUser("13900000002", "86", "secret4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhone, "13900000002");
        type(login, R.id.editPassword, "wrong12");
        // The refusals are reached in order, each by changing one field: wrong password, then an
        // unknown phone, then an empty password, then an empty phone. Each shows its own toast.
        clickFor(login, R.id.btnLogin, R.string.lanrenor_txt_251);
        type(login, R.id.editPhone, "13900000009");
        type(login, R.id.editPassword, "secret4");
        clickFor(login, R.id.btnLogin, R.string.lanrenor_txt_252);
        type(login, R.id.editPassword, "");
        clickFor(login, R.id.btnLogin, R.string.lanrenor_txt_113);
        type(login, R.id.editPhone, "");
        clickFor(login, R.id.btnLogin, R.string.lanrenor_txt_111);
        // After all four refusals, no screen was started and no user code was stored.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSent() {
        server.addUser("13900000003", "86", "secret5");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txtFindPassword);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, nextStarted(login));
        type(forget, R.id.editPhone, "13900000003");
        clickFor(forget, R.id.btnGetCode, R.string.lanrenor_txt_110);
        String code = server.codeFor("13900000003");
        assertNotNull(code);
        // Picks a code that is certainly wrong: 111111 if the real code is 000000, otherwise
        // 000000.
        type(forget, R.id.editCode, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.editPassword, "newpass1");
        clickFor(forget, R.id.btnConfirm, R.string.lanrenor_txt_97);
        // The wrong code was refused with lanrenor_txt_97, and the server still holds the old
        // password.
        assertEquals("secret5", server.account("13900000003").get("password"));

        type(forget, R.id.editCode, code);
        // With the right code the reset succeeds and the screen closes, and the new password then
        // logs in.
        clickFor(forget, R.id.btnConfirm, R.string.lanrenor_txt_96);
        assertTrue(forget.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.editPhone, "13900000003");
        type(again, R.id.editPassword, "newpass1");
        click(again, R.id.btnLogin);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** A new password typed with a trailing space is stored trimmed, as it was checked and as logging in sends it. */
    @Test
    public void aResetPasswordIsStoredTrimmed() {
        server.addUser("13900000004", "86", "secret6");
        // Built directly rather than through the login screen, since only the reset is under test.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.editPhone, "13900000004");
        clickFor(forget, R.id.btnGetCode, R.string.lanrenor_txt_110);
        type(forget, R.id.editCode, server.codeFor("13900000004"));
        type(forget, R.id.editPassword, "newpass2 ");
        clickFor(forget, R.id.btnConfirm, R.string.lanrenor_txt_96);
        // The server holds the password without the trailing space typed in the field.
        assertEquals("newpass2", server.account("13900000004").get("password"));
    }
}

package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.open;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.ChangePasswordActivity;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.PersonalInfoActivity;
import com.lanrenor.sport.fragment.PersonalFragment;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.view.imagelibray.NewAlbumActivity;
import com.lanrenor.sport.view.loopview.LoopView;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the personal tab offers a logged-in user: change password, personal info, log out, cancel account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobTest {
    private static StandinServer server;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /**
     * Runs before each test, so every test starts with both location permissions granted.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs in, opens the main screen the login opened, and returns its personal tab. */
    private static PersonalFragment personalTab(String phone, String password) {
        MainActivity main = AppFixture.loggedInMain(phone, password);
        // Looks only at the top-level fragments of the main screen. If none is a PersonalFragment,
        // an AssertionError stops the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                return (PersonalFragment) fragment;
            }
        }
        throw new AssertionError("no personal tab");
    }

    /**
     * Sets the text directly, without key events; the screens read the fields only when a button
     * is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts first, so the wait can only be satisfied by a toast shown after this
     * click. Without the reset, an earlier toast with the same text would end the wait at once.
     */
    private static void clickFor(Activity activity, int id, int message) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        String expected = activity.getString(message);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePassword() {
        PersonalFragment tab = personalTab("13900000011", "secret1");
        View row = tab.getView().findViewById(R.id.lltRetrievePassword);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // nextStarted takes the intent the tab's activity started, and open builds that screen
        // from it.
        ChangePasswordActivity change = open(ChangePasswordActivity.class, nextStarted(tab.getActivity()));
        type(change, R.id.editOldPassword, "wrong12");
        type(change, R.id.editNewPassword, "secret2");
        type(change, R.id.editConfirmPassword, "secret2");
        // A wrong old password gives lanrenor_txt_97. The new and confirm fields keep their text,
        // so only the old password is retyped for the second try, which gives lanrenor_txt_96.
        clickFor(change, R.id.btnAdd, R.string.lanrenor_txt_97);
        type(change, R.id.editOldPassword, "secret1");
        clickFor(change, R.id.btnAdd, R.string.lanrenor_txt_96);
        assertTrue(change.isFinishing());
        // The server's account now holds the new password, which shows the change reached the
        // server.
        assertEquals("secret2", server.account("13900000011").get("password"));
    }

    @Test
    public void logOutThenCancelTheAccount() {
        PersonalFragment tab = personalTab("13900000012", "secret1");
        TextView exit = tab.getView().findViewById(R.id.btnExit);
        exit.performClick();
        // Confirms the log-out dialog with its positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // An empty USER_CODE in the preferences marks the log-out. The button's label then changes
        // to the login string, and cancelling the account is hidden.
        waitFor(() -> TXShareFileUtil.getInstance().getString("USER_CODE", "").isEmpty());
        String loginLabel = tab.getString(R.string.login);
        waitFor(() -> exit.getText().toString().equals(loginLabel));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.btnCancelAccount).getVisibility());

        // Logged out, the same button opens the login screen; logging in again offers cancelling the account.
        exit.performClick();
        // While logged out, the same button opens LoginActivity, which is built from the intent it
        // started.
        LoginActivity login = open(LoginActivity.class, nextStarted(tab.getActivity()));
        type(login, R.id.editPhone, "13900000012");
        type(login, R.id.editPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Consumes the intent the login starts. The same tab instance is then expected to show the
        // cancel button again.
        nextStarted(login);
        View cancel = tab.getView().findViewById(R.id.btnCancelAccount);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancelling is also confirmed through the dialog's positive button. Afterwards both
        // USER_CODE and USER_INFO are cleared.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> TXShareFileUtil.getInstance().getString("USER_CODE", "").isEmpty());
        assertEquals("", TXShareFileUtil.getInstance().getString("USER_INFO", ""));
    }
    @Test
    public void editPersonalInfoAndPhoto() throws Exception {
        // Edits name, sex, height, weight and birthday, then the photo. Saving is checked field by
        // field in the server's account.
        PersonalFragment tab = personalTab("13900000013", "secret1");
        tab.getView().findViewById(R.id.lltPersonalInfo).performClick();
        PersonalInfoActivity info = open(PersonalInfoActivity.class, nextStarted(tab.getActivity()));
        type(info, R.id.editName, "Lin");
        info.findViewById(R.id.rbtnWoman).performClick();
        type(info, R.id.editHeight, "165");
        type(info, R.id.editWeight, "52");
        info.findViewById(R.id.txtBirthday).performClick();
        // The year wheel is found by walking from the picker's button1 up two parents, then taking
        // the second child and its first child. scrollBy(-30) moves it 30 years back, so a test
        // run in 2030 expects a birthday starting with 2000.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LoopView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.button1).getParent().getParent())
                .getChildAt(1)).getChildAt(0)).scrollBy(-30);
        picker.findViewById(android.R.id.button1).performClick();
        String birthday = ((TextView) info.findViewById(R.id.txtBirthday)).getText().toString();
        // The birthday text begins with its four-digit year, which is parsed and compared.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, Integer.parseInt(birthday.substring(0, 4)));

        // The photo: a picture on the phone, picked in the album.
        File photo = File.createTempFile("photo", ".png");
        // Writes a plain 8×8 RGB PNG to a temporary file. oneRowProvider then serves its path as
        // the only MediaStore row, so the album shows exactly one picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        AppFixture.oneRowProvider(MediaStore.AUTHORITY, null, photo.getPath());
        info.findViewById(R.id.imgEdit).performClick();
        Intent albumIntent = nextStarted(info);
        NewAlbumActivity album = open(NewAlbumActivity.class, albumIntent);
        GridView grid = album.findViewById(R.id.gvAlbum);
        // Taps the first and only picture in the album grid.
        grid.performItemClick(null, 0, 0);
        // The toast reset comes before the result is delivered, so the wait below sees the
        // upload's toast and not an earlier one.
        ShadowToast.reset();
        // The album screen was built by hand, so its result code and intent are handed back to the
        // info screen through its shadow.
        shadowOf(info).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        String saved = info.getString(R.string.lanrenor_txt_96);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The server's head_img value ends in .jpg.
        assertTrue(server.account("13900000013").get("head_img").endsWith(".jpg"));

        // Saving closes the screen. The account then holds every edited field, with the woman
        // button stored as 女.
        info.findViewById(R.id.btnAdd).performClick();
        waitFor(info::isFinishing);
        Map<String, String> account = server.account("13900000013");
        assertEquals("Lin", account.get("user_name"));
        assertEquals("女", account.get("sex"));
        assertEquals("165", account.get("tall"));
        assertEquals("52", account.get("weight"));
        assertEquals(birthday, account.get("birthday"));
        // The cached USER_INFO JSON also carries the new name, as a quoted string.
        assertTrue(TXShareFileUtil.getInstance().getString("USER_INFO", "").contains("\"Lin\""));
    }
}

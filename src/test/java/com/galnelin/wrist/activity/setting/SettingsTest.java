/*
 * Exercises the settings screens a logged-in user reaches through the drawer's more item, plus a
 * Weibo login started from a freshly built login screen. Input is typed straight into EditText
 * fields and buttons are clicked. The effects are checked in three places: the screen (finishing,
 * next activity, toasts, input types), the SPrefUtil preferences, and the stub server's account,
 * feedback and SMS records. The password tests take secret12 as the logged-in account's current
 * password, the value submitNewPassword types as the old one.
 */
package com.galnelin.wrist.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.account.LoginActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs, from the app's start through the drawer's settings item. */
public class SettingsTest extends AppTest {

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * True while the field masks its text with password dots.
     */
    private static boolean dots(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private SettingActivity settings(String phone) throws Exception {
        MainActivity main = logInThroughTheScreen(phone);
        main.findViewById(R.id.menu_more).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void myTargetStoresTheGoalsTheStepAndSleepScreensRead() throws Exception {
        SettingActivity settings = settings("13900000031");
        settings.findViewById(R.id.reMyTarget).performClick();
        MyTargetActivity target = next(settings, MyTargetActivity.class);
        type(target, R.id.etStepTarget, "8000");
        type(target, R.id.etSleepTarget, "7");
        target.findViewById(R.id.btnSave).performClick();

        SPrefUtil sp = SPrefUtil.getInstance(target);
        // Both goals are stored as the typed strings under myTarget and mySleep, and saving closes
        // the screen.
        assertEquals("8000", sp.getValue("myTarget", ""));
        assertEquals("7", sp.getValue("mySleep", ""));
        assertTrue(target.isFinishing());
    }

    /** Opens the password change: settings, my account, change password. */
    private ReSetPasswordActivity passwordChange(String phone) throws Exception {
        SettingActivity settings = settings(phone);
        settings.findViewById(R.id.reSetAccountInfo).performClick();
        MyAccountActivity account = next(settings, MyAccountActivity.class);
        account.findViewById(R.id.reChangePwd).performClick();
        return next(account, ReSetPasswordActivity.class);
    }

    private static void submitNewPassword(ReSetPasswordActivity reset, String password) {
        type(reset, R.id.etPwd, "secret12");
        type(reset, R.id.etNewPwd, password);
        type(reset, R.id.etConfirmNewPwd, password);
        // All three password fields must mask their input before the submit.
        assertTrue(dots(reset, R.id.etPwd) && dots(reset, R.id.etNewPwd) && dots(reset, R.id.etConfirmNewPwd));
        reset.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void changePasswordFromMyAccount() throws Exception {
        ReSetPasswordActivity reset = passwordChange("13900000032");
        submitNewPassword(reset, "better34");

        waitFor(reset::isFinishing);
        // The server holds the MD5 of the new password, not the password itself.
        assertEquals(ToolUtil.MD5("better34"), server.account("13900000032").password);
    }

    @Test
    public void feedbackIsKeptByTheServer() throws Exception {
        SettingActivity settings = settings("13900000033");
        settings.findViewById(R.id.reSuggest).performClick();
        OpinionActivity opinion = next(settings, OpinionActivity.class);
        type(opinion, R.id.etOpinion, "More colours please");
        opinion.findViewById(R.id.btnPersonalAccountSend).performClick();

        waitFor(opinion::isFinishing);
        // The stub server keeps each feedback entry as a map; the typed text must appear as one
        // entry's content.
        assertTrue(server.feedback().stream().anyMatch(f -> f.get("content").equals("More colours please")));
    }

    @Test
    public void thePrivacyPageLoadsFromTheServer() throws Exception {
        SettingActivity settings = settings("13900000034");
        settings.findViewById(R.id.reProtocol).performClick();
        ProtocolActivity protocol = next(settings, ProtocolActivity.class);
        WebView page = (WebView) protocol.findViewById(R.id.wvProtocol);
        // The shadow WebView records the last URL it was asked to load, so the page is checked by
        // its address without being fetched.
        assertEquals(server.address() + "/wfc/index.php?r=v1_1_0/user/user_privacy_protocol",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        SettingActivity settings = settings("13900000035");
        settings.findViewById(R.id.reOffline).performClick();
        PopupWindow popup = shadowOf(settings.getApplication()).getLatestPopupWindow();
        // Logging out goes through a confirmation popup whose confirm button is in its content
        // view.
        popup.getContentView().findViewById(R.id.btnConfirm).performClick();

        next(settings, LoginActivity.class);
        // The token is cleared to the empty string once the login screen is open.
        assertEquals("", SPrefUtil.getInstance(settings).getValue("token", ""));
    }

    @Test
    public void anInvalidTokenLogsOut() throws Exception {
        ReSetPasswordActivity reset = passwordChange("13900000036");
        // A token the stub server will reject replaces the session's token before the submit.
        SPrefUtil.getInstance(reset).setValue("token", "expired");
        submitNewPassword(reset, "better34");

        // The rejected request ends the session: login opens, the token is cleared, and the server
        // keeps the old password.
        next(reset, LoginActivity.class);
        assertEquals("", SPrefUtil.getInstance(reset).getValue("token", ""));
        assertEquals(ToolUtil.MD5("secret12"), server.account("13900000036").password);
    }

    @Test
    public void bindAndUnbindQQFromMyAccount() throws Exception {
        SettingActivity settings = settings("13900000037");
        settings.findViewById(R.id.reSetAccountInfo).performClick();
        MyAccountActivity account = next(settings, MyAccountActivity.class);
        account.findViewById(R.id.tvqq).performClick();

        // Binding QQ reopens my account as a new screen; slot 1 of the account's openids holds the
        // QQ id, which is also saved as qq_openid.
        MyAccountActivity again = next(account, MyAccountActivity.class);
        String openid = server.account("13900000037").openids[1];
        assertTrue(openid.startsWith("qq-"));
        assertEquals(openid, SPrefUtil.getInstance(again).getValue("qq_openid", ""));

        ((CheckBox) again.findViewById(R.id.cbqq)).setChecked(false);
        // Unchecking QQ asks for confirmation; once confirmed, both the preference and the
        // server's slot are emptied.
        shadowOf(again.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> SPrefUtil.getInstance(again).getValue("qq_openid", "").isEmpty());
        assertEquals("", server.account("13900000037").openids[1]);
    }

    @Test
    public void aWeiboUserBindsAPhoneAndGoesThroughTheProfileSteps() throws Exception {
        // The login screen is built directly instead of being reached by logging in, and its Weibo
        // button leads to the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnWeibo).performClick();
        MainActivity main = next(login, MainActivity.class);
        main.findViewById(R.id.menu_more).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.reSetAccountInfo).performClick();
        MyAccountActivity account = next(settings, MyAccountActivity.class);
        account.findViewById(R.id.reRegister).performClick();
        BindPhoneActivity bind = next(account, BindPhoneActivity.class);
        type(bind, R.id.etPhoneNumber, "13900000038");
        bind.findViewById(R.id.btVerificationCode).performClick();
        // Waits until the stub server has issued a code for the number.
        waitFor(() -> server.smsCode("13900000038") != null);
        type(bind, R.id.etMsg, "000000x");
        type(bind, R.id.etPassword, "secret12");
        ToggleButton eye = bind.findViewById(R.id.tbPasswordEye);
        EditText password = bind.findViewById(R.id.etPassword);
        assertTrue(dots(bind, R.id.etPassword));
        assertEquals("Show password", eye.getText().toString());
        // The eye switches between a visible-password input type with no dots and a masked one,
        // changing its label each way.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertFalse(dots(bind, R.id.etPassword));
        assertEquals("Hide password", eye.getText().toString());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertTrue(dots(bind, R.id.etPassword));
        assertEquals("Show password", eye.getText().toString());
        ((CheckBox) bind.findViewById(R.id.cbReadProtocol)).setChecked(true);
        // A wrong code: the server's word, and the user stays to correct it.
        ShadowToast.reset();
        // No password may be stored locally until the bind succeeds.
        bind.findViewById(R.id.btnBind).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The SMS code is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        assertEquals("", SPrefUtil.getInstance(bind).getValue("password", ""));

        // With the code the server issued, binding opens the gender step and stores the password
        // as MD5 on the server and locally; slot 2 of openids holds the Weibo id.
        type(bind, R.id.etMsg, server.smsCode("13900000038"));
        bind.findViewById(R.id.btnBind).performClick();
        next(bind, com.galnelin.wrist.activity.account.GenderActivity.class);
        assertEquals(ToolUtil.MD5("secret12"), server.account("13900000038").password);
        assertEquals(ToolUtil.MD5("secret12"), SPrefUtil.getInstance(bind).getValue("password", ""));
        assertTrue(server.account("13900000038").openids[2].startsWith("sinaweibo-"));
    }
}

/*
 * Walks the account screens as a user would against the test server: registration through each
 * profile step to the main screen, a refused SMS code, a password reset followed by a new login,
 * and the QQ button. SMS codes are read from the server once a request has stored one. Results are
 * checked both in the server's account records and in the app's stored preferences.
 */
package com.galnelin.wrist.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.BWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign-up, the forgotten password and third-party sign-in, through their screens. */
public class SignUpTest extends AppTest {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens registration from the login screen's link, requests a code and waits until the server
     * holds one for the number; the wrong-code case types 000000x instead. It returns right after
     * the register click and leaves the outcome to the caller.
     */
    private RegisterActivity registerWithCode(String phone, boolean rightCode) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.etPhone, phone);
        register.findViewById(R.id.btnGetCode).performClick();
        waitFor(() -> server.smsCode(phone) != null);
        type(register, R.id.etCode, rightCode ? server.smsCode(phone) : "000000x");
        type(register, R.id.etPassword, "secret12");
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    @Test
    public void registerThenEachStepReachesMainActivityWithTheProfileOnTheServer() throws Exception {
        RegisterActivity register = registerWithCode("13900000021", true);

        GenderActivity gender = next(register, GenderActivity.class);
        // Registration stores the password as its MD5, the same form the server record holds.
        assertEquals(ToolUtil.MD5("secret12"), SPrefUtil.getInstance(gender).getValue("password", ""));
        ((RadioButton) gender.findViewById(R.id.rbGirl)).setChecked(true);
        gender.findViewById(R.id.btnNextStep).performClick();

        BirthdayActivity birthday = next(gender, BirthdayActivity.class);
        ((BWheelView) birthday.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
        ((BWheelView) birthday.findViewById(R.id.month)).setCurrentItem(4);
        ((BWheelView) birthday.findViewById(R.id.day)).setCurrentItem(16);
        birthday.findViewById(R.id.btnNextStep).performClick();

        WeightActivity weight = next(birthday, WeightActivity.class);
        // The weight is left as the screen shows it, and the server later holds 60.
        weight.findViewById(R.id.btnNextStep).performClick();

        HeightActivity height = next(weight, HeightActivity.class);
        ((BWheelView) height.findViewById(R.id.height)).setCurrentItem(175 - 100);
        height.findViewById(R.id.btnNextStep).performClick();

        NicknameActivity nickname = next(height, NicknameActivity.class);
        type(nickname, R.id.etNickname, "Lily");
        nickname.findViewById(R.id.btnFinish).performClick();

        // The record is read only once the main screen has opened; gender 1 comes from the girl
        // button.
        next(nickname, MainActivity.class);
        StubServer.Account account = server.account("13900000021");
        assertEquals(ToolUtil.MD5("secret12"), account.password);
        assertEquals("Lily", account.nickname);
        assertEquals("1", account.gender);
        assertEquals("1990-05-17", account.birthday);
        assertEquals("175", account.height);
        assertEquals("60", account.weight);
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        RegisterActivity register = registerWithCode("13900000022", false);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The SMS code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // No account is created for the number when the code is refused.
        assertNull(server.account("13900000022"));
    }

    @Test
    public void aForgottenPasswordIsReplacedAndLoginWorksWithTheNewOne() throws Exception {
        server.addAccount("13900000023", ToolUtil.MD5("oldpass1"));
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.tvForgetPwd).performClick();
        ForgetPwdActivity forget = next(start, ForgetPwdActivity.class);
        type(forget, R.id.etPhone, "13900000023");
        forget.findViewById(R.id.btnGetCode).performClick();
        waitFor(() -> server.smsCode("13900000023") != null);
        type(forget, R.id.etCode, server.smsCode("13900000023"));
        type(forget, R.id.etPassword, "newpass1");
        forget.findViewById(R.id.btnConfirm).performClick();
        // Waits for the reset screen to close, then logs in on a new login screen; next fails by
        // timeout unless the new password opens the main screen.
        waitFor(forget::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, "13900000023");
        type(login, R.id.etPassword, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        next(login, MainActivity.class);
    }

    @Test
    public void thirdPartySignInLogsInLikeLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone or password is typed: the QQ button alone must end on the main screen with a
        // token stored and a qq_openid that starts with qq-.
        login.findViewById(R.id.btnQQ).performClick();
        next(login, MainActivity.class);
        SPrefUtil sp = SPrefUtil.getInstance(login);
        assertEquals(false, sp.getValue("token", "").isEmpty());
        assertEquals(true, sp.getValue("qq_openid", "").startsWith("qq-"));
    }
}

/*
 * Logs in through the login screen against the test server. It checks what the app stores, what it
 * shows and which screen it opens for a success, a rejected password and a reply that is not JSON.
 */
package com.galnelin.wrist.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Fills both fields and clicks login without waiting, so each test waits for its own outcome.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheProfileAndOpensMainActivity() throws Exception {
        server.addAccount("13900000001", ToolUtil.MD5("secret12")).nickname = "Runner";
        LoginActivity activity = logIn("13900000001", "secret12");

        // Waits for any started screen, then takes it off the queue to check that it is
        // MainActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SPrefUtil sp = SPrefUtil.getInstance(activity);
        assertEquals("Runner", sp.getValue("nickname", ""));
        assertTrue(!sp.getValue("token", "").isEmpty());

        // MainActivity, built from that intent with the token already stored, must not finish
        // itself at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(!main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        server.addAccount("13900000002", ToolUtil.MD5("secret12"));
        LoginActivity activity = logIn("13900000002", "wrong999");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server's own message text is shown rather than an app string, and no token is
        // stored.
        assertEquals("Wrong phone or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SPrefUtil.getInstance(activity).getValue("token", ""));
    }

    @Test
    public void aReplyThatIsNotJsonSaysTheNetworkFailed() throws Exception {
        server.addAccount("13900000003", ToolUtil.MD5("secret12"));
        // This address's replies are the server's privacy page, not JSON.
        System.setProperty("wrist.server", server.address() + "/?r=user/user_privacy_protocol&");
        LoginActivity activity = logIn("13900000003", "secret12");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A reply that cannot be read as JSON shows the app's err404 text.
        assertEquals(activity.getString(R.string.err404), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

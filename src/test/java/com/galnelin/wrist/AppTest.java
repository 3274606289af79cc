package com.galnelin.wrist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.account.LoginActivity;

import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.libbluetooth.util.CsBtUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.dbDao.AccountDBUtil;
import com.galnelin.wrist.util.dbDao.CacheStepDBUtil;
import com.galnelin.wrist.util.dbDao.DBUtil;
import com.galnelin.wrist.util.dbDao.NightDBUtil;
import com.galnelin.wrist.util.dbDao.StepDBUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Runs the app against stubs/server: one server for the run, the app's singletons dropped before
 * each test (each test has a new application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @Before
    public void startServerAndReset() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("wrist.server", server.address());
        for (Class<?> c : new Class<?>[]{SPrefUtil.class, DBUtil.class, StepDBUtil.class, NightDBUtil.class,
                CacheStepDBUtil.class, AccountDBUtil.class, BleUtil.class, CsBtUtil.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field lastClick = ToolUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** A new account on the server, logged in on the app: its token stored as login stores it. */
    protected static StubServer.Account loggedIn(String phone) {
        StubServer.Account account = server.addAccount(phone, ToolUtil.MD5("secret12"));
        SPrefUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("token", server.issueToken(account));
        return account;
    }

    /** Logs in through the launcher screen as a user would; returns the MainActivity it opens. */
    protected static MainActivity logInThroughTheScreen(String phone) throws InterruptedException {
        if (server.account(phone) == null) {
            server.addAccount(phone, ToolUtil.MD5("secret12"));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, MainActivity.class);
    }

    /**
     * The activity `from` opens, which must be `expected`, set up through its lifecycle. Robolectric
     * keeps one queue of started activities for the app; screens other tests' steps leave open may
     * add to it, so entries for other screens are passed over.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = started(from, i -> i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first activity intent the app starts that matches, passing over the others. */
    protected static Intent started(Context context, Predicate<Intent> matches) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity(); i != null;
                 i = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity()) {
                if (matches.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The app's delayed messages come due as the fake clock moves on with the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}

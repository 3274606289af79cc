package com.galnelin.wrist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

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
    }

    /** A new account on the server, logged in on the app: its token stored as login stores it. */
    protected static StubServer.Account loggedIn(String phone) {
        StubServer.Account account = server.addAccount(phone, ToolUtil.MD5("secret12"));
        SPrefUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("token", server.issueToken(account));
        return account;
    }

    /** The activity `from` starts next, which must be `expected`, set up through its lifecycle. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

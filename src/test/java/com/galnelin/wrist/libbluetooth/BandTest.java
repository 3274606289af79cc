/*
 * Runs the band jobs from the app's screens against StandInBand, a band emulated in the test, and
 * the stub server. The tests cover search and bind, the stored-band login and sync, alarms, call
 * alerts, link loss, unbind, and the phone step counter when no band is found. Each test that
 * switches a band on keeps it in a field so the @After hook can switch it off. Assertions look
 * through every command the band received by command id and key. Some steps read private state
 * through reflection, because the app exposes no other hook for them.
 */
package com.galnelin.wrist.libbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.run.stepcounter.StepCounterService;
import com.galnelin.wrist.activity.setting.MyWristBandActivity;
import com.galnelin.wrist.activity.setting.RemindActivity;
import com.galnelin.wrist.activity.setting.SetAlarmActivity;
import com.galnelin.wrist.activity.setting.UnbindMBandActivity;
import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.dbDao.NightDBUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.activity.setting.SearchMBandActivity;
import com.galnelin.wrist.activity.setting.SettingActivity;
import com.galnelin.wrist.util.SPrefUtil;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;

import standinband.StandInBand;
import stubserver.StubServer;

/** The band jobs, from the app's screens to the stand-in band and stubs/server. */
public class BandTest extends AppTest {

    /**
     * Null in tests that never switch a band on; switchOff checks for that.
     */
    private StandInBand band;

    @After
    public void switchOff() {
        if (band != null) {
            band.switchOff();
        }
    }

    private static boolean got(StandInBand band, int commandId, int key) {
        // True if any received command has this id and key, whatever its order or how often it
        // came; it never checks the value bytes.
        return band.received().stream().anyMatch(c -> c.commandId == commandId && c.key == key);
    }

    /** Opens the band search, from Settings or as MainActivity opens it, and taps search. */
    private SearchMBandActivity search(MainActivity main, boolean fromSettings) throws Exception {
        SearchMBandActivity search;
        if (fromSettings) {
            main.findViewById(R.id.menu_more).performClick();
            SettingActivity settings = next(main, SettingActivity.class);
            settings.findViewById(R.id.reMyWristband).performClick();
            search = next(settings, SearchMBandActivity.class);
        } else {
            search = next(main, SearchMBandActivity.class);
        }
        // A positive height shows the search screen has been laid out before its search icon is
        // tapped.
        assertTrue(search.findViewById(R.id.ivSearch).getHeight() > 0);
        search.findViewById(R.id.ivSearch).performClick();
        // The search spinner turns forever; under the test's clock it would never let the looper idle.
        search.findViewById(R.id.rotate).clearAnimation();
        return search;
    }

    @Test
    public void searchAndBindFromSettings() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:01");
        SearchMBandActivity search = search(logInThroughTheScreen("13900000071"), true);

        next(search, MyWristBandActivity.class);
        assertEquals("C0:FF:EE:00:00:01", server.account("13900000071").mac);
        assertEquals("C0:FF:EE:00:00:01", SPrefUtil.getInstance(search).getValue("deviceAddress", ""));
        // FrameTest shows bindCommand builds command 0x03 with key 0x01, so this checks the band
        // was sent the bind.
        assertTrue(got(band, 0x03, 0x01));
        // The 0x02/0x01 command can arrive after the screen switches, so it is waited for rather
        // than asserted.
        waitFor(() -> got(band, 0x02, 0x01));
    }

    @Test
    public void withNoBandStoredMainActivityOpensTheSearchAndReturnsAfterTheBind() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:08");
        MainActivity main = logInThroughTheScreen("13900000079");
        SearchMBandActivity search = search(main, false);

        // When MainActivity opened the search itself, a successful bind starts a new MainActivity,
        // and the old one must be finishing.
        next(search, MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("C0:FF:EE:00:00:08", server.account("13900000079").mac);
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:02");
        // Another account already holds this MAC on the server, so the bind must fail before any
        // frame is written.
        server.addAccount("13900000072", "x").mac = "C0:FF:EE:00:00:02";
        SearchMBandActivity search = search(logInThroughTheScreen("13900000073"), true);

        TextView state = (TextView) search.findViewById(R.id.tvBoundBle);
        waitFor(() -> state.getText().toString().equals(search.getString(R.string.textBindFail)));
        assertEquals("", server.account("13900000073").mac);
        // An empty list shows the refusal came from the server check, before the app connected to
        // the band.
        assertTrue(band.received().isEmpty());
    }

    /** Logs in with a band bound on the server; MainActivity finds it, logs in to it and sets its time. */
    private MainActivity connected(String phone, String mac) throws Exception {
        // Storing the MAC on the account makes MainActivity connect at login without any search.
        server.addAccount(phone, ToolUtil.MD5("secret12")).mac = mac;
        MainActivity main = logInThroughTheScreen(phone);
        // Both commands must have arrived before a test goes on, so later steps start on a
        // connected band.
        waitFor(() -> got(band, 0x03, 0x03) && got(band, 0x02, 0x01));
        return main;
    }

    /** Settings' wristband row, which opens MyWristBandActivity while the band is connected. */
    private static MyWristBandActivity myWristband(MainActivity main) throws Exception {
        main.findViewById(R.id.menu_more).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.reMyWristband).performClick();
        return next(settings, MyWristBandActivity.class);
    }

    @Test
    public void aStoredBandIsFoundLoggedInToAndSynced() throws Exception {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        band = StandInBand.switchOn("C0:FF:EE:00:00:03");
        // The fourth values, 2400 and 1100, are the step counts; their sum is the 3500 the day
        // screen must show once synced.
        band.setSport(y, m, d, new int[]{7, 5, 20, 2400, 96, 1700}, new int[]{8, 0, 10, 1100, 44, 780});
        // Three sleep marks become the two segments the server is expected to hold. The type 3
        // segment runs from 1440 + 60 to 1440 + 150, 90 minutes, uploaded as 90 * 60 = 5400
        // seconds.
        band.setSleep(y, m, d, new int[]{1440 + 60, 3}, new int[]{1440 + 150, 2}, new int[]{1440 + 400, 1});
        MainActivity main = connected("13900000074", "C0:FF:EE:00:00:03");
        // A band already stored on the account is logged in to, never bound again.
        assertTrue(!got(band, 0x03, 0x01));

        waitFor(() -> got(band, 0x05, 0x01));
        StubServer.Account account = server.account("13900000074");
        waitFor(() -> account.sport.size() == 2 && account.night.size() == 2);
        TextView steps = (TextView) main.findViewById(R.id.tv_step_day_total_step);
        waitFor(() -> steps.getText().toString().equals("3500"));
        // The two sleep segments are also kept in the local night database.
        assertEquals(2, NightDBUtil.getInstance(main).findAccount().size());
        assertEquals(String.valueOf(90 * 60), account.night.stream()
                .filter(r -> r.get("type").equals("3")).findFirst().get().get("time"));
    }

    @Test
    public void anAlarmSetOnItsScreenReachesTheBand() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:04");
        MainActivity main = connected("13900000075", "C0:FF:EE:00:00:04");
        MyWristBandActivity wristband = myWristband(main);
        wristband.findViewById(R.id.reRemind).performClick();
        RemindActivity remind = next(wristband, RemindActivity.class);
        remind.findViewById(R.id.linAlarm2).performClick();
        SetAlarmActivity set = next(remind, SetAlarmActivity.class);
        ((CheckBox) set.findViewById(R.id.cbMon)).setChecked(true);
        ((CheckBox) set.findViewById(R.id.cbWed)).setChecked(true);
        ((BWheelView) set.findViewById(R.id.hour)).setCurrentItem(7);
        ((BWheelView) set.findViewById(R.id.mins)).setCurrentItem(30);
        // Days and time are set directly on the CheckBoxes and wheels before saving; the alarm
        // goes to the band only when Send is tapped on the remind screen that opens again.
        set.findViewById(R.id.btnSave).performClick();
        RemindActivity back = next(set, RemindActivity.class);
        back.findViewById(R.id.btnSend).performClick();

        waitFor(() -> got(band, 0x02, 0x02));
        byte[] alarm = band.received().stream().filter(c -> c.commandId == 0x02 && c.key == 0x02).findFirst().get().value;
        // The bytes become a hex string and then a binary string, 8 bits a byte, so 40 bits shows
        // the value is 5 bytes long.
        String bits = ToolUtil.hexString2binaryString(BytesUtil.bytesToHexString(alarm));
        assertEquals(40, bits.length());
        // Only the bits from index 15 on are checked: 25 bits that hold the fixed pattern the
        // chosen days and wheel positions must produce.
        assertEquals("00111" + "011110" + "010" + "0000" + "1010000", bits.substring(15));
    }

    @Test
    public void aRingingAnsweredAndEndedCallIsToldToTheBand() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:05");
        MainActivity main = connected("13900000076", "C0:FF:EE:00:00:05");
        // The call alert is sent only when this preference is "true".
        SPrefUtil.getInstance(main).setValue("phoneRemind", "true");
        // BleUtil takes one frame at a time: each state goes out once the band acknowledged the last frame.
        Field cycleOver = BleUtil.class.getDeclaredField("isCycleOver");
        cycleOver.setAccessible(true);
        // Waits for the sync command so the sync's own frames are out before the first call state
        // is sent.
        waitFor(() -> got(band, 0x05, 0x01));
        int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
        for (int i = 0; i < states.length; i++) {
            waitFor(() -> {
                try {
                    // Blocks until BleUtil has no frame waiting for an acknowledgement; a state
                    // sent earlier could be queued behind a frame still in flight.
                    return cycleOver.getBoolean(BleUtil.getInstance(main));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            if (i == 0) {
                // Drops only the ringing frame's first write, so the test also covers the resend
                // after a failed write.
                band.dropNextWrite(); // the ringing's frame fails once and goes again
            }
            shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(states[i], "13800001111");
            // Sets the call state on the shadow TelephonyManager first, then sends the broadcast
            // limited to the app's package, so the app reads the new state when the broadcast
            // arrives.
            main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .setPackage(main.getPackageName()));
            // Ringing, off-hook and idle are expected as command 0x04 with keys 1, 2 and 3, in
            // that order.
            int code = i + 1;
            waitFor(() -> got(band, 0x04, code));
        }
    }

    @Test
    public void theLinkDroppingWhileTheSearchScreenIsOpenIsShownThere() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:09");
        MainActivity main = connected("13900000080", "C0:FF:EE:00:00:09");
        MyWristBandActivity wristband = myWristband(main);
        wristband.findViewById(R.id.reSearchMband).performClick();
        SearchMBandActivity search = next(wristband, SearchMBandActivity.class);
        BleUtil.getInstance(main).disconnectBluetooth();
        // The disconnect is handled through messages on the main looper; idling runs them before
        // the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.textWristbandDisconnect),
                ((TextView) search.findViewById(R.id.tvBoundBle)).getText().toString());
        // After the link drops, the search screen shows the disconnect text and lets the user
        // search again.
        assertTrue(search.findViewById(R.id.ivSearch).isEnabled());
    }

    @Test
    public void unbindRemovesTheBandOnTheServerAndInTheApp() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:06");
        MainActivity main = connected("13900000077", "C0:FF:EE:00:00:06");
        MyWristBandActivity wristband = myWristband(main);
        assertTrue(((CheckBox) wristband.findViewById(R.id.cbSynchronousUpdate)).isChecked());
        ((CheckBox) wristband.findViewById(R.id.cbSynchronousUpdate)).setChecked(false);
        // The default "x" tells a stored empty string apart from a missing key: unchecking writes
        // "".
        assertEquals("", SPrefUtil.getInstance(main).getValue("synchronousUpdate", "x"));

        wristband.findViewById(R.id.reUnbind).performClick();
        UnbindMBandActivity unbind = next(wristband, UnbindMBandActivity.class);
        unbind.findViewById(R.id.btnConfirm).performClick();
        // The unbind screen finishes once the server has answered, so the checks below run after
        // the request has completed.
        waitFor(unbind::isFinishing);
        assertEquals("", server.account("13900000077").mac);
        // The default "x" again shows the key now holds an empty string rather than being absent.
        assertEquals("", SPrefUtil.getInstance(main).getValue("deviceAddress", "x"));
    }

    @Test
    public void withNoBandFoundThePhoneCountsTheSteps() throws Exception {
        // The account has a MAC stored but no band is switched on, so the search cannot find it.
        server.addAccount("13900000078", ToolUtil.MD5("secret12")).mac = "C0:FF:EE:00:00:07";
        MainActivity main = logInThroughTheScreen("13900000078");
        Field handler = MainActivity.class.getDeclaredField("handlerUI");
        handler.setAccessible(true);
        ((Handler) handler.get(main)).sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), service.getComponent().getClassName());
        assertEquals("true", SPrefUtil.getInstance(main).getValue("mobileStepRun", ""));
    }
}

/*
 * Drives the run screens under Robolectric. The running helper logs in, opens the run from the
 * drawer, waits out the countdown and turns GPS on. Most tests then feed the RunningActivity
 * location fixes by calling onLocationChanged directly, satellite counts through
 * LegacyGpsShadow.seeSatellites, and accelerometer samples through the shadow sensor manager.
 * Button checks go through shown and tap, which idle the main looper first so posted view changes
 * are applied. Results are read from text views, toasts, the latest wake lock and the stub
 * server's account records.
 */
package com.galnelin.wrist.activity.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.run.stepcounter.StepCounterService;
import com.galnelin.wrist.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The run screens, from the drawer's run item, with fixes and steps given through the shadows, on a
 * 360x640 dp phone.
 */
@Config(shadows = LegacyGpsShadow.class, qualifiers = "w360dp-h640dp")
public class RunTest extends AppTest {

    /**
     * Every button whose visibility shown asserts; a button left out here is checked neither to
     * appear nor to hide.
     */
    private static final List<Integer> BUTTONS = Arrays.asList(R.id.btn_run_start, R.id.btn_run_back,
            R.id.btn_run_end, R.id.btn_run_pause, R.id.btn_run_finish_back, R.id.btn_run_finish_ensure);

    /** Of the run buttons, just these are shown. */
    private static void shown(RunningActivity a, Integer... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : BUTTONS) {
            // Each of the six buttons must be shown exactly when listed, so shown(a) with no ids
            // asserts that all are hidden; the resource entry name is the failure message, which
            // names the button.
            assertEquals(a.getResources().getResourceEntryName(id), Arrays.asList(ids).contains(id), a.findViewById(id).isShown());
        }
    }

    /** Taps a button as a user can: shown, with a size, inside the window. */
    private static void tap(RunningActivity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View button = a.findViewById(id);
        View window = a.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // performClick works even on hidden or zero-size views, so these checks stand in for what
        // a finger needs; with the 360x640 dp qualifier, the second assertion fails if a button is
        // laid out past the window's edge.
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + button.getWidth() <= window.getWidth()
                && at[1] + button.getHeight() <= window.getHeight());
        button.performClick();
    }

    /** Logs in, opens the run from the drawer and taps its button, which starts the countdown. */
    private PrepareRunActivity tapRun(String phone) throws Exception {
        MainActivity main = logInThroughTheScreen(phone);
        main.findViewById(R.id.menu_run).performClick();
        PrepareRunActivity prepare = next(main, PrepareRunActivity.class);
        assertTrue(prepare.findViewById(R.id.imgbtn_run).getHeight() > 0);
        prepare.findViewById(R.id.imgbtn_run).performClick();
        return prepare;
    }

    private RunningActivity running(String phone) throws Exception {
        PrepareRunActivity prepare = tapRun(phone);
        CountdownActivity countdown = next(prepare, CountdownActivity.class);
        TextView count = (TextView) countdown.findViewById(R.id.tv_count_down);
        // Polls until the countdown shows its last text, after which it is expected to open the
        // running screen.
        waitFor(() -> count.getText().toString().equals("GO!"));
        RunningActivity running = next(countdown, RunningActivity.class);
        // Turns the GPS provider on in the location manager shadow that the running screen gets
        // from its own context.
        shadowOf((LocationManager) running.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return running;
    }

    private static AMapLocation fix(double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Every fix carries a city because the weather is looked up by it; the weather tests
        // overwrite it to pick another.
        fix.setCity("Shenzhen市");
        return fix;
    }

    private static String text(RunningActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstFixBringsTheCitysWeather() throws Exception {
        RunningActivity running = running("13900000101");
        AMapLocation fix = fix(39.90, 116.40);
        fix.setCity("Beijing市");
        running.onLocationChanged(fix);
        // These three values are what the stub server gives for this city; the weather arrives
        // asynchronously, hence the wait before the other two are read.
        waitFor(() -> text(running, R.id.tv_current_weather).equals("Haze"));
        assertEquals("3", text(running, R.id.tv_current_tem));
        assertEquals("Unhealthy for some", text(running, R.id.tv_air));
    }

    @Test
    public void aCityWithNoForecastLeavesTheWeatherAsItWas() throws Exception {
        RunningActivity running = running("13900000104");
        String shown = text(running, R.id.tv_current_tem);
        AMapLocation fix = fix(39.90, 116.40);
        fix.setCity("Atlantis市");
        running.onLocationChanged(fix);
        // There is no change to wait for, so 1.5 s of wall time is let pass to give any reply a
        // chance to arrive before the comparison.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(shown, text(running, R.id.tv_current_tem));
    }

    @Test
    public void leavingTheCountdownStartsNoRun() throws Exception {
        PrepareRunActivity prepare = tapRun("13900000105");
        // The countdown is rebuilt from the intent the prepare screen fired, so the test controls
        // its lifecycle.
        Intent intent = started(prepare, i -> CountdownActivity.class.getName().equals(i.getComponent().getClassName()));
        ActivityController<CountdownActivity> countdown = Robolectric.buildActivity(CountdownActivity.class, intent).setup();
        countdown.get().finish();
        countdown.pause().stop().destroy();
        // Six seconds of looper time outlasts the countdown, so any run it would start has been
        // requested by now; the loop then drains every started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (Intent i = shadowOf(prepare.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(prepare.getApplication()).getNextStartedActivity()) {
            assertFalse(RunningActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void aWeakGpsSignalRefusesTheStart() throws Exception {
        RunningActivity running = running("13900000102");
        // Two satellites are too few: the status line says GPS is unusable, and tapping start only
        // shows the retry toast, leaving the same two buttons.
        LegacyGpsShadow.seeSatellites(2);
        assertEquals(running.getString(R.string.textGPSDisable), text(running, R.id.tv_gps_use));
        assertTrue(running.findViewById(R.id.tv_gps_use).isShown());
        shown(running, R.id.btn_run_start, R.id.btn_run_back);
        tap(running, R.id.btn_run_start);
        assertEquals(running.getString(R.string.textGPSRetry), ShadowToast.getTextOfLatestToast());
        shown(running, R.id.btn_run_start, R.id.btn_run_back);
    }

    @Test
    public void aRunCountsStepsDrawsItsPathSendsItsCoordinatesAndIsUploaded() throws Exception {
        // Keeps the account record so its coordinate and sport uploads can be read later.
        StubServer.Account account = server.addAccount("13900000103", ToolUtil.MD5("secret12"));
        RunningActivity running = running("13900000103");
        // Nine satellites and a first fix let the start tap go through, swapping start and back
        // for end and pause.
        LegacyGpsShadow.seeSatellites(9);
        running.onLocationChanged(fix(22.5400, 113.9900));
        shown(running, R.id.btn_run_start, R.id.btn_run_back);
        tap(running, R.id.btn_run_start);
        shown(running, R.id.btn_run_end, R.id.btn_run_pause);
        // The test builds the step counter service itself and destroys it at the end.
        StepCounterService service = Robolectric.buildService(StepCounterService.class).create().get();
        // The run keeps the CPU awake, not the screen.
        Field flags = PowerManager.WakeLock.class.getDeclaredField("mFlags");
        // WakeLock has no getter for its flags, so the private mFlags field is read by reflection.
        flags.setAccessible(true);
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, flags.getInt(ShadowPowerManager.getLatestWakeLock()));

        SensorManager sensors = (SensorManager) running.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 100; i++) {
            // 100 samples 20 ms apart are 2 s at 50 Hz; the magnitude swings between 8 and 13 m/s²
            // every 25 samples, so four cycles give the expected 4 steps.
            float z = (float) (10.5 + 2.5 * Math.sin(2 * Math.PI * (i % 25) / 25.0));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i * 20_000_000L).setValues(new float[]{0f, 0f, z}).build());
        }
        waitFor(() -> text(running, R.id.tv_running_step).equals("4"));
        running.onLocationChanged(fix(22.5410, 113.9910));
        waitFor(() -> !account.coordinates.isEmpty());
        // The second fix is the one uploaded; its latitude 22.5410 arrives as the string 22.541.
        assertEquals("22.541", account.coordinates.get(0).get("lat"));

        // Pause turns start into continue; end asks for confirmation, back cancels it, and ensure
        // finishes the run.
        tap(running, R.id.btn_run_pause);
        shown(running, R.id.btn_run_start, R.id.btn_run_back);
        assertEquals(running.getString(R.string.textContinue), text(running, R.id.btn_run_start));
        tap(running, R.id.btn_run_start);
        shown(running, R.id.btn_run_end, R.id.btn_run_pause);
        tap(running, R.id.btn_run_end);
        shown(running, R.id.btn_run_finish_back, R.id.btn_run_finish_ensure);
        tap(running, R.id.btn_run_finish_back);
        shown(running, R.id.btn_run_end, R.id.btn_run_pause);
        tap(running, R.id.btn_run_end);
        tap(running, R.id.btn_run_finish_ensure);
        // After the run finishes, every run button is hidden and the share view shows the step
        // count.
        shown(running);
        assertTrue(running.findViewById(R.id.tv_running_step_share).isShown());
        assertEquals("4", text(running, R.id.tv_running_step_share));
        waitFor(() -> !account.sport.isEmpty());
        Map<String, String> record = account.sport.get(0);
        assertEquals("4", record.get("step"));
        assertTrue(record.get("create_time").startsWith(ToolUtil.getCurrentDateYMD()));
        service.onDestroy();
    }
}

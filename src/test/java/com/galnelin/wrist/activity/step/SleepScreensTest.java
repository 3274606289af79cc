/*
 * Drives the sleep screens end to end under Robolectric. Each test adds an account to the stub
 * server with today's sleep segments, logs in through the UI and opens SleepNightActivity from
 * MainActivity's drawer. It then waits for the screen's asynchronous load before checking the text
 * shown. The statistics tests go on into SleepDayChartActivity and switch its day, week and month
 * tabs. The last test checks the share chooser on the step screen first and then on the sleep
 * screen. Each test uses its own phone number, so accounts do not meet on the shared server.
 */
package com.galnelin.wrist.activity.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepDayChartActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepNightActivity;
import com.galnelin.wrist.util.ToolUtil;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/** The sleep screens from the drawer, from records on the server. */
public class SleepScreensTest extends AppTest {

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to give the calendar month that
        // getFormatDataOther is given with the year and day.
        return ToolUtil.getFormatDataOther(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds one sleep segment dated today to the account's night list as string fields, the same
     * shape the server hands back. The times are wall-clock strings prefixed with today's date,
     * and seconds is the duration the app is expected to sum.
     */
    private static void segment(StubServer.Account a, String type, String start, String end, int seconds) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("type", type);
        r.put("time", String.valueOf(seconds));
        // today() is read again for each field; a run that crosses midnight could give one record
        // two dates.
        r.put("date", today());
        r.put("start_time", today() + " " + start);
        r.put("end_time", today() + " " + end);
        a.night.add(r);
    }

    private static String text(Activity a, int id) {
        // Casts without checking, so the id must name a TextView that is already inflated; an
        // absent view throws instead of returning empty text.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Creates the account with the MD5 of the password, then logs in through the screens with the
     * phone number, so the server holds the stored form while the UI types the plain text. It
     * returns the night screen opened from the drawer before its records have loaded, so callers
     * must wait.
     */
    private SleepNightActivity sleep(String phone, boolean withRecords) throws Exception {
        StubServer.Account a = server.addAccount(phone, ToolUtil.MD5("secret12"));
        if (withRecords) {
            // Uploaded one thread a segment, so out of order.
            segment(a, "2", "02:30:00", "05:00:00", 9000);
            // Added out of time order, like the other two: the 01:00 segment comes last, so the
            // start and end checks show the app sorts by time and does not keep the upload order.
            segment(a, "1", "05:00:00", "05:20:00", 1200);
            // Type 3 is the 5400 s (1h 30m) segment and type 2 the 9000 s (2h 30m) one; the
            // statistics test shows them as deep and shallow sleep.
            segment(a, "3", "01:00:00", "02:30:00", 5400);
        }
        MainActivity main = logInThroughTheScreen(phone);
        main.findViewById(R.id.menu_night_sleep).performClick();
        return next(main, SleepNightActivity.class);
    }

    @Test
    public void theNightShowsItsSleepAgainstTheGoal() throws Exception {
        SleepNightActivity night = sleep("13900000091", true);
        // 4 hours is 9000 + 5400 = 14400 s; the 1200 s type 1 segment is left out of the total,
        // which would otherwise be 4h 20m. Waiting on this text also covers the load finishing.
        waitFor(() -> text(night, R.id.tv_step_night_total_sleep_hour).equals("4"));
        assertEquals("0", text(night, R.id.tv_step_night_total_sleep_minute));
        // Start and end are the earliest start (01:00) and the latest end (05:20) across all three
        // segments.
        assertEquals("01:00", text(night, R.id.tv_step_night_start_time));
        assertEquals("05:20", text(night, R.id.tv_step_night_end_time));
        assertEquals("8.0", text(night, R.id.tv_step_night_target_hour));
        // With the goal shown as 8.0 hours and 4 hours slept, 8.0 - 4.0 leaves 4.0, followed by
        // the localized hour word.
        assertEquals("4.0" + night.getString(R.string.textHour), text(night, R.id.tv_step_night_target_less));
        LinearLayout rows = (LinearLayout) night.findViewById(R.id.layout_step_night_sleep_list);
        // One row per segment, the type 1 segment included even though it is kept out of the
        // total.
        assertEquals(3, rows.getChildCount());
        assertEquals(LinearLayout.VERTICAL, rows.getOrientation());
    }

    @Test
    public void aNightWithoutRecordsShowsTheEmptyView() throws Exception {
        SleepNightActivity night = sleep("13900000092", true);
        // The first night has to finish loading first; otherwise the previous-night click would
        // race the initial request.
        waitFor(() -> text(night, R.id.tv_step_night_total_sleep_hour).equals("4"));
        night.findViewById(R.id.btn_previous_night).performClick();
        waitFor(() -> night.findViewById(R.id.layout_night_empty_data).getVisibility() == View.VISIBLE);
        // The day before has no records, so the total drops to 0 and the list empties rather than
        // keeping the last night's rows.
        assertEquals("0", text(night, R.id.tv_step_night_total_sleep_hour));
        assertEquals(0, ((ViewGroup) night.findViewById(R.id.layout_step_night_sleep_list)).getChildCount());
    }

    @Test
    public void theSleepStatisticsShowTheNightAndItsWeek() throws Exception {
        SleepNightActivity night = sleep("13900000093", true);
        night.findViewById(R.id.layout_step_mode_night_statistics).performClick();
        SleepDayChartActivity stats = next(night, SleepDayChartActivity.class);
        // The tab's views may not be inflated yet, and text() would throw on a null view, so the
        // null check comes first.
        waitFor(() -> stats.findViewById(R.id.tv_night_sleep_time) != null
                && text(stats, R.id.tv_night_sleep_time).equals("4h 0m"));
        // Deep sleep is the type 3 segment (5400 s = 1h 30m) and shallow sleep the type 2 segment
        // (9000 s = 2h 30m).
        assertEquals("1h 30m", text(stats, R.id.tv_night_depth_sleep));
        assertEquals("2h 30m", text(stats, R.id.tv_night_shallow_sleep));

        stats.findViewById(R.id.layout_step_sleep_chart_week).performClick();
        // All three segments fall today, so the week and month totals equal the day's 4h 0m.
        waitFor(() -> stats.findViewById(R.id.tv_night_week_sleep_time) != null
                && text(stats, R.id.tv_night_week_sleep_time).equals("4h 0m"));
        stats.findViewById(R.id.layout_step_sleep_chart_month).performClick();
        waitFor(() -> stats.findViewById(R.id.tv_night_month_sleep_time) != null
                && text(stats, R.id.tv_night_month_sleep_time).equals("4h 0m"));
    }

    /** The shown tab's wake count once its previous button has led to a period with no records. */
    private static String wakeOfThePeriodBefore(SleepDayChartActivity stats, int time, int wake, int previous)
            throws Exception {
        // Waits for the tab to show today's 4h 0m before going back a period, so the later 0h 0m
        // can only come from the earlier period.
        waitFor(() -> stats.findViewById(time) != null && text(stats, time).equals("4h 0m"));
        stats.findViewById(previous).performClick();
        waitFor(() -> text(stats, time).equals("0h 0m"));
        // Read only after the total reads 0h 0m, so the wake count belongs to the empty period.
        return text(stats, wake);
    }

    @Test
    public void aDayWeekOrMonthWithoutRecordsCountsNoWaking() throws Exception {
        SleepNightActivity night = sleep("13900000095", true);
        night.findViewById(R.id.layout_step_mode_night_statistics).performClick();
        SleepDayChartActivity stats = next(night, SleepDayChartActivity.class);
        // The expected wake count is 0 followed by the string resource named textTiem.
        String none = "0" + stats.getString(R.string.textTiem);
        assertEquals(none, wakeOfThePeriodBefore(stats, R.id.tv_night_sleep_time, R.id.tv_night_wake, R.id.btn_previous_night));
        stats.findViewById(R.id.layout_step_sleep_chart_week).performClick();
        assertEquals(none, wakeOfThePeriodBefore(stats, R.id.tv_night_week_sleep_time, R.id.tv_night_week_wake,
                R.id.night_btn_previous_week));
        stats.findViewById(R.id.layout_step_sleep_chart_month).performClick();
        assertEquals(none, wakeOfThePeriodBefore(stats, R.id.tv_night_month_sleep_time, R.id.tv_night_month_wake,
                R.id.night_btn_previous_month));
    }

    @Test
    public void theStepScreenOffersOneSavedPictureAndTheSleepScreenSharesAfterIt() throws Exception {
        // Removes any picture left behind, so the file length checked below proves the share wrote
        // a new one.
        new File(ToolUtil.path).delete();
        MainActivity main = logInThroughTheScreen("13900000094");
        main.RightShareButtonClick(null, null);
        // The share goes out as a chooser that wraps an ACTION_SEND intent; the picture travels as
        // its EXTRA_STREAM file.
        Intent chooser = started(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Drains every other activity started so far and fails on a second chooser, so one tap
        // offers the picture once.
        for (Intent i = shadowOf(main.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(main.getApplication()).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_CHOOSER, i.getAction());
        }

        main.findViewById(R.id.menu_night_sleep).performClick();
        SleepNightActivity night = next(main, SleepNightActivity.class);
        night.RightShareButtonClick(null, null);
        // After the step screen's share, the sleep screen's share must still start its own
        // chooser.
        started(night, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
    }
}

/*
 * Checks the step screens against records on the stub server. MainActivity's day view shows sums
 * and rows, and its previous button moves back a day. StepDayChartActivity shows the day, week and
 * month totals and draws each tab's chart. The account always gets two records today and one
 * yesterday. The week and month sums depend on whether yesterday falls in the same period as
 * today, so the test works out its expectation from the run's date rather than fixing it.
 */
package com.galnelin.wrist.activity.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.util.ToolUtil;

import org.achartengine.GraphicalView;
import org.junit.Test;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/** The step screens: the day on MainActivity and the statistics tabs, from records on the server. */
public class StepScreensTest extends AppTest {

    private static String date(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Moves the calendar back the given number of days before formatting, so month and year
        // rollovers come from Calendar; MONTH is 0-based, hence the + 1.
        return ToolUtil.getFormatDataOther(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Appends one sport record to the account, every field as a string; mode is 0 and mac is empty
     * for each record the helper builds.
     */
    private static void record(StubServer.Account a, String time, int steps, int seconds, int cal, int metres) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("calorie", String.valueOf(cal));
        r.put("create_time", time);
        r.put("distance", String.valueOf(metres));
        r.put("mac", "");
        r.put("mode", "0");
        r.put("step", String.valueOf(steps));
        r.put("time", String.valueOf(seconds));
        a.sport.add(r);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MainActivity withRecords(String phone) throws Exception {
        StubServer.Account a = server.addAccount(phone, ToolUtil.MD5("secret12"));
        // Today's two records sum to 2400 + 1100 = 3500 steps, 1700 + 780 = 2480 m, 96000 + 44000
        // = 140000 calorie units and 1200 + 600 = 1800 s; yesterday holds only 800 steps.
        record(a, date(0) + " 08:10:00", 2400, 1200, 96000, 1700);
        record(a, date(0) + " 09:30:00", 1100, 600, 44000, 780);
        record(a, date(1) + " 20:00:00", 800, 300, 30000, 500);
        return logInThroughTheScreen(phone);
    }

    /** Draws every chart below the view, as the screen would. */
    private static int drawCharts(View v) {
        if (v instanceof GraphicalView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 300);
            v.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
            return 1;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += drawCharts(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void theDayShowsItsTotalsAndRecordsAndMovesToThePreviousDays() throws Exception {
        MainActivity main = withRecords("13900000081");
        waitFor(() -> text(main, R.id.tv_step_day_total_step).equals("3500"));
        // The worked sums shown: 2480 m reads as 2.48, 140000 as 140.0 and 1800 s as 0.5, one list
        // row per record.
        assertEquals("2.48", text(main, R.id.tv_step_day_distance));
        assertEquals("140.0", text(main, R.id.tv_step_day_calorie));
        assertEquals("0.5", text(main, R.id.tv_step_day_time));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layout_step_day_run_list)).getChildCount());

        main.findViewById(R.id.btn_previous).performClick();
        // One step back shows yesterday's single 800-step record; a second step back reaches a day
        // with no records and the empty view.
        waitFor(() -> text(main, R.id.tv_step_day_total_step).equals("800"));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layout_step_day_run_list)).getChildCount());

        main.findViewById(R.id.btn_previous).performClick();
        waitFor(() -> main.findViewById(R.id.layout_step_empty_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theStatisticsTabsSumTheDayWeekAndMonth() throws Exception {
        MainActivity main = withRecords("13900000082");
        main.findViewById(R.id.layout_step_mode_day_statistics).performClick();
        StepDayChartActivity stats = next(main, StepDayChartActivity.class);
        String steps = stats.getString(R.string.textStep);
        // The tab text is the number followed by the localized step word, so the expectation is
        // built from the same resource.
        waitFor(() -> text(stats, R.id.tv_day_walk).equals("3500" + steps));
        assertEquals(1, drawCharts(stats.findViewById(R.id.layout_frame_step_day_statistics)));

        // Yesterday counts toward this week only when the yyyy-MM prefix matches and
        // ToolUtil.weekOfMonth gives the same week. For example, on the 1st of a month yesterday
        // is in the previous month, so the week shows only today's 3500.
        boolean sameWeek = date(1).substring(0, 7).equals(date(0).substring(0, 7))
                && ToolUtil.weekOfMonth(date(1)) == ToolUtil.weekOfMonth(date(0));
        stats.findViewById(R.id.layout_step_day_chart_week).performClick();
        // 4300 is today's 3500 plus yesterday's 800.
        String week = (sameWeek ? 4300 : 3500) + steps;
        waitFor(() -> stats.findViewById(R.id.tv_day_week_step) != null && text(stats, R.id.tv_day_week_step).equals(week));
        assertEquals(1, drawCharts(stats.findViewById(R.id.layout_frame_step_day_statistics)));

        // The month tab takes yesterday's 800 steps whenever the yyyy-MM prefix matches, whatever
        // the week.
        boolean sameMonth = date(1).substring(0, 7).equals(date(0).substring(0, 7));
        stats.findViewById(R.id.layout_step_day_chart_month).performClick();
        String month = (sameMonth ? 4300 : 3500) + steps;
        waitFor(() -> stats.findViewById(R.id.tv_day_month_step) != null && text(stats, R.id.tv_day_month_step).equals(month));
        assertNotNull(stats.findViewById(R.id.tv_day_month_distance));
        assertEquals(1, drawCharts(stats.findViewById(R.id.layout_frame_step_day_statistics)));
    }
}

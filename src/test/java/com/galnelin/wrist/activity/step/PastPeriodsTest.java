/*
 * Opens the step and sleep day chart screens directly on dates of past years, with the year,
 * month, day, thisMonth and today extras. It switches to the week or month tab, steps across a
 * month boundary and compares the label with one built from the same strings. Dates are chosen
 * from the current date, captured once in NOW, so that each crossing is an edge case. One is a
 * month with more weeks than the month before it; the other is this month in the year where it
 * spans the most weeks.
 */
package com.galnelin.wrist.activity.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepDayChartActivity;
import com.galnelin.wrist.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The statistics' week and month tabs on a date of a past year, opened as the step and sleep day
 * screens open them once the user has gone back there.
 */
public class PastPeriodsTest extends AppTest {

    private static final Calendar NOW = Calendar.getInstance();
    /**
     * Calendar months are zero-based, so THIS_MONTH runs from 1 to 12.
     */
    private static final int THIS_YEAR = NOW.get(Calendar.YEAR), THIS_MONTH = NOW.get(Calendar.MONTH) + 1;

    private static int weeks(int year, int month) {
        // The week of the month's last day, which is the number of weeks that month is counted as.
        return ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, ToolUtil.getMaxDayOfMonth(year, month)));
    }

    /** A month of a past year, not this month's successor, with more weeks than the month before it. */
    private static int[] aMonthLongerThanTheOneBefore() {
        // Searches back one year at a time from last year; a month is skipped when the month
        // before it is this month, so the earlier month is never this month.
        for (int year = THIS_YEAR - 1; ; year--) {
            for (int month = 2; month <= 12; month++) {
                if (month - 1 != THIS_MONTH && weeks(year, month) > weeks(year, month - 1)) {
                    return new int[]{year, month};
                }
            }
        }
    }

    /** This month in the past year where it has the most weeks, which today's week can't pass. */
    private static int aYearOfThisMonthAtItsLongest() {
        int best = THIS_YEAR - 1;
        // Looks at the 14 years before this one; the strict comparison keeps the most recent year
        // on a tie.
        for (int year = THIS_YEAR - 1; year > THIS_YEAR - 15; year--) {
            best = weeks(year, THIS_MONTH) > weeks(best, THIS_MONTH) ? year : best;
        }
        return best;
    }

    private static <T extends Activity> T openedAt(Class<T> screen, int year, int month, int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("year", year)
                .putExtra("month", month).putExtra("day", day).putExtra("thisMonth", THIS_MONTH)
                .putExtra("today", NOW.get(Calendar.DAY_OF_MONTH));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String week(Activity a, int month, int week) {
        // For example, month 3 and week 2 give 3, textMonth, textBy, 2 and textWeek joined with no
        // spaces.
        return month + a.getString(R.string.textMonth) + a.getString(R.string.textBy) + week + a.getString(R.string.textWeek);
    }

    private static String tap(Activity a, int button, int label) {
        a.findViewById(button).performClick();
        // Idling applies the click's updates before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) a.findViewById(label)).getText().toString();
    }

    @Test
    public void theWeeksGoBackIntoTheShorterMonthAndForwardOutOfIt() throws Exception {
        int[] at = aMonthLongerThanTheOneBefore();
        int before = weeks(at[0], at[1] - 1);
        logInThroughTheScreen("13900000111");
        StepDayChartActivity steps = openedAt(StepDayChartActivity.class, at[0], at[1], 1);
        tap(steps, R.id.layout_step_day_chart_week, R.id.day_tv_current_week);
        // From week 1 of the longer month, previous lands on the shorter month's last week,
        // numbered by its week count; next comes back to week 1.
        assertEquals(week(steps, at[1] - 1, before), tap(steps, R.id.day_btn_previous_week, R.id.day_tv_current_week));
        assertEquals(week(steps, at[1], 1), tap(steps, R.id.day_btn_next_week, R.id.day_tv_current_week));

        SleepDayChartActivity sleep = openedAt(SleepDayChartActivity.class, at[0], at[1], 1);
        tap(sleep, R.id.layout_step_sleep_chart_week, R.id.night_tv_current_week);
        assertEquals(week(sleep, at[1] - 1, before), tap(sleep, R.id.night_btn_previous_week, R.id.night_tv_current_week));
        assertEquals(week(sleep, at[1], 1), tap(sleep, R.id.night_btn_next_week, R.id.night_tv_current_week));
    }

    @Test
    public void thisMonthOfAPastYearGoesOnToTheNext() throws Exception {
        int year = aYearOfThisMonthAtItsLongest();
        // For example, THIS_MONTH 12 gives next 1 and nextYear year + 1, while THIS_MONTH 5 gives
        // 6 in the same year.
        int next = THIS_MONTH % 12 + 1, nextYear = THIS_MONTH == 12 ? year + 1 : year;
        int lastDay = ToolUtil.getMaxDayOfMonth(year, THIS_MONTH);
        logInThroughTheScreen("13900000112");
        StepDayChartActivity steps = openedAt(StepDayChartActivity.class, year, THIS_MONTH, lastDay);
        tap(steps, R.id.layout_step_day_chart_week, R.id.day_tv_current_week);
        // Opened on the month's last day, the next week is week 1 of the following month.
        assertEquals(week(steps, next, 1), tap(steps, R.id.day_btn_next_week, R.id.day_tv_current_week));

        SleepDayChartActivity sleep = openedAt(SleepDayChartActivity.class, year, THIS_MONTH, lastDay);
        tap(sleep, R.id.layout_step_sleep_chart_week, R.id.night_tv_current_week);
        assertEquals(week(sleep, next, 1), tap(sleep, R.id.night_btn_next_week, R.id.night_tv_current_week));
        tap(sleep, R.id.layout_step_sleep_chart_month, R.id.night_tv_current_month);
        // The month tab's next goes to the following month, in the next year when this month is
        // December.
        assertEquals(ToolUtil.getFormatDataYMOther(nextYear, next),
                tap(sleep, R.id.night_btn_next_month, R.id.night_tv_current_month));
    }
}

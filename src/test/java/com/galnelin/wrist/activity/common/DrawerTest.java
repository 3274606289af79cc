/*
 * Logs a user in, then follows drawer items from screen to screen: night sleep from the main
 * screen, then run and step counting from the night sleep screen. It also checks that the main
 * screen finishes once the sleep screen takes its place.
 */
package com.galnelin.wrist.activity.common;

import static org.junit.Assert.assertTrue;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.run.PrepareRunActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepNightActivity;

import org.junit.Test;

public class DrawerTest extends AppTest {

    @Test
    public void eachItemOpensItsScreenInPlaceOfTheCurrentOne() throws Exception {
        MainActivity main = logInThroughTheScreen("13900000061");
        main.findViewById(R.id.menu_night_sleep).performClick();
        SleepNightActivity sleep = next(main, SleepNightActivity.class);
        assertTrue(main.isFinishing());

        sleep.findViewById(R.id.menu_run).performClick();
        next(sleep, PrepareRunActivity.class);
        sleep.findViewById(R.id.menu_calculate_step).performClick();
        next(sleep, MainActivity.class);
    }
}

/*
 * Stores one StepInfo through StepDBUtil in Robolectric's application and checks that findAccount
 * returns it as the only row, with its step, calorie and end fields unchanged.
 */
package com.galnelin.wrist.util.dbDao;

import static org.junit.Assert.assertEquals;

import com.galnelin.wrist.util.StepInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepDBUtilTest {

    @Test
    public void storesAndReadsBackAStepRecord() {
        StepDBUtil db = StepDBUtil.getInstance(RuntimeEnvironment.getApplication());
        // The expected values show that the fourth argument is read back as calorie and the sixth
        // as end.
        db.createRole(new StepInfo(0, "1200", "0.84", "33.6", "08:00", "08:20", "20"));

        List<StepInfo> all = db.findAccount();
        assertEquals(1, all.size());
        StepInfo back = all.get(0);
        assertEquals("1200", back.getStep());
        assertEquals("33.6", back.getCalorie());
        assertEquals("08:20", back.getEnd());
    }
}

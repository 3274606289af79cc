/*
 * Checks ToolUtil's date helpers on month and year boundaries, then its band-data paths: a hex
 * sample is turned into a bit string, parsed by the sport or sleep routine, and the resulting
 * records must reach the logged-in account on the StubServer. Uploads finish on another thread, so
 * each test polls with waitFor before asserting. The last test points the wrist.server property at
 * an unreachable port so that one upload fails and is cached, then back at the server so the next
 * upload sends both records.
 */
package com.galnelin.wrist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.util.dbDao.CacheStepDBUtil;
import com.galnelin.wrist.util.dbDao.NightDBUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class ToolUtilTest extends AppTest {

    @Test
    public void datesAtMonthAndYearEnds() {
        assertEquals(1, ToolUtil.weekOfMonth("2026-03-01"));
        // March 2026 starts on a Sunday, so these expected values fit weeks that begin on Sunday:
        // the 31st falls in week 5 and 8 February in week 2.
        assertEquals(5, ToolUtil.weekOfMonth("2026-03-31"));
        assertEquals(2, ToolUtil.weekOfMonth("2026-02-08"));
        assertEquals(29, ToolUtil.getDaysOfMonth(2024, 2));
        // 2100 is divisible by 100 but not by 400, so its February has 28 days.
        assertEquals(28, ToolUtil.getDaysOfMonth(2100, 2));
        assertEquals(31, ToolUtil.getMaxDayOfMonth(2026, 12));
        // Mapping 2026-12-31 (a Thursday) to 4 and 2027-01-03 (a Sunday) to 7 fixes Monday as 1
        // and Sunday as 7.
        assertEquals(4, ToolUtil.dayForWeekOther("2026-12-31"));
        assertEquals(7, ToolUtil.dayForWeekOther("2027-01-03"));
        assertEquals(31, ToolUtil.getDayOfMonth("2026-12-31"));
        // From 23:30 to 00:15 across midnight is 45 minutes, and the next interval, one minute
        // plus 30 s across the year's end, is 90 seconds.
        assertEquals(45, ToolUtil.getDateIntervalHm("23:30", "00:15"));
        assertEquals(90, ToolUtil.getDateIntervalYMDHmS("2026-12-31 23:59:00", "2027-01-01 00:00:30"));
        assertEquals(1, ToolUtil.compareTime("2026-12-31", "2027-01-01"));
        assertEquals("2027-01-01", ToolUtil.getFormatDataOther(2027, 1, 1));
        assertEquals(23, ToolUtil.getDateHour("2026-12-31 23:05:00"));
    }

    @Test
    public void theBandsSportSampleIsUploadedRecordByRecord() throws Exception {
        StubServer.Account account = loggedIn("13900000011");
        String bits = ToolUtil.hexString2binaryString("2073000508caeb80dd9a045a08f3d28167c607300912cab1077f0523092a9c80cc1503c009493a0058e501b8");
        ToolUtil.sportsDataAnalytic(RuntimeEnvironment.getApplication(), SPrefUtil.getInstance(RuntimeEnvironment.getApplication()), bits);

        waitFor(() -> account.sport.size() == 5);
        Map<String, String> first = account.sport.stream()
                .filter(r -> r.get("create_time").equals("2016-03-19 01:06:00")).findFirst().get();
        assertEquals("60288", first.get("step"));
        assertEquals("600", first.get("time"));
        assertEquals("56730000", first.get("calorie"));
        assertEquals("1114", first.get("distance"));
    }

    @Test
    public void theBandsSleepSampleIsKeptAndUploadedAsSegments() throws Exception {
        StubServer.Account account = loggedIn("13900000012");
        String bits = ToolUtil.hexString2binaryString("20620005079e000307a0000207a2000307c4000207ce0001");
        ToolUtil.sleepDataFormat(RuntimeEnvironment.getApplication(), SPrefUtil.getInstance(RuntimeEnvironment.getApplication()), bits);

        List<StepInfo> kept = NightDBUtil.getInstance(RuntimeEnvironment.getApplication()).findAccount();
        assertEquals(4, kept.size());
        StepInfo byId = NightDBUtil.getInstance(RuntimeEnvironment.getApplication()).findAccountById(kept.get(0).getId());
        assertEquals(kept.get(0).getType(), byId.getType());
        assertEquals(kept.get(0).getWake(), byId.getWake());
        waitFor(() -> account.night.size() == 4);
        Map<String, String> deep = account.night.stream()
                .filter(r -> r.get("start_time").equals("2016-03-02 08:34:00")).findFirst().get();
        assertEquals("3", deep.get("type"));
        // From 08:34 to 09:08 is 34 minutes, which the time field gives as 2040 seconds.
        assertEquals("2016-03-02 09:08:00", deep.get("end_time"));
        assertEquals("2040", deep.get("time"));
    }

    @Test
    public void anUploadThatCannotBeSentIsKeptAndSentWithTheNext() throws Exception {
        StubServer.Account account = loggedIn("13900000013");
        SPrefUtil sp = SPrefUtil.getInstance(RuntimeEnvironment.getApplication());
        CacheStepDBUtil cache = CacheStepDBUtil.getInstance(RuntimeEnvironment.getApplication());
        // Nothing listens on port 1 of the loopback address, so this upload fails and must be kept
        // in the cache.
        System.setProperty("wrist.server", "http://127.0.0.1:1");
        ToolUtil.sendSportToServer(RuntimeEnvironment.getApplication(), sp, "1.5", "2026-12-01 08:00:00", "500", "", "0", "700", "300", true, true);
        waitFor(() -> cache.findAccount() != null);

        System.setProperty("wrist.server", server.address());
        ToolUtil.sendSportToServer(RuntimeEnvironment.getApplication(), sp, "2", "2026-12-01 09:00:00", "600", "", "0", "800", "360", true, true);
        waitFor(() -> account.sport.size() == 2);
        // The cached record is sent first, and its 1.5 comes back as 1500.
        assertEquals("1500", account.sport.get(0).get("calorie"));
        assertEquals("800", account.sport.get(1).get("step"));
        waitFor(() -> cache.findAccount() == null);
        assertNull(cache.findAccount());
    }
}

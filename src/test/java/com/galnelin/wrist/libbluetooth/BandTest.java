package com.galnelin.wrist.libbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.setting.MyWristBandActivity;
import com.galnelin.wrist.activity.setting.SearchMBandActivity;
import com.galnelin.wrist.activity.setting.SettingActivity;
import com.galnelin.wrist.util.SPrefUtil;

import org.junit.After;
import org.junit.Test;

import standinband.StandInBand;

/** The band jobs, from the app's screens to the stand-in band and stubs/server. */
public class BandTest extends AppTest {

    private StandInBand band;

    @After
    public void switchOff() {
        if (band != null) {
            band.switchOff();
        }
    }

    private static boolean got(StandInBand band, int commandId, int key) {
        return band.received().stream().anyMatch(c -> c.commandId == commandId && c.key == key);
    }

    @Test
    public void searchAndBindFromSettings() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:01");
        MainActivity main = logInThroughTheScreen("13900000071");
        main.findViewById(R.id.menu_more).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.reMyWristband).performClick();
        SearchMBandActivity search = next(settings, SearchMBandActivity.class);
        search.findViewById(R.id.ivSearch).performClick();
        // The search spinner turns forever; under the test's clock it would never let the looper idle.
        search.findViewById(R.id.rotate).clearAnimation();

        next(search, MyWristBandActivity.class);
        assertEquals("C0:FF:EE:00:00:01", server.account("13900000071").mac);
        assertEquals("C0:FF:EE:00:00:01", SPrefUtil.getInstance(search).getValue("deviceAddress", ""));
        assertTrue(got(band, 0x03, 0x01));
        waitFor(() -> got(band, 0x02, 0x01));
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        band = StandInBand.switchOn("C0:FF:EE:00:00:02");
        server.addAccount("13900000072", "x").mac = "C0:FF:EE:00:00:02";
        MainActivity main = logInThroughTheScreen("13900000073");
        main.findViewById(R.id.menu_more).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.reMyWristband).performClick();
        SearchMBandActivity search = next(settings, SearchMBandActivity.class);
        search.findViewById(R.id.ivSearch).performClick();
        // The search spinner turns forever; under the test's clock it would never let the looper idle.
        search.findViewById(R.id.rotate).clearAnimation();

        TextView state = (TextView) search.findViewById(R.id.tvBoundBle);
        waitFor(() -> state.getText().toString().equals(search.getString(R.string.textBindFail)));
        assertEquals("", server.account("13900000073").mac);
        assertTrue(band.received().isEmpty());
    }
}

/*
 * Checks the about screen, reached from the drawer's more item. The stub server's version reply is
 * set with setNewVersion and the version tip is tapped. The outcome is read from toasts, the
 * update dialog, the started UpdateService, the activity intents and the file the service writes.
 * Tests that offer a newer version set the reply back to none at the end.
 */
package com.galnelin.wrist.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.service.UpdateService;
import com.galnelin.wrist.util.SPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** About us: the version check, the update's download and the contact links. */
public class AboutUsTest extends AppTest {

    private AboutUsActivity aboutUs(String phone) throws Exception {
        MainActivity main = logInThroughTheScreen(phone);
        main.findViewById(R.id.menu_more).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.reAboutApp).performClick();
        return next(settings, AboutUsActivity.class);
    }

    @Test
    public void noNewerVersionIsSaid() throws Exception {
        server.setNewVersion(null, null, null, null);
        AboutUsActivity about = aboutUs("13900000051");
        about.findViewById(R.id.settingAboutUsTip).performClick();
        // With every field null, the server offers no update and the screen says so in a toast.
        waitFor(() -> "This is the newest version".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "a newer app".getBytes();
        server.setNewVersion("1.1", "Faster sync", "1", apk);
        AboutUsActivity about = aboutUs("13900000052");
        about.findViewById(R.id.settingAboutUsTip).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_dialog_tip_sure).performClick();
        // Confirming the dialog only starts UpdateService; the test then runs the service itself
        // from the captured intent.
        Intent start = shadowOf(about.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // External storage is mounted on purpose: the download must still go to the app's files
        // directory, not to the external path checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // The finished download is handed on as an intent with the Android package MIME type, the
        // one the installer takes.
        started(about, i -> "application/vnd.android.package-archive".equals(i.getType()));
        File saved = new File(about.getFilesDir(), "download/Mband.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "galnelin/download/Mband.apk").exists());
        server.setNewVersion(null, null, null, null);
    }

    @Test
    public void aReplyAfterTheScreenWasLeftShowsNoDialog() throws Exception {
        AboutUsActivity about = aboutUs("13900000054");
        // The newer version is set after the screen opens, and the screen is finished before the
        // reply comes back.
        server.setNewVersion("1.1", "Faster sync", "1", "a newer app".getBytes());
        about.findViewById(R.id.settingAboutUsTip).performClick();
        about.finish();
        SPrefUtil sp = SPrefUtil.getInstance(about);
        // The isUpdate preference turning true shows that the reply was handled; no dialog may
        // then appear for the finished screen.
        waitFor(() -> "true".equals(sp.getValue("isUpdate", "")));
        assertNull(ShadowDialog.getLatestDialog());
        server.setNewVersion(null, null, null, null);
    }

    @Test
    public void theContactLinksStartMailAndDial() throws Exception {
        AboutUsActivity about = aboutUs("13900000053");
        about.findViewById(R.id.linCustomServiceEmail).performClick();
        assertEquals("mailto:support@mail.example", started(about, i -> Intent.ACTION_SENDTO.equals(i.getAction())).getDataString());
        about.findViewById(R.id.linCustomServiceNum).performClick();
        assertEquals("tel:4000000000", started(about, i -> Intent.ACTION_DIAL.equals(i.getAction())).getDataString());

        // With no mail app, the tap leaves the screen as it is.
        shadowOf(about.getApplication()).checkActivities(true);
        // The tap is repeated with no activity able to take the mail intent, and the screen must
        // stay open.
        about.findViewById(R.id.linCustomServiceEmail).performClick();
        assertFalse(about.isFinishing());
    }
}

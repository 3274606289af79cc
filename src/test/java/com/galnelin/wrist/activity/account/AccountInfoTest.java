/*
 * Drives the profile screen through clicks against the test server. Each test logs a new phone
 * number in through the login screen, opens the profile from the main screen's header and then the
 * matching Set screen. Checks read both the server's account record and the profile screen's
 * views, waiting on the looper wherever a request must complete first.
 */
package com.galnelin.wrist.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelin.wrist.AppTest;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.BWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, opened from the drawer header, and the Set* screens it opens. */
public class AccountInfoTest extends AppTest {

    private AccountInfoActivity accountInfo(String phone) throws Exception {
        // The nickname is set on the server before login so the app receives Ann with the profile.
        server.addAccount(phone, com.galnelin.wrist.util.ToolUtil.MD5("secret12")).nickname = "Ann";
        MainActivity main = logInThroughTheScreen(phone);
        main.findViewById(R.id.linBackGround).performClick();
        return next(main, AccountInfoActivity.class);
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerAndShownOnReturn() throws Exception {
        AccountInfoActivity info = accountInfo("13900000041");
        TextView shown = (TextView) info.findViewById(R.id.tvNickname);
        assertEquals("Ann", shown.getText().toString());

        info.findViewById(R.id.reNickname).performClick();
        SetNicknameActivity set = next(info, SetNicknameActivity.class);
        ((EditText) set.findViewById(R.id.etNickname)).setText("Annie");
        set.findViewById(R.id.btnSave).performClick();

        // Saving closes the edit screen; only then are the server's record and the profile view,
        // which was captured before the edit, checked for the new name.
        waitFor(set::isFinishing);
        assertEquals("Annie", server.account("13900000041").nickname);
        assertEquals("Annie", shown.getText().toString());
    }

    @Test
    public void anEmptyNicknameIsRefused() throws Exception {
        AccountInfoActivity info = accountInfo("13900000042");
        info.findViewById(R.id.reNickname).performClick();
        SetNicknameActivity set = next(info, SetNicknameActivity.class);
        ((EditText) set.findViewById(R.id.etNickname)).setText(" !! ");
        set.findViewById(R.id.btnSave).performClick();

        // The toast is read straight after the click with no wait, so the refusal needs no server
        // reply; the server keeps Ann.
        assertEquals(set.getString(R.string.setNickenameTip), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", server.account("13900000042").nickname);
    }

    @Test
    public void aNewGenderReachesTheServerAndTheInfoScreen() throws Exception {
        AccountInfoActivity info = accountInfo("13900000044");
        info.findViewById(R.id.reGender).performClick();
        SetGenderActivity set = next(info, SetGenderActivity.class);
        set.findViewById(R.id.rbSexFemale).performClick();
        set.findViewById(R.id.btnSave).performClick();

        // Female is sent as gender 1; the profile's text is checked once the server holds it.
        waitFor(() -> server.account("13900000044").gender.equals("1"));
        assertEquals("Female", ((TextView) info.findViewById(R.id.tvGender)).getText().toString());
    }

    @Test
    public void theBirthdayPickerStartsOnTheStoredDayOfItsMonth() throws Exception {
        server.addAccount("13900000045", com.galnelin.wrist.util.ToolUtil.MD5("secret12")).birthday = "2000-02-29";
        MainActivity main = logInThroughTheScreen("13900000045");
        main.findViewById(R.id.linBackGround).performClick();
        AccountInfoActivity info = next(main, AccountInfoActivity.class);
        info.findViewById(R.id.reBirthday).performClick();
        SetBirthdayActivity set = next(info, SetBirthdayActivity.class);
        BWheelView day = set.findViewById(R.id.day);
        // 2000 is a leap year, so February has 29 day items and the 29th is index 28.
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals(28, day.getCurrentItem());
    }

    @Test
    public void aPictureFromTheCameraBecomesTheAvatar() throws Exception {
        AccountInfoActivity info = accountInfo("13900000043");
        info.findViewById(R.id.reHead).performClick();
        // The avatar row opens a popup window whose camera button starts the capture for a result.
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Delivers an 8×8 bitmap in the data extra, where a camera thumbnail reply carries it.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The stored headUrl appearing marks the end of the upload; it must equal the server's
        // record and sit under the server's /avatar/ path.
        waitFor(() -> !SPrefUtil.getInstance(info).getValue("headUrl", "").isEmpty());
        String url = SPrefUtil.getInstance(info).getValue("headUrl", "");
        assertEquals(url, server.account("13900000043").headUrl);
        assertTrue(url.startsWith(server.address() + "/avatar/"));
    }
}

/*
 * Fills the labels and avatar from SPrefUtil when created, then keeps them current: each row click
 * opens its edit screen, and the onEventMainThread handlers replace a label with the value their
 * event carries. The avatar goes through SelectPicturePopup, then a camera or gallery result in
 * onActivityResult, which shows the bitmap at once and hands it to JsonUtil.updateImg. A later
 * HeadUrlEvent loads the resulting URL with Glide over whatever is shown.
 */
package com.galnelin.wrist.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.CommonActivity;
import com.galnelin.wrist.model.BirthdayEvent;
import com.galnelin.wrist.model.GenderEvent;
import com.galnelin.wrist.model.HeadUrlEvent;
import com.galnelin.wrist.model.HeightEvent;
import com.galnelin.wrist.model.NicknameEvent;
import com.galnelin.wrist.model.WeightEvent;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.SelectPicturePopup;

/**
 * The profile, opened from the drawer header: the avatar (changed from the camera or the
 * gallery) and the values each Set* screen changes, kept current through their events.
 */
public class AccountInfoActivity extends CommonActivity {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * camera shot from a gallery pick.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_PICTURE = 2;

    private ImageView ivHead;
    private TextView tvNickname, tvGender, tvBirthday, tvHeight, tvWeight;
    /**
     * Replaced on every avatar tap; the listener dismisses whichever popup this field holds, which
     * is the one just shown.
     */
    private SelectPicturePopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_accountinfo);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvWeight = (TextView) findViewById(R.id.tvWeight);

        // Missing keys give empty labels; gender is stored as "0" or "1" and goes through
        // genderText.
        SPrefUtil sp = SPrefUtil.getInstance(this);
        tvNickname.setText(sp.getValue("nickname", ""));
        tvGender.setText(genderText(sp.getValue("gender", "")));
        tvBirthday.setText(sp.getValue("birthday", ""));
        tvHeight.setText(sp.getValue("height", ""));
        tvWeight.setText(sp.getValue("weight", ""));
        String headUrl = sp.getValue("headUrl", "");
        // An empty stored URL shows the bundled placeholder; any other value is loaded by Glide.
        if (headUrl.isEmpty()) {
            ivHead.setImageResource(R.mipmap.menu_head);
        } else {
            Glide.with(this).load(headUrl).into(ivHead);
        }

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        // Each row opens its Set* screen with a forward slide.
        opens(R.id.reNickname, SetNicknameActivity.class);
        opens(R.id.reGender, SetGenderActivity.class);
        opens(R.id.reBirthday, SetBirthdayActivity.class);
        opens(R.id.reHeight, SetHeightActivity.class);
        opens(R.id.reWeight, SetWeightActivity.class);
        findViewById(R.id.reHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new SelectPicturePopup(AccountInfoActivity.this);
                popup.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                    @Override
                    public void getFlag(int flag) {
                        popup.dismiss();
                        // Flag 0 starts a capture with no output URI, so the photo comes back as a
                        // bitmap in the "data" extra; flag 1 picks from the gallery and returns a
                        // content URI; any other flag only closes the popup.
                        if (flag == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
                        } else if (flag == 1) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICTURE);
                        }
                    }
                });
                popup.showPopup(v);
            }
        });
    }

    /**
     * The screen class is final so the anonymous listener can capture it.
     */
    private void opens(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountInfoActivity.this, screen));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * "1" gives Female, "0" gives Male, and anything else, null included, gives an empty label.
     */
    private String genderText(String gender) {
        return "1".equals(gender) ? "Female" : "0".equals(gender) ? "Male" : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request or a missing result intent leaves the avatar as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        // Any failure reading the picture is logged and leaves the bitmap null, so nothing is
        // shown or uploaded.
        try {
            if (requestCode == REQ_CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQ_PICTURE) {
                Uri uri = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
        } catch (Exception e) {
            LogUtil.e("AccountInfoActivity", "no picture: " + e);
        }
        // The local bitmap is shown before the upload; the server's URL arrives later through
        // HeadUrlEvent.
        if (bitmap != null) {
            ivHead.setImageBitmap(bitmap);
            new JsonUtil(this).updateImg(bitmap);
        }
    }

    public void onEventMainThread(NicknameEvent event) {
        tvNickname.setText(event.getNickname());
    }

    /**
     * Maps the code the same way onCreate does, so both paths show the same text.
     */
    public void onEventMainThread(GenderEvent event) {
        tvGender.setText(genderText(event.getGender()));
    }

    public void onEventMainThread(BirthdayEvent event) {
        tvBirthday.setText(event.getBirthday());
    }

    public void onEventMainThread(HeightEvent event) {
        tvHeight.setText(event.getHeight());
    }

    public void onEventMainThread(WeightEvent event) {
        tvWeight.setText(event.getWeight());
    }

    /**
     * The base class gets the event first, then the avatar is reloaded from the URL, replacing the
     * local bitmap.
     */
    @Override
    public void onEventMainThread(HeadUrlEvent event) {
        super.onEventMainThread(event);
        Glide.with(this).load(event.getHeadUrl()).into(ivHead);
    }
}

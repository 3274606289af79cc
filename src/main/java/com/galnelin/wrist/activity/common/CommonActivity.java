/*
 * Base screen with a left drawer menu. Subclasses place their own layout inside it and get
 * navigation between the main, run, night sleep, settings and account screens. onCreate reads the
 * username, nickname and head image URL from shared preferences before initView fills the menu
 * header. It also registers with EventBus, so nickname and head URL events update the header while
 * the screen is alive; onDestroy unregisters it. setContentSubView relies on the inflater that
 * initView sets up, so subclasses should call it after super.onCreate.
 */
package com.galnelin.wrist.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.account.AccountInfoActivity;
import com.galnelin.wrist.activity.run.PrepareRunActivity;
import com.galnelin.wrist.activity.setting.SettingActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepNightActivity;
import com.galnelin.wrist.model.CommNicknameEvent;
import com.galnelin.wrist.model.HeadUrlEvent;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.ImageTextViewHorizontal;

import de.greenrobot.event.EventBus;

public class CommonActivity extends Activity implements View.OnClickListener {

    private ViewHolder mViewHolder;
    private LayoutInflater mInflater;
    private String username,nickname,headUrl;
    private SPrefUtil sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_common);
        EventBus.getDefault().register(this);
        sp = SPrefUtil.getInstance(CommonActivity.this);
        username = sp.getValue("username","");
        nickname = sp.getValue("nickname","");
        headUrl = sp.getValue("headUrl","");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        // If the tapped entry is the screen already shown, the drawer just closes. Otherwise the
        // target starts and this screen finishes, so the new screen replaces this one instead of
        // stacking on top of it.
        Intent intent = new Intent();
        if (v == mViewHolder.more) {
            // getClass compares the exact runtime class, so a subclass of the target does not
            // count as already being shown.
            if(getClass() == SettingActivity.class) {
                closeDrawer();
                return;
            }
            intent.setClass(this, SettingActivity.class);
        }
        else if (v == mViewHolder.calculateStepModel) {
            if(getClass() == MainActivity.class) {
                closeDrawer();
                return;
            }
            intent.setClass(this, MainActivity.class);
        }else if (v == mViewHolder.prepareRun) {
            if(getClass() == PrepareRunActivity.class) {
                closeDrawer();
                return;
            }
            intent.setClass(this, PrepareRunActivity.class);
        }else if (v == mViewHolder.nightSleep) {
            if(getClass() == SleepNightActivity.class) {
                closeDrawer();
                return;
            }
            intent.setClass(this, SleepNightActivity.class);
        }else if(v == mViewHolder.linBackground){
            if(getClass() == AccountInfoActivity.class) {
                closeDrawer();
                return;
            }
            intent.setClass(this, AccountInfoActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();

    }

    /**
     * 设置子类布局
     */
    protected void setContentSubView(int layoutId) {
        // mInflater is assigned last in initView, so this check also protects the mViewHolder
        // access from running too early; before initView the call does nothing. Unlike the
        // TitleCommonActivity version, it appends without clearing, so repeated calls stack
        // layouts.
        if (mInflater != null && mViewHolder.contentLinearLayout != null) {
            View view = mInflater.inflate(layoutId, mViewHolder.contentLinearLayout, false);
            mViewHolder.contentLinearLayout.addView(view);
        }
    }

    /**
     * 打开抽屉
     */
    protected void openDrawer() {
        // The null check covers a layout that has no drawer.
        if (mViewHolder.commonMenu != null) {
            mViewHolder.commonMenu.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 关闭抽屉
     */
    protected void closeDrawer() {
        if (mViewHolder.commonMenu != null) {
            mViewHolder.commonMenu.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.linBackground = (RelativeLayout) findViewById(R.id.linBackGround);
        mViewHolder.mMeunHeadView = (ImageView) findViewById(R.id.menu_head);
        mViewHolder.menuUserNumber = (TextView) findViewById(R.id.menu_userNumber);
        mViewHolder.menuNickName = (TextView) findViewById(R.id.menu_nickName);
        mViewHolder.contentLinearLayout = (LinearLayout) findViewById(R.id.common_ll);
        mViewHolder.calculateStepModel = (ImageTextViewHorizontal) findViewById(R.id.menu_calculate_step);
        mViewHolder.prepareRun = (ImageTextViewHorizontal) findViewById(R.id.menu_run);
          mViewHolder.nightSleep = (ImageTextViewHorizontal)findViewById(R.id.menu_night_sleep);
        mViewHolder.more = (ImageTextViewHorizontal) findViewById(R.id.menu_more);
        mViewHolder.commonMenu = (DrawerLayout) findViewById(R.id.common_menu);

        // An empty username leaves whatever text the layout defines.
        if(!username.isEmpty()) {
            mViewHolder.menuUserNumber.setText(username);
        }
        if(nickname.isEmpty()){
            // Placeholder text meaning "not set", shown when no nickname is stored.
            mViewHolder.menuNickName.setText("未设置");
        }else{
            mViewHolder.menuNickName.setText(nickname);
        }
        if(headUrl.isEmpty()) {
            mViewHolder.mMeunHeadView.setImageResource(R.mipmap.menu_head);
        }else{
            // Glide loads the head image asynchronously into the header view.
            Glide.with(this).load(headUrl).into(mViewHolder.mMeunHeadView);
        }

        mViewHolder.calculateStepModel.setOnClickListener(this);
        mViewHolder.prepareRun.setOnClickListener(this);
        mViewHolder.nightSleep.setOnClickListener(this);
        mViewHolder.more.setOnClickListener(this);
        mViewHolder.linBackground.setOnClickListener(this);
        // Set last, so a non-null inflater shows that every holder field has already been looked
        // up.
        mInflater = LayoutInflater.from(this);
    }

    /**
     * In this EventBus style, onEventMainThread handlers run on the main thread, so the header
     * view can be changed directly. Only the in-memory field is updated here; shared preferences
     * are not written.
     */
    public void onEventMainThread(CommNicknameEvent event) {
        nickname = event.getNickname();
        mViewHolder.menuNickName.setText(nickname);
    }
    /**
     * Unlike initView, there is no fallback to the default icon when the URL is empty.
     */
    public void onEventMainThread(HeadUrlEvent event) {
        headUrl = event.getHeadUrl();
        Glide.with(this).load(headUrl).into(mViewHolder.mMeunHeadView);
    }
    /**
     * Caches the drawer views so they are looked up once, in initView.
     */
    private class ViewHolder {

        ImageView mMeunHeadView;
        LinearLayout contentLinearLayout;
        TextView menuUserNumber;
        TextView menuNickName;
        ImageTextViewHorizontal calculateStepModel;
        ImageTextViewHorizontal prepareRun;
        ImageTextViewHorizontal nightSleep;
        ImageTextViewHorizontal more;
        DrawerLayout commonMenu;
        RelativeLayout linBackground;
    }
}

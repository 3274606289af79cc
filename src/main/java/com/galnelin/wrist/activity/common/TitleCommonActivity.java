/*
 * Base screen with a HeadLineView title bar above a content area, and the screen closes itself
 * when the user slides it away. onCreate inflates this shell and then init wires up the
 * slide-to-finish layout, routes the title bar's button callbacks to this activity, and creates
 * the inflater. Subclasses then call a setContentSubView overload to swap in their layout and set
 * the title bar's text and icons. finish is overridden so that every call to it plays the same
 * exit animation.
 */
package com.galnelin.wrist.activity.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.SildingFinishLayout;

public class TitleCommonActivity extends Activity implements HeadLineView.OnHeadLeftRightButtonListener {

    protected ViewHolder mViewHolder;
    private LayoutInflater mInflater;
    private TitleCommonActivity instance;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_common);

        // Kept so the anonymous listeners and the toasts can refer to the activity.
        instance = this;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化
     */
    protected void init() {
        mViewHolder = new ViewHolder();
        mViewHolder.sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.slide_layout);
        mViewHolder.headLine = (HeadLineView) findViewById(R.id.title_head);
        mViewHolder.contentLinearLayout = (LinearLayout) findViewById(R.id.content_ll);
        mViewHolder.sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                // Goes through the overridden finish, so a slide-away close also animates.
                instance.finish();
            }
        });
        mViewHolder.sildingFinishLayout.setTouchView(mViewHolder.contentLinearLayout);
        // Left and right taps reach LeftButtonClick and RightButtonClick below, which subclasses
        // override.
        mViewHolder.headLine.setHeadLeftRightListener(instance);
        mInflater = LayoutInflater.from(instance);

    }

    /**
     * 返回
     */
    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish so the transition applies to this close.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 设置子类布局
     */
    protected void setContentSubView(int layoutId, String title) {
        // -1 for the left image and the right id means "none". The empty left title is not null,
        // so it still sets empty left text.
        setContentSubView(layoutId, "", title, -1, -1, false);
    }


    /**
     * 设置子类布局
     *
     * @param leftTitle   左侧文本信息
     * @param title       标头文本信息
     * @param leftImageId 按钮图片
     */
    protected void setContentSubView(int layoutId, String leftTitle, String title, int leftImageId) {
        setContentSubView(layoutId, leftTitle, title, leftImageId, -1, false);
    }

    /**
     * 设置子类布局
     */
    protected void setContentSubView(int layoutId, String leftTitle, int leftImageId) {
        setContentSubView(layoutId, leftTitle, "", leftImageId, -1, false);
    }


    /**
     * 设置子类布局
     *
     * @param leftTitle    左侧文本信息
     * @param title        标头文本信息
     * @param leftImageId  左侧按钮
     * @param rightId      右侧按钮（可文本可图标）
     * @param isRightImage 右侧按钮类型，false文本，true图标
     */
    protected void setContentSubView(int layoutId, String leftTitle, String title, int leftImageId, int rightId, boolean isRightImage) {
        // Inflating with the parent but without attaching gives the view the parent's layout
        // params. Clearing first means a second call swaps the layout instead of stacking it.
        if (mInflater != null && mViewHolder.contentLinearLayout != null) {
            View view = mInflater.inflate(layoutId, mViewHolder.contentLinearLayout, false);
            if (mViewHolder.contentLinearLayout.getChildCount() != 0) {
                mViewHolder.contentLinearLayout.removeAllViews();
            }

            mViewHolder.contentLinearLayout.addView(view);
        }
        // Null skips the title bar field, but an empty string is still applied and clears it.
        if (leftTitle != null) {
            mViewHolder.headLine.setLeftTitle(leftTitle);
        }
        if (title != null) {
            mViewHolder.headLine.setText(title);
        }
        if (leftImageId != -1) {
            mViewHolder.headLine.setLeftImage(leftImageId);
        }
        // rightId is read as an image resource or a string resource depending on the flag, and -1
        // skips either case.
        if (isRightImage) {
            if (rightId != -1) {
                mViewHolder.headLine.setRightImage(rightId);
            }
        } else {
            if (rightId != -1) {
                mViewHolder.headLine.setRightText(rightId);
            }
        }

    }

    public void showToast(String text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing by default; subclasses override it, for example to close the screen.
     */
    @Override
    public void LeftButtonClick(HeadLineView headLineView, View view) {
    }

    @Override
    public void RightButtonClick(HeadLineView headLineView, View view) {
    }

    public void setRightImage(int image) {
        mViewHolder.headLine.setRightImage(image);
    }

    public void setLeftImage(int image){
         mViewHolder.headLine.setLeftImage(image);
    }

    public void setRightText(int res){
        mViewHolder.headLine.setRightText(res);
    }


    /**
     * Protected so subclasses can reach the title bar and the content area directly.
     */
    protected class ViewHolder {
        public SildingFinishLayout sildingFinishLayout;
        public HeadLineView headLine;
        public LinearLayout contentLinearLayout;
    }
}

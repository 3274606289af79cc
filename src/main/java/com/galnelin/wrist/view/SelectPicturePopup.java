/*
 * Builds a full-screen bottom-animated popup in one of three layouts, chosen by the constructor
 * used: a picture-source chooser, a titled confirm/cancel prompt tied to a checkbox, or a
 * confirm/dismiss prompt. Each constructor wires that layout's buttons to the shared onClick,
 * which either dismisses the window or reports an integer code through OnClickFlagDialogListener.
 * Touching the content view dismisses the popup. The listener must be set before a code-reporting
 * button is clicked, since onClick calls it without a null check.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnelin.wrist.R;

public class SelectPicturePopup implements View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	private Button btnCamera;
	private Button btnPicture;
	private Button btnCancle;
	private Button btnNothing;
	private Button btnConfirm;
	/**
	 * Set only by the title-and-checkbox constructor, as is checkBox; the paths that read them are
	 * wired only by that constructor.
	 */
	private String title;
	private CheckBox checkBox;
	private TextView tvTitle;
	public PopupWindow mPopupWindow;
	private OnClickFlagDialogListener onClickFlagDialogListener;

	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * Picture chooser: touches on the content view dismiss the popup without touching any
	 * checkbox.
	 */
	public SelectPicturePopup(Context context) {
		this.mContext = context;
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initViews());
		mPopupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mPopupWindow.setFocusable(false);
						mPopupWindow.dismiss();
						return true;
					}

				});
	}

	/**
	 * Confirm/cancel prompt; registers this class's onTouch, so dismissing by touch also re-checks
	 * the given checkbox.
	 */
	public SelectPicturePopup(Context context,String title, CheckBox checkBox){
		this.title =title;
		this.mContext =context;
		this.checkBox =checkBox;
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(initView(title));
		mPopupWindow.getContentView().setOnTouchListener(this);
	}

	/**
	 * Confirm/dismiss prompt built from offlineView; touch dismisses as in the picture chooser.
	 */
	public SelectPicturePopup(Context context,int flag){
		this.mContext = context;
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setContentView(offlineView());
		mPopupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mPopupWindow.setFocusable(false);
						mPopupWindow.dismiss();
						return true;
					}

				});
	}

	public View offlineView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.select_offline_popup, null);
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnNothing = (Button) view.findViewById(R.id.btnNothing);
		btnNothing.setOnClickListener(this);
		return view;
	}

	/**
	 * Inflates the prompt layout, shows title in tvTitle and wires btnConfirm and btnCancle;
	 * btnConfirm is also the field offlineView fills.
	 */
	public View initView(String title){
		View view = LayoutInflater.from(mContext).inflate(R.layout.select_unbind_popup, null);
		btnConfirm =(Button) view.findViewById(R.id.btnConfirm);
		tvTitle =(TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		btnConfirm.setOnClickListener(this);
		btnCancle =(Button) view.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(this);
		return view;
	}
	public View initViews() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_picture_popup, null);
		btnCamera = (Button) view.findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(this);
		btnPicture = (Button) view.findViewById(R.id.btnPicture);
		btnPicture.setOnClickListener(this);
		btnNothing = (Button) view.findViewById(R.id.btnNothing);
		btnNothing.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Codes sent to getFlag are 0 for camera, 1 for picture and 3 for confirm; confirm and the
		// two picture buttons leave the window open for the listener to close.
		switch (v.getId()) {
		// btnCancle exists only in the prompt layout, so title is non-null here; an empty title
		// skips restoring the checkbox.
		case R.id.btnCancle:
			mPopupWindow.dismiss();
			if (!title.isEmpty()){
			checkBox.setChecked(true);}
			break;
		case R.id.btnConfirm:
			onClickFlagDialogListener.getFlag(3);
			break;
		case R.id.btnNothing:
			mPopupWindow.dismiss();
			break;
		case R.id.btnCamera:
			onClickFlagDialogListener.getFlag(0);
			break;
		case R.id.btnPicture:
			onClickFlagDialogListener.getFlag(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Registered only by the title constructor, so checkBox is set; returning true consumes the
	 * touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mPopupWindow.setFocusable(false);
		mPopupWindow.dismiss();
		checkBox.setChecked(true);
		return true;
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener onClickFlagDialogListener){
		this.onClickFlagDialogListener=onClickFlagDialogListener;
	}
	/**
	 * Receives 0, 1 or 3 from onClick depending on the button pressed.
	 */
	public interface OnClickFlagDialogListener{
		void getFlag(int flag);
	}
	/**
	 * Guards so calling dismiss on a hidden window does nothing.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * With width and height at MATCH_PARENT, the left gravity and zero offsets place the window
	 * over the whole root view.
	 */
	public void showPopup(View rootView) {
		mPopupWindow.showAtLocation(rootView, Gravity.LEFT, 0, 0);
	}
	public interface OnCancelClickListener {
		void onCancel(View view);
	}
}

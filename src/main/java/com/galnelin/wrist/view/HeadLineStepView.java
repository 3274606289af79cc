/*
 * Builds a horizontal header bar in code: a left image, a blank spacer, a centered title, two
 * image buttons and a frame that stacks a text label under a share image. Taps on the left image,
 * the two image buttons, the share image or the text label all reach onClick. onClick compares the
 * tapped view by identity with the holder's children and forwards it to the matching callback of
 * the registered listener. The attribute constructor builds the children through initSubView
 * before reading any attribute, because every attribute is written straight into those children.
 * The public setters only change the held children.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.ImageUtil;

public class HeadLineStepView extends LinearLayout implements View.OnClickListener{
	/**
	 * Stays null until setHeadLeftRightListener is called, and while it is null every tap is
	 * ignored.
	 */
	private OnHeadLeftRightButtonListener listener;
	/**
	 * Set to this in initSubView and passed to every callback as the header that was tapped.
	 */
	private HeadLineStepView instance;
	private Context context;
	
	/**
	 * Filled by initSubView in both constructors, so the setters' null checks on its fields pass
	 * once construction ends.
	 */
	public ViewHolder viewHolder;
	@Override
	public void onClick(View v) {
		if(this.listener!=null){
			// Views are matched by reference, and each branch returns, so one tap fires at most
			// one callback.
			if(viewHolder.leftImage==v){
				this.listener.LeftButtonClick(instance, viewHolder.leftImage);
				return;
			}
			if(viewHolder.rightImageRecord==v){
				this.listener.RightRecordButtonClick(instance, viewHolder.rightImageRecord);
				return;
			}
			if(viewHolder.rightImageBle==v){
				this.listener.RightBleButtonClick(instance, viewHolder.rightImageBle);
				return;
			}
			if (viewHolder.rightImageShare==v) {
				this.listener.RightShareButtonClick(instance, viewHolder.rightImageShare);
				return;
			}
			// The text label reports through the share callback and passes itself as the view, so
			// a listener tells the label and the share image apart by that argument.
			if (viewHolder.rightText==v) {
				this.listener.RightShareButtonClick(instance, viewHolder.rightText);
				return;
			}
		}
	}
	/**
	 * Each callback receives the header and the child that was tapped, so one listener can serve
	 * several headers.
	 */
	public interface OnHeadLeftRightButtonListener{
        public void LeftButtonClick(HeadLineStepView headView, View LeftView);
        public void RightShareButtonClick(HeadLineStepView headView,View RightView);
        public void RightRecordButtonClick(HeadLineStepView headView,View RightView);
        public void RightBleButtonClick(HeadLineStepView headView,View RightView);
    }
	
	/**
	 * rightView is a FrameLayout, so rightText and rightImageShare overlap in the same slot
	 * instead of sitting side by side.
	 */
	private static class ViewHolder{
		public ImageView leftImage;
		public TextView title;		
		public ImageView rightImageRecord;
		public ImageView rightImageBle;
		public ImageView rightImageShare;
		public FrameLayout rightView;
		public TextView rightText;
	}
	public HeadLineStepView(Context context,AttributeSet attrs) {		
		super(context,attrs);		
		initSubView(context);
		// The numeric indices below are positions in the R.styleable.HeadLineStepView array.
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HeadLineStepView);
		Drawable leftImageDrawable = styledAttrs.getDrawable(4);
		if(leftImageDrawable!=null){
			viewHolder.leftImage.setImageDrawable(leftImageDrawable);
		}
		// The record, Ble and share images all read index 7, so one attribute value sets all
		// three.
		Drawable RightImageRecordDrawable = styledAttrs.getDrawable(7);
		if(RightImageRecordDrawable!=null){
			viewHolder.rightImageRecord.setImageDrawable(RightImageRecordDrawable);
		}
		Drawable RightImageBleDrawable = styledAttrs.getDrawable(7);
		if(RightImageBleDrawable!=null){
			viewHolder.rightImageBle.setImageDrawable(RightImageBleDrawable);
		}
		Drawable RightImageShareDrawable = styledAttrs.getDrawable(7);
		if(RightImageShareDrawable!=null){
			viewHolder.rightImageShare.setImageDrawable(RightImageShareDrawable);
		}
		String Text = styledAttrs.getString(0);
		if(Text!=null)
			viewHolder.title.setText(Text);
		
		// A fully transparent color works as the "absent" marker, so a transparent value in the
		// layout is ignored. The title color also goes to rightText as its default.
		int textColor = styledAttrs.getColor(2, Color.TRANSPARENT);
		if(textColor != Color.TRANSPARENT){
			viewHolder.title.setTextColor(textColor);
			viewHolder.rightText.setTextColor(textColor);
		}
		// This runs after the shared color, so a separate right-text color overrides it on the
		// label alone.
		int rightTextColor = styledAttrs.getColor(3, Color.TRANSPARENT);
		if(rightTextColor != Color.TRANSPARENT){
			viewHolder.rightText.setTextColor(rightTextColor);
		}
		// Defaults to 20, and 0 skips sizing. With 20 the title gets 20 sp and the right label 18
		// sp, which keeps the label two units smaller.
		int textSize = styledAttrs.getInt(1, 20);
		if(textSize!=0){
			viewHolder.title.setTextSize(textSize);
			viewHolder.rightText.setTextSize(textSize-2);
		}
		// Recycled only after the last read, because the TypedArray must not be used afterwards.
		styledAttrs.recycle();
		postInvalidate();
	}
	
	/**
	 * The code-only constructor applies no attributes, so the images and texts stay empty until
	 * the setters are called.
	 */
	public HeadLineStepView(Context context) {
		super(context);
		initSubView(context);
	}
	
	/**
	 * Width weights are left 1.5, spacer 1.5, title 3, record 1, Ble 1 and right frame 1. Both
	 * sides of the title total 3, so the title (3 of 9 parts) sits centered in the bar.
	 */
	private void initSubView(Context context){
		instance = this;
		// The context must be stored before the first dp call below, because dp converts with this
		// context.
		this.context = context;
		viewHolder = new ViewHolder();
		TextView space = new TextView(context);
		viewHolder.leftImage = new ImageView(context);
		viewHolder.rightImageRecord = new ImageView(context);
		viewHolder.rightImageBle = new ImageView(context);
		viewHolder.rightImageShare = new ImageView(context);
		viewHolder.title = new TextView(context);
		viewHolder.rightView = new FrameLayout(context);
		viewHolder.rightText = new TextView(context);

		instance.setOrientation(HORIZONTAL);
		
		// A width of 0 with a weight makes the width come only from the weight share.
		viewHolder.leftImage.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.5f));
		viewHolder.leftImage.setPadding(dp(5), dp(12), dp(5), dp(12));
		viewHolder.leftImage.setOnClickListener(this);
		
		space.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.5f));
		
		viewHolder.title.setGravity(Gravity.CENTER);
		viewHolder.title.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f));
		viewHolder.title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		
		viewHolder.rightImageRecord.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		viewHolder.rightImageRecord.setPadding(dp(5), dp(10), dp(5), dp(10));
		viewHolder.rightImageRecord.setOnClickListener(this);
		
		viewHolder.rightImageBle.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		viewHolder.rightImageBle.setPadding(dp(5), dp(10), dp(5), dp(10));
		viewHolder.rightImageBle.setOnClickListener(this);
		
		viewHolder.rightView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f));
		
		
		viewHolder.rightText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		viewHolder.rightText.setGravity(Gravity.CENTER);
		
		viewHolder.rightImageShare.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		viewHolder.rightImageShare.setPadding(0, dp(10), dp(5), dp(10));
		
		// The share image is added after the text, so inside the frame it is drawn on top of the
		// label.
		viewHolder.rightView.addView(viewHolder.rightText);
		viewHolder.rightView.addView(viewHolder.rightImageShare);
		viewHolder.rightImageShare.setOnClickListener(this);
		viewHolder.rightText.setOnClickListener(this);
		
		// The order of these calls fixes the left-to-right order of the children.
		instance.addView(viewHolder.leftImage);
		instance.addView(space);
		instance.addView(viewHolder.title);
		instance.addView(viewHolder.rightImageRecord);
		instance.addView(viewHolder.rightImageBle);
		instance.addView(viewHolder.rightView);
	}
	/**
	 * Converts a dp value to pixels through ImageUtil.dip2px and the context stored in
	 * initSubView.
	 */
	private int dp(float dpValue) {
		return ImageUtil.dip2px(context, dpValue);
	}
	public void setText(String text){
        if(viewHolder.title != null){
            viewHolder.title.setText(text);
        }
    }
    
    public void setText(int stringId){
        if(viewHolder.title != null){
            viewHolder.title.setText(stringId);
        }
    }

    public String getText(){
    	if(viewHolder.title != null){
    		return viewHolder.title.getText().toString();
    	}else{
    		return null;
    	}
    }
	
	public void setLeftImage(int id){
		if(viewHolder.leftImage != null){
			viewHolder.leftImage.setImageResource(id);
		}
	}
	
	public void setRightRecordImage(int id){
		if(viewHolder.rightImageRecord!=null){
			viewHolder.rightImageRecord.setImageResource(id);
		}
	}
	
	public void setRightBleImage(int id){
		if(viewHolder.rightImageBle!=null){
			viewHolder.rightImageBle.setImageResource(id);
		}
	}
	
	public void setRightShareImage(int id){
		if(viewHolder.rightImageShare!=null){
			viewHolder.rightImageShare.setImageResource(id);
		}
	}
	
	public void setRightText(int stringId){
		if(viewHolder.rightText != null){
			viewHolder.rightText.setText(stringId);
		}
	}
	
	/**
	 * setCompoundDrawables draws a drawable with the bounds it already has, so the bounds are
	 * first set to the drawable's minimum size. The padding of 10 is in pixels, between the text
	 * and the icon.
	 */
	public void setRightDrawableRight(int id){
		if(viewHolder.rightText != null){
			Drawable nav_up=getResources().getDrawable(id);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			//使用setCompoundDrawables方法设置
			viewHolder.rightText.setCompoundDrawablePadding(10);
			viewHolder.rightText.setCompoundDrawables(null, null, nav_up, null);
		}
	}

	public void setRightText(String str){
		if(viewHolder.rightText != null){
			viewHolder.rightText.setText(str);
		}
	}
	/**
	 * Empties the label's text. The view stays in the frame and keeps its click listener.
	 */
	public void removeRightText() {
		if(viewHolder.rightText != null){
			viewHolder.rightText.setText("");
		}
	}
	public OnHeadLeftRightButtonListener getHeadLeftRightListener() {
		return listener;
	}

	/**
	 * Replaces any earlier listener. Passing null turns all callbacks off again.
	 */
	public void setHeadLeftRightListener(OnHeadLeftRightButtonListener listener) {
		this.listener = listener;
	}
}

/*
 * Builds a header bar in code: a left image, a left title, a centered title, and a frame that
 * stacks a right text under a right image. Taps on the left image, the right image or the right
 * text reach onClick. onClick matches the tapped view by identity and calls one of the listener's
 * two callbacks, with both right-side children sharing the right callback. The attribute
 * constructor creates the children through initSubView first and then writes the styled attributes
 * into them. The setters change the held children directly.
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

public class HeadLineView extends LinearLayout implements View.OnClickListener{

	/**
	 * Null until setHeadLeftRightListener is called, and while it is null taps are ignored.
	 */
	private OnHeadLeftRightButtonListener listener;
	private HeadLineView instance;
	private Context context;
	
	public ViewHolder viewHolder;
	@Override
	public void onClick(View v) {
		// The right image and right text both report through RightButtonClick, each passing
		// itself, so the view argument tells them apart.
		if(this.listener!=null){
			if(viewHolder.leftImage==v){
				this.listener.LeftButtonClick(instance, viewHolder.leftImage);
				return;
			}
			if(viewHolder.rightImage==v){
				this.listener.RightButtonClick(instance, viewHolder.rightImage);
				return;
			}
			if (viewHolder.rightText==v) {
				this.listener.RightButtonClick(instance, viewHolder.rightText);
				return;
			}
		}
	}
	public interface OnHeadLeftRightButtonListener{
        public void LeftButtonClick(HeadLineView headView,View LeftView);
        public void RightButtonClick(HeadLineView headView,View RightView);
    }
	
	/**
	 * A non-static inner class. rightText and rightImage share the rightView frame and overlap.
	 */
	private class ViewHolder{
		public ImageView leftImage;
		public TextView leftTitle;
		public TextView title;
		
		public ImageView rightImage;
		public FrameLayout rightView;
		public TextView rightText;
	}
	public HeadLineView(Context context,AttributeSet attrs) {		
		super(context,attrs);		
		initSubView(context);
		// The indices are positions in the R.styleable.HeadLineView array. No attribute is read
		// for leftTitle, so its text comes only from setLeftTitle.
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HeadLineView);
		Drawable leftImageDrawable = styledAttrs.getDrawable(4);
		if(leftImageDrawable!=null){
			viewHolder.leftImage.setImageDrawable(leftImageDrawable);
		}
		Drawable rightImageDrawable = styledAttrs.getDrawable(5);
		if(rightImageDrawable!=null){
			viewHolder.rightImage.setImageDrawable(rightImageDrawable);
		}
		String Text = styledAttrs.getString(0);
		if(Text!=null)
			viewHolder.title.setText(Text);
		// A transparent result counts as absent. A right-text color, read next, overrides the
		// shared color on the right label.
		int textColor = styledAttrs.getColor(2, Color.TRANSPARENT);
		if(textColor != Color.TRANSPARENT){
			viewHolder.title.setTextColor(textColor);
			viewHolder.rightText.setTextColor(textColor);
		}
		int rightTextColor = styledAttrs.getColor(3, Color.TRANSPARENT);
		if(rightTextColor != Color.TRANSPARENT){
			viewHolder.rightText.setTextColor(rightTextColor);
		}
		// Default 20, and 0 skips sizing. The right label gets two less, for example 20 for the
		// title and 18 for the label.
		int textSize = styledAttrs.getInt(1, 20);
		if(textSize!=0){
			viewHolder.title.setTextSize(textSize);
			viewHolder.rightText.setTextSize(textSize-2);
		}
		styledAttrs.recycle();
		postInvalidate();
	}
	
	public HeadLineView(Context context) {
		super(context);
		initSubView(context);
	}
	
	/**
	 * leftTitle has no weight and takes its natural width first. The rest is split 1 : 3.2 : 1
	 * among the left image, title and right frame, so with an empty left title the title gets
	 * about 3.2/5.2, roughly 62% of the width.
	 */
	private void initSubView(Context context){
		instance = this;
		this.context = context;
		viewHolder = new ViewHolder();
		viewHolder.leftImage = new ImageView(context);
		viewHolder.leftTitle = new TextView(context);
		viewHolder.rightImage = new ImageView(context);
		viewHolder.title = new TextView(context);
		viewHolder.rightView = new FrameLayout(context);
		viewHolder.rightText = new TextView(context);

		instance.setOrientation(HORIZONTAL);
		
		viewHolder.leftImage.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		
		// No right padding, so the left image sits flush against leftTitle.
		viewHolder.leftImage.setPadding(dp(10), dp(15), dp(0), dp(15));
		viewHolder.leftImage.setOnClickListener(this);
		
		viewHolder.leftTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		viewHolder.leftTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Fixed at 18 sp. The attribute text size does not reach this view.
		viewHolder.leftTitle.setTextSize(18);
		viewHolder.leftTitle.setPadding(dp(0), dp(10), dp(10), dp(10));
		
		viewHolder.title.setGravity(Gravity.CENTER);
		viewHolder.title.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 3.2f));
		viewHolder.title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		
		viewHolder.rightView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f));
		
		viewHolder.rightText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		viewHolder.rightText.setGravity(Gravity.CENTER);
		
		viewHolder.rightImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		viewHolder.rightImage.setPadding(dp(10), dp(10), dp(10), dp(10));
		
		viewHolder.rightView.addView(viewHolder.rightText);
		// Added after the text, so the right image is drawn over the label in the frame.
		viewHolder.rightView.addView(viewHolder.rightImage);
		viewHolder.rightImage.setOnClickListener(this);
		viewHolder.rightText.setOnClickListener(this);
		instance.addView(viewHolder.leftImage);
		instance.addView(viewHolder.leftTitle);
		instance.addView(viewHolder.title);
		instance.addView(viewHolder.rightView);
	}
	/**
	 * Converts dp to pixels with the context saved at the start of initSubView, which is set
	 * before any call here.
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
	
	public void setRightImage(int id){
		if(viewHolder.rightImage!=null){
			viewHolder.rightImage.setImageResource(id);
		}
	}
	
	public void setRightText(int stringId){
		if(viewHolder.rightText != null){
			viewHolder.rightText.setText(stringId);
		}
	}

	/**
	 * Bounds must be set because setCompoundDrawables uses the drawable's existing bounds. The
	 * padding of 10 is in pixels.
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

	public void setLeftTitle(String str){
		if(viewHolder.leftTitle != null){
			viewHolder.leftTitle.setText(str);
		}
	}

	public void setRightText(String str){
		if(viewHolder.rightText != null){
			viewHolder.rightText.setText(str);
		}
	}

	/**
	 * Clears only the text. The label remains attached and clickable.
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
	 * Overwrites any earlier listener, and null disables all callbacks.
	 */
	public void setHeadLeftRightListener(OnHeadLeftRightButtonListener listener) {
		this.listener = listener;
	}
}

/*
 * Stacks an image above a text in a vertical layout, with the two heights split by weights that
 * default to 1 : 1. initView creates both children with default parameters, and each constructor
 * then sets the final weights and adds the children. The attribute constructor also reads text,
 * image, color, image background, size and gravity. setWeight later rebuilds both layout
 * parameters, and setBackgroundResource is redirected to the image.
 */
package com.galnelin.wrist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;

/**
 * 图片在上、文字在下的竖直组合控件
 */
public class ImageTextViewVertical extends LinearLayout {
	/**
	 * Height 0 with weights splits the height. For example, weights 3 and 1 give the image 3/4 and
	 * the text 1/4.
	 */
	public ImageTextViewVertical(Context context,int mWeight_img,int mWeight_txt) {
		super(context);
		initView(context);
		img_weight = mWeight_img;
		txt_weight = mWeight_txt;
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, mWeight_img));
		txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, mWeight_txt));
		txt.setGravity(Gravity.CENTER);
		instance.addView(img);
		instance.addView(txt);
	}
	
	@SuppressLint("NewApi")
	public ImageTextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// The numeric indices are positions in the R.styleable.ImageTextViewVertical array.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewVertical);
		
		CharSequence txt = arr.getText(5);
		if(txt != null){
			this.txt.setText(txt);
		}
		Drawable img = arr.getDrawable(4);
		if(img!=null){
			this.img.setImageDrawable(img);
		}
		// Always applied, and opaque black when the attribute is absent.
		int color = arr.getColor(1, 0xff000000);
		this.txt.setTextColor(color);
		
		// The background goes on the image, not on this layout.
		Drawable bg = arr.getDrawable(3);
		if(bg != null) {
			this.img.setBackground(bg);
		}
		// In pixels; 12sp when absent.
		float txtsize = arr.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		// Passing the pixel unit keeps the already converted dimension from being scaled a second
		// time.
		this.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
		img_weight = arr.getInt(6, 1);
		txt_weight = arr.getInt(7, 1);
		// The gravity positions the children inside this layout and defaults to left. The text's
		// own gravity stays centered.
		int gravity = arr.getInt(2, Gravity.LEFT);
		this.setGravity(gravity);
		
		this.img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, img_weight));
		this.txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, txt_weight));
		this.txt.setGravity(Gravity.CENTER);
		instance.addView(this.img);
		instance.addView(this.txt);
		arr.recycle();
	}
	/**
	 * 更改ImageView图片
	 * @param id
	 */
	public void setImageResource(int id) {
		img.setImageResource(id);
	}
	public void setImageResource(Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}
	public void setText(String txt) {
		this.txt.setText(txt);
	}
	
	public void setText(int txt) {
		this.txt.setText(txt);
	}
	
	public void setTextColor(int color) { 
		this.txt.setTextColor(color);
	}
	
	/**
	 * A plain float is taken as sp, unlike the pixel size set in the attribute constructor.
	 */
	public void setTextSize(float size) { 
		this.txt.setTextSize(size);
	}
	
	@Override
	public void setBackgroundResource(int resid) { 
		img.setBackgroundResource(resid);
	}
	
	/**
	 * Replacing the layout parameters makes the layout measure again with the new split.
	 */
	public void setWeight(int mWeight_img,int mWeight_txt) {
		img_weight = mWeight_img;
		txt_weight = mWeight_txt;
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, img_weight));
		txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, txt_weight));
		postInvalidate();
	}
	
	/**
	 * Concatenating with an empty string turns the CharSequence into a String.
	 */
	public String getText() { return this.txt.getText() + ""; };
	
	public ImageView getImageView() {return img; };
	
	public TextView getTextView() {return txt; };
	
	private ImageTextViewVertical instance;
	private Context context;
    private ImageView img;
    private TextView txt;
	/**
	 * Must run before anything touches img or txt. It creates both views but does not add them, so
	 * adding is left to each constructor after the weights are final.
	 */
	private void initView(Context context) {
		instance = this;
		instance.setOrientation(LinearLayout.VERTICAL);
		this.context = context;
		img_weight = 1;
		txt_weight = 1;
		img = new ImageView(context);
		txt = new TextView(context);
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, img_weight));
		txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, txt_weight));
	}
	private int img_weight,txt_weight;
}

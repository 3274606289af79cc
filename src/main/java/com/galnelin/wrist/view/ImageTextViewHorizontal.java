/*
 * Lays out a row made of an empty spacer, an image and a text, centered vertically, with widths
 * split 1 : 2 : 8 by weight. The two-argument constructor also reads the image, text, color and
 * bold flag from styled attributes, while the other constructors only build the children. The
 * setters and the getter act directly on the held image and text views.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;

public class ImageTextViewHorizontal extends LinearLayout {
	private class ViewsHolder {
		private ImageView img;
		private TextView show;
	}

	private ViewsHolder mViewsHolder;

	public ImageTextViewHorizontal(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Builds the children but reads none of the styled attributes.
	 */
	public ImageTextViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ImageTextViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		// The indices are positions in the R.styleable.ImageTextViewHorizontal array.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewHorizontal);
		Drawable img = arr.getDrawable(2);
		if (img != null) {
			mViewsHolder.img.setImageDrawable(img);
		}
		CharSequence txt = arr.getText(3);
		if (txt != null) {
			mViewsHolder.show.setText(txt.toString());
		}
		// The color is always applied, and with no attribute the text becomes opaque white.
		int color = arr.getColor(1, 0xffffffff);
		mViewsHolder.show.setTextColor(color);
		// Bold comes from fake bold on the paint, so it works with whatever typeface the text
		// uses.
		boolean isB = arr.getBoolean(4, false);
		if (isB) {
			TextPaint paint = mViewsHolder.show.getPaint();
			paint.setFakeBoldText(true);
		}
		arr.recycle();
	}

	private void initViews(Context context) {
		mViewsHolder = new ViewsHolder();
		mViewsHolder.img = new ImageView(context);
		mViewsHolder.show = new TextView(context);
		mViewsHolder.show.setTextSize(18);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		View space = new View(context);
		// Width 0 with weight 1 leaves the spacer 1 of 11 parts. The image gets 2/11 and the text
		// 8/11 of the row.
		space.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mViewsHolder.img.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		mViewsHolder.show.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 8));

		this.addView(space);
		this.addView(mViewsHolder.img);
		this.addView(mViewsHolder.show);
	}

	public ImageView getImageView() {
		return mViewsHolder.img;
	}

	public void setImageView(int id) {
		mViewsHolder.img.setImageResource(id);
	}

	public void setImageView(Bitmap bitmap) {
		mViewsHolder.img.setImageBitmap(bitmap);
	}

	public void setText(String txt) {
		mViewsHolder.show.setText(txt);
	}

	public void setText(int txt) {
		mViewsHolder.show.setText(txt);
	}
}

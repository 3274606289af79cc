/*
 * Builds a horizontal header bar with a left image, a centered title, and three right-hand slots:
 * a record image, a Ble image, and a frame that stacks a text label under a share image. The XML
 * constructor creates every child through initSubView, then applies drawables, title text, colors
 * and text size from the HeadLineStepView styleable. Setters swap images and text afterwards, and
 * onClick maps each tapped child to one method of a single listener, passing this bar along so one
 * listener can serve several bars.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.content.res.TypedArray;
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

public class HeadLineStatisticsView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Same object as this; assigned in initSubView and passed as the first argument of every
	 * listener callback.
	 */
	private HeadLineStatisticsView instance;
	/**
	 * Kept for dp(), which needs a context for its conversion.
	 */
	private Context context;
	public ViewHolder viewHolder;

	public HeadLineStatisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSubView(context);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.HeadLineStepView);
		Drawable leftDrawable = attributes
				.getDrawable(4);
		if (leftDrawable != null) {
			viewHolder.leftImage.setImageDrawable(leftDrawable);
		}
		// All three right-side slots read the same attribute index, so a drawable given there
		// appears in each of them.
		Drawable rightRecordDrawable = attributes
				.getDrawable(7);
		if (rightRecordDrawable != null) {
			viewHolder.rightImageRecord.setImageDrawable(rightRecordDrawable);
		}
		Drawable rightBleDrawable = attributes
				.getDrawable(7);
		if (rightBleDrawable != null) {
			viewHolder.rightImageBle.setImageDrawable(rightBleDrawable);
		}
		Drawable rightDrawable = attributes
				.getDrawable(7);
		if (rightDrawable != null) {
			viewHolder.rightImageShare.setImageDrawable(rightDrawable);
		}
		String title = attributes
				.getString(0);
		if (title != null) {
			viewHolder.title.setText(title);
		}
		// The title color also colors the right text unless a separate right color follows; for
		// both, 0 counts as not set.
		int titleColor = attributes.getColor(
				2, 0);
		if (titleColor != 0) {
			viewHolder.title.setTextColor(titleColor);
			viewHolder.rightText.setTextColor(titleColor);
		}
		int rightColor = attributes.getColor(
				3, 0);
		if (rightColor != 0) {
			viewHolder.rightText.setTextColor(rightColor);
		}
		// Read as a plain integer with default 20 and applied in sp, TextView.setTextSize's
		// default unit; the right text is 2 smaller, so 20 gives 20 sp and 18 sp. Because the
		// default is nonzero, sizes are applied even when the attribute is absent.
		int textSize = attributes.getInt(
				1, 20);
		if (textSize != 0) {
			viewHolder.title.setTextSize(textSize);
			viewHolder.rightText.setTextSize(textSize - 2);
		}
		// Releases the TypedArray after the last read; no attribute may be read from it
		// afterwards.
		attributes.recycle();
		this.postInvalidate();
	}

	public HeadLineStatisticsView(Context context) {
		super(context);
		initSubView(context);
	}

	private void initSubView(Context context) {
		this.instance = this;
		this.context = context;
		viewHolder = new ViewHolder();
		TextView spacer = new TextView(context);
		viewHolder.leftImage = new ImageView(context);
		viewHolder.rightImageRecord = new ImageView(context);
		viewHolder.rightImageBle = new ImageView(context);
		viewHolder.rightImageShare = new ImageView(context);
		viewHolder.title = new TextView(context);
		viewHolder.rightView = new FrameLayout(context);
		viewHolder.rightText = new TextView(context);

		// Weights total 9: left image 1.5 plus spacer 1.5 equal the three right slots at 1 each,
		// so the title's 3 sits in the middle; at 360 px each of the three parts gets 120 px.
		instance.setOrientation(LinearLayout.HORIZONTAL);
		viewHolder.leftImage.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, (float) 1.5));
		// dp() relies on the context stored a few lines above, so padding can only be set after
		// that assignment.
		viewHolder.leftImage.setPadding(dp(5), dp(12), dp(5), dp(12));
		viewHolder.leftImage.setOnClickListener(this);
		spacer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT,
				(float) 1.5));
		viewHolder.title.setGravity(Gravity.CENTER);
		viewHolder.title.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 3));
		viewHolder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		viewHolder.rightImageRecord.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		viewHolder.rightImageRecord.setPadding(dp(5), dp(10), dp(5), dp(10));
		viewHolder.rightImageRecord.setOnClickListener(this);

		viewHolder.rightImageBle.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		viewHolder.rightImageBle.setPadding(dp(5), dp(10), dp(5), dp(10));
		viewHolder.rightImageBle.setOnClickListener(this);

		viewHolder.rightView.setLayoutParams(new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		// The label wraps its width inside the frame while the frame itself keeps its weighted
		// share.
		viewHolder.rightText.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		viewHolder.rightText.setGravity(Gravity.CENTER);

		// The share image fills the frame and, added after the text, is drawn above it.
		viewHolder.rightImageShare.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewHolder.rightImageShare.setPadding(0, dp(10), dp(5), dp(10));
		viewHolder.rightView.addView(viewHolder.rightText);
		viewHolder.rightView.addView(viewHolder.rightImageShare);
		viewHolder.rightImageShare.setOnClickListener(this);
		// Both frame children get click handlers; onClick reports either one as a share tap.
		viewHolder.rightText.setOnClickListener(this);

		instance.addView(viewHolder.leftImage);
        // The empty spacer balances the left image; removing it shifts the title off center.
        instance.addView(spacer);
		instance.addView(viewHolder.title);
		instance.addView(viewHolder.rightImageRecord);
		instance.addView(viewHolder.rightImageBle);
		instance.addView(viewHolder.rightView);

	}

	/**
	 * Delegates to ImageUtil.dip2px with the stored context, so it works only after initSubView
	 * has set that field.
	 */
	private int dp(float values) {
		return ImageUtil.dip2px(context, values);
	}

	public void setText(String text) {
		if (viewHolder.title != null) {
			viewHolder.title.setText(text);
		}
	}

	public void setText(int resource) {
		if (viewHolder.title != null) {
			viewHolder.title.setText(resource);
		}
	}

	public void setTextColor(int color) {
		if (viewHolder.title != null) {
			viewHolder.title.setTextColor(color);
		}
	}

	/**
	 * Returns null only when title is missing; either constructor sets it.
	 */
	public String getText() {
		if (viewHolder.title != null) {
			return viewHolder.title.getText().toString();
		} else {
			return null;
		}
	}

	public void setLeftImage(int drawable) {
		if (viewHolder.leftImage != null) {
			viewHolder.leftImage.setImageResource(drawable);
		}
	}

	public void setRightRecordImage(int drawable) {
		if (viewHolder.rightImageRecord != null) {
			viewHolder.rightImageRecord.setImageResource(drawable);
		}
	}

	public void setRightBleImage(int drawable) {
		if (viewHolder.rightImageBle != null) {
			viewHolder.rightImageBle.setImageResource(drawable);
		}
	}
	
	public void setRightShareImage(int drawable) {
		if (viewHolder.rightImageShare != null) {
			viewHolder.rightImageShare.setImageResource(drawable);
		}
	}

	public void setRightText(int drawable) {
		if (viewHolder.rightText != null) {
			viewHolder.rightText.setText(drawable);
		}
	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so it is first sized to
	 * its minimum width and height; the 10 is a pixel gap between text and drawable.
	 */
	public void setRightDrawableRight(int geid) {
		if (viewHolder.rightText != null) {
			Drawable drawable = getResources().getDrawable(geid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.rightText.setCompoundDrawablePadding(10);
			viewHolder.rightText.setCompoundDrawables(null, null, drawable,
					null);
		}
	}

	public void setRightText(String drawable) {
		if (viewHolder.rightText != null) {
			viewHolder.rightText.setText(drawable);
		}
	}

	/**
	 * Empties the label text; the label view and any right drawable stay in place.
	 */
	public void removeRightText() {
		if (viewHolder.rightText != null) {
			viewHolder.rightText.setText("");
		}
	}

	private static class ViewHolder {
		public TextView title;
		public FrameLayout rightView;
		public TextView rightText;
		public ImageView leftImage;
		public ImageView rightImageRecord;
		public ImageView rightImageBle;
		public ImageView rightImageShare;
	}

	@Override
	public void onClick(View v) {
		// Only the five children registered in initSubView reach here; identity picks the
		// callback, and with no listener every tap is dropped.
		if (this.listener != null) {
			if (viewHolder.leftImage == v) {
				listener.LeftButtonClick(instance, viewHolder.leftImage);
			} else if (viewHolder.rightImageRecord == v) {
				listener.RightRecordButtonClick(instance,
						viewHolder.rightImageRecord);
			}else if(viewHolder.rightImageBle == v){
				listener.RightBleButtonClick(instance,viewHolder.rightImageBle);
			}else if (viewHolder.rightImageShare == v) {
				listener.RightShareButtonClick(instance,
						viewHolder.rightImageShare);
			} else if (viewHolder.rightText == v) {
				// The text label reuses the share callback, so receivers get either an ImageView
				// or a TextView and cannot assume the type.
				listener.RightShareButtonClick(instance, viewHolder.rightText);
			}
		}
	}

	private OnHeadLeftRightButtonListener listener;

	/**
	 * Every callback receives this bar first, then the tapped child.
	 */
	public interface OnHeadLeftRightButtonListener {
		public void RightRecordButtonClick(HeadLineStatisticsView view,
				View recordImageView);
		public void RightBleButtonClick(HeadLineStatisticsView view,
				View recordImageView);
		public void RightShareButtonClick(HeadLineStatisticsView view,
				View shareImageView);

		public void LeftButtonClick(HeadLineStatisticsView view,
				View imageView);
	}

	public OnHeadLeftRightButtonListener getHeadLeftRightListener() {
		return listener;
	}

	public void setHeadLeftRightListener(OnHeadLeftRightButtonListener l) {
		this.listener = l;
	}

}

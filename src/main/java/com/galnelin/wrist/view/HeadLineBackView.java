/*
 * Builds a horizontal header bar from three children created in code: a left image, a title and a
 * right image, held together in a ViewHolder. The XML constructor creates the children first, then
 * copies optional drawables, title text, title color and title size from the HeadLineView
 * styleable onto them. Taps on the two images go through onClick to one listener, which receives
 * the tapped ImageView; while no listener is set, taps are dropped.
 */
package com.galnelin.wrist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;

/**
 * 标题栏
 */
public class HeadLineBackView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Always refers to this view itself; assigned in initSubView.
     */
    private HeadLineBackView instance;
    private Context context;
    public ViewHolder viewHolder;

    public HeadLineBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubView(context);
        // initSubView must run before this, because every attribute read below writes into a child
        // held by viewHolder.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.HeadLineView);
        Drawable leftDrawable = attributes.getDrawable(4);
        if (leftDrawable != null) {
            viewHolder.leftImage.setImageDrawable(leftDrawable);
        }
        Drawable rightDrawable = attributes.getDrawable(5);
        if (rightDrawable != null) {
            viewHolder.rightImage.setImageDrawable(rightDrawable);
        }
        String title = attributes.getString(0);
        if (title != null) {
            viewHolder.title.setText(title);
        }
        // A color of 0 is treated as not set, so a fully transparent title color cannot be applied
        // from XML.
        int background = attributes.getColor(2, 0);
        if (background != 0) {
            viewHolder.title.setTextColor(background);
        }
        // A missing size reads as 0 and leaves the TextView's default size in place. getDimension
        // gives pixels.
        float textSize = attributes.getDimension(1, 0);
        if(textSize != 0){
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Releases the TypedArray after the last read; nothing may be read from it afterwards.
        attributes.recycle();
        this.postInvalidate();
    }

    /**
     * Code-only constructor: the children keep their defaults until the setters below are called.
     */
    public HeadLineBackView(Context context) {
        super(context);
        initSubView(context);
    }

    private void initSubView(Context context) {
        this.instance = this;
        this.context = context;
        viewHolder = new ViewHolder();
        viewHolder.leftImage = new ImageView(context);
        viewHolder.rightImage = new ImageView(context);
        viewHolder.title = new TextView(context);

        instance.setOrientation(LinearLayout.HORIZONTAL);
        // Weights 2, 14 and 2 split the width: at 360 px the images get 40 px each and the title
        // gets 280 px.
        viewHolder.leftImage.setLayoutParams(new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 2));
        viewHolder.leftImage.setOnClickListener(this);
        viewHolder.rightImage.setLayoutParams(new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 2));
        viewHolder.rightImage.setOnClickListener(this);
        viewHolder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewHolder.title.setLayoutParams(new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 14));
        // Title taps reach onClick but match neither branch there, so no callback fires for them.
        viewHolder.title.setOnClickListener(this);

        instance.addView(viewHolder.leftImage);
        instance.addView(viewHolder.title);
        instance.addView(viewHolder.rightImage);

    }

    public void setText(String text) {
        viewHolder.title.setText(text);
    }

    public void setText(int resource) {
        viewHolder.title.setText(resource);
    }

    public String getText() {
        return viewHolder.title.getText().toString();
    }

    public void setLeftImage(int drawable) {
        viewHolder.leftImage.setImageResource(drawable);
    }

    public void setRightImage(int drawable) {
        viewHolder.rightImage.setImageResource(drawable);
    }

    private class ViewHolder {
        public TextView title;
        public ImageView leftImage;
        public ImageView rightImage;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is matched by identity against the two images to pick the callback.
        if (this.listener != null) {
            if (v == viewHolder.leftImage) {
                listener.LeftButtonClick(viewHolder.leftImage);
            } else if (v == viewHolder.rightImage) {
                listener.RightButtonClick(viewHolder.rightImage);
            }
        }
    }

    private OnHeadRightButtonListener listener;

    public interface OnHeadRightButtonListener {
         void RightButtonClick(ImageView imageView);

         void LeftButtonClick(ImageView imageView);
    }

    public OnHeadRightButtonListener getOnHeadRightButtonListener() {
        return listener;
    }

    public void setOnHeadRightButtonListener(OnHeadRightButtonListener listener) {
        this.listener = listener;
    }
}

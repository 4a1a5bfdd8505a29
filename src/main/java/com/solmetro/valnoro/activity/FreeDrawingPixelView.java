/*
 * Draws a white anti-aliased dot, centered on a solid background, whose radius comes from the
 * constructor or a dimension attribute. Selecting the view switches the background colour and adds
 * a white border around its bounds.
 */
package com.solmetro.valnoro.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solmetro.valnoro.R;

public class FreeDrawingPixelView extends View {
    private Paint mPaint;

    /**
     * Radius in pixels; 1 unless the constructor argument or the first customattrs attribute gives
     * another.
     */
    private float mDotRadius = 1.0f;

	private int mBackgroundColor;
	private Paint mBorderPaint;
	private boolean mSelected;

	public FreeDrawingPixelView(Context context, float dotSize) {
		super(context);
        mDotRadius = dotSize;
		initView();
	}

    public FreeDrawingPixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customattrs, 0, 0);

        try {
            // getDimension converts the attribute to pixels and falls back to 1.0 when it is not
            // set; recycle in finally returns the array even if reading fails.
            mDotRadius = a.getDimension(0, 1.0f);
        } finally {
            a.recycle();
        }

        initView();
    }

    public FreeDrawingPixelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customattrs, 0, 0);

        try {
            mDotRadius = a.getDimension(0, 1.0f);
        } finally {
            a.recycle();
        }

        initView();
    }
	
	private void initView()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);

		// Starts with the unselected colour; setSelected swaps between this and the selected
		// colour.
		mBackgroundColor = getResources().getColor(R.color.pixelbtn_background_color);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.WHITE);
		// The stroke is centered on the view's edges, so only about half of its 13-pixel width
		// (6.5 pixels) shows inside the bounds.
		mBorderPaint.setStrokeWidth(13.0f);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        
        // Integer division, so a width of 45 puts the center at 22.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        
        canvas.drawColor(mBackgroundColor);
        canvas.drawCircle(centerX, centerY, mDotRadius, mPaint);

		if (mSelected)
			canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);

        super.onDraw(canvas);
    }

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		mSelected = selected;
		if (selected)
		{
			mBackgroundColor = getResources().getColor(R.color.pixelbtn_selected_color);
		} else {
			mBackgroundColor = getResources().getColor(R.color.pixelbtn_background_color);
		}
	}
}

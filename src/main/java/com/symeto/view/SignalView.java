/*
 * Draws one value as a vertical bar scaled between a minimum and a maximum, with its name and
 * number as text. The bar is green when the value exceeds the threshold by more than 1, red when
 * it is more than 1 below, and yellow otherwise. onMeasure sizes the view from its layout
 * parameters and the screen size, onSizeChanged stores the drawing area, and draw turns the value
 * into pixels. The setters for the value, limits and threshold call invalidate so the bar is
 * redrawn.
 */
package com.symeto.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class SignalView extends View {

	// 信号强度值
	private float signalValue = 60;

	private float minValue = 0;
	private float maxValue = 0;
	// 阀值
	private float thresholdValue;

	/**
	 * A fallback screen size, replaced in init when the context is an Activity, and used only for
	 * WRAP_CONTENT and zero sizes.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;

	private int width;// view宽
	private int height;// view高

	private String name = "MER";// 名称

	/**
	 * The gap in pixels kept above and below the bar, 15 dp.
	 */
	private float margin = 0;

	private Paint mTextPaint;
	private Paint mSignalInPaint;
	private Paint mSignalBelowPaint;
	private Paint mSignalAbovePaint;

	public SignalView(Context context, float min, float max, float threshold) {
		super(context);
		init(context);

		maxValue = max;
		minValue = min;
		thresholdValue = threshold;
		margin = 15 * getResources().getDisplayMetrics().density;
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public SignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		// Views inflated from XML get a 0 to 100 scale with threshold 50.
		maxValue = 100;
		minValue = 0;
		thresholdValue = 50;
		margin = 15 * getResources().getDisplayMetrics().density;
	}

	// 主要显示区
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		float signalRange = maxValue - minValue;// 范围

		// With equal limits nothing is drawn, which also avoids dividing by zero.
		if (signalRange != 0) {

			// Pixels per unit: with h 330, height is 300, and at density 1 the margin is 15. So a
			// 0..100 scale gives 2.7, and a value of 60 draws from y 123 to 285.
			float unit = (height - 2 * margin) / signalRange;
			float offset = (signalValue - minValue) * unit;

			if (signalValue - thresholdValue > 1) {
				canvas.drawRect(width * 1 / 8, (height - offset) - margin,
						width * 7 / 8, height - margin, mSignalAbovePaint);
			} else if (signalValue - thresholdValue < -1) {
				canvas.drawRect(width * 1 / 8, (height - offset) - margin,
						width * 7 / 8, height - margin, mSignalBelowPaint);
			} else {
				canvas.drawRect(width * 1 / 8, (height - offset) - margin,
						width * 7 / 8, height - margin, mSignalInPaint);
			}

			// The name's baseline is y = height, in the 30 px strip left by onSizeChanged; the
			// value is written 10 px above the bar's top.
			canvas.drawText(name, (width * 1) / 6, (height), mTextPaint);

			canvas.drawText(signalValue + "", (width * 1) / 6,
					(height - offset - margin - 10), mTextPaint);

		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// WRAP_CONTENT gives a quarter of the screen width, MATCH_PARENT the offered size, and
		// anything else is taken as pixels; getLayoutParams must not be null here.
		int setWidth = 0;

		// WRAP_CONTENT(-2), 自适应大小
		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT)
			setWidth = (screenWidth / 4);
		// MATCH_PARENT(-1)
		else if (getLayoutParams().width == LayoutParams.MATCH_PARENT)
			setWidth = MeasureSpec.getSize(widthMeasureSpec);
		else
			setWidth = (getLayoutParams().width);

		int setHeight = 0;

		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
			setHeight = screenHeight * 2 / 5;// 自适应大小
		else if (getLayoutParams().height == LayoutParams.MATCH_PARENT)
			setHeight = MeasureSpec.getSize(heightMeasureSpec);
		else
			setHeight = getLayoutParams().height;

		// A zero from any branch falls back to the WRAP_CONTENT size.
		if (setWidth == 0)
			setWidth = screenWidth / 4;
		if (setHeight == 0)
			setHeight = screenHeight * 2 / 5;

		setMeasuredDimension(setWidth | MeasureSpec.EXACTLY, setHeight
				| MeasureSpec.EXACTLY);
	}

	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		width = w;// 总宽
		// The 30 px taken off the height holds the name drawn at the bottom.
		height = h-30;// 总高
	}

	public void setSignalValue(float signal) {
		this.signalValue = signal;
		invalidate();
	}

	public float getSignalValue() {
		return signalValue;
	}

	public float getThresholdValue() {
		return thresholdValue;
	}

	public void setMinSignalValue(float signal) {
		this.minValue = signal;
		invalidate();
	}

	public void setMaxSignalValue(float signal) {
		this.maxValue = signal;
		invalidate();
	}

	public void setThresholdValue(float signal) {
		this.thresholdValue = signal;
		invalidate();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		// This does not call invalidate, so a new name shows at the next redraw.
		this.name = name;
	}

	/* 初始化函数 */
	private void init(Context context) {

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		mTextPaint.setColor(Color.BLACK);
		// 黄色
		mSignalInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSignalInPaint.setColor(Color.parseColor("#EAFF01"));

		// 红色
		mSignalBelowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSignalBelowPaint.setColor(Color.parseColor("#FF0101"));

		// 绿色
		mSignalAbovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSignalAbovePaint.setColor(Color.parseColor("#01FF01"));

		// Other contexts keep the 480 by 800 defaults.
		if (context != null && context instanceof Activity) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		}

	}

}

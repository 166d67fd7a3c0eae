/*
 * Draws a circular progress ring with up to three stacked arcs, a centred percentage and a smaller
 * caption underneath. The constructor reads the colours, ring width, max and style from XML
 * attributes. The synchronized setters store the three progress values cumulatively, each on top
 * of the one before, and request a redraw with postInvalidate. onDraw then paints the background
 * ring, the text, and the arcs from the longest to the shortest.
 */
package com.alritor.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alritor.mobile.R;
import com.alritor.mobile.util.Util;

public class RoundProgressBar extends View {

	/**
	 * Shared by the background ring and the percentage text: onDraw changes its stroke width,
	 * colour and text size between those two uses.
	 */
	private Paint paint;
	/**
	 * Each of these three paints draws one arc; their colours are fixed RGB values set in onDraw,
	 * not taken from attributes.
	 */
	private Paint secondPaint;
	private Paint firstPaint;
	private Paint thirdPaint;
	
	private int roundColor;
	private int roundColorWhite;
	private int roundProgressColor;
	private int textColor;
	/**
	 * Pixel size of the percentage text; textSize2 is the size of the purchased caption.
	 */
	private float textSize;
	private int textSize2;
	private float roundWidth;
	
	// 总进度
	private int max;
	// 当前进度
	private int progress;
	// 当前进度2
	private int secondProgress;
	// 当前进度3
	private int thirdProgress;
	
	private boolean textIsDisplayable;

	/**
	 * STROKE draws the progress as arcs along the ring; FILL draws them as filled wedges reaching
	 * the centre.
	 */
	private int style;

	public static final int STROKE = 0;
	public static final int FILL = 1;
	
	/**
	 * Caption drawn below the percentage; it is empty until setPurchased is called.
	 */
	String purchased = "";
	
	private Paint paint2 =new Paint();
	

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		secondPaint = new Paint();
		firstPaint = new Paint();
		thirdPaint = new Paint();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
				Color.RED);
		// The background ring is drawn with this value, and it reads the same roundColor attribute
		// as the line above, so setting roundColor in XML colours the ring; white is used only
		// when the attribute is absent.
		roundColorWhite = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
				Color.WHITE);
		roundProgressColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor,
				Color.GREEN);
		// Both text sizes are fixed dip values converted to pixels rather than read from
		// attributes; setTextSize can replace the first one later.
		textSize = Util.formatDipToPx(context, 43);
		textSize2 = Util.formatDipToPx(context, 12);
		// getDimension returns pixels, so the fallback is a 5 px ring when the attribute is
		// absent.
		roundWidth = mTypedArray.getDimension(
				R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(
				R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);

		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A max of 0 (setMax or the XML attribute) draws no arc instead of dividing by 0.
		int max = Math.max(this.max, 1);

		// The centre is taken from the width alone and used for both x and y, so the circle
		// assumes the view is at least as tall as it is wide.
		int centre = getWidth() / 2;
		// Pulling the radius in by half the stroke keeps the ring inside the view: with a width of
		// 200 and roundWidth 10, centre is 100, radius is 95, and the stroke spans 90 to 100 from
		// the centre.
		int radius = (int) (centre - roundWidth / 2);
		paint.setColor(roundColorWhite); // 设置画笔颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true); // 消除锯齿


		firstPaint.setColor(Color.rgb(255, 102, 0));
		firstPaint.setStyle(Paint.Style.STROKE);
		firstPaint.setStrokeWidth(roundWidth);
		firstPaint.setAntiAlias(true); // 消除锯齿
		
		secondPaint.setColor(Color.rgb(255, 204, 154));
		secondPaint.setStyle(Paint.Style.STROKE);
		secondPaint.setStrokeWidth(roundWidth);
		secondPaint.setAntiAlias(true); // 消除锯齿
		
		thirdPaint.setColor(Color.rgb(211, 58, 53));
		thirdPaint.setStyle(Paint.Style.STROKE);
		thirdPaint.setStrokeWidth(roundWidth);
		thirdPaint.setAntiAlias(true); // 消除锯齿


		// 画出圆环  
		canvas.drawCircle(centre, centre, radius, paint);
		Log.e("log", centre+"");
		
		// 画出百分数和购买说明
		paint.setStrokeWidth(0);
		// The percentage is always drawn in white, and paint2 draws the caption at the smaller
		// size.
		paint.setColor(Color.rgb(255, 255, 255));
		paint.setTextSize(textSize);
		
		paint2.setStrokeWidth(0);
		paint2.setColor(Color.rgb(255, 255, 255));
		paint2.setTextSize(textSize2);
		
		// Example: progress 30 and max 200 give 15. The value only decides whether the text is
		// drawn.
		int percent = (int) (((float) progress / (float) max) * 100);// 中间的百分数  
		float textWidth = paint.measureText(secondProgress + "%");  //测量字体宽度，我们需要根据字体的宽度设置在圆环中间  
		float textWidth2 = paint2.measureText(purchased);
		// Text appears only in STROKE style and once progress reaches at least 1% of max, because
		// smaller values truncate percent to 0.
		if (textIsDisplayable && percent != 0 && style == STROKE) {
			// x is centred using the width measured on secondProgress + "%", and the baseline sits
			// 0.2 × textSize below the centre.
			canvas.drawText(((int)Util.myPercent(secondProgress, 100)) + "%", centre - textWidth / 2, (float) (centre + textSize*0.2), paint);  //画出进度百分比  
			canvas.drawText(purchased, centre - textWidth2 / 2, (float) (centre + textSize*0.3 + textSize2), paint2);  //画出购买说明  
			
		}
		
		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		// The oval is the ring's own circle, so every arc lies on top of the background ring.
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius,
				centre + radius); // 用于定义的圆弧的形状和大小的界限  

		// Arcs start at 12 o'clock (-90°) and run counterclockwise because the sweep is negative.
		// Since thirdProgress ≥ secondProgress ≥ progress, they are drawn longest first so each
		// shorter one paints over it and leaves a visible band.
		switch (style) {
		case STROKE: {
			thirdPaint.setStyle(Paint.Style.STROKE);
			// The sweep uses integer arithmetic: 25 of 100 gives -90 degrees, while 1 of 7 gives
			// 360/7, which truncates to -51.
			canvas.drawArc(oval, -90, -(thirdProgress * 360 / max), false, thirdPaint); // 根据进度画圆弧  
			break;
		}
		case FILL: {
			thirdPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (thirdProgress != 0)
				canvas.drawArc(oval, -90, -(thirdProgress * 360 / max), true, thirdPaint);
			break;
		}
		}
		
		// 设置进度是实心还是空心
		
		
		switch (style) {
		case STROKE: {
			secondPaint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, -(secondProgress * 360 / max), false, secondPaint); // 根据进度画圆弧  
			break;
		}
		case FILL: {
			secondPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (secondProgress != 0)
				canvas.drawArc(oval, -90, -(secondProgress * 360 / max), true, secondPaint);
			break;
		}
		}
		
		switch (style) {
		case STROKE: {
			firstPaint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, -(progress * 360 / max), false, firstPaint); // 根据进度画圆弧  
			break;
		}
		case FILL: {
			firstPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, -90, -(progress * 360 / max), true, firstPaint);
			break;
		}
		}
		
	}

	public synchronized int getMax() {
		return max;
	}

	/** 
	 * 设置进度的最大值 
	 * @param max 
	 */
	public synchronized void setMax(int max) {
		// This neither clamps the stored progress values to the new max nor requests a redraw.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/** 
	 * 获取进度.需要同步 
	 * @return 
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/** 
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 
	 * 刷新界面调用postInvalidate()能在非UI线程刷新 
	 * @param progress 
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values over max are clamped, so with max 100, setProgress(150) stores 100.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}
	
	/** 
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 
	 * 刷新界面调用postInvalidate()能在非UI线程刷新 
	 * @param secondProgress 
	 */
	public synchronized void setSecondProgress(int secondProgress) {
		if (secondProgress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// The stored value is cumulative: with max 100 and progress 30, setSecondProgress(50)
		// stores 80, and setSecondProgress(90) is cut to 70 and stores 100. Calling setProgress
		// first matters, because secondProgress is not updated when progress changes later.
		if (this.progress + secondProgress > max) {
			secondProgress = max-this.progress;
		}
		if (secondProgress <= max) {
			this.secondProgress = this.progress + secondProgress;
			postInvalidate();
		}

	}
	
	/** 
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 
	 * 刷新界面调用postInvalidate()能在非UI线程刷新 
	 * @param thirdProgress 
	 */
	public synchronized void setThirdProgress(int thirdProgress) {
		if (thirdProgress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// This stacks on the stored secondProgress in the same way, so it should be called after
		// setSecondProgress.
		if (this.secondProgress + thirdProgress > max) {
			thirdProgress = max-this.secondProgress;
		}
		if (thirdProgress <= max) {
			this.thirdProgress = this.secondProgress + thirdProgress;
			postInvalidate();
		}

	}
	
	/**
	 * This is not synchronized and requests no redraw; the zeros show at the next draw, which any
	 * progress setter triggers.
	 */
	public void reset() {
		thirdProgress = 0;
		secondProgress = 0;
		progress = 0;
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * This setter and setRoundWidth only store the value, so the change appears at the next draw
	 * because neither requests one.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	
	/**
	 * Stored without a redraw; the caption is measured and centred on the next draw.
	 */
	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}
	
	
}

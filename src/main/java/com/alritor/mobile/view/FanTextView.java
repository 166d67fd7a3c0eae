/*
 * Draws the TextView's normal text first, then paints two red shapes over it at fixed pixel
 * positions: a filled trapezoid and a small pie wedge in the top-left corner.
 */
package com.alritor.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class FanTextView extends TextView {

	public FanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FanTextView(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();// 创建一个画笔
		// 去除锯齿
		paint.setAntiAlias(true);
		// 设置画笔的颜色（用于绘制图形时的颜色）为红色
		paint.setColor(Color.RED);
		// 设置画笔的宽度
		paint.setStrokeWidth(3);
		// 创建一个路径
		Path path = new Path();
		path.moveTo(170, 410);// 理解为从0,0点转到这个地方
		path.lineTo(230, 410);

		// The base runs from x 170 to 230 at y 410 and the top from 185 to 215 at y 350, so the
		// outline is 60 wide at the bottom and 30 at the top.
		path.lineTo(215, 350);

		path.lineTo(185, 350);

		path.close();

		canvas.drawPath(path, paint);

		RectF rect = new RectF(0, 0, 50, 50);
		// The arc starts at 0 degrees (the 3 o'clock direction) and sweeps 60 degrees clockwise
		// inside the 50x50 box; useCenter true joins both ends to the centre, which makes it a
		// wedge.
		canvas.drawArc(rect, 0, 60, true, paint);

	}
}

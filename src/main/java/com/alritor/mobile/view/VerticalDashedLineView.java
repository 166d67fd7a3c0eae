/*
 * Draws a grey dashed line near the left edge from y=1 to y=1480 px, a fixed length that does not
 * depend on the view's height.
 */
package com.alritor.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class VerticalDashedLineView extends View{

	public VerticalDashedLineView(Context context, AttributeSet attrs) {
	super(context, attrs);
	}
	public VerticalDashedLineView(Context context) {
		super(context);
	}
	protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	Paint paint = new Paint();
	paint.setStyle(Paint.Style.STROKE);
	paint.setColor(Color.rgb(153, 153, 153));
	Path path = new Path();
	path.moveTo(0, 1);
	path.lineTo(1, 1480);
	// The dashes are 4 px drawn and 10 px skipped, repeating, and a phase of 1 shifts the start of
	// the pattern by 1 px.
	PathEffect effects = new DashPathEffect(new float[] { 4, 10, 4, 10}, 1);
	paint.setPathEffect(effects);
	canvas.drawPath(path, paint);
	}
}

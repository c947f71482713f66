package com.veldato.signals.utils.circle_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle centred in the view. The callers switch between the normal and the lighter
 * (pressed) fill and call invalidate() themselves.
 */
public class CircleView extends View {
	
	static final int BACKGROUND_COLOR = 0xFF1E88E5;
	static final int BACKGROUND_COLOR_LIGHT = 0xFF64B5F6;
	
	Paint paint;
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// paint must exist before this call. The view starts with the normal fill.
		setBackGroundPaint();
	}
	
	public void setBackGroundPaint() {
		paint.setColor(BACKGROUND_COLOR);
	}
	
	public void setBackGroundPaintLight() {
		paint.setColor(BACKGROUND_COLOR_LIGHT);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius comes from the smaller side, so the circle touches the shorter edges and is
		// never cut off.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}

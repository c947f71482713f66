package com.veldato.signals.utils.circle_progress_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc from 12 o'clock. The progress is the arc's sweep in degrees: positive values
 * go clockwise, negative values counter-clockwise, and 360 or more fills the ring.
 */
public class ProgressWheel extends View {
	
	static final int RIM_COLOR = 0xFFDDDDDD;
	static final int BAR_COLOR = 0xFF1565C0;
	static final int BAR_WIDTH_DIPS = 4;
	
	int progress = 0;
	
	Paint rimPaint;
	Paint barPaint;
	RectF circleBounds = new RectF();
	
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 4 dp, which is 12 px at density 3. Both paints share it, so the bar covers
		// the rim exactly.
		float barWidth = BAR_WIDTH_DIPS * getResources().getDisplayMetrics().density;
		
		rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(RIM_COLOR);
		
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(BAR_COLOR);
	}
	
	/**
	 * @param progress sweep in degrees; SpeedtestFragment passes -360..0 to unwind the arc.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval, so inset it by half the width to keep it inside.
		float inset = barPaint.getStrokeWidth() / 2f;
		// Uses the smaller side, centred, so the ring stays round in a view that is not square.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f + inset;
		float top = (getHeight() - size) / 2f + inset;
		circleBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		// Angle 0 points to 3 o'clock and angles grow clockwise, so -90 is 12 o'clock. With
		// useCenter false only the stroke is drawn, not a wedge.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
	}
}

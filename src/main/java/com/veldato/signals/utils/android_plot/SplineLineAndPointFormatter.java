package com.veldato.signals.utils.android_plot;

import android.graphics.Path;
import android.graphics.PointF;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;

/**
 * LineAndPointFormatter whose series is drawn as a smooth curve through its points. androidplot
 * 0.6.1 has no spline renderer, so this formatter names its own. The plot keeps one renderer per
 * renderer class, so these series do not share the renderer of plain LineAndPointFormatter series.
 */
public class SplineLineAndPointFormatter extends LineAndPointFormatter {
	
	/**
	 * The plot groups series by renderer class, so returning the spline class keeps these series
	 * apart from plain line series.
	 */
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		return SplineLineAndPointRenderer.class;
	}
	
	@Override
	public SeriesRenderer getRendererInstance(XYPlot plot) {
		return new SplineLineAndPointRenderer(plot);
	}
	
	/**
	 * Joins each pair of consecutive points with a cubic whose control points sit at their
	 * horizontal midpoint, so the curve leaves and reaches every point level. The base renderer
	 * only calls appendToPath from the second point on: no points draw nothing, one point draws
	 * its vertex only, two points draw a single curve.
	 */
	public static class SplineLineAndPointRenderer extends LineAndPointRenderer<SplineLineAndPointFormatter> {
		
		public SplineLineAndPointRenderer(XYPlot plot) {
			super(plot);
		}
		
		@Override
		protected void appendToPath(Path path, PointF thisPoint, PointF lastPoint) {
			// Both control points share midX, so the curve is level at each point. Example: from
			// (0,0) to (10,4) the control points are (5,0) and (5,4).
			float midX = (lastPoint.x + thisPoint.x) / 2f;
			path.cubicTo(midX, lastPoint.y, midX, thisPoint.y, thisPoint.x, thisPoint.y);
		}
	}
}

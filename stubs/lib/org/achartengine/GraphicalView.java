/*
 * Stand-in for achartengine's chart view (the library is not served by Maven Central): draws the
 * dataset's series as lines within the renderer's margins and axis ranges, with the x labels, and
 * takes each touch gesture whole, as the library's view does.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private float toX(double x) {
		int[] margins = renderer.getMargins();
		float width = getWidth() - margins[1] - margins[3];
		return (float) (margins[1] + (x - renderer.getXAxisMin()) * width
				/ (renderer.getXAxisMax() - renderer.getXAxisMin()));
	}

	private float toY(double y) {
		int[] margins = renderer.getMargins();
		float height = getHeight() - margins[0] - margins[2];
		return (float) (getHeight() - margins[2] - (y - renderer.getYAxisMin()) * height
				/ (renderer.getYAxisMax() - renderer.getYAxisMin()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are taken without effect; achartengine's view pans and zooms with them when its
		// renderer allows that.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float bottom = toY(renderer.getYAxisMin());
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setTextSize(renderer.getLabelsTextSize());
		canvas.drawLine(toX(renderer.getXAxisMin()), bottom, toX(renderer.getXAxisMax()), bottom, paint);
		for (Double x : renderer.getXTextLabelLocations()) {
			canvas.drawText(renderer.getXTextLabel(x), toX(x), bottom + renderer.getLabelsTextSize(), paint);
		}
		paint.setStrokeWidth(3);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(toX(series.getX(i - 1)), toY(series.getY(i - 1)), toX(series.getX(i)),
						toY(series.getY(i)), paint);
			}
		}
	}
}

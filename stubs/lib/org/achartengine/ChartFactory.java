/*
 * Stand-in for the achartengine chart library, which Maven Central does not serve. It holds only
 * the members this app calls; the chart view draws each series as straight lines.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** The line chart of the dataset; this stand-in draws straight segments whatever the smoothness. */
	public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		// Unlike achartengine, there is no IllegalArgumentException for mismatched series counts.
		return new GraphicalView(context, dataset, renderer);
	}
}

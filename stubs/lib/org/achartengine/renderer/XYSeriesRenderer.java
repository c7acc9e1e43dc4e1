/* Stand-in for achartengine's XYSeriesRenderer (not served by Maven Central): the colour of one series. */
package org.achartengine.renderer;

public class XYSeriesRenderer {
	/**
	 * Defaults to 0 here, not blue as in achartengine.
	 */
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}

/*
 * The chart's owner sets the slot count and density, then calls setDrawData on each touch. Each
 * call stores x, value and time and invalidates the view, so onDraw repaints from those fields.
 */
package com.selmemex.keefit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selmemex.keefit.helper.ChartHelper;

/**
 * The overlay above a history chart: a vertical line through the touched slot with the slot's
 * value and time. Nothing is drawn while the value is empty.
 */
public class LineValue extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at 1 so onDraw has a nonzero divisor before setAmount is called.
	 */
	private int amount = 1;
	private float x;
	private String value = "";
	private String time = "";

	public LineValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0xD8, 0x43, 0x15));
	}

	/** Scales the text to the screen density (14 px at 160 dpi). */
	public void setSize(int densityDpi) {
		paint.setTextSize(14f * densityDpi / 160f);
		paint.setStrokeWidth(densityDpi / 160f);
	}

	/** The number of slots the chart is divided into. */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** @param x the left edge of the touched slot */
	public void setDrawData(float x, String value, String time) {
		this.x = x;
		this.value = value;
		this.time = time;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (value.length() == 0) {
			return;
		}
		// Half a slot width is added to the slot's left edge, with the slots spanning the width
		// minus ChartHelper's LEFT and RIGHT margins. Example: a width of 1080 with margins
		// summing to 80 and 24 slots gives 1000/48, about 20.8 px.
		float lineX = x + (getWidth() - ChartHelper.LEFT - ChartHelper.RIGHT) / (2f * amount);
		canvas.drawLine(lineX, 0, lineX, getHeight(), paint);
		// The text sits 4 px right of the line, but it is pulled left so that the time label ends
		// 4 px before the right edge.
		float textX = Math.min(lineX + 4, getWidth() - paint.measureText(time) - 4);
		canvas.drawText(value, textX, paint.getTextSize(), paint);
		// The first baseline is one text size down and the second 2.2 sizes down, leaving a gap
		// between the two lines.
		canvas.drawText(time, textX, paint.getTextSize() * 2.2f, paint);
	}
}

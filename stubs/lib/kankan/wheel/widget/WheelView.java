/*
 * Stand-in for android-wheel's WheelView (kankan.wheel, not served by Maven Central): a small
 * picker that shows its adapter's current item between its neighbours and moves it on a
 * vertical drag, one item per item height.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item, kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastY -= steps * itemHeight();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centreY = getHeight() / 2f + paint.getTextSize() / 3;
		for (int offset = -1; offset <= 1; offset++) {
			int index = currentItem + offset;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
						centreY + offset * itemHeight(), paint);
			}
		}
	}
}

/* Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel, not served by Maven Central): the items of a wheel. */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An index out of range throws here, where android-wheel returns null.
	 */
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}

/*
 * Exposes an Android SparseArray through BaseAdapter, so list positions index the array in its
 * ascending key order.
 */
package quanovex.biz.vmsoftlib.adapter;

import android.util.SparseArray;
import android.widget.BaseAdapter;

public abstract class SparseArrayAdapter<E> extends BaseAdapter {
	/**
	 * Subclasses must assign this before the adapter is queried, because getCount dereferences it.
	 */
	protected SparseArray<E> m_data;

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public E getItem(int position) {
		return m_data.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The entry's int key, widened to long, serves as the stable item id.
		return m_data.keyAt(position);
	}
}

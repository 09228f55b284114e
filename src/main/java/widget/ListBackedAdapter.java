/*
 * An adapter whose count and items come from the list that getItems returns, fetched again on each
 * call. Item ids are simply positions.
 */
package widget;

import java.util.List;

public abstract class ListBackedAdapter<T> extends BaseListAdapter<T> {
	
	public abstract List<T> getItems();

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public T getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}

/*
 * Backs the adapter with the list from getItems, read again on every count and lookup; each item's
 * id is its position.
 */
package widget;

import java.util.List;

public abstract class ListItemAdapter<T> extends BaseItemAdapter<T> {
    public abstract List<T> getItems();

    @Override
    public int getItemCount() {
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

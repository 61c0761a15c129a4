/* Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter, which no registry serves: a
 * BaseAdapter over its own copy of the items; only the members this app calls. */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private List<Object> items;

    // columnCount is not needed by a plain grid; the GridView's own column count applies.
    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // A copy, so the caller replacing or changing its list does not change this adapter.
        this.items = new ArrayList<Object>(items);
    }

    public Context getContext() {
        return context;
    }

    /** The adapter's own list, in grid order. */
    @SuppressWarnings("rawtypes")
    public List getItems() {
        return items;
    }

    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Replaces all items with a copy of the given list (which may be this adapter's own list). */
    public void set(List<?> newItems) {
        items = new ArrayList<Object>(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions here, unlike the library's adapter, which keeps each item's id stable.
        return position;
    }
}

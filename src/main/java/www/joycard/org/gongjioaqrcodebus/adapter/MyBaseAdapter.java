/*
 * Supplies the count, item lookup and position-based ids that list adapters share, reading from
 * the list given to the constructor; subclasses still have to build each row view.
 */
package www.joycard.org.gongjioaqrcodebus.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a context and a data list; subclasses supply getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Has no null guard, so the position must lie in 0 to getCount() minus 1 of a non-null
        // list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }
}

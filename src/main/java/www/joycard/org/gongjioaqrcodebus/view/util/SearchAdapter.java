package www.joycard.org.gongjioaqrcodebus.view.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion adapter for an AutoCompleteTextView. An entry matches when its text contains the
 * typed text anywhere, ignoring case, not only at the start. Rows are drawn in the given colour.
 *
 * @param <T> entry type; its toString() is what is shown and matched
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {

    private final Context context;
    private final int resource;
    private final int textColor;
    /**
     * A copy of the list given to the constructor, so later changes to that list are not seen.
     */
    private final List<T> objects;
    private List<T> shown;

    /**
     * @param textViewResourceId row layout whose root is a TextView
     */
    public SearchAdapter(Context context, int textViewResourceId, List<T> objects, int textColor) {
        this.context = context;
        this.resource = textViewResourceId;
        this.objects = new ArrayList<>(objects);
        this.shown = this.objects;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(resource, parent, false));
        view.setText(String.valueOf(getItem(position)));
        view.setTextColor(textColor);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> matches = new ArrayList<>();
                String typed = constraint == null ? "" : constraint.toString().toUpperCase();
                for (T item : objects) {
                    if (String.valueOf(item).toUpperCase().contains(typed)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not served for the support library by any registry: RecyclerView adapter over a list with expandable items.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are the items of {@link #getData()}; an expanded {@link IExpandable} item is followed in
 * that list by its sub items (and theirs, when expanded). Positions are list indexes.
 */
@SuppressWarnings("unchecked")
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds {@code item} to the row {@code helper}. */
    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.setAdapter(this);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /** Makes a plain BaseViewHolder; an adapter whose K is a subclass must override this. */
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    private IExpandable getExpandableItem(int position) {
        T item = getItem(position);
        return item instanceof IExpandable ? (IExpandable) item : null;
    }

    /** Inserts the sub items of {@code expandable} (at {@code position}) and of its expanded sub items; returns how many. */
    private int insertSubItems(int position, IExpandable expandable) {
        List subItems = expandable.getSubItems();
        if (subItems == null) return 0;
        int next = position + 1;
        for (Object subItem : subItems) {
            mData.add(next, (T) subItem);
            next++;
            if (subItem instanceof IExpandable && ((IExpandable) subItem).isExpanded()) {
                next += insertSubItems(next - 1, (IExpandable) subItem);
            }
        }
        return next - position - 1;
    }

    /** Number of rows shown under an expanded {@code expandable}. */
    private int countShownSubItems(IExpandable expandable) {
        List subItems = expandable.getSubItems();
        if (subItems == null) return 0;
        int count = subItems.size();
        for (Object subItem : subItems) {
            if (subItem instanceof IExpandable && ((IExpandable) subItem).isExpanded()) {
                count += countShownSubItems((IExpandable) subItem);
            }
        }
        return count;
    }

    private void notifyRange(int position, int count, boolean inserted, boolean animate, boolean shouldNotify) {
        if (!shouldNotify) return;
        if (!animate) {
            notifyDataSetChanged();
            return;
        }
        notifyItemChanged(position);
        if (inserted) notifyItemRangeInserted(position + 1, count);
        else notifyItemRangeRemoved(position + 1, count);
    }

    /** Expands the item at {@code position}; returns the number of rows added. */
    public int expand(int position, boolean animate, boolean shouldNotify) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null || expandable.isExpanded()) return 0;
        expandable.setExpanded(true);
        int count = insertSubItems(position, expandable);
        notifyRange(position, count, true, animate, shouldNotify);
        return count;
    }

    public int expand(int position, boolean animate) {
        return expand(position, animate, true);
    }

    public int expand(int position) {
        return expand(position, true, true);
    }

    /** Collapses the item at {@code position}; returns the number of rows removed. */
    public int collapse(int position, boolean animate, boolean shouldNotify) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null || !expandable.isExpanded()) return 0;
        int count = countShownSubItems(expandable);
        for (int i = 0; i < count; i++) {
            mData.remove(position + 1);
        }
        expandable.setExpanded(false);
        notifyRange(position, count, false, animate, shouldNotify);
        return count;
    }

    public int collapse(int position, boolean animate) {
        return collapse(position, animate, true);
    }

    public int collapse(int position) {
        return collapse(position, true, true);
    }

    private static void setExpandedDeep(IExpandable expandable) {
        expandable.setExpanded(true);
        List subItems = expandable.getSubItems();
        if (subItems == null) return;
        for (Object subItem : subItems) {
            if (subItem instanceof IExpandable) setExpandedDeep((IExpandable) subItem);
        }
    }

    /** Expands the item at {@code position} and all its expandable descendants; returns the number of rows added. */
    public int expandAll(int position, boolean animate, boolean notify) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null) return 0;
        int removed = collapse(position, false, false);
        setExpandedDeep(expandable);
        int count = insertSubItems(position, expandable) - removed;
        if (notify) notifyDataSetChanged();
        return count;
    }

    /** Expands every expandable item in the list, at every level. */
    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            expandAll(i, false, false);
        }
        notifyDataSetChanged();
    }
}

// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), not served as a jar by any registry: base view that wraps a scrollable view and reports pull-down / pull-up.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Only the wrapped view slides, by half the drag, and no loading header or footer is drawn, unlike
 * the library, which scrolls a loading layout into view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls refresh; ordinals match the ptrMode attribute values 0..3. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullToLoad() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
        // ptrMode is read when the app declares that attribute (as the real library's attrs do).
        int ptrMode = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (attrs != null && ptrMode != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ptrMode});
            int value = a.getInt(0, Mode.PULL_FROM_START.ordinal());
            a.recycle();
            // A ptrMode of 4 keeps PULL_FROM_START here, whereas the library maps that value to
            // its manual-only mode.
            if (value >= 0 && value < Mode.values().length) mode = Mode.values()[value];
        }
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh from code. */
    public final void setRefreshing() {
        if (!refreshing) callRefreshListener(true);
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    private void callRefreshListener(boolean fromStart) {
        // The flag is set even when no listener is registered, unlike the library, which starts a
        // refresh on release only when a listener is set.
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) onRefreshListener2.onPullDownToRefresh(this);
            else onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    /** Whether a vertical drag of sign dy (down > 0) pulls the view instead of scrolling it. */
    private boolean canPull(float dy) {
        // While refreshing, the wrapped view still scrolls here, whereas the library by default
        // takes every touch until onRefreshComplete.
        if (refreshing) return false;
        if (dy > 0) return mode.permitsPullToRefresh() && !refreshableView.canScrollVertically(-1);
        return mode.permitsPullToLoad() && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dy * 2) > touchSlop && canPull(dy)) dragging = true;
                if (dragging) refreshableView.setTranslationY(canPull(dy) ? dy : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (release && dy >= triggerDistance && canPull(dy)) callRefreshListener(true);
                else if (release && -dy >= triggerDistance && canPull(dy)) callRefreshListener(false);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

package www.joycard.org.gongjioaqrcodebus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView whose cells can be reordered by dragging. With dragging enabled, a long press on a cell
 * lifts it; while it is moved over another cell the listener is told to move the item there, and
 * the dragged cell follows the finger until it is released.
 */
public class DragGridView extends GridView {

    /**
     * 拖动时的位置变化回调，from 为原位置，to 为新位置
     */
    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private boolean dragEnable;
    private OnChanageListener onChanageListener;
    private int downX, downY, lastX, lastY, offsetX, offsetY;
    private int downPosition = INVALID_POSITION;
    /**
     * The position the lifted item has now. It follows every change reported to the listener.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Picture of the lifted cell, drawn at the finger; null when nothing is dragged.
     */
    private Bitmap dragBitmap;
    private final int touchSlop;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(downPosition - getFirstVisiblePosition());
            if (child == null) return;
            dragPosition = downPosition;
            offsetX = downX - child.getLeft();
            offsetY = downY - child.getTop();
            dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
            child.draw(new Canvas(dragBitmap));
            // The press so far ends for the grid, so no click or scroll follows the drag.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            DragGridView.super.onTouchEvent(cancel);
            cancel.recycle();
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragEnable && dragBitmap == null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    lastX = downX;
                    lastY = downY;
                    downPosition = pointToPosition(downX, downY);
                    if (downPosition != INVALID_POSITION) {
                        postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving before the long press has fired is a scroll, not a drag.
                    if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                        removeCallbacks(startDrag);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(startDrag);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int to = pointToPosition(lastX, lastY);
                if (to != INVALID_POSITION && to != dragPosition) {
                    if (onChanageListener != null) {
                        onChanageListener.onChange(dragPosition, to);
                    }
                    dragPosition = to;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragBitmap = null;
                dragPosition = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The cell under the lifted item stays empty while it is dragged.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (dragBitmap != null && getPositionForView(child) == dragPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, null);
        }
    }
}

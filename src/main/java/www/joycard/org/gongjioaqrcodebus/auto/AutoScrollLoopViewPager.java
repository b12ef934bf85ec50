package www.joycard.org.gongjioaqrcodebus.auto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every few seconds while it is on screen, and after the
 * last page starts again at the first. A touch holds it until the finger is lifted.
 */
public class AutoScrollLoopViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages there is nothing to turn, and the timer stops until an
            // adapter is set.
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                // The jump back to the first page is not animated, so it does not sweep back
                // across every page.
                setCurrentItem(next, next != 0);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoScrollLoopViewPager(Context context) {
        super(context);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        restart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollNext);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(scrollNext);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restart();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The next turn comes one interval from now; a turn already pending is dropped, so only one
     * timer runs.
     */
    private void restart() {
        removeCallbacks(scrollNext);
        postDelayed(scrollNext, INTERVAL);
    }
}

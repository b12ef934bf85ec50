// Stand-in for Banner 1.3.x (com.youth.banner), not served by any registry: a looping, auto-playing image pager with dot indicators.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * For n images the pager holds n + 2 pages: page 0 repeats the last image and page n + 1 the first,
 * and the pager jumps back to 1..n when it settles on either. Image k (1-based) is page k, which is
 * also the position given to OnBannerClick.
 */
public class Banner extends FrameLayout {

    public interface OnLoadImageListener {
        void OnLoadImage(ImageView view, Object url);
    }

    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }

    /** setBannerStyle value without indicator; every other style shows the dots here. */
    private static final int NOT_INDICATOR = 0;
    /** setIndicatorGravity values. */
    private static final int LEFT = 5, CENTER = 6, RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> imageViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;
    private int count;
    private int currentItem;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private OnBannerClickListener onBannerClickListener;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && autoPlay) {
                currentItem = currentItem % (count + 1) + 1;
                viewPager.setCurrentItem(currentItem, currentItem != 1);
                handler.postDelayed(task, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (10 * density);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 0) {
                    if (currentItem == 0) viewPager.setCurrentItem(count, false);
                    else if (currentItem == count + 1) viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    /**
     * Number and title styles draw nothing extra in this stub, unlike the library, which shows a
     * page counter such as 1/5 or the page titles for those styles.
     */
    public void setBannerStyle(int bannerStyle) {
        indicator.setVisibility(bannerStyle == NOT_INDICATOR ? GONE : VISIBLE);
    }

    public void setIndicatorGravity(int type) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | (type == LEFT ? Gravity.LEFT : type == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        params.leftMargin = params.rightMargin = type == CENTER ? 0 : (int) (10 * density);
        indicator.setLayoutParams(params);
    }

    public void isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        handler.removeCallbacks(task);
        if (autoPlay) handler.postDelayed(task, delayTime);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    /** Shows the images, asking {@code listener} to load each url into its ImageView, and starts at image 1. */
    public void setImages(Object[] imagesUrl, OnLoadImageListener listener) {
        count = imagesUrl.length;
        imageViews.clear();
        indicator.removeAllViews();
        if (count == 0) {
            viewPager.setAdapter(null);
            return;
        }
        for (int i = 0; i <= count + 1; i++) {
            Object url = imagesUrl[i == 0 ? count - 1 : i == count + 1 ? 0 : i - 1];
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) onBannerClickListener.OnBannerClick(v, currentItem);
                }
            });
            if (listener != null) listener.OnLoadImage(imageView, url);
            imageViews.add(imageView);
        }
        int size = (int) (8 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        currentItem = 1;
        viewPager.setCurrentItem(1, false);
        updateIndicator();
        isAutoPlay(autoPlay);
    }

    private void updateIndicator() {
        int selected = currentItem == 0 ? count - 1 : currentItem == count + 1 ? 0 : currentItem - 1;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == selected ? 0xffffffff : 0x88ffffff);
        }
    }
}

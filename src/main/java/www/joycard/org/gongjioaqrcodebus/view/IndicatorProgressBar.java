package www.joycard.org.gongjioaqrcodebus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with an indicator drawn above the current progress, showing the percent
 * done.
 */
public class IndicatorProgressBar extends ProgressBar {

    private Drawable indicator;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorProgressBar(Context context) {
        this(context, null);
    }

    public IndicatorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The indicator keeps the bounds the caller gave it. Room for it is made above the bar.
     */
    public void setProgressIndicator(Drawable indicator) {
        this.indicator = indicator;
        setPadding(getPaddingLeft(), getPaddingTop() + indicator.getBounds().height(),
                getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) return;
        Rect bounds = indicator.getBounds();
        int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft() + barWidth * getProgress() / Math.max(getMax(), 1);
        // The indicator is centred over the progress end but kept inside the view.
        int left = Math.max(0, Math.min(x - bounds.width() / 2, getWidth() - bounds.width()));
        int top = getPaddingTop() - bounds.height();
        canvas.save();
        canvas.translate(left - bounds.left, top - bounds.top);
        indicator.draw(canvas);
        canvas.restore();
        String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
        float textY = top + bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, left + bounds.width() / 2f, textY, textPaint);
    }
}

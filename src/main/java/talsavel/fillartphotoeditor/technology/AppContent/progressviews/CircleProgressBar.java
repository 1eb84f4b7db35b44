/*
 * The setters store progress, text and colours and call invalidate, and onDraw repaints from those
 * fields. The ring width and text size are fixed in dp in the constructor.
 */
package talsavel.fillartphotoeditor.technology.AppContent.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import talsavel.fillartphotoeditor.technology.R;

// A ring drawn round as far as the progress (0..100), with a text in its centre
public class CircleProgressBar extends View {

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress;
    private String text = "";

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns dp into pixels: at density 2 the ring is 12 px wide and the text 40 px high.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(getResources().getColor(R.color.selecterColor));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text, int color) {
        this.text = text;
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc, so an inset of half its width keeps the ring inside
        // the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at 12 o'clock and sweeps clockwise, so progress 25 gives 90 degrees. progress is
        // not clamped, and a sweep of 360 or more draws the whole ring.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, ringPaint);
        // Sets the baseline for vertical centring; ascent is negative, so with height 100, ascent
        // -30 and descent 8 the baseline is (100 + 30 - 8) / 2 = 61.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}

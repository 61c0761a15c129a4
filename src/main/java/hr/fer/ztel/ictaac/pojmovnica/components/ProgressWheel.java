package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import hr.fer.ztel.ictaac.pojmovnica.R;

/**
 * Round button showing a rim, a progress arc along the rim and a centred text, drawn on top of the
 * view's background. Progress is counted in degrees, 0 to 360, one degree per incrementProgress.
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_BAR_COLOR = 0xFF3FA9F5;
    private static final int DEFAULT_RIM_COLOR = 0x44000000;
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Progress in degrees, 0 to 360.
     */
    private int progress = 0;
    private String text = "";
    /**
     * Stroke widths are in pixels and are set only through the setters, not layout attributes.
     */
    private int barWidth = 20;
    private int rimWidth = 20;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        int barColor = DEFAULT_BAR_COLOR;
        int rimColor = DEFAULT_RIM_COLOR;
        int textColor = DEFAULT_TEXT_COLOR;
        if (attrs != null) {
            // Only the three colours come from attributes; the array is recycled even if reading
            // fails.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            try {
                barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
                rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
                textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
            } finally {
                a.recycle();
            }
        }

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Pixels, until setTextSize is called.
        textPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is the largest one that fits inside the padding, with room for the wider of
        // the two strokes.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Strokes are centred on the circle's line, so taking off the wider width leaves half of
        // it on each side. A 200x200 view without padding and 20 px strokes gives a diameter of
        // 180, with the stroke's outer edge at exactly 200.
        float diameter = Math.min(contentWidth, contentHeight) - Math.max(barWidth, rimWidth);
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);

        canvas.drawCircle(cx, cy, diameter / 2, rimPaint);
        if (progress > 0) {
            // Progress starts at the top and runs clockwise.
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }

        if (text != null && text.length() > 0) {
            // Ascent is negative and descent positive, so this moves the baseline down to put the
            // text's middle on cy.
            float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, cx, textY, textPaint);
        }
    }

    /**
     * Adds one degree of progress, up to a full circle.
     */
    public void incrementProgress() {
        // Past 360, calls only redraw.
        if (progress < 360) {
            progress++;
        }
        invalidate();
    }

    /**
     * Clears the progress and the text.
     */
    public void resetCount() {
        progress = 0;
        text = "";
        invalidate();
    }

    /**
     * Stops the wheel: the progress arc is cleared, the text is kept.
     */
    public void stopSpinning() {
        progress = 0;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * @param textSize Text size in pixels.
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * @param barWidth Width of the progress arc in pixels.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        barPaint.setStrokeWidth(barWidth);
        invalidate();
    }

    /**
     * @param rimWidth Width of the rim in pixels.
     */
    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        rimPaint.setStrokeWidth(rimWidth);
        invalidate();
    }

    /**
     * Has no effect: the arc length follows the progress.
     */
    public void setBarLength(int barLength) {
    }

    /**
     * Has no effect: progress advances one degree per incrementProgress.
     */
    public void setSpinSpeed(int spinSpeed) {
    }
}

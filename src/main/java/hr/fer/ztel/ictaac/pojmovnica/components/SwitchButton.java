/*
 * Draws itself from the checked flag alone. onMeasure asks for a scaled 80 by 40 plus padding,
 * which the parent's spec may override. onDraw paints a rounded track filling the padded area with
 * the knob at one end. performClick flips the flag before the base class runs the click listener,
 * so the listener reads the new state. setChecked redraws only when the value really changes.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

/**
 * On/off switch toggled by a tap. Checked draws a green track with the knob on the right,
 * unchecked a grey track with the knob on the left.
 */
public class SwitchButton extends View implements Checkable {

    private static final int TRACK_COLOR_ON = 0xFF4CD964;
    private static final int TRACK_COLOR_OFF = 0xFFBBBBBB;
    private static final int KNOB_COLOR = 0xFFFFFFFF;

    /**
     * Size used with WRAP_CONTENT, before scaling.
     */
    private static final int WIDTH = 80;
    private static final int HEIGHT = 40;

    /**
     * False at construction, so a new switch starts unchecked.
     */
    private boolean checked;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets View's touch handling turn a tap into performClick.
        setClickable(true);
        knobPaint.setColor(KNOB_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size unless the spec is exact, or at most a smaller size.
        int width = resolveSize(ScreenUtils.scale(WIDTH) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(ScreenUtils.scale(HEIGHT) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        trackRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the height makes the track ends semicircles. For an 80 by 40 track at the origin,
        // the radius is 20, the knob radius 17, and the knob centre is at x 60 when checked or 20
        // when unchecked.
        float radius = trackRect.height() / 2;
        // A padded area with no height or width draws nothing.
        if (radius <= 0 || trackRect.width() <= 0) {
            return;
        }
        trackPaint.setColor(checked ? TRACK_COLOR_ON : TRACK_COLOR_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // At 0.85 of the track radius the knob leaves a ring of track colour around it.
        float knobRadius = radius * 0.85f;
        float knobX = checked ? trackRect.right - radius : trackRect.left + radius;
        canvas.drawCircle(knobX, trackRect.centerY(), knobRadius, knobPaint);
    }

    @Override
    public boolean performClick() {
        // Toggling first means the listener called by super.performClick sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips the redraw.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

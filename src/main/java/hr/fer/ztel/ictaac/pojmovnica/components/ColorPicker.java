package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue goes round the circle, saturation grows from white in the centre to the full
 * colour at the rim, value is always full. Touching the wheel picks the colour under the finger.
 */
public class ColorPicker extends View {

    /**
     * Red at both ends closes the sweep with no seam at 0/360 degrees; with null positions the
     * colours are evenly spaced, 60 degrees apart, as HSV hues are.
     */
    private static final int[] HUE_COLORS = new int[]{
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    /**
     * Current colour, always opaque.
     */
    private int color = Color.WHITE;
    private OnColorChangedListener onColorChangedListener;

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forced square, the smaller of the two measured sides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.min(w, h) / 2f;
        // At zero size no shaders are made; onDraw and onTouchEvent then do nothing.
        if (radius <= 0) {
            return;
        }
        huePaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // The outline grows with the wheel but stays at least 2 px; radius 300 gives 5.
        markerPaint.setStrokeWidth(Math.max(2, radius / 60));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        // The marker sits where the current colour's hue and saturation are on the wheel.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        double angle = Math.toRadians(hsv[0]);
        // Value is not shown, so a darker colour puts the marker at the same spot as its
        // full-value form.
        float markerX = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float markerY = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        // At least 6 px; radius 300 gives 20.
        float markerRadius = Math.max(6, radius / 15);
        markerPaint.setColor(Color.BLACK);
        canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
        markerPaint.setColor(Color.WHITE);
        // A white ring inside a black one keeps the marker visible on both light and dark parts of
        // the wheel.
        canvas.drawCircle(markerX, markerY, markerRadius - markerPaint.getStrokeWidth(), markerPaint);
    }

    /**
     * A touch down inside the wheel starts picking; moving then keeps picking, with points outside
     * the wheel taken at its rim.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down in the square's corners outside the circle is not taken, so the rest of
                // that gesture never comes here.
                if (distance > radius) {
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the moves that follow.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pickColor(dx, dy, distance);
                return true;
            case MotionEvent.ACTION_MOVE:
                pickColor(dx, dy, distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pickColor(float dx, float dy, float distance) {
        // Screen y grows downwards, so the angle runs clockwise, the same way as the sweep
        // gradient.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // Points past the rim are held at full saturation.
        float saturation = Math.min(1f, distance / radius);
        color = Color.HSVToColor(new float[]{hue, saturation, 1f});
        invalidate();
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    /**
     * Moves the marker to the given colour without notifying the listener.
     */
    public void setColor(int color) {
        // Alpha is forced full, so getColor is always opaque; 0x00FF0000 becomes 0xFFFF0000.
        this.color = color | 0xFF000000;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}

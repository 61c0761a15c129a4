package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture with rounded corners and a border of a given width and colour.
 * The picture is placed by the normal scale type; a transparent border colour draws no border.
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius = 0;
    private int borderWidth = 0;
    private int borderColor = Color.TRANSPARENT;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF contentRect = new RectF();
    private final RectF imageRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * @param borderWidth Border width in pixels, drawn inside the picture's edge.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    /**
     * @param borderColor Border colour; a fully transparent colour draws no border.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // The rounded area is where the scale type puts the picture, cut to the padding; without
        // a picture it is the whole area inside the padding.
        contentRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        imageRect.set(contentRect);
        if (drawable != null) {
            // The picture's place is its bounds passed through the image matrix and moved by the
            // padding, the same way ImageView draws it.
            imageRect.set(drawable.getBounds());
            getImageMatrix().mapRect(imageRect);
            imageRect.offset(getPaddingLeft(), getPaddingTop());
            // intersect cuts imageRect to the padding; if nothing overlaps, nothing is drawn, not
            // even the border.
            if (!imageRect.intersect(contentRect)) {
                return;
            }
        }

        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap != null) {
            // The shader maps the bitmap the same way ImageView would draw its drawable.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Bitmap pixels are first fitted to the drawable's bounds, which can differ from the
            // bitmap's size, and then follow the image matrix.
            shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(drawable.getBounds()), Matrix.ScaleToFit.FILL);
            shaderMatrix.postConcat(getImageMatrix());
            shaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, bitmapPaint);
        } else if (drawable != null) {
            // Drawables that are not bitmaps are drawn by ImageView inside a rounded clip.
            clipPath.reset();
            clipPath.addRoundRect(imageRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        }

        // Without a drawable the border still goes round the area inside the padding.
        if (borderWidth > 0 && Color.alpha(borderColor) != 0) {
            // The stroke is centred on its line, so insetting by half keeps it inside imageRect,
            // and the corner radius shrinks by the same amount to follow the outer edge; radius 12
            // and border 4 give 10.
            float half = borderWidth / 2f;
            borderRect.set(imageRect);
            borderRect.inset(half, half);
            float radius = Math.max(0, cornerRadius - half);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        }
    }
}

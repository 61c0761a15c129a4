/*
 * Button that reports a timed hold to an OnLongPressListener. A touch down calls onLongPressStart
 * and schedules onLongPressEnd for duration milliseconds later. An up, a cancel or a move outside
 * the button's screen bounds removes that scheduled call and calls onLongPressCancel. Every event
 * still goes on to Button's own handling.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import hr.fer.ztel.ictaac.pojmovnica.R;

public class LongPressButton extends Button{

    /**
     * duration keeps this value unless the two-argument constructor finds the duration attribute.
     */
    private static final int DURATION_DEFAULT = 1000;
    private boolean isTouching;
    private OnLongPressListener onLongPressListener;
    private float left, top, width, height;
    private boolean isCalculated;
    /**
     * Created with no looper argument, so the delayed callback runs on the thread that built the
     * view.
     */
    private final Handler pressHandler = new Handler();

    public LongPressButton(Context context) {
        super(context);
    }

    public LongPressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LongPressButton,
                0, 0);

        try {
            // The hold duration in milliseconds, falling back to 1000.
            duration = a.getInteger(R.styleable.LongPressButton_duration, DURATION_DEFAULT);
        } finally {
            a.recycle();
        }
    }

    /**
     * Like the one-argument constructor, this one does not read the duration attribute.
     */
    public LongPressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    private Integer duration = DURATION_DEFAULT;

    /**
     * Runs only if no up, cancel or drag-out has removed it within duration of the down.
     */
    Runnable longPressedCallback = new Runnable() {

        public void run() {
            if(onLongPressListener != null) {
                onLongPressListener.onLongPressEnd();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Bounds are measured on the first down of each press and kept until its up or cancel,
            // on the screen, where the raw coordinates of the moves are.
            if(!isCalculated) {
                int[] location = new int[2];
                getLocationOnScreen(location);

                left = location[0];
                top = location[1];
                width = getWidth();
                height = getHeight();

                isCalculated = true;

            }

            isTouching = true;
            if(onLongPressListener != null) {
                onLongPressListener.onLongPressStart();
            }
            // Example: with duration 1000, holding still for one second calls onLongPressEnd.
            // removeCallbacks later drops every pending post of this Runnable at once.
            pressHandler.postDelayed(longPressedCallback, duration);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the flag makes the next press measure its bounds again, in case the button
            // has moved.
            isCalculated = false;
            removeLongPressCallback();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            float x = event.getRawX();
            float y = event.getRawY();

            // Raw coordinates and the bounds are both screen-based. isTouching makes the cancel
            // fire only once per drag out.
            if(isTouching && ((x < left) || (y < top) || (x > left + width) || (y > top + height))) {
                removeLongPressCallback();
                isTouching = false;
            }
        }

        // Passing every event on keeps Button's pressed state and click handling.
        return super.onTouchEvent(event);
    }

    /**
     * Cancel reaches the listener on every up or cancel, including after onLongPressEnd has
     * already run.
     */
    private void removeLongPressCallback() {
        pressHandler.removeCallbacks(longPressedCallback);
        if(onLongPressListener != null) {
            onLongPressListener.onLongPressCancel();
        }
    }

    public interface OnLongPressListener {
        void onLongPressStart();
        void onLongPressEnd();
        void onLongPressCancel();
    }
}

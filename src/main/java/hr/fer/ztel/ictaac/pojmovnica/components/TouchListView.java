package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import hr.fer.ztel.ictaac.pojmovnica.R;

/**
 * ListView whose rows are reordered by dragging them by their grabber view, whose id comes from
 * the layout attribute grabber. While dragging, an image of the row follows the finger and the
 * row itself is hidden; on release DropListener gets the row's old and new adapter positions.
 * Touches outside a grabber behave as in a normal ListView.
 */
public class TouchListView extends ListView {

    private int grabberId = View.NO_ID;
    private DropListener dropListener;
    /**
     * Zero or below means unset: edge zones use the list height instead and row heights are left
     * alone.
     */
    private int itemHeightNormal = -1;
    private int itemHeightExpanded = -1;
    /**
     * The list's left edge on screen, where the floating row is placed.
     */
    private int leftPosition = 0;

    /**
     * Adapter positions of the dragged row and of the place it would drop to, INVALID_POSITION
     * when no drag is running.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    /**
     * Distance from the dragged row's top to the finger.
     */
    private int dragPointY;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private ImageView dragView;

    public TouchListView(Context context) {
        this(context, null);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
            try {
                grabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
            } finally {
                a.recycle();
            }
        }
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * @param itemHeightNormal Row height in pixels; also the height of the edge zones that scroll
     *                         the list while dragging.
     */
    public void setItemHeightNormal(int itemHeightNormal) {
        this.itemHeightNormal = itemHeightNormal;
    }

    /**
     * @param itemHeightExpanded Height in pixels of the row under the finger while dragging, so a
     *                           larger value opens a gap where the row would drop.
     */
    public void setItemHeightExpanded(int itemHeightExpanded) {
        this.itemHeightExpanded = itemHeightExpanded;
    }

    /**
     * @param leftPosition The list's left x on screen.
     */
    public void setLeftPosition(int leftPosition) {
        this.leftPosition = leftPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the whole gesture from the first down keeps the ListView from scrolling or
        // pressing the row while it is dragged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The check keeps a drag the intercept already started from being started twice.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragFrom == INVALID_POSITION) {
            startDrag(ev);
        }
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                moveDrag(ev);
                // Copied first, because stopDrag sets both back to INVALID_POSITION.
                int from = dragFrom;
                int to = dragTo;
                stopDrag();
                // The listener is called even when the row is dropped where it started, with from
                // equal to to.
                if (dropListener != null && to != INVALID_POSITION) {
                    dropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag drops nothing.
                stopDrag();
                break;
        }
        // During a drag every event is taken here and none reach the ListView.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows may still be hidden from an earlier drag.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compared by adapter position, not child index, because rows are reused as the list
            // scrolls.
            child.setVisibility(first + i == dragFrom ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The floating image lives in its own window and would stay on screen if not removed here.
        stopDrag();
        super.onDetachedFromWindow();
    }

    /**
     * Starts a drag if the touch is on a row's grabber.
     *
     * @return Whether a drag started.
     */
    private boolean startDrag(MotionEvent ev) {
        if (grabberId == View.NO_ID) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // Child indexes count from the first visible row, not from the adapter's first.
        View row = getChildAt(position - getFirstVisiblePosition());
        View grabber = row == null ? null : row.findViewById(grabberId);
        if (grabber == null || grabber.getVisibility() != VISIBLE) {
            return false;
        }
        Rect grabberRect = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
        // The grabber can be nested inside the row, so its rectangle is moved into the list's
        // coordinates before the hit test.
        offsetDescendantRectToMyCoords(grabber, grabberRect);
        if (!grabberRect.contains(x, y)) {
            return false;
        }

        dragFrom = position;
        dragTo = position;
        // Keeping the finger's offset within the row stops the image jumping under the finger.
        dragPointY = y - row.getTop();
        showDragView(row, (int) ev.getRawY() - dragPointY);
        updateRows();
        return true;
    }

    /**
     * Moves the floating row with the finger, scrolls the list near its edges and updates the
     * drop position.
     */
    private void moveDrag(MotionEvent ev) {
        int y = (int) ev.getY();

        if (dragView != null) {
            dragParams.y = (int) ev.getRawY() - dragPointY;
            windowManager.updateViewLayout(dragView, dragParams);
        }

        // Edge zones are one row high, or an eighth of the list without a row height; each move
        // there scrolls an eighth of that, at least 1 px. An 800 px list without a row height has
        // 100 px zones and scrolls 12 px per move.
        int edge = itemHeightNormal > 0 ? itemHeightNormal : getHeight() / 8;
        if (y < edge) {
            scrollListBy(-Math.max(1, edge / 8));
        } else if (y > getHeight() - edge) {
            scrollListBy(Math.max(1, edge / 8));
        }

        int position = positionAt(y);
        if (position != INVALID_POSITION) {
            // Kept to a real adapter position; with no rows shown, dragTo keeps its last value.
            dragTo = Math.min(position, getCount() - 1);
        }
        updateRows();
    }

    /**
     * Adapter position of the row at y; above the first or below the last visible row it is that
     * row.
     */
    private int positionAt(int y) {
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        // Below the last visible row counts as that row.
        return getFirstVisiblePosition() + count - 1;
    }

    private void stopDrag() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        updateRows();
    }

    /**
     * Hides the dragged row and gives the row under the finger the expanded height, the others
     * the normal one; with no drag running every row is shown at normal height.
     */
    private void updateRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = first + i;
            child.setVisibility(position == dragFrom ? INVISIBLE : VISIBLE);

            if (itemHeightNormal > 0) {
                int height = itemHeightNormal;
                // The row being dragged is hidden and never gets the expanded height.
                if (position == dragTo && position != dragFrom && itemHeightExpanded > 0) {
                    height = itemHeightExpanded;
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Set only on a change, since setLayoutParams asks for a new layout on every move.
                if (lp != null && lp.height != height) {
                    lp.height = height;
                    child.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Shows an image of the row in its own window at the list's left edge and the given screen y.
     */
    private void showDragView(View row, int screenY) {
        // Copies what the row shows now; the row must have a non-zero size or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));

        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Comes from setLeftPosition, 0 unless set; the list's real place on screen is not
        // measured.
        dragParams.x = leftPosition;
        dragParams.y = screenY;
        dragParams.width = row.getWidth();
        dragParams.height = row.getHeight();
        // Not touchable, so the finger's events keep going to the list; no limits lets the image
        // sit at any screen y.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragParams.format = PixelFormat.TRANSLUCENT;
        // No window animation, so the image appears and leaves at once.
        dragParams.windowAnimations = 0;

        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        // Partly see-through so the rows beneath stay visible.
        image.setAlpha(0.8f);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(image, dragParams);
        dragView = image;
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}

/* Stand-in for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid, which no registry serves:
 * shows one page of the adapter's views, centred, and turns pages on a horizontal swipe; no drag
 * and drop or animations; only the members this app calls. */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PagedDragDropGrid extends FrameLayout {

    private final LinearLayout rows;
    private final int touchSlop;
    private PagedDragDropGridAdapter adapter;
    private int page;
    private float downX;
    private float downY;
    private boolean swiping;

    public PagedDragDropGrid(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(rows, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        page = 0;
        showPage();
    }

    /** Rebuilds the rows for the current page, columnCount views to a row. */
    private void showPage() {
        rows.removeAllViews();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(1, adapter.columnCount());
        int count = adapter.itemCountInPage(page);
        LinearLayout row = null;
        for (int item = 0; item < count; item++) {
            if (item % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
            }
            row.addView(adapter.view(page, item));
        }
    }

    private void goToPage(int newPage) {
        int last = adapter == null ? 0 : Math.max(0, adapter.pageCount() - 1);
        newPage = Math.max(0, Math.min(newPage, last));
        if (newPage != page) {
            page = newPage;
            showPage();
        }
    }

    /** How far a swipe must move sideways: a tenth of the width, at least the touch slop. */
    private float swipeThreshold() {
        return Math.max(touchSlop, getWidth() / 10f);
    }

    /** Turns the page if the finger ended far enough left (next) or right (previous). */
    private boolean finishSwipe(float upX) {
        float dx = upX - downX;
        if (Math.abs(dx) < swipeThreshold()) {
            return false;
        }
        goToPage(dx < 0 ? page + 1 : page - 1);
        return true;
    }

    private boolean passesSlop(MotionEvent e) {
        float dx = Math.abs(e.getX() - downX);
        return dx > touchSlop && dx > Math.abs(e.getY() - downY);
    }

    private void startSwipe() {
        swiping = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    // Taps stay with the item views; the gesture is taken over only once it moves sideways.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && passesSlop(e)) {
                    startSwipe();
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                // A jump straight from DOWN to a far UP still counts as a swipe, not a tap.
                swiping = false;
                return finishSwipe(e.getX());
            default:
                swiping = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && passesSlop(e)) {
                    startSwipe();
                }
                return true;
            case MotionEvent.ACTION_UP:
                swiping = false;
                finishSwipe(e.getX());
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                return true;
        }
    }
}

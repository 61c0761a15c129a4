/* Stand-in for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid, which no registry serves:
 * shows one page of the adapter's views, centred, and turns pages on a horizontal swipe; no drag
 * and drop or animations; only the members this app calls. */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PagedDragDropGrid extends FrameLayout {

    private final LinearLayout rows;
    private final int touchSlop;
    private PagedDragDropGridAdapter adapter;
    private int page;
    private float downX;
    private float downY;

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

    // Taps stay with the item views; the gesture is taken over once it moves sideways.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        float dx = Math.abs(e.getX() - downX);
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(e.getY() - downY);
    }

    /** A swipe of a tenth of the width to the left turns to the next page, to the right back. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            if (Math.abs(dx) >= Math.max(touchSlop, getWidth() / 10f)) {
                goToPage(dx < 0 ? page + 1 : page - 1);
            }
        }
        return true;
    }
}

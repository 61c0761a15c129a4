/* Stand-in for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter, which no registry
 * serves: the methods LessonTermAdapter implements; only the members this app calls. */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

    int pageCount();

    int rowCount();

    int columnCount();

    void printLayout();

    int itemCountInPage(int page);

    View view(int page, int item);

    int getPageWidth(int page);

    Object getItemAt(int page, int item);

    int deleteDropZoneLocation();

    boolean showRemoveDropZone();

    void swapItems(int page, int fromPos, int toPos);

    void moveItemToPreviousPage(int page, int fromPos);

    void moveItemToNextPage(int page, int fromPos);

    boolean disableZoomAnimationsOnChangePage();

    void deleteItem(int page, int position);
}

/*
 * Keeps the ordered LessonTermView items of one page of a PagedDragDropGrid, along with the page
 * index and grid given at construction. Callers add, swap, remove or replace items by position.
 * setItems stores the given list itself, so later changes the caller makes to that list show here
 * too.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoryImageViewPage {

    private PagedDragDropGrid grid;
    private List<LessonTermView> items = new ArrayList<>();
    private int pageIndex;

    public StoryImageViewPage(int index, PagedDragDropGrid currentGrid) {
        this.pageIndex = index;
        this.grid = currentGrid;
    }

    public List<LessonTermView> getItems() {
        return items;
    }

    public void setItems(List<LessonTermView> newTerms) {
        items = newTerms;
    }

    public Object getItem(int location) {
        return items.get(location);
    }

    public void addItem(LessonTermView lessonTermView) {
        items.add(lessonTermView);
    }

    /**
     * Collections.swap throws IndexOutOfBoundsException for an index outside the list.
     */
    public void swapItems(int indexOne, int indexTwo) {
        Collections.swap(items, indexOne, indexTwo);
    }

    /**
     * An out-of-range position throws.
     */
    public LessonTermView removeItem(int position) {
        LessonTermView lessonTermView = items.get(position);
        items.remove(position);
        return lessonTermView;
    }

    /**
     * The same removal as removeItem, but the item is not returned.
     */
    public void deleteItem(int position) {
        items.remove(position);
    }
}

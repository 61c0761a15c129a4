/*
 * Page and item index of a grid slot, compared and hashed by value so two instances with the same
 * indices match as keys. increaseIndex walks the slots in order and rolls over to item 0 of the
 * next page after item 5, which is six slots per page.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

public class ItemPosition {
  public int pageIndex;
  public int itemIndex;

  public ItemPosition(int pageIndex, int itemIndex) {
    this.pageIndex = pageIndex;
    this.itemIndex = itemIndex;
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public int getItemIndex() {
    return itemIndex;
  }

  public void increaseIndex() {
    // Example: (0, 4) becomes (0, 5), and (0, 5) becomes (1, 0).
    if (itemIndex == 5) {
      pageIndex++;
      itemIndex = 0;
    } else {
      itemIndex++;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ItemPosition that = (ItemPosition) o;

    if (itemIndex != that.itemIndex) return false;
    if (pageIndex != that.pageIndex) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = pageIndex;
    result = 31 * result + itemIndex;
    return result;
  }
}

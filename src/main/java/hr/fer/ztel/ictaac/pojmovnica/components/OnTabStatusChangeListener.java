/*
 * Callback that enables, disables or moves past a tab, named by its tag.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

public interface OnTabStatusChangeListener {

    public void enableTab(String tag);

    public void disableTab(String tag);

    public void selectNextTab(String tag);

}

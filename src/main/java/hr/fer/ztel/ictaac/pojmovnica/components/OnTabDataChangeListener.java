/*
 * Callback that is handed a TabData whenever a tab's data changes.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

public interface OnTabDataChangeListener {

    public void onTabDataChange(TabData tabData);
}

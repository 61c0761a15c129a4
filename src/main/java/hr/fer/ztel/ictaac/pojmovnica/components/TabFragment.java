/*
 * Takes new TabData through changeTabData.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

public interface TabFragment {

    void changeTabData(TabData tabData);
}

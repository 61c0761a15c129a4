/*
 * Immutable description of one tab: its content view and layout ids, an int label, a tag, a number
 * string and a Fragment. Each instance gets a random UUID when it is created, and getId returns
 * it. Two definitions with equal fields therefore still have different ids, and the id changes
 * every time a definition is created again.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.app.Fragment;

import java.util.UUID;

public class TabDefinition {

    private final int tabContentViewId;
    private final int tabLayoutId;
    private final String tag;
    private final int label;
    private final String number;
    private final Fragment fragment;
    private final String tabUuid = UUID.randomUUID().toString();

    public TabDefinition(int tabContentViewId, int tabLayoutId, int label, String tag, String number, Fragment fragment) {
        this.tabContentViewId = tabContentViewId;
        this.tabLayoutId = tabLayoutId;
        this.label = label;
        this.number = number;
        this.tag = tag;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getTabLayoutId() {
        return tabLayoutId;
    }

    public String getTag() {
        return tag;
    }

    public String getNumber() {
        return number;
    }

    public int getLabel() {
        return label;
    }

    public int getTabContentViewId() {
        return tabContentViewId;
    }

    public String getId() {
        return tabUuid;
    }
}

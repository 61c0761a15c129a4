/* Stand-in for org.askerov.dynamicgrid.DynamicGridView, which no registry serves: a plain
 * GridView with an edit-mode flag, no dragging or animations; only the members this app calls. */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    private boolean editMode;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        editMode = true;
    }

    public void stopEditMode() {
        editMode = false;
    }
}

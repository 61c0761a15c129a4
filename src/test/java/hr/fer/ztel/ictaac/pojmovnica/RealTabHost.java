package hr.fer.ztel.ictaac.pojmovnica;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's stand-in TabHost puts the tab indicators into the TabHost itself, so its
 * TabWidget stays empty where a device's holds the tabs. These shadows, registered for every test
 * in robolectric.properties, let the framework's own TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow, so every TabSpec method runs the framework's own code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

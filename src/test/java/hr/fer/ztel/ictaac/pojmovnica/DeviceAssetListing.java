package hr.fer.ztel.ictaac.pojmovnica;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Robolectric's AssetManager.list names every file under a folder, subfolders included
 * ("arasaac/hrana/jabuka.png"), where a device names only the folder's own entries ("arasaac").
 * Registered for every test in robolectric.properties; the app's code is not changed.
 */
@Implements(AssetManager.class)
public class DeviceAssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing passes through unchanged.
        if (files == null) {
            return null;
        }
        // Repeated folder names are kept once, in first-seen order.
        Set<String> entries = new LinkedHashSet<>();
        for (String file : files) {
            // A file directly in the folder has no slash and is kept whole.
            entries.add(file.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}

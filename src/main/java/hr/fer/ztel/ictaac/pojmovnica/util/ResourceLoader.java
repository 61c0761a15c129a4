/*
 * Resolves symbol images and sounds from two sources: bundled APK assets under
 * symbols/images/<gallery>/<category> and symbols/sounds, and files in the app's private storage.
 * Paths that begin with the asset prefix are stripped and opened through the AssetManager, while
 * image paths without it are opened as names in the internal files directory. Gallery, category
 * and image lists come from AssetManager directory listings, and sound lookups share one lazily
 * filled set of sound file names. The remaining methods choose storage directories by API level,
 * and some of them create the directory on demand.
 */
package hr.fer.ztel.ictaac.pojmovnica.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ResourceLoader {
    public static final String ASSET_PREFIX = "asset:///";
    public static final String SYMBOLS_IMAGES_DIR = "symbols" + File.separator + "images";
    public static final String SYMBOLS_SOUNDS_DIR = "symbols" + File.separator + "sounds";
    /**
     * Base URL that getSoundPath puts in place of the asset prefix, so that a media player can
     * open a bundled sound by URL.
     */
    public static final String ASSET_PROTOCOL = "file:///android_asset";
    public static final String SOUND_EXT = ".mp3";

    public static final String IMAGE_SUBDIR = "images";
    public static final String SOUND_SUBDIR = "sounds";
    /**
     * Format pattern filled with the package name to build the pre-Froyo external data path.
     */
    public static final String SDDATA_SUBDIR = "/Android/data/%s/";
    public static final String ALBUM_NAME = "Pojmovnica";
    public static final String LESSONS_DIR = "lessons";

    private AssetManager assetManager;
    private Context context;

    // Cache of sound asset set.
    private Set<String> soundSet = null;

    public ResourceLoader(Context context, AssetManager assetManager) {
        this.context = context;
        this.assetManager = assetManager;
    }

    /**
     * Each entry is a gallery subdirectory of symbols/images. Returns null if the listing throws.
     */
    public String[] getGalleries() {
        String[] galleries = null;
        try {
            galleries = assetManager.list(SYMBOLS_IMAGES_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return galleries;
    }

    /**
     * Merges the categories of all given galleries, keeping first-seen order and dropping
     * duplicates, e.g. [x, y] and [y, z] give [x, y, z]. An IOException on any gallery discards
     * the partial result and returns null.
     */
    public String[] getCategories(String... galleries) {
        String[] categories = null;
        try {
            ArrayList<String> catObjects = new ArrayList<String>();
            for (String gallery : galleries) {
                String[] subCategories = assetManager.list(SYMBOLS_IMAGES_DIR + File.separator + gallery);
                for (String category : subCategories) {
                    if (!catObjects.contains(category)) {

                        catObjects.add(category);
                    }
                }
            }
            categories = catObjects.toArray(new String[] {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public String[] getImages(final String gallery, final String category) {
        String[] images = null;
        try {
            String fullName = SYMBOLS_IMAGES_DIR + File.separator + gallery + File.separator + category;
            images = assetManager.list(fullName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Unlike the listing methods, a failed open is rethrown as an unchecked RuntimeException
     * carrying the message, so the caller never receives null.
     */
    public InputStream getImageStream(final String gallery, final String category, final String imageName) {

        String fileName = SYMBOLS_IMAGES_DIR + File.separator + gallery + File.separator + category + File.separator + imageName;
        try {
            return assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Also serves sounds through getSoundStream. A failed asset open throws RuntimeException
     * without its cause, but a missing private file only logs and returns null.
     */
    public InputStream getImageAsInputStream(String path) {
        Log.d(getClass().getCanonicalName(), "READ = " + path);
        InputStream result = null;
        if (path.startsWith(ASSET_PREFIX)) {
            try {
                result = assetManager.open(path.substring(ASSET_PREFIX.length()));
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        } else {
            try {
                Log.d(getClass().getCanonicalName(), "READ REAL = " + context.getFilesDir() + "/" + path);
                // openFileInput resolves a bare name against getFilesDir(), so path must not hold
                // directory separators.
                result = new BufferedInputStream(context.openFileInput(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public InputStream getImageStream(Symbol symbol) {
        return getImageAsInputStream(symbol.getImagePath());
    }

    public AssetFileDescriptor getSoundDescriptor(Symbol symbol) throws IOException, FileNotFoundException {
        return getSoundDescriptor(symbol.getSoundPath());
    }

    /**
     * Only asset-prefixed paths resolve. Any other path returns null, so callers must handle null
     * as well as the declared exceptions.
     */
    public AssetFileDescriptor getSoundDescriptor(String path) throws IOException, FileNotFoundException {
        AssetFileDescriptor result = null;
        if (path.startsWith(ASSET_PREFIX)) {
            String fileName = path.substring(ASSET_PREFIX.length());
            result = assetManager.openFd(fileName);
        }
        return result;
    }

    public String getSoundPath(Symbol symbol) {
        return getSoundPath(symbol.getSoundPath());
    }

    public String getSoundPath(String path) {
        String result = path;
        if (path.startsWith(ASSET_PREFIX)) {
            String fileName = path.substring(ASSET_PREFIX.length());
            result = ASSET_PROTOCOL + File.separator + fileName;
        }
        return result;
    }

    public InputStream getSoundStream(Symbol symbol) {
        return getImageAsInputStream(symbol.getSoundPath());
    }

    /**
     * Produces the prefixed form that getImageAsInputStream strips again, so the prefix and the
     * directory layout must match on both sides.
     */
    public String getImageAssetPath(String gallery, String category, String image) {
        String subPath = SYMBOLS_IMAGES_DIR + File.separator + gallery + File.separator + category + File.separator + image;
        return ASSET_PREFIX + subPath;
    }

    /**
     * Returns the path to the sound file corresponding to the symbol named
     * {@code symbolCleanName}. Null if no file was found in the assets.
     */
    public String getSoundAssetPath(String symbolCleanName) {
        String result = null;
        // The directory is listed once per loader and then reused. Bundled assets cannot change
        // while the app runs. If listing throws, soundSet stays null and the next call tries
        // again.
        if (soundSet == null) {
            try {
                soundSet = new HashSet<String>(Arrays.asList(assetManager.list(SYMBOLS_SOUNDS_DIR)));
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }
        // Exact, case-sensitive match on the file name, e.g. "pas" is looked up as "pas.mp3".
        String name = symbolCleanName + SOUND_EXT;
        if (soundSet.contains(name)) {
            String subPath = SYMBOLS_SOUNDS_DIR + File.separator + name;
            result = ASSET_PREFIX + subPath;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public File getExternalImageDirectory() {
        File album = null;
        // The public Pictures directory API exists only from Froyo, so older devices put the album
        // at the root of external storage. The result of mkdirs is ignored, so the returned
        // directory may not exist.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            album = new File(Environment.getExternalStorageDirectory(), ALBUM_NAME + "/");
        } else {
            album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
        }
        album.mkdirs();
        return album;
    }

    /**
     * Resolves to the same files/images directory as getInternalImageStorage.
     */
    public File getLocalImageStore() {
        File album = new File(context.getFilesDir(), IMAGE_SUBDIR);
        album.mkdirs();
        return album;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public File getExternalDataDirectory() {
        File result = null;
        // getExternalFilesDir may return null when external storage is unavailable. The older
        // branch formats SDDATA_SUBDIR with the package name and appends it to the SD root without
        // creating the directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            result = context.getExternalFilesDir(null);
        } else {
            File sdDir = Environment.getExternalStorageDirectory();
            String formatted = String.format(SDDATA_SUBDIR, context.getPackageName());
            result = new File(sdDir.getAbsolutePath() + formatted);
        }
        return result;
    }

    public File getInternalSoundStorage() {
        File result = new File(context.getFilesDir(), SOUND_SUBDIR);
        result.mkdirs();
        return result;
    }

    public File getInternalImageStorage() {
        File result = new File(context.getFilesDir(), IMAGE_SUBDIR);
        result.mkdirs();
        return result;
    }

    public File getAppCacheDir() {
        File result;
        // Up to Eclair MR1 the data path is built by hand. Froyo uses the external files
        // directory, and later versions use the external cache directory. No branch creates the
        // directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            final String path = String.format("%s/Android/data/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName());
            result = new File(path);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            result = context.getExternalFilesDir(null);
        } else {
            result = context.getExternalCacheDir();
        }
        return result;
    }

    public String getImagePath(String fileName) {
        // getDir creates and returns a private "app_"-prefixed directory, which differs from the
        // files/images directory used above. File joins the leading "/" of the child name under
        // that directory.
        File directory = context.getDir(IMAGE_SUBDIR, Context.MODE_PRIVATE);
        File imagePath = new File(directory, "/" + fileName);
        return imagePath.toString();
    }

}

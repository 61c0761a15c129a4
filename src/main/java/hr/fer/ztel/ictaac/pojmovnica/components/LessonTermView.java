/*
 * Wraps a LessonTerm with what a term tile needs: its name as id, its index, both sound paths, the
 * image path chosen by the current symbol-type setting, and a decoded bitmap. The main constructor
 * loads the bitmap eagerly, as a thumbnail or from internal storage, and recolours symbol-gallery
 * images; another constructor builds an item from a named drawable resource. The correct-selection
 * and odd-one flags are plain fields set by callers.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.BitmapUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;

import java.io.IOException;

public class LessonTermView {


    public static String NEW_STORY_IMAGE = "NEW_STORY_IMAGE";
    private Context context;
    private String id;
    private LessonTerm lessonTerm;
    private Bitmap bitmap;
    private String imageName;
    private String soundPathFemale;
    private String soundPathMale;
    private Integer index;
    private boolean isCorrectlySelected;
    private boolean isOddOne;
    private boolean isImageFromSymbol;
    private ApplicationSettings settings;

    /**
     * Loads a thumbnail by default.
     */
    public LessonTermView(final Context context, LessonTerm lessonTerm, ResourceLoader resourceLoader){
        this(context, lessonTerm, resourceLoader, true);
    }
    public LessonTermView(final Context context, LessonTerm lessonTerm, ResourceLoader resourceLoader, boolean needThumbnail){
        this.context = context;
        this.settings = ((Application)context.getApplicationContext()).getSettings();
        this.id = lessonTerm.getName();
        this.index = lessonTerm.getIndex();
        this.lessonTerm = lessonTerm;
        this.soundPathFemale = lessonTerm.getSoundPathFemale();
        this.soundPathMale = lessonTerm.getSoundPathMale();
        // The path depends on the symbol type in settings, so views built before and after a
        // change of that setting may point at different images.
        this.imageName = lessonTerm.getImagePath(settings.getSymbolType());

        // Symbol-gallery images are detected by the directory name appearing anywhere in the path.
        if (imageName.contains(ResourceLoader.SYMBOLS_IMAGES_DIR)) {
            isImageFromSymbol = true;
        }


        if (needThumbnail) {
            try {
                // Asset paths carry a prefix that is stripped before reading through the
                // AssetManager; other paths are read from internal storage. On IOException the
                // trace is printed and the bitmap is not assigned.
                if (imageName.startsWith(ResourceLoader.ASSET_PREFIX)) {
                    bitmap = BitmapUtils.getThumbnail(imageName.substring(ResourceLoader.ASSET_PREFIX.length()), context.getAssets());
                } else {
                    bitmap = BitmapUtils.getInternallyStoredBitmap(context, imageName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Symbol images go through getSymbolBitmap with 30 and a colour: black when the path
            // contains sclera, white otherwise.
            if (isImageFromSymbol) {
                if (imageName.contains("sclera")) {
                    bitmap =  BitmapUtils.getSymbolBitmap(bitmap, 30, Color.BLACK);
                } else {
                    bitmap =  BitmapUtils.getSymbolBitmap(bitmap, 30, Color.WHITE);
                }
            }
        } else {

            // Without a thumbnail the image is read from internal storage only, whatever prefix
            // the path has.
            try {
                bitmap = BitmapUtils.getInternallyStoredBitmap(context, imageName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an item from the drawable resource named imageName; context, settings, index and
     * sound paths stay unset, and getLabel returns the name of a new LessonTerm made from an empty
     * string and zero, not this name.
     */
    public LessonTermView(Context context, String name, String imageName){
        this.id = name;
        this.lessonTerm = new LessonTerm("", 0);
        int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

    }

    public String getLabel(){
        return lessonTerm != null ? lessonTerm.getName() : null;
    }

    public Bitmap getBitmap(){
        return this.bitmap;
    }

    public String getId() {
        return id;
    }

    public LessonTerm getLessonTerm(){
        return this.lessonTerm;
    }

    public String getSoundPathFemale() {
        return soundPathFemale;
    }

    public boolean isImageFromSymbolGallery() {
        return isImageFromSymbol;
    }

    public String getImageName() {
        return imageName;
    }

    public Integer getIndex() {
        return index;
    }

    public boolean isCorrectlySelected() {
        return isCorrectlySelected;
    }

    public void setCorrectlySelected(boolean isCorrectlySelected) {
        this.isCorrectlySelected = isCorrectlySelected;
    }

    public boolean isOddOne() {
        return isOddOne;
    }

    public void setOddOne(boolean isOddOne) {
        this.isOddOne = isOddOne;
    }

    public String getSoundPathMale(){
        return soundPathMale;
    }
    public void setSoundPathMale(String soundPathMale){
        this.soundPathMale =  soundPathMale;
    }

}

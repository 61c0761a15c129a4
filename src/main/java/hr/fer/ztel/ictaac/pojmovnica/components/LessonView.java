/*
 * Wraps a Lesson for the lesson grid with an id, a title, a preloaded Drawable and flags the
 * adapter reads. The main constructor loads the lesson's own image, or else the image of its first
 * term in sort order, through the ResourceLoader; the resource constructor builds a tile from a
 * named drawable and marks it as the add tile when its name is NEW_LESSON. Equality uses only the
 * lesson and the drawable.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.FileUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class LessonView {

    public static String NEW_LESSON = "NEW_LESSON";
    private Context context;
    private String id;
    private Lesson lesson;
    private Drawable imageDrawable;
    private ApplicationSettings settings;
    private boolean isDefault;
    private boolean isImageFromSymbol;
    private boolean makeNewLesson;

    public LessonView(final Context context, Lesson lesson, ResourceLoader resourceLoader){
        this.context = context;
        this.settings = ((Application)context.getApplicationContext()).getSettings();
        this.id = lesson.getName();
        this.lesson = lesson;
        // Each stream is closed right after its Drawable is decoded.
        if (lesson.getImagePath() != null) {
            InputStream imageStream = resourceLoader.getImageAsInputStream(lesson.getImagePath());
            imageDrawable = Drawable.createFromStream(imageStream, null);
            FileUtils.close(imageStream);
        } else if (lesson.getLessonTerms() != null){
            // Without its own image, the lesson shows the image of its first term
            List<LessonTerm> lessonTermList = lesson.getStoryImagesAsList();
            // Sorted by LessonTerm's natural order; the first term after sorting supplies both the
            // default flag and the image.
            Collections.sort(lessonTermList);
            if (lessonTermList.size()  > 0 ) {
                // isDefault is set only on this path, so a lesson with its own image path is never
                // default and keeps its delete button.
                this.isDefault = lessonTermList.get(0).getIsDefault();
                String imagePath = lessonTermList.get(0).getImagePath(settings.getSymbolType());
                // Here a symbol image must start with the asset prefix directly followed by the
                // symbols directory.
                if (imagePath != null && imagePath.startsWith(ResourceLoader.ASSET_PREFIX + ResourceLoader.SYMBOLS_IMAGES_DIR)) {
                    isImageFromSymbol = true;
                }
                if (imagePath != null) {
                    InputStream imageStream = resourceLoader.getImageAsInputStream(imagePath);
                    imageDrawable = Drawable.createFromStream(imageStream, null);
                    FileUtils.close(imageStream);
                }
            }
        }
    }

    /**
     * makeNewLesson is true only when name equals NEW_LESSON; the title comes from a new Lesson
     * made from an empty string and zero, while the id keeps this name.
     */
    public LessonView(Context context, String name, String imageName) {
        this.id = name;
        this.lesson = new Lesson("", 0);
        int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        this.imageDrawable = context.getResources().getDrawable(resourceId);
        this.makeNewLesson = name.equals(NEW_LESSON);

    }

    public String getTitle(){
        return lesson != null ? lesson.getName() : null;
    }

    public String getId() {
        return id;
    }

    public Drawable getImageDrawable(){
        return this.imageDrawable;
    }

    public Lesson getLesson(){
        return this.lesson;
    }

    public boolean isImageFromSymbol() {
        return isImageFromSymbol;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isMakeNewLesson() {
        return makeNewLesson;
    }

    /**
     * Compares lesson and drawable but not id; the base Drawable class does not override equals,
     * so two views of one lesson match only when they share the same drawable instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LessonView)) return false;

        LessonView that = (LessonView) o;

        if (imageDrawable != null ? !imageDrawable.equals(that.imageDrawable) : that.imageDrawable != null)
            return false;
        if (lesson != null ? !lesson.equals(that.lesson) : that.lesson != null) return false;

        return true;
    }

    /**
     * Combines the same two fields as equals, so equal views hash alike.
     */
    @Override
    public int hashCode() {
        int result = lesson != null ? lesson.hashCode() : 0;
        result = 31 * result + (imageDrawable != null ? imageDrawable.hashCode() : 0);
        return result;
    }
}

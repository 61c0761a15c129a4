/*
 * Carries the data that a tab step edits for a lesson term: the lesson, index, label, image and
 * sound paths, and a decoded bitmap. The no-argument constructor starts empty, with editing false.
 * The LessonTerm constructor fills every field from the term, loads the image through the
 * application's resource loader, sets editing to true and keeps the term as existingLessonTerm.
 * setDataFromSymbol replaces only the label and the two paths, so the bitmap, lesson and index
 * stay as they were.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.util.FileUtils;

import java.io.InputStream;

public class TabData{

    private Lesson lesson;
    private Integer index;
    private Bitmap bitmap;
    private String label;
    private String imagePath;
    private String soundPath;
    private boolean editing;
    private LessonTerm existingLessonTerm;

    public TabData() {
    }

    public TabData(Context ctx, LessonTerm lessonTerm) {
        this.lesson = lessonTerm.getLesson();
        this.index = lessonTerm.getIndex();
        this.label = lessonTerm.getName();
        this.imagePath = lessonTerm.getImagePath("K");
        this.soundPath = lessonTerm.getSoundPathFemale();

        // Needs the application context to be the Application class. The stream is closed once
        // decoding is done.
        InputStream is = ((Application) ctx.getApplicationContext()).getResourceLoader().getImageAsInputStream(imagePath);
        // bitmap is null if the stream's data cannot be decoded.
        this.bitmap = BitmapFactory.decodeStream(is);
        FileUtils.close(is);

        // Only this constructor sets editing; no other member changes it.
        editing = true;
        existingLessonTerm = lessonTerm;
    }

    public boolean isEditing() {
        return editing;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public Integer getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLabel() {
        return label;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public LessonTerm getExistingLessonTerm() {
        return existingLessonTerm;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setSoundPath(String path) {
        this.soundPath = path;
    }

    public void setDataFromSymbol(Symbol symbol) {
        this.label = symbol.getName();
        this.imagePath = symbol.getImagePath();
        this.soundPath = symbol.getSoundPath();
    }

    public void setExistingLessonTerm(LessonTerm lessonTerm) {
        this.existingLessonTerm = lessonTerm;
    }
}

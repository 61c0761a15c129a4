/*
 * Maps a row of the lesson table to an object that can also be serialized into Intent extras. A
 * lesson points at its parent through parent_id, and ORMLite builds the two collections from the
 * other side: child lessons are the rows whose parent is this lesson, and terms are the LessonTerm
 * rows whose lesson is this one.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lesson holding terms, or sub-lessons under it. Travels in Intent extras.
 */
@DatabaseTable(tableName = "lesson")
public class Lesson implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	@DatabaseField(columnName = "index")
	private Integer index;

	@DatabaseField(columnName = "image_path")
	private String imagePath;

	/**
	 * Without auto-refresh, a query fills only the parent's id; its other fields stay empty until
	 * it is refreshed.
	 */
	@DatabaseField(columnName = "parent_id", foreign = true)
	private Lesson parent;

	@DatabaseField(columnName = "is_default")
	private boolean isDefault;

	// ORMLite fills both collections on queries and on create.
	@ForeignCollectionField(foreignFieldName = "parent")
	private ForeignCollection<Lesson> childLessons;

	/**
	 * Each foreignFieldName names a Java field on the other class, parent here and lesson in
	 * LessonTerm, so renaming those fields means changing these strings.
	 */
	@ForeignCollectionField(foreignFieldName = "lesson")
	private ForeignCollection<LessonTerm> lessonTerms;

	public Lesson() {
	}

	public Lesson(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Lesson getParent() {
		return parent;
	}

	public void setParent(Lesson parent) {
		this.parent = parent;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public ForeignCollection<Lesson> getChildLessons() {
		return childLessons;
	}

	public ForeignCollection<LessonTerm> getLessonTerms() {
		return lessonTerms;
	}

	/**
	 * Copies by iterating the collection, which reads the terms from the database when ORMLite
	 * made the collection lazily. On a lesson built by a constructor and never created through the
	 * DAO the field is null, and the copy throws.
	 */
	public List<LessonTerm> getStoryImagesAsList() {
		return new ArrayList<LessonTerm>(lessonTerms);
	}
}

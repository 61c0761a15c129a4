package hr.fer.ztel.ictaac.pojmovnica.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Term of a lesson: a label, a picture in the detailed ("D") and contrast ("K") symbol style and a
 * sound. Ordered by index. Travels in Intent extras.
 */
@DatabaseTable(tableName = "lesson_term")
public class LessonTerm implements Serializable, Comparable<LessonTerm> {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	@DatabaseField(columnName = "index")
	private Integer index;

	/**
	 * Only the lesson's id is loaded, since auto-refresh is off. A term created without setLesson
	 * gets a null lesson_id.
	 */
	@DatabaseField(columnName = "lesson_id", foreign = true)
	private Lesson lesson;

	/**
	 * The column names end in _type but hold picture paths, as getImagePath shows.
	 */
	@DatabaseField(columnName = "detailed_type")
	private String detailedImagePath;

	@DatabaseField(columnName = "contrast_type")
	private String contrastImagePath;

	@DatabaseField(columnName = "sound_path_female")
	private String soundPathFemale;

	@DatabaseField(columnName = "sound_path_male")
	private String soundPathMale;

	@DatabaseField(columnName = "is_default")
	private boolean isDefault;

	public LessonTerm() {
	}

	public LessonTerm(String name, int index) {
		this.name = name;
		this.index = index;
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

	public Lesson getLesson() {
		return lesson;
	}

	public void setLesson(Lesson lesson) {
		this.lesson = lesson;
	}

	public void setDetailedImagePath(String detailedImagePath) {
		this.detailedImagePath = detailedImagePath;
	}

	public void setContrastImagePath(String contrastImagePath) {
		this.contrastImagePath = contrastImagePath;
	}

	/**
	 * "D" gives the detailed picture and "K" the contrast one.
	 */
	public String getImagePath(String symbolType) {
		// Any type other than "K", null included, gives the detailed picture.
		return "K".equals(symbolType) ? contrastImagePath : detailedImagePath;
	}

	/**
	 * A term that a user makes has one picture, which stands for both styles.
	 */
	public void setImagePath(String imagePath) {
		this.detailedImagePath = imagePath;
		this.contrastImagePath = imagePath;
	}

	public String getSoundPathFemale() {
		return soundPathFemale;
	}

	public void setSoundPathFemale(String soundPathFemale) {
		this.soundPathFemale = soundPathFemale;
	}

	public String getSoundPathMale() {
		return soundPathMale;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public int compareTo(LessonTerm other) {
		// Orders by index only, and both terms need a non-null index or this throws. Different
		// terms with equal indexes compare as 0.
		return index.compareTo(other.index);
	}
}

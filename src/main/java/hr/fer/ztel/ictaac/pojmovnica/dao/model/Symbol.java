package hr.fer.ztel.ictaac.pojmovnica.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Library symbol: a picture with its sound, in a category of a gallery. Travels in Intent extras.
 */
@DatabaseTable(tableName = "symbol")
public class Symbol implements Serializable {
	/**
	 * Category and Gallery must stay Serializable as well, since fields here hold them.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	@DatabaseField(columnName = "image_path")
	private String imagePath;

	@DatabaseField(columnName = "sound_path")
	private String soundPath;

	// Refreshed with the symbol, so a found symbol's category name can be shown.
	@DatabaseField(columnName = "category_id", foreign = true, foreignAutoRefresh = true)
	private Category category;

	/**
	 * Auto-refresh is off, so a loaded symbol has only the gallery id.
	 */
	@DatabaseField(columnName = "gallery_id", foreign = true)
	private Gallery gallery;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}
}

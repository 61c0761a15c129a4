package hr.fer.ztel.ictaac.pojmovnica.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Symbol gallery, one per folder under the symbol images assets.
 */
@DatabaseTable(tableName = "gallery")
public class Gallery implements Serializable {
	/**
	 * Needed because a Symbol, which travels in Intent extras, holds its gallery.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Left null by both constructors and set by ORMLite on insert.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	// ORMLite needs a no-argument constructor
	Gallery() {
	}

	public Gallery(String name) {
		this.name = name;
	}
}

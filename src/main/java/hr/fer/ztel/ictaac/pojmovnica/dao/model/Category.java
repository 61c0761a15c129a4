package hr.fer.ztel.ictaac.pojmovnica.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Symbol category; a category folder found in several galleries is one category.
 */
@DatabaseTable(tableName = "category")
public class Category implements Serializable {
	/**
	 * Serializable because a Symbol sent in Intent extras carries its category with it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until ORMLite inserts the row.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

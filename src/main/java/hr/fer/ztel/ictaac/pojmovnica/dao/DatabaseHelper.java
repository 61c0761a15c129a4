/*
 * Opens the app's SQLite database through ORMLite and creates one table per model class when the
 * database file is first made. Every DAO getter goes through dao, which turns ORMLite's checked
 * SQLException into a RuntimeException, so callers need no try blocks.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Gallery;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;

import java.sql.SQLException;

/**
 * Opens the SQLite database, creates its tables and hands out the DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "pojmovnica.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Gallery and Category come before Symbol, and Lesson comes before LessonTerm, so each table
	 * that a foreign field points at is listed before the table holding that field.
	 */
	private static final Class<?>[] TABLES = { Gallery.class, Category.class, Symbol.class, Lesson.class,
			LessonTerm.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure stops the loop, so tables after the failing one are not created. The
			// override cannot throw SQLException, hence the wrapping.
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Android calls this only when DATABASE_VERSION is above the stored version. With the body
	 * empty, raising the version leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// There is only one version of the schema so far.
	}

	public Dao<Category, Long> getCategoryDao() {
		return dao(Category.class);
	}

	public Dao<Gallery, Long> getGalleryDao() {
		return dao(Gallery.class);
	}

	public Dao<Symbol, Long> getSymbolDao() {
		return dao(Symbol.class);
	}

	public Dao<Lesson, Long> getStoryDao() {
		return dao(Lesson.class);
	}

	public Dao<LessonTerm, Long> getStoryImageDao() {
		return dao(LessonTerm.class);
	}

	private <T> Dao<T, Long> dao(Class<T> table) {
		try {
			return getDao(table);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}

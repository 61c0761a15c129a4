/*
 * Wraps an ORMLite Dao for categories so that callers never see a SQLException. Each method prints
 * the stack trace when one is thrown and falls back to 0, an empty list or null.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao.repository;

import com.j256.ormlite.dao.Dao;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Category repository for executing different quieries related to Category model.
 * 
 */
public class CategoryRepository {
	private Dao<Category, Long> categoryDao;
	
	public CategoryRepository(Dao<Category, Long> categoryDao) {
		super();
		this.categoryDao = categoryDao;
	}

	public Dao<Category, Long> getCategoryDao() {
		return categoryDao;
	}

	/**
	 * Returns the row count the Dao reports for the insert, or 0 when it throws.
	 */
	public int create(Category category) {
		int result = 0;
		
		try {
			result = categoryDao.create(category);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public List<Category> findAll() {
		List<Category> categories;
		
		try {
			categories = categoryDao.queryForAll();
		} catch(SQLException e) {
			e.printStackTrace();
			categories = Collections.emptyList();
		}
		
		return categories;
	}
	
	public Category findByName(String name) {
		List<Category> categories;
		
		try {
			categories = categoryDao.queryForEq("name", name);
			// Only a single match is returned; null comes back both when no category has that name
			// and when several share it.
			if (categories.size() == 1)  {
				return categories.get(0);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}

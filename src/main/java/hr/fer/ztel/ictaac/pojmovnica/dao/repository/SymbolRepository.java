/*
 * Wraps an ORMLite Dao for symbols and adds a count, a per-category listing sorted by name, and a
 * substring search. Both list queries return null, not an empty list, when a SQLException is
 * caught.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao.repository;

import com.j256.ormlite.dao.Dao;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;

import java.sql.SQLException;
import java.util.List;

/**
 * Symbol repository for executing different quieries related to Symbol model.
 * 
 */
public class SymbolRepository {
	private Dao<Symbol, Long> symbolDao;
	
	public SymbolRepository(Dao<Symbol, Long> symbolDao) {
		super();
		this.symbolDao = symbolDao;
	}

	public Dao<Symbol, Long> getSymbolDao() {
		return symbolDao;
	}

	public int create(Symbol symbol) {
		int result = 0;
		
		try {
			result = symbolDao.create(symbol);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public long count() {
		long symbolCount = 0;
		
		try {
			symbolCount = symbolDao.countOf();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return symbolCount;
	}
	
	public List<Symbol> findSymbolsByCategoryOrderByName(Category category) {
		List<Symbol> symbols = null;
		
		try {
			// Callers must handle the null returned when the query throws; category must be
			// non-null.
			symbols = symbolDao.queryBuilder().orderBy("name", true).where().eq("category_id", category.getId()).query();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return symbols;
	}
	
	public List<Symbol> searchForSymbols(String searchTerm) {
		List<Symbol> symbols = null;
		
		try {
			// Wraps the term in % on both sides, so "ab" matches any name containing ab. Results
			// come back grouped by category_id ascending.
			symbols = symbolDao.queryBuilder()
					.orderBy("category_id", true)
					.where().like("name", "%" + searchTerm + "%")
					.query();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return symbols;
	}
}

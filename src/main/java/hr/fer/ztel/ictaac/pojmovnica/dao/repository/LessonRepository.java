/*
 * Wraps an ORMLite Dao for lessons, which form a tree through a parent_id column and are ordered
 * by an index column. Writes and counts return 0 and list queries return an empty list when a
 * SQLException is caught and printed; single-row lookups return null. Queries are built with
 * ORMLite's QueryBuilder, so column names are passed as strings and must match the table.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Lesson repository for executing different quieries related to Lesson model.
 * 
 */
public class LessonRepository {
	private Dao<Lesson, Long> lessonDao;
	
	public LessonRepository(Dao<Lesson, Long> lessonDao) {
		super();
		this.lessonDao = lessonDao;
	}

	public Dao<Lesson, Long> getLessonDao() {
		return lessonDao;
	}

	public int create(Lesson lesson) {
		int result = 0;
		
		try {
			result = lessonDao.create(lesson);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public int update(Lesson lesson) {
		int result = 0;
		
		try {
			result = lessonDao.update(lesson);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public int delete(Lesson lesson) {
		int result = 0;
		
		try {
			result = lessonDao.delete(lesson);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public long count() {
		long lessonsCount = 0;
		
		try {
			lessonsCount = lessonDao.countOf();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return lessonsCount;
	}
	
	public int countChildLessons(Lesson parent) {
		QueryBuilder<Lesson, Long> queryBuilder;
		String[] columnResult;
		int childCount = 0;
		
		try {
			queryBuilder = lessonDao.queryBuilder();
			// Counts rows whose parent_id equals the parent's id with a raw COUNT(*) and parses
			// the first column of the first row. parent must be non-null, because its id is read
			// before any check.
			queryBuilder.selectRaw("COUNT(*)");
			queryBuilder.where().eq("parent_id", parent.getId());
					
			columnResult = queryBuilder.queryRawFirst();
			childCount = Integer.valueOf(columnResult[0]);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return childCount;
	}
	
	public List<Lesson> getAllLessonsOrdered(Lesson parentLesson) {
		List<Lesson> lessons;
		
		try {
			// A null parent selects the top-level lessons (parent_id IS NULL); otherwise it
			// selects that lesson's children. Both branches sort by index ascending.
			if (parentLesson == null) {
				lessons = lessonDao.queryBuilder().orderBy("index", true).where().isNull("parent_id").query();
			} else {
				lessons = lessonDao.queryBuilder().orderBy("index", true).where().eq("parent_id", parentLesson).query();
			}
		} catch(SQLException e) {
			e.printStackTrace();
			lessons = Collections.emptyList();
		}
		
		return lessons;
	}
	
	public Lesson findByTitle(String name) {
		Lesson lesson = null;
		
		try {
			// Matches the name column exactly and returns the first row, or null if none matches.
			lesson = lessonDao.queryBuilder().where().eq("name", name).queryForFirst();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return lesson;
	}
	
	/**
	 * Takes the row with the largest index across all lessons, regardless of parent; null when
	 * there is no lesson.
	 */
	public Integer findMaxIndex() {
		Integer maxIndex = null;
		
		try {
			Lesson lastLesson = lessonDao.queryBuilder().orderBy("index", false).queryForFirst();
			if (lastLesson != null) {
				maxIndex = lastLesson.getIndex();
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return maxIndex;
	}
	
	public Lesson getRandomStoryExcept(Lesson lesson) {
		List<Lesson> stories;

		try {
			// Loads every lesson except the given one, shuffles them in memory and returns the
			// first whose getLessonTerms() is non-empty, so repeated calls can pick different
			// lessons. Returns null when no other lesson has terms or the query fails. lesson must
			// be non-null.
			stories = lessonDao.queryBuilder().where().not().eq("id", lesson.getId()).query();
			Collections.shuffle(stories);
			for (Lesson story : stories) {
				if (story.getLessonTerms().size() != 0) {
					return story;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}

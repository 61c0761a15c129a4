/*
 * Wraps an ORMLite Dao for the terms linked to a lesson through lesson_id. A lesson's terms can be
 * counted, listed in index order with an optional symbol-type filter, returned in random order, or
 * looked up by name prefix. Failures are printed and become 0, an empty list or null.
 */
package hr.fer.ztel.ictaac.pojmovnica.dao.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class LessonTermRepository {
	private Dao<LessonTerm, Long> lessonTermDao;
	
	public LessonTermRepository(Dao<LessonTerm, Long> lessonTermDao) {
		super();
		this.lessonTermDao = lessonTermDao;
	}

	public Dao<LessonTerm, Long> getLessonTermDao() {
		return lessonTermDao;
	}

	public int create(LessonTerm lessonTerm) {
		int result = 0;
		
		try {
			result = lessonTermDao.create(lessonTerm);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public int update(LessonTerm lessonTerm) {
		int result = 0;
		
		try {
			result = lessonTermDao.update(lessonTerm);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public int delete(LessonTerm lessonTerm) {
		int result = 0;
		
		try {
			result = lessonTermDao.delete(lessonTerm);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public int countTermsInLesson(Lesson lesson) {
		QueryBuilder<LessonTerm, Long> queryBuilder;
		String[] columnResult;
		int termCount = 0;
		
		try {
			queryBuilder = lessonTermDao.queryBuilder();
			// Uses the same COUNT(*) approach as the child-lesson count: the first column of the
			// first raw row is parsed as an int. lesson must be non-null.
			queryBuilder.selectRaw("COUNT(*)");
			queryBuilder.where().eq("lesson_id", lesson.getId());
					
			columnResult = queryBuilder.queryRawFirst();
			termCount = Integer.valueOf(columnResult[0]);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		return termCount;
	}
	
	public List<LessonTerm> getAllLessonTermsForLesson(Lesson lesson, String symbolsFilterType) {
		QueryBuilder<LessonTerm, Long> qb;
		Where<LessonTerm, Long> where;
		List<LessonTerm> lessonTerms;
		
		try {
			qb = lessonTermDao.queryBuilder();
			where = qb.where();
			
			where.eq("lesson_id", lesson.getId());
			// "D" keeps only terms with a detailed_type and "K" only terms with a contrast_type;
			// any other value, null included, adds no extra condition. Calling equals on the
			// literal keeps a null argument from throwing.
			if ("D".equals(symbolsFilterType)) {
				where.and().isNotNull("detailed_type");
			} else if ("K".equals(symbolsFilterType)) {
				where.and().isNotNull("contrast_type");
			}
			
			qb.orderBy("index", true);
			lessonTerms = qb.query();
		} catch(SQLException e) {
			e.printStackTrace();
			lessonTerms = Collections.emptyList();
		}
		
		return lessonTerms;
	}
	
	public List<LessonTerm> getRandomImagesForStory(Lesson story) {
		List<LessonTerm> lessonTerms;
		
		try {
			// The database orders the rows with ORDER BY RANDOM(), so each call can return the
			// story's terms in a different order.
			lessonTerms = lessonTermDao.queryBuilder()
					.orderByRaw("RANDOM()")
					.where()
					.eq("lesson_id", story.getId())
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			lessonTerms = Collections.emptyList();
		}
		
		return lessonTerms;
	}
	
	public LessonTerm getStoryImageByNameLike(String imageName) {
		LessonTerm lessonTerm = null;
		
		try {
			// Prefix match: imageName "cat" becomes LIKE 'cat%' and the first matching row is
			// returned, or null. Any % or _ inside imageName also acts as a wildcard.
			lessonTerm = lessonTermDao.queryBuilder().where().like("name", imageName + "%").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lessonTerm;
	}
}

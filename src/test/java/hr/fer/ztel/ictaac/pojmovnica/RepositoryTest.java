/*
 * Checks the lesson, term and symbol repositories directly on the Robolectric application's
 * database. Terms come back sorted by index and filtered by symbol type: K returns only a term
 * with a plain image path, while D returns one that has only a plain path and one that has only a
 * detailed path. The tests also cover counting and deleting terms. Lessons are listed per level by
 * index, and the highest index is null on an empty table. The symbol search matches substrings and
 * returns results in order of category id.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonRepository;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;

/** The queries that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Maps terms to their names in order, so results compare as lists.
     */
    private static List<String> names(List<LessonTerm> terms) {
        List<String> names = new ArrayList<>();
        for (LessonTerm term : terms) {
            names.add(term.getName());
        }
        return names;
    }

    @Test
    public void termsComeInIndexOrderForTheSymbolTypeTheyHaveAPictureIn() throws Exception {
        Application application = Robo.importDefaults();
        LessonTermRepository terms = application.getLessonTermRepository();
        Lesson lesson = new Lesson("Boje", 2);
        application.getLessonRepository().create(lesson);

        // Blue is created first but with index 1, and red with index 0, so sorting by index puts
        // red first.
        LessonTerm blue = new LessonTerm("plava", 1);
        blue.setLesson(lesson);
        blue.setImagePath("plava.jpg");
        LessonTerm red = new LessonTerm("crvena", 0);
        red.setLesson(lesson);
        red.setDetailedImagePath("asset:///crvena_d.png");
        terms.create(blue);
        terms.create(red);

        assertEquals(List.of("crvena", "plava"), names(terms.getAllLessonTermsForLesson(lesson, "D")));
        assertEquals(List.of("plava"), names(terms.getAllLessonTermsForLesson(lesson, "K")));
        // For type K the term gives back its plain image path.
        assertEquals("plava.jpg", terms.getAllLessonTermsForLesson(lesson, "K").get(0).getImagePath("K"));
        assertEquals(2, terms.countTermsInLesson(lesson));
        // Deleting one term drops the count from 2 to 1.
        terms.delete(blue);
        assertEquals(1, terms.countTermsInLesson(lesson));
    }

    @Test
    public void lessonsComeByIndexPerLevelAndANewOneGoesAfterTheHighestIndex() throws Exception {
        // Before the import the table is empty, so the maximum index is null rather than 0.
        LessonRepository lessons = ((Application) RuntimeEnvironment.getApplication()).getLessonRepository();
        assertNull(lessons.findMaxIndex()); // no lesson yet
        Robo.importDefaults();
        Lesson first = lessons.getAllLessonsOrdered(null).get(0);
        // Moving the first top-level lesson, Životinje, to index 5 sends it after Hrana and makes
        // 5 the maximum.
        first.setIndex(5);
        lessons.update(first);

        List<String> top = new ArrayList<>();
        for (Lesson lesson : lessons.getAllLessonsOrdered(null)) {
            top.add(lesson.getName());
        }
        assertEquals(List.of("Hrana", "Životinje"), top);
        assertEquals(Integer.valueOf(5), lessons.findMaxIndex());
        // Passing a lesson as the parent lists its sub-lessons, Voće first.
        assertEquals("Voće", lessons.getAllLessonsOrdered(lessons.findByTitle("Hrana")).get(0).getName());
    }

    @Test
    public void symbolSearchFindsPartsOfNamesWithTheirCategories() throws Exception {
        Application application = Robo.importDefaults();
        List<Symbol> found = application.getSymbolRepository().searchForSymbols("a");
        // Six symbols contain "a", and category ids never decrease along the list.
        assertEquals(6, found.size());
        long lastCategory = 0;
        for (Symbol symbol : found) {
            assertTrue(symbol.getName().contains("a"));
            assertTrue(symbol.getCategory().getId() >= lastCategory);
            lastCategory = symbol.getCategory().getId();
        }
        // No symbol matches zebra, so the list is empty rather than null.
        assertTrue(application.getSymbolRepository().searchForSymbols("zebra").isEmpty());
    }
}

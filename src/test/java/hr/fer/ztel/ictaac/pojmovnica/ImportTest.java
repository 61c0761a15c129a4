/*
 * Checks what importAssetsToDb stores from the bundled lesson file and symbol folders, reading the
 * results back through the repositories. The first test covers the lesson tree, term order, both
 * picture styles and sound paths. The second covers categories merged across galleries, symbol
 * names with diacritics, and search. Both tests import twice, which checks that a repeat replaces
 * the earlier rows rather than adding to them.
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

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;

/** What the first-start import makes of the lesson file and the symbol folders. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void lessonFileGivesLessonsSubLessonsAndTermsWithPicturesAndSounds() throws Exception {
        Application application = Robo.importDefaults();
        application.importAssetsToDb(); // a second import replaces the first
        // Four lessons, not twice as many, after two imports.
        assertEquals(4, application.getLessonRepository().count());

        Lesson food = application.getLessonRepository().findByTitle("Hrana");
        assertNull(food.getParent());
        assertEquals(Integer.valueOf(1), food.getIndex());
        assertEquals("asset:///lessons/images/hrana/naslovna.png", food.getImagePath());
        // Hrana is a top lesson with index 1 and two sub-lessons. Povrće, one of them, also has
        // index 1, so lesson indexes count within their parent.
        assertEquals(2, application.getLessonRepository().countChildLessons(food));
        Lesson vegetables = application.getLessonRepository().findByTitle("Povrće");
        assertEquals(food.getId(), vegetables.getParent().getId());
        assertEquals(Integer.valueOf(1), vegetables.getIndex());

        // Term indexes start again in each lesson.
        List<LessonTerm> terms = application.getLessonTermRepository().getAllLessonTermsForLesson(vegetables, "K");
        assertEquals(2, terms.size());
        LessonTerm carrot = terms.get(0);
        assertEquals("mrkva", carrot.getName());
        assertEquals(Integer.valueOf(0), carrot.getIndex());
        // Terms created by the import are marked default.
        assertTrue(carrot.getIsDefault());
        // The two picture styles are separate files ending in _d and _k, while the single sound
        // file carries the bare name.
        assertEquals("asset:///lessons/images/hrana/povrce/mrkva_d.png", carrot.getImagePath("D"));
        assertEquals("asset:///lessons/images/hrana/povrce/mrkva_k.png", carrot.getImagePath("K"));
        assertEquals("asset:///lessons/sounds/hrana/povrce/mrkva.mp3", carrot.getSoundPathFemale());
        // Besides the stored path, the sound asset itself must exist and must not be empty.
        assertTrue(application.getAssets().openFd("lessons/sounds/hrana/povrce/mrkva.mp3").getLength() > 0);
        assertEquals(Integer.valueOf(1), terms.get(1).getIndex());
    }

    @Test
    public void symbolFoldersGiveOneCategoryPerNameWithRenamedSymbolsAndSounds() throws Exception {
        Application application = Robo.importDefaults();
        application.importAssetsToDb();
        List<String> categories = new ArrayList<>();
        for (Category category : application.getCategoryRepository().findAll()) {
            categories.add(category.getName());
        }
        // Symbols come from three galleries, yet only three distinct category names are kept, one
        // per folder name.
        assertEquals(List.of("Hrana", "Životinje", "Predmeti"), categories);
        assertEquals(3, application.getGalleryDao().countOf());

        Category animals = application.getCategoryRepository().findByName("Životinje");
        List<String> names = new ArrayList<>();
        for (Symbol symbol : application.getSymbolRepository().findSymbolsByCategoryOrderByName(animals)) {
            names.add(symbol.getName());
        }
        // konj comes from the second gallery, mačka is renamed from macka.
        assertEquals(List.of("konj", "mačka", "pas", "riba"), names);

        // Searching for kuć, with the diacritic, finds the symbol whose files are named kuca. Its
        // category name can be read at once because Symbol refreshes its category along with it.
        Symbol house = application.getSymbolRepository().searchForSymbols("kuć").get(0);
        assertEquals("asset:///symbols/images/sclera/predmeti/kuca.png", house.getImagePath());
        assertEquals("asset:///symbols/sounds/kuca.mp3", house.getSoundPath());
        assertEquals("Predmeti", house.getCategory().getName());
    }
}

/*
 * Tests the lesson browser against the imported default lessons. The home screen starts it, and
 * the top level shows a blank new-lesson tile ahead of the lessons. A lesson with sub-lessons
 * opens another browser level, and a leaf lesson opens the learning screen. Each started intent is
 * taken from the shadow's queue and built again with Robolectric to go one level deeper. Other
 * tests check that a view recycled from the new-lesson tile shows only its own lesson, and that
 * the new-lesson dialog allows creation only with a non-empty title and then asks for the first
 * term.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hr.fer.ztel.ictaac.pojmovnica.activity.LearnLessonActivity;
import hr.fer.ztel.ictaac.pojmovnica.activity.LessonsActivity;
import hr.fer.ztel.ictaac.pojmovnica.activity.MainActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonView;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.dialog.NewLessonDialog;

/** Browsing the lesson grid and creating a lesson from its first tile. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    /**
     * Set before each test from the imported defaults.
     */
    private Application application;

    @Before
    public void importDefaults() throws Exception {
        application = Robo.importDefaults();
    }

    /**
     * Reads the title of the tile among the grid's child views, so the position counts from the
     * first tile laid out, not from the adapter's start.
     */
    private static String title(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.lesson_title)).getText().toString();
    }

    @Test
    public void homeOpensLessonsAndALessonWithSubLessonsOpensAnotherLevel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the intro splash
        main.findViewById(R.id.btn_learn_terms).performClick();
        // The learn-terms click must have queued the lessons screen as the next started activity.
        Intent lessonsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), lessonsIntent.getComponent().getClassName());

        LessonsActivity top = Robolectric.buildActivity(LessonsActivity.class, lessonsIntent).setup().get();
        GridView grid = top.findViewById(R.id.books_grid);
        // Three tiles at the top level: the new-lesson tile and the two top lessons.
        assertEquals(3, grid.getChildCount());
        assertEquals("", title(grid, 0)); // the new-lesson tile
        assertEquals("Životinje", title(grid, 1));
        assertEquals("Hrana", title(grid, 2));

        // Hrana has sub-lessons, so tapping its tile opens another lessons level rather than the
        // learning screen.
        Robo.tap(grid.getChildAt(2));
        Intent subIntent = shadowOf(top).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), subIntent.getComponent().getClassName());
        LessonsActivity sub = Robolectric.buildActivity(LessonsActivity.class, subIntent).setup().get();
        GridView subGrid = sub.findViewById(R.id.books_grid);
        // The sub-level shows only its two lessons with no new-lesson tile ahead of them, and its
        // header takes the parent's title.
        assertEquals(2, subGrid.getChildCount());
        assertEquals("Voće", title(subGrid, 0));
        assertEquals("Povrće", title(subGrid, 1));
        assertEquals("Hrana", ((TextView) sub.findViewById(R.id.header_title)).getText().toString());

        // Voće has no sub-lessons, so a tap starts learning and hands the lesson over in the
        // intent extra.
        Robo.tap(subGrid.getChildAt(0));
        Intent learnIntent = shadowOf(sub).getNextStartedActivity();
        assertEquals(LearnLessonActivity.class.getName(), learnIntent.getComponent().getClassName());
        assertEquals("Voće", ((Lesson) learnIntent.getSerializableExtra("LESSON_OBJECT_INTENT_PARAM")).getName());

        // A sub-level has no new-lesson tile: edit mode keeps its lessons as they are.
        sub.startEditMode();
        // After an edit round the adapter still holds both lessons with Voće first, so nothing was
        // dropped or shifted to make room for a tile.
        sub.stopEditMode();
        assertEquals(2, subGrid.getAdapter().getCount());
        assertEquals("Voće", ((LessonView) subGrid.getAdapter().getItem(0)).getTitle());

        // The back button finishes this level.
        sub.findViewById(R.id.button_back).performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void aTileRecycledFromTheNewLessonTileShowsOnlyItsOwnLesson() {
        application.getLessonRepository().create(new Lesson("Boje", 2)); // no picture, no terms
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        GridView grid = lessons.findViewById(R.id.books_grid);
        // Builds the view for position 0, the new-lesson tile, then asks the adapter to reuse it
        // for position 3, the new lesson Boje; getting the same view back shows it was recycled.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals(tile, grid.getAdapter().getView(3, tile, grid));

        assertEquals("Boje", ((TextView) tile.findViewById(R.id.lesson_title)).getText().toString());
        // The reused tile must drop what the new-lesson tile showed: no picture, since Boje has
        // none, a white title and the lesson band drawable.
        assertNull(((ImageView) tile.findViewById(R.id.lesson_image)).getDrawable());
        assertEquals(Color.WHITE, ((TextView) tile.findViewById(R.id.lesson_title)).getCurrentTextColor());
        ImageView band = tile.findViewById(R.id.book_band);
        assertEquals(R.drawable.prica_vezica, shadowOf(band.getDrawable()).getCreatedFromResId());
        ViewGroup frame = tile.findViewById(R.id.story_frame);
        // Any child showing the plus drawable must be hidden, either invisible or gone.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.plus) {
                assertNotEquals(View.VISIBLE, child.getVisibility());
            }
        }
    }

    @Test
    public void newLessonTileCreatesALessonAndAsksForItsFirstTerm() {
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        GridView grid = lessons.findViewById(R.id.books_grid);
        // Tapping the first tile opens the new-lesson dialog.
        Robo.tap(grid.getChildAt(0));

        NewLessonDialog dialog = (NewLessonDialog) ShadowDialog.getLatestDialog();
        Button create = dialog.findViewById(R.id.button_create);
        EditText title = dialog.findViewById(R.id.story_edit_text_title);
        // Create starts disabled and follows the title field: it is enabled by text and disabled
        // again once the field is emptied.
        assertFalse(create.isEnabled());
        title.setText("Boje");
        assertTrue(create.isEnabled());
        title.setText("");
        assertFalse(create.isEnabled());
        title.setText("Boje");
        create.performClick();
        // Lets the creation and any posted UI work finish before the checks.
        Robo.idle();

        Lesson lesson = application.getLessonRepository().findByTitle("Boje");
        assertNotNull(lesson);
        // The new lesson gets index 2 and appears as the fourth tile, after the new-lesson tile
        // and the two default lessons.
        assertEquals(Integer.valueOf(2), lesson.getIndex());
        assertEquals("Boje", title(grid, 3));
        // Creation then starts the term dialog for a result, carrying the same lesson by id and a
        // term count of 0; the default of -1 would show the extra was missing.
        Intent termIntent = shadowOf(lessons).getNextStartedActivityForResult().intent;
        assertEquals(LessonTermDialogActivity.class.getName(), termIntent.getComponent().getClassName());
        assertEquals(lesson.getId(), ((Lesson) termIntent.getSerializableExtra("LESSON_OBJECT_INTENT_PARAM")).getId());
        assertEquals(0, termIntent.getIntExtra("LESSON_TERM_COUNT_INTENT_PARAM", -1));
    }
}

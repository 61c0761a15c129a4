/*
 * Drives the learn screen of the imported lesson Voće through its edit dialog. Each test starts
 * from a fresh default import, opens the dialog with the edit button and acts on rows of its list.
 * It then checks the upper-case labels the learn screen shows and, where the change is stored, the
 * repository. The fruit lesson starts as jabuka, kruška, banana, so rows 0 to 2 are those terms.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import hr.fer.ztel.ictaac.pojmovnica.activity.LearnLessonActivity;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dialog.EditStoryDialog;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;

/** The edit dialog of the learn screen: reorder, delete, edit and add terms. */
@RunWith(RobolectricTestRunner.class)
public class EditTermsTest {
    private Application application;
    private LearnLessonActivity learn;
    private View terms;

    @Before
    public void openFruit() throws Exception {
        application = Robo.importDefaults();
        // Gives every media source 500 ms of length and no preparation delay, because
        // Robolectric's media player shadow fails on a data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        learn = LearnLessonTest.learn(application, "Voće");
        // Container of the term views on the learn screen, read back by LearnLessonTest.labels.
        terms = learn.findViewById(R.id.main_container);
    }

    private EditStoryDialog openEdit() {
        learn.findViewById(R.id.button_edit).performClick();
        Robo.idle();
        return (EditStoryDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * getChildAt counts only the rows currently laid out, so a position here is a visible row, not
     * an adapter index.
     */
    private static View row(EditStoryDialog dialog, int position) {
        return ((ListView) dialog.findViewById(R.id.list)).getChildAt(position);
    }

    @Test
    public void aTermDraggedByItsGrabberKeepsItsNewPlaceOnSave() {
        EditStoryDialog dialog = openEdit();
        View grabber = row(dialog, 0).findViewById(R.id.drag_icon);
        // Moving the grabber of row 0 down by two row heights drops jabuka at position 2, after
        // kruška and banana.
        Robo.touch(grabber, 0, 2 * row(dialog, 0).getHeight());
        assertEquals("jabuka", ((TextView) row(dialog, 2).findViewById(R.id.label)).getText().toString());

        // Saving writes the new order: the terms read back with style D have jabuka at index 2,
        // and the learn screen shows KRUŠKA, BANANA, JABUKA.
        dialog.findViewById(R.id.button_save).performClick();
        Robo.idle();
        assertEquals(List.of("KRUŠKA", "BANANA", "JABUKA"), LearnLessonTest.labels(terms));
        Lesson fruit = application.getLessonRepository().findByTitle("Voće");
        assertEquals("jabuka", application.getLessonTermRepository().getAllLessonTermsForLesson(fruit, "D")
                .get(2).getName());
    }

    @Test
    public void aTermIsDeletedOnlyOnceConfirmed() {
        EditStoryDialog dialog = openEdit();
        row(dialog, 1).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves all three rows in the list.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Robo.idle();
        assertEquals(3, dialog.<ListView>findViewById(R.id.list).getCount());

        row(dialog, 1).findViewById(R.id.btn_delete).performClick();
        // Confirming removes kruška from row 1. The close button then shows a learn screen without
        // it, so the deletion takes effect without a save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idle();
        assertEquals(2, dialog.<ListView>findViewById(R.id.list).getCount());
        dialog.findViewById(R.id.button_close).performClick();
        Robo.idle();
        assertEquals(List.of("JABUKA", "BANANA"), LearnLessonTest.labels(terms));
    }

    @Test
    public void anEditedTermOpensFilledInAndShowsItsNewLabel() {
        EditStoryDialog dialog = openEdit();
        row(dialog, 0).findViewById(R.id.btn_edit).performClick();
        // The edit button starts the term dialog for a result, with the chosen term serialized in
        // the extras.
        Intent editIntent = shadowOf(learn).getNextStartedActivityForResult().intent;
        LessonTerm apple = (LessonTerm) editIntent.getSerializableExtra("LESSON_TERM_OBJECT_INTENT_PARAM");
        assertEquals("jabuka", apple.getName());

        // Robolectric does not run a started activity by itself, so the test builds it from the
        // intent and later hands its result back with receiveResult.
        LessonTermDialogActivity termDialog = Robo.termDialog(editIntent);
        assertEquals(learn.getString(R.string.edit_lesson_term),
                ((TextView) termDialog.findViewById(R.id.lesson_title)).getText().toString());
        // For an existing term, the step to the label tab is enabled at once, and the label field
        // opens filled with the current name.
        assertTrue(termDialog.findViewById(R.id.btn_next_label).isEnabled());
        termDialog.findViewById(R.id.btn_next_label).performClick();
        Robo.idle();
        EditText label = termDialog.findViewById(R.id.tab2).findViewById(R.id.label);
        assertEquals("jabuka", label.getText().toString());
        label.setText("zelena jabuka");
        termDialog.findViewById(R.id.tab2).findViewById(R.id.btn_next).performClick();
        Robo.idle();
        termDialog.findViewById(R.id.tab3).findViewById(R.id.btn_next).performClick();
        // The last step confirms in a further dialog, whose create button sets the result that is
        // passed back below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_create).performClick();
        Robo.idle();

        shadowOf(learn).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(termDialog).getResultIntent());
        Robo.idle();
        assertEquals(List.of("ZELENA JABUKA", "KRUŠKA", "BANANA"), LearnLessonTest.labels(terms));
        // Both the learn screen and the still-open edit dialog show the new label in the first
        // place.
        assertEquals("zelena jabuka", ((TextView) row(dialog, 0).findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void addOpensTheTermDialogForANewTermOfTheLesson() {
        EditStoryDialog dialog = openEdit();
        // Adding hides the edit dialog and starts the term dialog with the lesson and the current
        // term count, 3. The -1 default would show if the count were missing.
        dialog.findViewById(R.id.button_add).performClick();
        Robo.idle();
        assertFalse(dialog.isShowing());
        Intent addIntent = shadowOf(learn).getNextStartedActivityForResult().intent;
        assertEquals(LessonTermDialogActivity.class.getName(), addIntent.getComponent().getClassName());
        assertEquals("Voće", ((Lesson) addIntent.getSerializableExtra("LESSON_OBJECT_INTENT_PARAM")).getName());
        assertEquals(3, addIntent.getIntExtra("LESSON_TERM_COUNT_INTENT_PARAM", -1));
    }
}

/*
 * Tests the symbol picker over the imported default data. Its categories load their symbols on
 * first expansion, and a picked symbol is returned in the result intent, which then fills a new
 * term's label. Search narrows the groups and bolds the match. Thumbnail decodes that finish out
 * of order still leave a recycled row with its own symbol. Setup builds the picker and idles, and
 * the helpers read group names from the adapter or run a search through the editor action.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SymbolPickerDialogActivity;

/** The symbol picker: categories, symbols loaded on first open, search, and a pick. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPickerTest {
    private Application application;
    private SymbolPickerDialogActivity picker;
    private ExpandableListView list;

    @Before
    public void openPicker() throws Exception {
        application = Robo.importDefaults();
        picker = Robolectric.buildActivity(SymbolPickerDialogActivity.class).setup().get();
        list = picker.findViewById(R.id.categories_and_symbols_list);
        Robo.idle();
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Collects group titles in adapter order; the tests compare them as a list.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add((String) adapter.getGroup(i));
        }
        return names;
    }

    private void search(String text) {
        EditText field = picker.findViewById(R.id.search_field);
        field.setText(text);
        // The done action on the field starts the search; there is no separate button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Robo.idle();
    }

    @Test
    public void categoriesOpenWithTheirSymbolsAndAPickReturnsTheSymbol() throws Exception {
        assertEquals(List.of("Hrana", "Životinje", "Predmeti"), groups());
        // The animals group has no children until opened; the tap on the row loads them.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        // With nothing expanded, list row 1 is the second group's header.
        Robo.tap(list.getChildAt(1));
        assertTrue(list.isGroupExpanded(1));
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("konj", ((Symbol) list.getExpandableListAdapter().getChild(1, 0)).getName());

        // After expansion the rows are group 0, group 1, then its children, so row 3 is child 1.
        Robo.tap(list.getChildAt(3)); // the second animal, "mačka"
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        Symbol cat = (Symbol) result.getSerializableExtra("SELECTED_SYMBOL_INTENT_EXTRA");
        assertEquals("mačka", cat.getName());
        assertEquals("asset:///symbols/sounds/macka.mp3", cat.getSoundPath());

        // The picked symbol gives a new term its picture, label and sound.
        Lesson lesson = application.getLessonRepository().findByTitle("Životinje");
        Intent termIntent = new Intent(application, LessonTermDialogActivity.class)
                .putExtra("LESSON_OBJECT_INTENT_PARAM", lesson);
        LessonTermDialogActivity termDialog = Robo.termDialog(termIntent);
        termDialog.findViewById(R.id.btn_from_symbols).performClick();
        NewTermTest.answer(termDialog, result);
        assertTrue(((TabWidget) termDialog.findViewById(android.R.id.tabs)).getChildAt(2).isEnabled());
        termDialog.findViewById(R.id.btn_next_label).performClick();
        Robo.idle();
        assertEquals("mačka", ((TextView) termDialog.findViewById(R.id.tab2).findViewById(R.id.label)).getText()
                .toString());
    }

    @Test
    public void aRecycledRowShowsOnlyTheThumbnailOfItsNewSymbol() {
        List<Runnable> decodes = new ArrayList<>();
        // AsyncTask work is queued in decodes instead of run, so the test picks the order in which
        // thumbnails finish.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        Robo.tap(list.getChildAt(1)); // the animals, whose thumbnails are not decoded yet
        hr.fer.ztel.ictaac.pojmovnica.adapter.ExpandableListAdapter adapter =
                (hr.fer.ztel.ictaac.pojmovnica.adapter.ExpandableListAdapter) list.getExpandableListAdapter();
        // Row 2 is child 0 of the animals group.
        View row = list.getChildAt(2); // konj
        // Rebinding the row to child 1 starts a second decode for the same image view.
        adapter.getChildView(1, 1, false, row, list); // the row now shows mačka
        ImageView thumb = row.findViewById(R.id.icon);

        // The decode for mačka ends first, the one that the row started for konj last.
        Collections.reverse(decodes);
        for (Runnable decode : decodes) {
            decode.run();
            Robo.idle();
        }
        Symbol cat = (Symbol) adapter.getChild(1, 1);
        // The drawable must be the very bitmap cached for the symbol now bound, not the one the
        // stale decode produced.
        assertSame(adapter.getBitmapFromMemCache(cat.getId()), ((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void searchShowsMatchesHighlightedByCategoryOrSaysThereAreNone() {
        search("ma");
        assertEquals(List.of("Životinje"), groups());
        assertTrue(list.isGroupExpanded(0));
        // Row 0 is the only remaining group, so row 1 is its first match.
        TextView match = list.getChildAt(1).findViewById(R.id.category_name);
        assertEquals("mačka", match.getText().toString());
        Spanned text = (Spanned) match.getText();
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(0, text.getSpanStart(bold));
        // The bold span covers 0 to 2, the length of the query "ma".
        assertEquals(2, text.getSpanEnd(bold));

        search("zebra");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_results_message).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // An empty query restores the full list of 3 groups.
        search("");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, groups().size());
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}

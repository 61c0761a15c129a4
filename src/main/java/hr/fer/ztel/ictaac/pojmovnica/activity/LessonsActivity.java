/*
 * Shows one level of a lesson tree as a grid of tiles: the top level when the intent carries no
 * lesson, otherwise the child lessons of the lesson passed under
 * Constants.LESSON_OBJECT_INTENT_PARAM. onCreate reads that parent, styles the header from it,
 * builds the LessonView list and hands it to a LessonAdapter on a DynamicGridView. Choosing a
 * lesson opens either a nested LessonsActivity or LearnLessonActivity. Creating a lesson runs as a
 * chain: showNewLessonDialog adds the tile, showNewLessonTermDialog starts
 * LessonTermDialogActivity for a result, onActivityResult passes OK results to
 * onNewLessonTermCreated, and that may loop back to add another term. startEditMode and
 * stopEditMode take the new-lesson tile out of the adapter and put it back.
 */
package hr.fer.ztel.ictaac.pojmovnica.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonAdapter;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonView;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonRepository;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.dialog.NewLessonDialog;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class LessonsActivity extends Activity implements ILesson {
    /**
     * Request code sent with startActivityForResult; onActivityResult handles a result only when
     * it carries this code.
     */
    public static final int LESSON_TERM_DIALOG_REQUEST = 1;
    /**
     * Key under which the result Intent is expected to hold the created LessonTerm, read in
     * onNewLessonTermCreated.
     */
    public static final String LESSON_TERM_INTENT_PARAM = "LESSON_TERM_INTENT_PARAM";
    /**
     * Column count passed to every LessonAdapter this activity builds, both in onCreate and on
     * reload.
     */
    private static final Integer NUM_OF_COLUMNS = 3;
    /**
     * Null on sub-levels, because loadLessons creates the tile only at the top level; stopEditMode
     * relies on that null to skip re-adding it.
     */
    private LessonView addNewLesson;
    private Application application;
    private LessonRepository lessonRepository;
    private DynamicGridView gridView;
    /**
     * Replaced with a new list on each loadLessons call; the adapter built from it is what the
     * grid shows.
     */
    private List<LessonView> lessons;
    /**
     * Null at the top level; every choice between the top level and a sub-level in this class
     * depends on this field.
     */
    private Lesson parentLesson;
    private ApplicationSettings settings;
    /**
     * Created on first use and kept, so later opens show the same dialog again with re-read
     * settings.
     */
    private SettingsDialog settingsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        application = (Application) getApplication();
        settings = application.getSettings();
        lessonRepository = application.getLessonRepository();

        setContentView(R.layout.activity_lessons);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parentLesson = (Lesson) extras.get(Constants.LESSON_OBJECT_INTENT_PARAM);
        }
        // Both styleHeader and loadLessons read parentLesson, so the extras have to be read first;
        // the adapter below needs the list that loadLessons fills.
        styleHeader();
        loadLessons();

        gridView = (DynamicGridView) findViewById(R.id.books_grid);

        final LessonAdapter adapter = new LessonAdapter(this, lessons, NUM_OF_COLUMNS);

        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing(ScreenUtils.scale(40));
        gridView.setVerticalSpacing(ScreenUtils.scale(40));
        gridView.setPadding(ScreenUtils.scale(20), 0, ScreenUtils.scale(20), ScreenUtils.scale(20));
    }

    private void styleHeader() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenUtils.scale(50)));
        // Sizes are given in unscaled units and passed through ScreenUtils.scale, so the header
        // keeps its proportions across screens.
        headerView.setBackgroundColor(getResources().getColor(R.color.header_yellow_bg));
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));
        if (parentLesson != null) {
            headerTitle.setText(parentLesson.getName());
        }
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.button_back);
        backButton.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(140),
                ScreenUtils.scale(50)));
        // finish returns to whatever activity started this one: the main menu, or the grid one
        // level up.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), backButton);
        ImageView backButtonIcon = (ImageView) findViewById(R.id.button_back_icon);
        LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(10),
                ScreenUtils.scale(18));
        lp.topMargin = ScreenUtils.scale(17);
        lp.leftMargin = ScreenUtils.scale(15);
        backButtonIcon.setLayoutParams(lp);
        backButtonIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_back));

        TextView backButtonText = (TextView) findViewById(R.id.button_back_text);
        LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lp1.leftMargin = ScreenUtils.scale(10);
        lp1.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
        backButtonText.setLayoutParams(lp1);
        backButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));
        // The back label names where finish leads: no parent means the main menu, a parent that
        // has no parent of its own means the top-level lesson grid, and anything deeper means the
        // grandparent lesson.
        if (parentLesson == null) {
            backButtonText.setText(getResources().getText(R.string.header_back_to_main_menu));
        } else if (parentLesson.getParent() == null) {
            backButtonText.setText(getResources().getText(R.string.header_back_to_lessons));
        } else {
            // Back returns to the level of the parent, which a lesson read from the database knows
            // only by its id, so the parent is read for its name.
            Lesson grandParent = parentLesson.getParent();
            try {
                lessonRepository.getLessonDao().refresh(grandParent);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            backButtonText.setText(grandParent.getName());
        }

        RelativeLayout settingsButton = (RelativeLayout) findViewById(R.id.button_settings);
        LayoutParams lp2 = new RelativeLayout.LayoutParams(ScreenUtils.scale(130),
                ScreenUtils.scale(50));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingsButton.setLayoutParams(lp2);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSettingsSelected();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), settingsButton);
        ImageView settingsButtonIcon = (ImageView) findViewById(R.id.button_settings_icon);
        LayoutParams lp3 = new RelativeLayout.LayoutParams(ScreenUtils.scale(21),
                ScreenUtils.scale(20));
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        lp3.leftMargin = ScreenUtils.scale(20);
        settingsButtonIcon.setLayoutParams(lp3);
        settingsButtonIcon.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.icon_settings));

        TextView settingsButtonText = (TextView) findViewById(R.id.button_settings_text);
        LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lp4.leftMargin = ScreenUtils.scale(8);
        lp4.addRule(RelativeLayout.RIGHT_OF, R.id.button_settings_icon);
        settingsButtonText.setLayoutParams(lp4);
        settingsButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

        RelativeLayout editButton = (RelativeLayout) findViewById(R.id.button_edit);
        editButton.setVisibility(View.INVISIBLE);
    }

    private void loadLessons() {
        // At the top level, a call here gives the tile at index 0 and the ordered lessons after
        // it; for example, four stored lessons give five items.
        lessons = new ArrayList<LessonView>();

        ResourceLoader resourceLoader = application.getResourceLoader();
        // The top level, where NewLessonDialog creates its lessons, starts with the new-lesson tile.
        if (parentLesson == null) {
            // A new tile object is made on every reload, and addNewLesson always points at the one
            // currently in the list, which is the object startEditMode removes.
            addNewLesson = new LessonView(this, LessonView.NEW_LESSON, "prica_nova");
            lessons.add(addNewLesson);
        }
        List<Lesson> lessonList = lessonRepository.getAllLessonsOrdered(parentLesson);
        for (Lesson lesson : lessonList) {
            lessons.add(new LessonView(this, lesson, resourceLoader));
        }

    }

    private void onEditSelected() {
        if (gridView.isEditMode()) {
            final LessonAdapter adapter = (LessonAdapter) gridView.getAdapter();
            List<LessonView> stories = adapter.getItems();
            for (int i = 0; i < stories.size(); i++) {
                Lesson story = stories.get(i).getLesson();
                story.setIndex(i);
                lessonRepository.update(story);
            }
            stopEditMode();
        } else {
            startEditMode();
        }
    }

    private void onSettingsSelected() {
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog(this);
            settingsDialog.setCanceledOnTouchOutside(true);
            settingsDialog.show();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(settingsDialog.getWindow().getAttributes());
            // The dialog gets at most 60 pixels less than the screen width. For example, if
            // scale(600) came to 900 on an 800-pixel-wide screen, the width would be 740.
            wlp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
            wlp.height = Math.min(ScreenUtils.scale(660), Application.SCREEN_HEIGHT);
            settingsDialog.getWindow().setAttributes(wlp);

        } else {
            // The window size set on first use is kept on the reused dialog, so only the settings
            // are re-read.
            settingsDialog.readSettings();
            settingsDialog.show();
        }
    }

    /**
     * Edit mode drops the new-lesson tile, the first item of the top level, which stopEditMode puts
     * back; a sub-level has no such tile and keeps all its items.
     */
    public void startEditMode() {
        gridView.startEditMode();
        final LessonAdapter adapter = (LessonAdapter) gridView.getAdapter();
        adapter.remove(addNewLesson);
        adapter.setEditModeStarted(true);
    }

    public void stopEditMode() {
        gridView.stopEditMode();
        final LessonAdapter adapter = (LessonAdapter) gridView.getAdapter();
        // The list is rebuilt from the adapter's current items, so an order changed during edit
        // mode is kept; items [A, B, C] become [tile, A, B, C].
        List<LessonView> gridItems = new ArrayList<>();
        // The new-lesson tile that startEditMode took out goes back first.
        if (addNewLesson != null) {
            gridItems.add(addNewLesson);
        }
        gridItems.addAll(adapter.getItems());
        adapter.set(gridItems);
        // Setting the adapter again makes the grid redraw with the rebuilt list.
        gridView.setAdapter(adapter);
        adapter.setEditModeStarted(false);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, the first back press only leaves edit mode and a second one leaves the
        // activity.
        if (gridView.isEditMode()) {
            stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

    public void showNewLessonDialog() {
        final NewLessonDialog newLessonDialog = new NewLessonDialog(this);
        newLessonDialog.show();
        newLessonDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismiss without a created lesson leaves the grid unchanged.
                if (newLessonDialog.isStoryCreated()) {
                    final LessonAdapter adapter = (LessonAdapter) gridView.getAdapter();
                    // The new lesson is appended as a tile, and the term dialog opens at once so
                    // the lesson gets its first term.
                    adapter.add(new LessonView(LessonsActivity.this, newLessonDialog.getLesson(),
                            application.getResourceLoader()));
                    gridView.setAdapter(adapter);
                    showNewLessonTermDialog(newLessonDialog.getLesson());
                }
            }
        });
    }

    public void showNewLessonTermDialog(Lesson lesson) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any fragment tagged "dialog" is removed in a transaction that is put on the back stack
        // before the term activity starts.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commit();

        Intent intent = new Intent(this, LessonTermDialogActivity.class);
        intent.putExtra(Constants.LESSON_OBJECT_INTENT_PARAM, lesson);
        // The lesson's current term count goes along with the lesson, so the term activity knows
        // how many terms already exist.
        intent.putExtra(Constants.LESSON_TERM_COUNT_INTENT_PARAM, application.getLessonTermRepository()
                .countTermsInLesson(lesson));
        startActivityForResult(intent, LESSON_TERM_DIALOG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK paired with LESSON_TERM_DIALOG_REQUEST leads anywhere; a cancelled term
        // dialog changes nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case LESSON_TERM_DIALOG_REQUEST:
                        onNewLessonTermCreated(data);
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    private void onNewLessonTermCreated(Intent data) {
        // A result without a LessonTerm under this key is ignored: no reload and no follow-up
        // prompt.
        if (data.getExtras().get(LESSON_TERM_INTENT_PARAM) != null) {
            final LessonTerm lessonTerm = (LessonTerm) data.getExtras().get(LESSON_TERM_INTENT_PARAM);
            int placeInLesson = application.getLessonTermRepository().countTermsInLesson(
                    lessonTerm.getLesson());
            // A count of 1 means the lesson has just got its first term, so the grid is rebuilt
            // from the repository. For example, a new lesson's first term gives 1 and reloads,
            // while the second gives 2 and skips the reload.
            if (placeInLesson == 1) {
                // new lesson, let's refresh grid view
                loadLessons();
                gridView.setAdapter(new LessonAdapter(this, lessons, NUM_OF_COLUMNS));
            }
            // display dialog to see if user want to add another lesson term
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_another_lesson_term_text)
                    .setTitle(R.string.dialog_another_lesson_term_title);
            builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // show nothing...
                }
            });
            // Yes opens the term dialog again for the same lesson, so terms can be added one after
            // another until the user answers no.
            builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showNewLessonTermDialog(lessonTerm.getLesson());
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onLessonSelect(Lesson lesson) {
        // A lesson with children opens as a new grid one level down, with itself as the parent;
        // for example, a lesson with three children shows those three with its name in the header.
        // A lesson without children opens for learning.
        if (lesson.getChildLessons().size() > 0) {
            Intent intent = new Intent(this, LessonsActivity.class);
            intent.putExtra(Constants.LESSON_OBJECT_INTENT_PARAM, lesson);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LearnLessonActivity.class);
            intent.putExtra(Constants.LESSON_OBJECT_INTENT_PARAM, lesson);
            startActivity(intent);
        }
    }
}

/*
 * Shows one lesson's terms and keeps them current. onCreate reads the Lesson from the intent
 * extras, wires the header buttons and calls showLessonTerms, which is the one path that stops
 * sound, reloads the terms and rebuilds the view. That rebuild runs again when the settings dialog
 * closes with a changed setting, when the edit dialog is dismissed, and when the term dialog
 * returns RESULT_OK. The reloaded lessonTerms list is shared with the grid adapter or scroll strip
 * and with the edit dialog, and onPause stops any playing sound.
 */
package hr.fer.ztel.ictaac.pojmovnica.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.adapter.LessonTermAdapter;
import hr.fer.ztel.ictaac.pojmovnica.components.CustomHorizontalScrollView;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;
import hr.fer.ztel.ictaac.pojmovnica.dialog.EditStoryDialog;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.List;

/**
 * Shows the terms of one lesson for the chosen symbol type: six to a page in a paged grid, or two
 * or one to a screen in a swiped strip. A tap on a picture plays its sound.
 */
public class LearnLessonActivity extends Activity {
    /**
     * Request code matched in onActivityResult; both the new-term and edit-term dialogs use it, so
     * their results are handled alike.
     */
    private static final int LESSON_TERM_DIALOG_REQUEST = 1;

    private Application application;
    private ApplicationSettings settings;
    private LessonTermRepository lessonTermRepository;
    private Lesson lesson;
    /**
     * Replaced by each showLessonTerms call; the edit dialog is given this list.
     */
    private List<LessonTerm> lessonTerms;
    private FrameLayout container;
    /**
     * Only one of these two is built per layout, but the one built earlier stays referenced, so
     * stopMediaPlayers checks both.
     */
    private LessonTermAdapter lessonTermAdapter;
    private CustomHorizontalScrollView scrollView;
    /**
     * Null until the edit dialog is first opened.
     */
    private EditStoryDialog editStoryDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_learn_lessons);

        application = (Application) getApplication();
        settings = application.getSettings();
        lessonTermRepository = application.getLessonTermRepository();
        // The intent must carry the lesson under this key; with no extras at all, getExtras()
        // returns null and this line throws.
        lesson = (Lesson) getIntent().getExtras().get(Constants.LESSON_OBJECT_INTENT_PARAM);

        ((TextView) findViewById(R.id.lesson_title)).setText(lesson.getName());
        View backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View editButton = findViewById(R.id.button_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditStoryDialog();
            }
        });
        View settingsButton = findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(this, backButton);
        GraphicsUtils.styleHeaderButtonsDependingOnState(this, editButton);
        GraphicsUtils.styleHeaderButtonsDependingOnState(this, settingsButton);

        container = (FrameLayout) findViewById(R.id.main_container);
        // First build of the term view.
        showLessonTerms();
    }

    /**
     * Reads the terms again and lays them out by the current settings.
     */
    private void showLessonTerms() {
        // Sound is stopped before the views that own the players are removed.
        stopMediaPlayers();
        container.removeAllViews();
        ApplicationSettings.setBackgroundColor(settings, container);
        // Read from the repository for the current symbol type, so edits and setting changes show
        // up.
        lessonTerms = lessonTermRepository.getAllLessonTermsForLesson(lesson, settings.getSymbolType());

        int numOfImages = settings.getNumOfImages();
        // Only the value 6 gives the paged grid; any other value takes the strip branch.
        if (numOfImages == 6) {
            PagedDragDropGrid grid = new PagedDragDropGrid(this);
            lessonTermAdapter = new LessonTermAdapter(this, lessonTerms, grid);
            grid.setAdapter(lessonTermAdapter);
            container.addView(grid);
        } else {
            // Each picture sits 30 (with two pictures 100) below the header with 110 for its label,
            // and that many pictures fit across the screen.
            int imageHeight = Application.SCREEN_HEIGHT - ScreenUtils.scale(50) - ScreenUtils.scale(numOfImages == 2 ? 100 : 30)
                    - ScreenUtils.scale(110) - ScreenUtils.scale(20);
            // The width is capped at the height, so a picture is never wider than it is tall. If
            // scale returned its argument, a screen of 1280 by 800 showing two pictures gives
            // height 800-50-100-110-20=520, width min(520,(1280-40*3)/2=580)=520 and margin
            // (1280-520*2)/3=80.
            int imageWidth = Math.min(imageHeight,
                    (Application.SCREEN_WIDTH - ScreenUtils.scale(40) * (numOfImages + 1)) / numOfImages);
            // The space left over across the screen is split evenly into numOfImages+1 gaps, one
            // on each side of every picture.
            int imageMargin = (Application.SCREEN_WIDTH - imageWidth * numOfImages) / (numOfImages + 1);
            scrollView = new CustomHorizontalScrollView(this, lessonTerms, imageWidth, imageHeight, imageMargin);
            container.addView(scrollView);
        }
    }

    private void stopMediaPlayers() {
        if (lessonTermAdapter != null) {
            lessonTermAdapter.stopMediaPlayer();
        }
        if (scrollView != null) {
            scrollView.stopMediaPlayer();
        }
    }

    private void showSettingsDialog() {
        // A copy taken before the dialog opens tells, once it closes, whether a setting changed.
        final ApplicationSettings settingsBefore = new ApplicationSettings(settings);
        SettingsDialog settingsDialog = new SettingsDialog(this);
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The settings are reloaded before the comparison so they hold whatever the dialog
                // left.
                settings.refresh();
                if (!settingsBefore.equals(settings)) {
                    // The layout is rebuilt only when something differs, so closing the dialog
                    // unchanged keeps the current page and any playing sound.
                    showLessonTerms();
                }
            }
        });
        settingsDialog.show();
        // Sized after show(), so the attributes copied in setDialogSize are those of the shown
        // dialog's window.
        setDialogSize(settingsDialog.getWindow());
    }

    private void showEditStoryDialog() {
        editStoryDialog = new EditStoryDialog(this, lesson, lessonTerms);
        editStoryDialog.setOnCloseListener(new EditStoryDialog.OnCloseListener() {
            @Override
            public void onClose(EditStoryDialog.OnCloseState onCloseMode) {
                // ADD opens the new-term dialog; any other close state is left to the dismiss
                // listener.
                if (onCloseMode == EditStoryDialog.OnCloseState.ADD) {
                    showNewLessonTermDialog();
                }
            }
        });
        // Saved order, deleted terms and closing all show on the learn screen once the dialog is
        // gone.
        editStoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showLessonTerms();
            }
        });
        editStoryDialog.show();
        setDialogSize(editStoryDialog.getWindow());
    }

    private void setDialogSize(Window window) {
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        // Width is at most scale(600) and leaves at least 60 pixels of the screen width; height is
        // at most scale(660) and the screen height.
        wlp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
        wlp.height = Math.min(ScreenUtils.scale(660), Application.SCREEN_HEIGHT);
        window.setAttributes(wlp);
    }

    private void showNewLessonTermDialog() {
        Intent intent = new Intent(this, LessonTermDialogActivity.class);
        intent.putExtra(Constants.LESSON_OBJECT_INTENT_PARAM, lesson);
        // The current number of terms in the lesson goes to the new-term dialog.
        intent.putExtra(Constants.LESSON_TERM_COUNT_INTENT_PARAM, lessonTermRepository.countTermsInLesson(lesson));
        startActivityForResult(intent, LESSON_TERM_DIALOG_REQUEST);
    }

    /**
     * Opens the term dialog filled in with the given term, from a row of the edit dialog.
     */
    public void showEditStoryImageDialog(LessonTerm lessonTerm) {
        Intent intent = new Intent(this, LessonTermDialogActivity.class);
        intent.putExtra(Constants.LESSON_TERM_OBJECT_INTENT_PARAM, lessonTerm);
        startActivityForResult(intent, LESSON_TERM_DIALOG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog returns another result code and leaves the screen as it was.
        if (requestCode == LESSON_TERM_DIALOG_REQUEST && resultCode == Activity.RESULT_OK) {
            showLessonTerms();
            // A term edited from the edit dialog shows in its list too.
            if (editStoryDialog != null && editStoryDialog.isShowing()) {
                // This comes after showLessonTerms, so the dialog gets the freshly reloaded list.
                editStoryDialog.refreshList(lessonTerms);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops whenever the screen leaves the foreground.
        stopMediaPlayers();
    }
}

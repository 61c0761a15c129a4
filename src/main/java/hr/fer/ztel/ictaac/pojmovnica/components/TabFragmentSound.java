/*
 * Shows the sound step of the term editor: the label and image from the shared TabData, a recorder
 * that captures or replays a sound, and a next button that confirms and saves the term. A finished
 * recording is stored in TabData and reported to the activity, which also implements the other
 * listeners and is cast to them when the view is built. Confirming in the dialog copies a recorded
 * sound out of the cache into internal sound storage. It then creates or updates the LessonTerm in
 * the repository and hands it to the activity. TabData must be set through changeTabData before
 * the view is created.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.app.Fragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;
import hr.fer.ztel.ictaac.pojmovnica.dialog.ConfirmLessonTermDialog;
import hr.fer.ztel.ictaac.pojmovnica.util.FileUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.MediaUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;

import java.io.File;
import java.io.IOException;

import static hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils.scale;

public class TabFragmentSound extends Fragment implements TabFragment, RecorderView.OnRecordingCompleteListener {

    /**
     * Name of the file in the app cache directory given to the recorder as its output path.
     */
    public static final String TEMP_SOUND = "egalerija.temp.3gp";
    /**
     * Filled with the normalized label and the current time in milliseconds. For label "Čaša vode"
     * at time 1000 this gives "egalerija_casa_vode_1000.3gp". The time keeps equal labels from
     * sharing a file.
     */
    public static final String SOUND_FILE_PATH = "egalerija_%s_%s.3gp";

    private Application application;

    private TabData tabData;

    private TextView labelTextView;
    private ImageView thumbImageView;

    private Button nextButton;
    private RecorderView recorderView;

    /**
     * Sound the recorder plays back. It is null when there is no sound or no player could be made
     * for it, while TabData keeps its own copy.
     */
    private String soundPath;

    private OnTabStatusChangeListener onTabStatusChangeListener;
    private OnTabDataChangeListener onTabDataChangeListener;
    private OnFinishedCreatingLessonTermListener onStoryImageCreatedListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        View root = inflater.inflate(R.layout.tab_sound_content, container, false);

        TextView tabTitle = (TextView) root.findViewById(R.id.tab_sound_title);
        RelativeLayout.LayoutParams tabTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabTitleLp.topMargin = scale(12);
        tabTitle.setLayoutParams(tabTitleLp);
        tabTitle.setTypeface(Application.FONT_SEMI_BOLD);
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(25));

        // Tab content container
        RelativeLayout tabContent = (RelativeLayout) root.findViewById(R.id.tab_sound_container);
        RelativeLayout.LayoutParams tabContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabContentLp.topMargin = scale(40);
        tabContentLp.bottomMargin = scale(60);
        tabContent.setLayoutParams(tabContentLp);

        // The host activity must implement all three listener interfaces, or these casts throw
        // ClassCastException.
        application = (Application) getActivity().getApplication();
        onTabStatusChangeListener = (OnTabStatusChangeListener) getActivity();
        onTabDataChangeListener = (OnTabDataChangeListener) getActivity();
        onStoryImageCreatedListener = (OnFinishedCreatingLessonTermListener) getActivity();

        // Label
        labelTextView = (TextView) root.findViewById(R.id.label);
        labelTextView.setTypeface(Application.FONT_SEMI_BOLD);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));

        // Thumb
        thumbImageView = (ImageView) root.findViewById(R.id.icon);
        LinearLayout.LayoutParams thumbImageViewLlp = new LinearLayout.LayoutParams(scale(180), scale(180));
        thumbImageViewLlp.bottomMargin = scale(10);
        thumbImageViewLlp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbImageView.setLayoutParams(thumbImageViewLlp);
        thumbImageView.setPadding(scale(5), scale(5), scale(5), scale(5));
        thumbImageView.setImageBitmap(tabData.getBitmap());

        // Next Button
        nextButton = (Button) root.findViewById(R.id.btn_next);
        RelativeLayout.LayoutParams nextButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(60));
        nextButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButton.setLayoutParams(nextButtonLp);
        nextButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(getActivity()));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showConfirmationDialog();
            }
        });
        nextButton.setTypeface(Application.FONT_REGULAR);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));

        // The recorder must be found before populateTabWithData runs, because that method sets its
        // play button and player.
        recorderView = (RecorderView) root.findViewById(R.id.recorder_view);
        recorderView.setOnRecordingCompleteListener(this);
        LinearLayout.LayoutParams recorderViewLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(110));
        recorderViewLp.topMargin = scale(20);
        recorderView.setLayoutParams(recorderViewLp);

        populateTabWithData();

        File soundOutput = new File(application.getResourceLoader().getAppCacheDir(), TEMP_SOUND);
        recorderView.setOutputPath(soundOutput.getAbsolutePath());

        createMediaPlayer();

        // When an existing term is being edited, the button is enabled even without a sound, so
        // the term can be saved without recording one.
        if (tabData != null && tabData.isEditing()) {
            nextButton.setEnabled(true);
        }

        return root;
    }

    private void createMediaPlayer() {
        if (soundPath != null) {
            MediaPlayer mp = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);

            // If no player can be made, the user is told the sound is missing and soundPath is
            // cleared. The path stored in TabData is left unchanged.
            if (mp == null) {
                Toast.makeText(getActivity(), R.string.toast_sound_missing, Toast.LENGTH_LONG).show();
                soundPath = null;
            } else {
                recorderView.setMediaPlayer(mp);
            }
        }
    }

    private void showConfirmationDialog() {
        final ConfirmLessonTermDialog confirmDialog = new ConfirmLessonTermDialog(getActivity(), tabData);
        confirmDialog.show();
        // show() returns at once, so the choice is read on dismissal. The term is written only if
        // the dialog's save flag is set; any other dismissal saves nothing.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmDialog.getSaveStoryImage()) {
                    createOrUpdateStoryImage();
                }
            }
        });
    }

    private String saveSound(final String path) {
        String newSoundPath;

        if (path != null) {
            // Asset sounds ship with the app, so their path is kept without copying.
            if (path.startsWith(ResourceLoader.ASSET_PREFIX)) {
                newSoundPath = path;
            } else {
                // Create file name
                String fileName = String.format(
                        SOUND_FILE_PATH,
                        normalizeSoundPath(tabData.getLabel()),
                        System.currentTimeMillis());

                // Move sound file to internal sound storage
                File destination = new File(application.getResourceLoader().getInternalSoundStorage(), fileName);
                File tempFile = new File(path);

                try {
                    FileUtils.copy(tempFile, destination);
                    // The temp file is deleted only after the copy succeeds; on failure it stays,
                    // the user is told, and null is returned, so the term is saved without a sound.
                    tempFile.delete();
                    // Runs chmod to make the stored file readable by everyone and writable by its
                    // owner; the returned process is not waited on.
                    Runtime.getRuntime().exec(new String[]{"chmod", "644", destination.getAbsolutePath()});
                } catch (IOException e) {
                    newSoundPath = null;
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Došlo je do neočekivane greške kod spremanja zvuka. Pojam je spremljen bez zvuka.",
                            Toast.LENGTH_LONG).show();
                    return newSoundPath;
                }

                newSoundPath = destination.getAbsolutePath();
            }
        } else {
            newSoundPath = null;
        }

        return newSoundPath;
    }

    private String normalizeSoundPath(String label) {
        // Lowercasing comes first so that upper-case letters such as Č also reach the
        // replacements. Spaces, slashes, backslashes and NUL become underscores, and č, ć, đ, š, ž
        // become c, c, d, s, z. Lowercasing uses the default locale.
        return label.toLowerCase()
                .replaceAll(" ", "_")
                .replaceAll("[/\\\\\\x00]", "_")
                .replaceAll("č", "c")
                .replaceAll("ć", "c")
                .replaceAll("đ", "d")
                .replaceAll("š", "s")
                .replaceAll("ž", "z");
    }

    private void createOrUpdateStoryImage() {
        LessonTerm lessonTerm;
        // When editing, the existing LessonTerm is updated in place. A new term takes its lesson
        // and index from TabData.
        if (tabData.isEditing()) {
            lessonTerm = tabData.getExistingLessonTerm();
        } else {
            lessonTerm = new LessonTerm();
            lessonTerm.setLesson(tabData.getLesson());
            lessonTerm.setIndex(tabData.getIndex());
        }
        lessonTerm.setName(tabData.getLabel());
        lessonTerm.setImagePath(tabData.getImagePath());
        // Stored as the female sound path. It points at the copy made by saveSound, or is null
        // when there is no sound or the copy failed.
        lessonTerm.setSoundPathFemale(saveSound(tabData.getSoundPath()));

        LessonTermRepository lessonTermRepository = application.getLessonTermRepository();
        if (tabData.isEditing()) {
            lessonTermRepository.update(lessonTerm);
        } else {
            lessonTermRepository.create(lessonTerm);
        }

        // The term is handed to the activity only after the repository call returns.
        onStoryImageCreatedListener.finish(lessonTerm);
    }

    private void populateTabWithData() {
        labelTextView.setText(tabData.getLabel());
        thumbImageView.setImageBitmap(tabData.getBitmap());

        // A sound that is already present, from editing or an earlier recording, enables the next
        // button and shows the play button. Without one, both are turned off.
        if (tabData.getSoundPath() != null) {
            soundPath = tabData.getSoundPath();
            nextButton.setEnabled(true);
            recorderView.setPlayButtonVisibility(View.VISIBLE);
        } else {
            soundPath = null;
            nextButton.setEnabled(false);
            recorderView.setPlayButtonVisibility(View.GONE);
        }

        createMediaPlayer();
    }

    @Override
    public void changeTabData(final TabData tabData) {
        this.tabData = tabData;

        // labelTextView is null until the view is built. Before then only the reference is stored,
        // and onCreateView fills the view from it.
        if (labelTextView != null) {
            populateTabWithData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        recorderView.stopProgressBars();
    }

    @Override
    public void onRecordingComplete(RecorderView source, String outputPath) {
        // The new recording replaces any earlier path in both the field and TabData, and the
        // activity is told before anything is saved.
        soundPath = outputPath;
        tabData.setSoundPath(soundPath);

        onTabDataChangeListener.onTabDataChange(tabData);

        MediaPlayer mp = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);
        recorderView.setMediaPlayer(mp);

        nextButton.setEnabled(true);
    }
}

/*
 * Walks the three-tab term dialog: a picture from the gallery or the camera, then a label, then a
 * recorded sound, then the confirmation that stores the term. Results of the activities the dialog
 * starts are fed back through the shadow activity, and the main looper is run after each step so
 * that posted work has happened. The first test follows a term from the lessons screen to the
 * stored term, its copied picture and sound file, and the prompt for another term. The second
 * feeds camera results in. The third drives the recorder view on its own with a late countdown
 * tick.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import hr.fer.ztel.ictaac.pojmovnica.activity.LessonsActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.RecorderView;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragmentSound;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;

/** A new term: a picture from the gallery, a typed label, a recorded sound, confirmed and stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTermTest {
    /**
     * Set before each test from the imported defaults.
     */
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = Robo.importDefaults();
        // Any sound lasts 500 ms and needs no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** A picture as the gallery app would hand it over. */
    static Uri galleryPicture(Application application) throws Exception {
        // Writes a 300 by 200 px solid-colour PNG into the cache and returns its file URI, so the
        // dialog reads a real, decodable image; the same name is reused, so each call overwrites
        // the last picture.
        File picture = new File(application.getCacheDir(), "slika.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    /** Hands the result of the activity that the dialog started last back to it. */
    static void answer(Activity activity, Intent result) {
        // Takes the pending request the activity started for a result and delivers RESULT_OK with
        // the given data to it; a request must be pending, and the looper is idled so the handling
        // has run.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        Robo.idle();
    }

    @Test
    public void aTermIsMadeFromAPictureALabelAndARecording() throws Exception {
        // Boje starts with no terms, so the dialog opens at a term count of 0.
        Lesson lesson = new Lesson("Boje", 2);
        application.getLessonRepository().create(lesson);
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        // The dialog is queued as a started-for-result intent, which Robo.termDialog then builds.
        lessons.showNewLessonTermDialog(lesson);
        Intent termIntent = shadowOf(lessons).getNextStartedActivityForResult().intent;
        LessonTermDialogActivity dialog = Robo.termDialog(termIntent);
        TabWidget tabs = dialog.findViewById(android.R.id.tabs);
        // The label tab stays disabled until a picture is chosen.
        assertFalse(tabs.getChildAt(1).isEnabled());

        dialog.findViewById(R.id.btn_from_gallery).performClick();
        // The gallery hands back the file URI as the result's data.
        answer(dialog, new Intent().setData(galleryPicture(application)));
        dialog.findViewById(R.id.btn_next_label).performClick();
        Robo.idle();

        EditText label = dialog.findViewById(R.id.tab2).findViewById(R.id.label);
        View labelNext = dialog.findViewById(R.id.tab2).findViewById(R.id.btn_next);
        label.setText("Žuta kuća");
        // Typing a label enables both the next button and the sound tab, and emptying the field
        // disables both again.
        assertTrue(labelNext.isEnabled() && tabs.getChildAt(2).isEnabled());
        label.setText("");
        assertFalse(labelNext.isEnabled() || tabs.getChildAt(2).isEnabled());
        label.setText("Žuta kuća");
        labelNext.performClick();
        Robo.idle();

        View soundTab = dialog.findViewById(R.id.tab3);
        View soundNext = soundTab.findViewById(R.id.btn_next);
        // Next on the sound tab waits for a recording.
        assertFalse(soundNext.isEnabled());
        soundTab.findViewById(R.id.btn_microphone).performClick();
        // 1.5 s into the countdown the microphone button started.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, soundTab.findViewById(R.id.btn_record).getVisibility()); // counting down
        // Five more seconds pass before the recording is stopped.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Robolectric's recorder writes nothing, so the recording is put where the recorder writes.
        File recording = new File(application.getResourceLoader().getAppCacheDir(), TabFragmentSound.TEMP_SOUND);
        // Three bytes are enough to check later that the stored sound is a copy of this file.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // Stopping the recording enables next and shows the play button.
        soundTab.findViewById(R.id.btn_record).performClick();
        assertTrue(soundNext.isEnabled());
        assertEquals(View.VISIBLE, soundTab.findViewById(R.id.btn_play).getVisibility());
        soundNext.performClick();
        // Next opens the confirmation dialog, whose create button stores the term.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_create).performClick();
        Robo.idle();

        // The dialog finishes with RESULT_OK once the term is stored.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Type K lists only terms with a plain image path, so the term appears here because the
        // gallery picture was stored as one.
        List<LessonTerm> terms = application.getLessonTermRepository().getAllLessonTermsForLesson(lesson, "K");
        assertEquals(1, terms.size());
        LessonTerm term = terms.get(0);
        assertEquals("Žuta kuća", term.getName());
        // It is the lesson's first term, so its index is 0.
        assertEquals(Integer.valueOf(0), term.getIndex());
        // The picture is copied into the app's files directory under a generated name and is not
        // empty.
        assertTrue(term.getImagePath("D").startsWith("pojmovnica_image_"));
        assertTrue(new File(application.getFilesDir(), term.getImagePath("D")).length() > 0);
        File sound = new File(term.getSoundPathFemale());
        // The sound's file name is built from the label with the space as an underscore and the
        // letter Ž folded, so Žuta kuća becomes zuta_kuca; the file holds the three bytes written
        // above.
        assertTrue(sound.getName().startsWith("egalerija_zuta_kuca_"));
        assertEquals(3, sound.length());

        // Hands the dialog's result back to the lessons screen, which then asks whether to add
        // another term.
        shadowOf(lessons).receiveResult(termIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        AlertDialog another = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lessons.getString(R.string.dialog_another_lesson_term_text),
                shadowOf(another).getMessage().toString());
        // Yes starts the dialog again, now with a count of 1.
        another.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idle();
        Intent next = shadowOf(lessons).getNextStartedActivityForResult().intent;
        assertNotNull(next);
        assertEquals(1, next.getIntExtra("LESSON_TERM_COUNT_INTENT_PARAM", -1));
    }

    /** Takes a photo: the camera app writes it to the file it is given and hands back the result. */
    private void takePhoto(LessonTermDialogActivity dialog, Intent result) throws Exception {
        dialog.findViewById(R.id.btn_capture_photo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
        // The camera request carries the output URI; the test picture is renamed onto that path so
        // the file exists when the result arrives.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(galleryPicture(application).getPath()).renameTo(new File(output.getPath()));
        shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK, result);
        Robo.idle();
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheTermsPicture() throws Exception {
        // Registers an activity for the image capture action so the capture intent resolves to an
        // app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(application.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Voće is a default lesson.
        Lesson lesson = application.getLessonRepository().findByTitle("Voće");
        // Built straight from an intent with the lesson and no term count extra.
        LessonTermDialogActivity dialog = Robo.termDialog(new Intent(application, LessonTermDialogActivity.class)
                .putExtra("LESSON_OBJECT_INTENT_PARAM", lesson));

        // A null result, as from a camera app that hands back no data.
        takePhoto(dialog, null);
        TabWidget tabs = dialog.findViewById(android.R.id.tabs);
        // The photo in the output file is enough: next and the label tab are enabled, while the
        // sound tab stays disabled without a label.
        assertTrue(dialog.findViewById(R.id.btn_next_label).isEnabled() && tabs.getChildAt(1).isEnabled());
        assertFalse(tabs.getChildAt(2).isEnabled());

        // A camera app that wrote the photo to the file it was given may hand back an empty result.
        takePhoto(dialog, new Intent());
        // The button shows the decoded photo as a bitmap drawable.
        ImageButton photo = dialog.findViewById(R.id.btn_capture_photo);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        dialog.findViewById(R.id.btn_next_label).performClick();
        Robo.idle();
        EditText label = dialog.findViewById(R.id.tab2).findViewById(R.id.label);
        // A photo brings no label, so the label field starts empty.
        assertEquals("", label.getText().toString());
    }

    @Test
    public void aRecordingStoppedBeforeALateCountdownTickStaysStopped() throws Exception {
        // A bare activity hosts the recorder view on its own, away from the term dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecorderView recorder = new RecorderView(host);
        host.setContentView(recorder);
        // The recording goes to a file in the cache.
        recorder.setOutputPath(new File(application.getCacheDir(), "snimka.amr").getPath());
        View record = recorder.findViewById(R.id.btn_record);
        View play = recorder.findViewById(R.id.btn_play);
        recorder.findViewById(R.id.btn_microphone).performClick();
        // Steps the looper 10 ms at a time, at most 200 times or two seconds, until the record
        // button is visible at full opacity.
        for (int i = 0; i < 200 && (record.getVisibility() != View.VISIBLE || record.getAlpha() < 1f); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the countdown starts
        }
        // The device stalls, so the tick that starts the recording comes late, and another follows.
        SystemClock.sleep(3500);
        // Runs every task now due, the late tick among them.
        Robo.idle();
        // Another 600 ms brings the tick that follows.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        record.performClick(); // stop
        // Stopping enables play.
        assertTrue(play.isEnabled());

        // A further second of ticks must not restart the recording: play stays enabled and the
        // record button stays gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(play.isEnabled());
        assertEquals(View.GONE, record.getVisibility());
    }
}

/*
 * Runs the first start the way a device would, then checks the lesson and symbol counts and the
 * home screen's buttons. A second test checks that a splash paused during the import still closes
 * once it resumes.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import hr.fer.ztel.ictaac.pojmovnica.activity.LoadingSplashActivity;
import hr.fer.ztel.ictaac.pojmovnica.activity.MainActivity;
import hr.fer.ztel.ictaac.pojmovnica.service.AssetImportService;

/**
 * The start, as a device runs it: the launcher activity on an empty database opens the loading
 * splash and the import service, which imports the default lessons and closes the splash. Saves
 * what the home screen shows to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartImportsDefaultLessonsAndShowsHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow returns started activities and services in order, so the first of each must
        // be the splash and the import service.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingSplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        Intent serviceIntent = shadowOf(main).getNextStartedService();
        assertEquals(AssetImportService.class.getName(), serviceIntent.getComponent().getClassName());

        LoadingSplashActivity splash = Robolectric.buildActivity(LoadingSplashActivity.class, splashIntent)
                .setup().get();
        // The controller runs only onCreate. The test needs that to start the import, because
        // onStartCommand is not called.
        Robolectric.buildService(AssetImportService.class, serviceIntent).create();
        // The import runs on a background thread; its broadcast closes the splash.
        for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            // Each round sleeps 50 ms and then runs what the background thread posted to the main
            // looper. 600 rounds allow up to 30 seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());

        Application application = (Application) main.getApplication();
        // The default import yields 4 lessons and 8 symbols.
        assertEquals(4, application.getLessonRepository().count());
        assertEquals(8, application.getSymbolRepository().count());

        View home = main.getWindow().getDecorView();
        Button learn = (Button) main.findViewById(R.id.btn_learn_terms);
        assertEquals(View.VISIBLE, learn.getVisibility());
        assertEquals(main.getString(R.string.lessons_root_title), learn.getText().toString());
        assertTrue(main.findViewById(R.id.app_name).isShown());
        assertTrue(main.findViewById(R.id.btn_settings).isShown());

        Bitmap screen = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void theLoadingSplashClosesOnAnImportThatEndsWhileItIsPaused() {
        // The splash is built without an intent, then paused and stopped before the broadcast
        // arrives.
        ActivityController<LoadingSplashActivity> splash = Robolectric.buildActivity(LoadingSplashActivity.class).setup();
        splash.pause().stop();
        // The broadcast is sent directly, without the service. After the resume the splash must
        // have acted on an import that ended while it was stopped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Application.ACTION_IMPORT_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        splash.start().resume();
        assertTrue(splash.get().isFinishing());
    }
}

package hr.fer.ztel.ictaac.pojmovnica;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hr.fer.ztel.ictaac.pojmovnica.dialog.LessonTermDialogActivity;

/** What the tests share: the imported default data, the main looper and touches. */
final class Robo {

    /** The default lessons and symbols, imported as the first start does. */
    static Application importDefaults() throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        // Run on the same application the tests use, so repositories read from it see the imported
        // rows.
        application.importAssetsToDb();
        return application;
    }

    /**
     * Static, so a dialog opened by an earlier test is still reachable here.
     */
    private static ActivityController<LessonTermDialogActivity> termDialog;

    /**
     * Opens the term dialog. Its tab fragments are shared by every launch, so the one a test
     * opened before is closed first, as a user closes it before another can open.
     */
    static LessonTermDialogActivity termDialog(Intent intent) {
        if (termDialog != null) {
            // Finished and then driven through pause, stop and destroy, so its shared fragments
            // are let go before the next launch.
            termDialog.get().finish();
            termDialog.pause().stop().destroy();
        }
        termDialog = Robolectric.buildActivity(LessonTermDialogActivity.class, intent).setup();
        return termDialog.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at the view's centre, moved by (dx, dy) and lifted. */
    static void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        // Window coordinates, because the events go to the root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, each a quarter of the way and 20 ms apart. A drag of dx = -400 moves to
        // -100, -200, -300 and -400. A tap sends no moves.
        for (int step = 1; step <= 4 && (dx != 0 || dy != 0); step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y + dy * step / 4, 0));
        }
        // Lifted 100 ms after going down, at the full offset.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A list runs its item click once the pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        touch(view, 0, 0);
    }
}

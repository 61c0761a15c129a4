/*
 * A full-screen, untitled activity whose onCreate shows the splash layout and posts a delayed task
 * on a Handler made on the main thread; when the task runs, the activity finishes and whatever
 * started it is shown again.
 */
package hr.fer.ztel.ictaac.pojmovnica.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import hr.fer.ztel.ictaac.pojmovnica.R;

/**
 * Shows the logo over the home screen for a moment, then closes itself.
 */
public class IntroSplashActivity extends Activity {
    /**
     * Milliseconds from onCreate to finish(), so 2000 is two seconds.
     */
    private static final int SPLASH_DURATION = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro_splash);

        // The Handler is bound to the main thread's looper, so finish() runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_DURATION);
    }
}

/*
 * Shows a full-screen loading view, with the logo, a progress bar below it and a text line below
 * that, and closes itself when Application.ACTION_IMPORT_FINISHED is broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy, and it is the only way this activity
 * closes itself.
 */
package hr.fer.ztel.ictaac.pojmovnica.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

public class LoadingSplashActivity extends Activity {
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver importFinishedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading_splash);

        // LOGO
        ImageView imageLogo = (ImageView) findViewById(R.id.logo);
        // Each element is placed relative to the one above it through BELOW rules on R.id.logo and
        // R.id.progress_bar, so those ids have to stay in the layout.
        RelativeLayout.LayoutParams imageLogoLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(440), ScreenUtils.scale(246));
        imageLogoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLogo.setLayoutParams(imageLogoLp);

        // PROGRESS BAR
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBarLp.addRule(RelativeLayout.BELOW, R.id.logo);
        progressBarLp.topMargin = ScreenUtils.scale(20);
        progressBar.setLayoutParams(progressBarLp);

        // LOADING TEXT
        TextView loadingText = (TextView) findViewById(R.id.progress_text);
        RelativeLayout.LayoutParams loadingTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingTextLp.addRule(RelativeLayout.BELOW, R.id.progress_bar);
        loadingTextLp.topMargin = ScreenUtils.scale(10);
        loadingText.setLayoutParams(loadingTextLp);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(21));


        // The intent is not inspected; any broadcast matching the filter ends the splash.
        importFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // Registered for the splash's whole life, so a broadcast sent while it is paused still
        // closes it.
        registerReceiver(importFinishedReceiver, new IntentFilter(Application.ACTION_IMPORT_FINISHED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must be matched with the registration in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(importFinishedReceiver);
    }
}

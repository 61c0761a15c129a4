/*
 * Home screen: onCreate lays out the app name image, a settings button in the top right corner and
 * a learn button at the bottom, all sized through ScreenUtils.scale. Application state decides
 * what else opens. While the database is empty, every onResume starts LoadingSplashActivity and
 * AssetImportService. Once the database has data, the first onCreate shows IntroSplashActivity and
 * sets the splash-shown flag so it opens only once. openSettings builds a new SettingsDialog on
 * each call and sizes its window after showing it.
 */
package hr.fer.ztel.ictaac.pojmovnica.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.pojmovnica.service.AssetImportService;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

public class MainActivity extends Activity {
    private Application application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen without title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This request must come before setContentView, which is why the layout is set only after
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_main);
        application = (Application) getApplication();
        // On a first run with an empty database no intro opens from here; it opens only in an
        // onCreate that runs after the import has filled the database.
        if (!application.isDbEmpty()) {
            if (!application.isSplashShown()) {
                // open splash activity if the import already finished
                startActivity(new Intent(getApplicationContext(), IntroSplashActivity.class));
                // The flag is set after starting the intro, so a later onCreate with the flag set
                // skips it.
                application.setSplashShown(true);
            }
        }

        // APP NAME
        ImageView appName = (ImageView) findViewById(R.id.app_name);
        RelativeLayout.LayoutParams homeNameLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(843), ScreenUtils.scale(220));
        homeNameLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        homeNameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Half the screen height minus 105 of the 220 high image, which puts the name's centre
        // roughly at the middle of the screen.
        homeNameLp.topMargin = Application.SCREEN_HEIGHT/2 - ScreenUtils.scale(105);
        appName.setLayoutParams(homeNameLp);

        // SETTINGS
        Button settingsButton = (Button) findViewById(R.id.btn_settings);
        RelativeLayout.LayoutParams settingsButtonLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(225), ScreenUtils.scale(202));
        settingsButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingsButton.setLayoutParams(settingsButtonLp);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
        // Separate normal and pressed drawables give the button its pressed look.
        GraphicsUtils.setDrawablesForButton(this, settingsButton, R.drawable.postavke_button, R.drawable.postavke_button_pressed);

        // LEARN BUTTON
        LinearLayout homeButtonsWrapper = (LinearLayout) findViewById(R.id.home_buttons_wrapper);
        RelativeLayout.LayoutParams homeButtonsWrapperLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        homeButtonsWrapperLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        homeButtonsWrapperLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        homeButtonsWrapper.setLayoutParams(homeButtonsWrapperLp);

        Button tellAStoryButton = (Button) findViewById(R.id.btn_learn_terms);
        LinearLayout.LayoutParams tellAStoryButtonLp = new LinearLayout.LayoutParams(ScreenUtils.scale(832), ScreenUtils.scale(102));
        // The learn button sits in a wrapper aligned to the bottom of the screen, and this margin
        // keeps it 80 scaled units above the bottom edge.
        tellAStoryButtonLp.bottomMargin = ScreenUtils.scale(80);
        tellAStoryButton.setLayoutParams(tellAStoryButtonLp);
        GraphicsUtils.setDrawablesForButton(this, tellAStoryButton, R.drawable.button_uci, R.drawable.button_uci_pressed);

    }

    /**
     * The View argument is not read; this always opens the top-level lesson grid, since no lesson
     * extra is passed.
     */
    public void openLessonsActivity(View view) {
        Intent intent = new Intent(this, LessonsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume, so as long as the database stays empty each return here
        // starts the loading splash and the import service again.
        if (application.isDbEmpty()) {
            // start loading activity
            startActivity(new Intent(getApplicationContext(), LoadingSplashActivity.class));
            // start import process
            startService(new Intent(this, AssetImportService.class));
        }

    }

    /**
     * Unlike LessonsActivity, a new dialog is built on every call. The width is capped at 60
     * pixels less than the screen width and the height at the screen height.
     */
    public void openSettings() {
        SettingsDialog settingsDialog = new SettingsDialog(this);
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.show();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(settingsDialog.getWindow().getAttributes());
        wlp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
        wlp.height = Math.min(ScreenUtils.scale(660), Application.SCREEN_HEIGHT);
        settingsDialog.getWindow().setAttributes(wlp);
    }

}

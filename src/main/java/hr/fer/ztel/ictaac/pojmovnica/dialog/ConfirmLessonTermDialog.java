/*
 * Shows one term from a TabData (its image, its label, and a sound played when the image is
 * tapped) and asks the user to confirm or go back. Both buttons store the choice in saveStoryImage
 * before dismissing, so a caller reads getSaveStoryImage once the dialog has closed, for example
 * from a dismiss listener. onCreate inflates dialog_confirm, then sizes the views in pixels
 * through ScreenUtils.scale, replacing the layout parameters from the XML; styleHeader does the
 * same for the header.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.components.TabData;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.MediaUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

public class ConfirmLessonTermDialog extends Dialog {

    private Context context;
    private Application application;

    private Button buttonCreate;
    private Button buttonBack;
    private ImageButton thumbImageButton;

    private TabData tabData;
    /**
     * Starts false and is changed only by the two buttons. onCreate runs once per instance, so
     * showing the same instance again keeps the last choice until a button is clicked.
     */
    private boolean saveStoryImage;

    public ConfirmLessonTermDialog(Context context, TabData tabData) {
        super(context, R.style.RoundedDialogStyle);
        this.context = context;

        this.tabData = tabData;

        // The cast requires the app's application context to be this package's Application class;
        // any other context class throws ClassCastException here.
        application = (Application) this.context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView on the next line, because requesting a window feature
        // after content is set throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // A transparent window background makes the drawable set on rootContainer below the only
        // visible background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
        FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainerLp.topMargin = ScreenUtils.scale(30);
        rootContainerLp.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(rootContainerLp);

        styleHeader();

        TextView infoTitle = (TextView) findViewById(R.id.info_title);
        RelativeLayout.LayoutParams infoTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoTitleLp.topMargin = ScreenUtils.scale(60);
        infoTitle.setLayoutParams(infoTitleLp);
        infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));

        TextView infoSubtitle = (TextView) findViewById(R.id.info_subtitle);
        infoSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));

        thumbImageButton = (ImageButton) findViewById(R.id.icon);
        LinearLayout.LayoutParams thumbImageViewLlp = new LinearLayout.LayoutParams(ScreenUtils.scale(230), ScreenUtils.scale(230));
        thumbImageViewLlp.bottomMargin = ScreenUtils.scale(20);
        thumbImageViewLlp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbImageButton.setLayoutParams(thumbImageViewLlp);
        thumbImageButton.setPadding(ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5));
        thumbImageButton.setImageBitmap(tabData.getBitmap());
        thumbImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds and starts a new player for the term's sound path; nothing here
                // stops a player started by an earlier tap.
                MediaPlayer mp = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), tabData.getSoundPath(), null);
                mp.start();
            }
        });

        LinearLayout buttonRow = (LinearLayout) findViewById(R.id.button_row);

        RelativeLayout.LayoutParams buttonRowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
        buttonRowLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRow.setLayoutParams(buttonRowLp);

        buttonBack = (Button) findViewById(R.id.btn_back);
        // A width of 0 with weight 1 on both buttons makes them split the row's width equally,
        // whatever their text.
        LinearLayout.LayoutParams buttonBackLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(60));
        buttonBackLp.weight = 1;
        buttonBack.setLayoutParams(buttonBackLp);
        buttonBack.setBackgroundDrawable(GraphicsUtils.createDialogWhiteButton(context));
        buttonBack.setPadding(ScreenUtils.scale(20), 0, 0, 0);
        buttonBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismiss so that a dismiss listener already sees the
                // user's choice.
                saveStoryImage = false;
                dismiss();
            }
        });

        buttonCreate = (Button) findViewById(R.id.btn_create);
        LinearLayout.LayoutParams buttonCreateLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(60));
        buttonCreateLp.weight = 1;
        buttonCreate.setLayoutParams(buttonCreateLp);
        buttonCreate.setPadding(0, 0, ScreenUtils.scale(20), 0);
        buttonCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
        buttonCreate.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(context, 0, ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS)));
        buttonCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the only place the flag becomes true.
                saveStoryImage = true;
                dismiss();
            }
        });

        TextView labelText = (TextView) findViewById(R.id.label);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(22));
        labelText.setText(tabData.getLabel());

        RelativeLayout confirmContainer = (RelativeLayout) findViewById(R.id.confirm_container);

        // The FrameLayout constants equal the RelativeLayout ones here, since both are the shared
        // MATCH_PARENT value.
        RelativeLayout.LayoutParams confirmContainerLp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        confirmContainerLp.topMargin = ScreenUtils.scale(150);
        confirmContainerLp.bottomMargin = ScreenUtils.scale(50);
        confirmContainer.setLayoutParams(confirmContainerLp);
    }

    /**
     * Returns true only if Create was the last of the two buttons clicked; if the dialog closes
     * another way, the previous value stands.
     */
    public boolean getSaveStoryImage() {
        return saveStoryImage;
    }

    /**
     * Sets the header height to a scaled 50 and styles its title, found under the id
     * color_picker_title, with the semi-bold font and the shared dialog title size.
     */
    private void styleHeader() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50)));
        headerView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

        TextView headerTitle = (TextView) findViewById(R.id.color_picker_title);
        headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
    }
}

/*
 * Builds a two-page settings dialog inside a ViewFlipper: a settings page and an information page,
 * with header buttons that flip between them. onCreate sizes and styles every view with
 * ScreenUtils.scale values and attaches listeners. At its end it calls readSettings, which loads
 * the current values from the application's settings object into the controls. Picking a story
 * count, symbol type or color only changes highlight drawables and the selected* fields, and the
 * toggle and switch controls hold their own checked state. Within this class, stored values change
 * only when the save button runs saveSettings, which writes everything to the shared preferences
 * file and then dismisses the dialog.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.animation.AnimationFactory;
import hr.fer.ztel.ictaac.pojmovnica.components.SwitchButton;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

public class SettingsDialog extends Dialog {

    // CLASS PROPERTIES
    private Context context;

    /**
     * Caption colors for an unselected and a selected option. Both the story-count captions and
     * the symbol-type captions use them.
     */
    private int numOfStoriesTextDefault;
    private int numOfStoriesTextSelected;

    /**
     * Background borders for the three story-count buttons. They are built once in onCreate and
     * swapped in by selectNumberOfStories.
     */
    private Drawable numOfStoriesBorderDefault;
    private Drawable numOfStoriesBorderSelected;

    /**
     * Background borders for the two symbol-type buttons. The default and selected versions differ
     * only in the third argument passed to GraphicsUtils: white for the default, the selection
     * color for the selected one.
     */
    private GradientDrawable symbolTypeBorderDefault;
    private GradientDrawable symbolTypeBorderSelected;

    /**
     * Colors picked in ColorPickerDialog, held here until saveSettings writes them. readSettings
     * seeds them, and the picker callback overwrites them.
     */
    private int selectedBackgroundColor;
    private int selectedBorderColor;
    private int selectedTextColor;
    /**
     * Holds "D" or "K", and only selectSymbolType(int) sets it. If no matching type is ever
     * selected it stays null, and saveSettings writes that value as it is.
     */
    private String selectedSymbolType;
    /**
     * Starts at 6 until readSettings replaces it with the stored count. It is unboxed when
     * saveSettings passes it to putInt.
     */
    private Integer selectedNumOfStories = 6;

    // COMPONENTS
    private ViewFlipper viewFlipper;
    /**
     * Shows the bundled info page on the second flipper page. It is positioned below the info
     * header and the logos.
     */
    private WebView infoWebView;

    /**
     * The two text-case toggles. textTypeOnCheckedChangeListener keeps exactly one of them
     * checked.
     */
    private ToggleButton toggleButtonUpper;
    private ToggleButton toggleButtonLower;

    /**
     * This switch's checked state is the inverse of the stored "text below image" flag.
     * readSettings and saveSettings both negate it, so the two must change together.
     */
    private SwitchButton switchButtonTextBelowImage;

    /**
     * Story-count buttons for 6, 2 and 1. Their click listener maps each view id to its count.
     */
    private ImageButton imageButtonStoriesNum6;
    private ImageButton imageButtonStoriesNum2;
    private ImageButton imageButtonStoriesNum1;

    private TextView textStoriesNum6;
    private TextView textStoriesNum2;
    private TextView textStoriesNum1;

    private ImageButton imageButtonDetailedSymbols;
    private ImageButton imageButtonContrastSymbols;

    private TextView textDetailedSymbols;
    private TextView textContrastSymbols;

    private SwitchButton switchButtonArrangeStory;
    private SwitchButton switchButtonRemoveOddOneOut;

    private Button buttonBackgroundColor;
    private Button buttonBorderColor;
    private Button buttonTextColor;

    // SHARED PREFERENCES
    private SharedPreferences sharedPreferences;
    /**
     * Source of the values shown by readSettings. saveSettings writes to sharedPreferences
     * instead, not to this object.
     */
    private ApplicationSettings settings;

    // CONSTRUCTOR
    public SettingsDialog(Context context) {
        // Uses the rounded dialog style. The passed context is kept for later resource, string and
        // package lookups.
        super(context, R.style.RoundedDialogStyle);

        this.context = context;

        // The preferences file that saveSettings writes, opened in private mode.
        this.sharedPreferences = context.getSharedPreferences(Constants.APP_SETTINGS, Context.MODE_PRIVATE);
        // The application context must be this app's Application class, otherwise the cast throws
        // ClassCastException when the dialog is constructed.
        this.settings = ((Application) context.getApplicationContext()).getSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set window background as transparent so the dialog can draw its own
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Must come after requestWindowFeature, because Android rejects window feature requests
        // once content has been set. Every findViewById below depends on this layout being
        // inflated.
        setContentView(R.layout.dialog_settings);

        // Colors and borders are resolved before readSettings at the end of onCreate. readSettings
        // applies them through selectNumberOfStories and selectSymbolType, which would otherwise
        // set null backgrounds.
        this.numOfStoriesTextDefault = context.getResources().getColor(R.color.default_text_color);
        this.numOfStoriesTextSelected = context.getResources().getColor(R.color.text_btn_border_select);
        this.numOfStoriesBorderDefault = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, context.getResources().getColor(R.color.text_btn_border_default), ScreenUtils.scale(8));
        this.numOfStoriesBorderSelected = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, context.getResources().getColor(R.color.text_btn_border_select), ScreenUtils.scale(8));

        this.symbolTypeBorderDefault = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, Color.WHITE, ScreenUtils.scale(8));
        this.symbolTypeBorderSelected = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, context.getResources().getColor(R.color.text_btn_border_select), ScreenUtils.scale(8));

        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.settings_root_container);
        // The root draws its own rounded background, which shows through because the window
        // background was made transparent above.
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());

        // Replaces the root's params so it fills the window, leaving a 30-unit scaled gap above
        // and below.
        FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainerLp.topMargin = ScreenUtils.scale(30);
        rootContainerLp.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(rootContainerLp);

        // STYLE HEADER
        styleHeader();

        ScrollView scrollView  = (ScrollView) findViewById(R.id.scroll_view);
        RelativeLayout.LayoutParams scrollViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin of 50 matches the 50-tall header built in styleHeader. The bottom margin
        // of 75 equals the buttons row's 50-tall buttons plus its 10 and 15 padding, so the scroll
        // area sits between the two.
        scrollViewLp.topMargin = ScreenUtils.scale(50);
        scrollViewLp.bottomMargin = ScreenUtils.scale(75);
        scrollView.setLayoutParams(scrollViewLp);

        // ROW 1
        LinearLayout row1 = (LinearLayout) findViewById(R.id.row_1);
        // Mutates the height in the row's existing params rather than replacing them, so the other
        // attributes from the layout are kept.
        row1.getLayoutParams().height = ScreenUtils.scale(80);
        row1.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(20), 0);

        // STYLE DESCRIPTION TITLE
        TextView descriptionTitle = (TextView) findViewById(R.id.text_type_title);
        styleDescriptionTitle(descriptionTitle);

        // STYLE DESCRIPTION
        TextView descriptionText = (TextView) findViewById(R.id.text_type_desc);
        styleDescriptionText(descriptionText);

        // The listener is attached before readSettings runs, so the initial setChecked calls there
        // also go through the exclusivity logic.
        toggleButtonUpper = (ToggleButton) findViewById(R.id.btn_toggle_text_type_upper);
        toggleButtonUpper.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(45)));
        toggleButtonUpper.setOnCheckedChangeListener(this.textTypeOnCheckedChangeListener);
        // Gives the toggle a state-list border that shows the selection color while it is checked,
        // pressed or selected.
        styleTextOptionButton(toggleButtonUpper);

        toggleButtonLower = (ToggleButton) findViewById(R.id.btn_toggle_text_type_lower);
        LinearLayout.LayoutParams toggleButtonLowerLp = new LinearLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(45));
        // The left margin of 25 separates the lower-case toggle from the upper-case one on the
        // same line.
        toggleButtonLowerLp.setMargins(ScreenUtils.scale(25), 0, 0, 0);
        toggleButtonLower.setLayoutParams(toggleButtonLowerLp);
        toggleButtonLower.setOnCheckedChangeListener(this.textTypeOnCheckedChangeListener);
        styleTextOptionButton(toggleButtonLower);

        // ROW 2
        LinearLayout row2 = (LinearLayout) findViewById(R.id.row_2);
        row2.getLayoutParams().height = ScreenUtils.scale(90);
        row2.setPadding(ScreenUtils.scale(10), ScreenUtils.scale(0), ScreenUtils.scale(10), ScreenUtils.scale(0));

        // STYLE DESCRIPTION TITLE
        TextView descriptionTitle2 = (TextView) findViewById(R.id.text_below_image_title);
        styleDescriptionTitle(descriptionTitle2);

        // STYLE DESCRIPTION
        TextView descriptionText2 = (TextView) findViewById(R.id.text_below_image_desc);
        styleDescriptionText(descriptionText2);

        switchButtonTextBelowImage = (SwitchButton) findViewById(R.id.btn_toggle_text_below_image);
        LinearLayout.LayoutParams switchButtonTextBelowImageLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin of 25 lowers the switch to line up with the row's description area. The
        // right margin keeps it off the row edge.
        switchButtonTextBelowImageLp.topMargin = ScreenUtils.scale(25);
        switchButtonTextBelowImageLp.rightMargin = ScreenUtils.scale(10);
        switchButtonTextBelowImage.setLayoutParams(switchButtonTextBelowImageLp);

        // ROW 3
        LinearLayout row3 = (LinearLayout) findViewById(R.id.row_3);
        // Rows 3 and 4 are 150 tall to fit a 90-unit image button plus its caption under the
        // title.
        row3.getLayoutParams().height = ScreenUtils.scale(150);
        row3.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);

        // STYLE DESCRIPTION TITLE
        TextView descriptionTitle3 = (TextView) findViewById(R.id.number_of_pictures_title);
        styleDescriptionTitle(descriptionTitle3);

        // STYLE DESCRIPTION
        TextView descriptionText3 = (TextView) findViewById(R.id.number_of_pictures_desc);
        styleDescriptionText(descriptionText3);

        imageButtonStoriesNum6 = (ImageButton) findViewById(R.id.btn_stories_num_6);
        // Each story-count button is a fixed 90 by 90 square. The shared listener decides the
        // count from the view id.
        imageButtonStoriesNum6.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90)));
        imageButtonStoriesNum6.setImageResource(R.drawable.stories_6);
        imageButtonStoriesNum6.setOnClickListener(this.numOfStoriesOnClickListener);

        textStoriesNum6 = (TextView) findViewById(R.id.text_stories_num_6);
        textStoriesNum6.setTypeface(Application.FONT_SEMI_BOLD);
        // COMPLEX_UNIT_PX takes the scaled value as raw pixels, so Android applies no further
        // density conversion.
        textStoriesNum6.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
        textStoriesNum6.setPadding(0, ScreenUtils.scale(5), 0, 0);

        imageButtonStoriesNum2 = (ImageButton) findViewById(R.id.btn_stories_num_2);
        imageButtonStoriesNum2.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90)));
        imageButtonStoriesNum2.setOnClickListener(this.numOfStoriesOnClickListener);
        imageButtonStoriesNum2.setImageResource(R.drawable.stories_2);

        textStoriesNum2 = (TextView) findViewById(R.id.text_stories_num_2);
        textStoriesNum2.setTypeface(Application.FONT_SEMI_BOLD);
        textStoriesNum2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
        textStoriesNum2.setPadding(0, ScreenUtils.scale(5), 0, 0);

        imageButtonStoriesNum1 = (ImageButton) findViewById(R.id.btn_stories_num_1);
        imageButtonStoriesNum1.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90)));
        imageButtonStoriesNum1.setOnClickListener(this.numOfStoriesOnClickListener);
        imageButtonStoriesNum1.setImageResource(R.drawable.stories_1);

        textStoriesNum1 = (TextView) findViewById(R.id.text_stories_num_1);
        textStoriesNum1.setTypeface(Application.FONT_SEMI_BOLD);
        textStoriesNum1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
        textStoriesNum1.setPadding(0, ScreenUtils.scale(5), 0, 0);

        // ROW 4
        LinearLayout row4 = (LinearLayout) findViewById(R.id.row_4);
        row4.getLayoutParams().height = ScreenUtils.scale(150);
        row4.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);

        // STYLE DESCRIPTION TITLE
        TextView descriptionTitle4 = (TextView) findViewById(R.id.symbol_type_title);
        styleDescriptionTitle(descriptionTitle4);

        // STYLE DESCRIPTION
        TextView descriptionText4 = (TextView) findViewById(R.id.symbol_type_desc);
        styleDescriptionText(descriptionText4);

        imageButtonDetailedSymbols = (ImageButton) findViewById(R.id.btn_symbol_type_detailed);
        imageButtonDetailedSymbols.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90)));
        imageButtonDetailedSymbols.setImageResource(R.drawable.symbol_detailed);
        imageButtonDetailedSymbols.setOnClickListener(this.symbolTypeOnClickListener);
        // The 2-pixel padding insets the symbol image inside its background, leaving the border
        // drawable visible around it.
        imageButtonDetailedSymbols.setPadding(2, 2, 2, 2);

        textDetailedSymbols = (TextView) findViewById(R.id.text_symbol_type_detailed);
        textDetailedSymbols.setTypeface(Application.FONT_SEMI_BOLD);
        textDetailedSymbols.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
        textDetailedSymbols.setPadding(0, ScreenUtils.scale(5), 0, 0);

        imageButtonContrastSymbols = (ImageButton) findViewById(R.id.btn_symbol_type_contrast);
        imageButtonContrastSymbols.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90)));
        imageButtonContrastSymbols.setPadding(2, 2, 2, 2);
        imageButtonContrastSymbols.setOnClickListener(this.symbolTypeOnClickListener);
        imageButtonContrastSymbols.setImageResource(R.drawable.symbol_contrast);

        textContrastSymbols = (TextView) findViewById(R.id.text_symbol_type_contrast);
        textContrastSymbols.setTypeface(Application.FONT_SEMI_BOLD);
        textContrastSymbols.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
        textContrastSymbols.setPadding(0, ScreenUtils.scale(5), 0, 0);

        // BUTTONS
        LinearLayout buttonsRow = (LinearLayout) findViewById(R.id.buttons_row);
        RelativeLayout.LayoutParams buttonsRowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button row to the bottom of its RelativeLayout parent, under the scroll area's
        // 75-unit bottom margin.
        buttonsRowLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRow.setLayoutParams(buttonsRowLp);
        buttonsRow.setPadding(0, ScreenUtils.scale(10), 0, ScreenUtils.scale(15));

        buttonBackgroundColor = (Button) findViewById(R.id.btn_background_color);
        // A width of 0 with weight 1 makes the three color buttons share the row's leftover width
        // equally after their margins.
        LinearLayout.LayoutParams buttonBackgroundColorLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
        buttonBackgroundColorLp.weight = 1.0f;
        buttonBackgroundColorLp.leftMargin = ScreenUtils.scale(20);
        buttonBackgroundColor.setLayoutParams(buttonBackgroundColorLp);
        // Gives the button separate normal and pressed images.
        GraphicsUtils.setDrawablesForButton(this.context, buttonBackgroundColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
        // All three color buttons share one listener, which branches on the view id to choose the
        // title, the starting color and the extra picker buttons.
        buttonBackgroundColor.setOnClickListener(this.colorButtonsOnClickListener);
        buttonBackgroundColor.setTypeface(Application.FONT_SEMI_BOLD);
        buttonBackgroundColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        buttonBorderColor = (Button) findViewById(R.id.btn_border_color);
        LinearLayout.LayoutParams buttonBorderColorLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
        buttonBorderColorLp.weight = 1.0f;
        buttonBorderColorLp.leftMargin = ScreenUtils.scale(20);
        buttonBorderColor.setLayoutParams(buttonBorderColorLp);
        GraphicsUtils.setDrawablesForButton(this.context, buttonBorderColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
        buttonBorderColor.setOnClickListener(this.colorButtonsOnClickListener);
        buttonBorderColor.setTypeface(Application.FONT_SEMI_BOLD);
        buttonBorderColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        buttonTextColor = (Button) findViewById(R.id.btn_text_color);
        LinearLayout.LayoutParams buttonTextColorLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
        buttonTextColorLp.weight = 1.0f;
        buttonTextColorLp.leftMargin = ScreenUtils.scale(20);
        // Only the last button gets a right margin, so the row has 20 units of space at both ends
        // and between each pair.
        buttonTextColorLp.rightMargin = ScreenUtils.scale(20);
        buttonTextColor.setLayoutParams(buttonTextColorLp);
        GraphicsUtils.setDrawablesForButton(this.context, buttonTextColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
        buttonTextColor.setOnClickListener(this.colorButtonsOnClickListener);
        buttonTextColor.setTypeface(Application.FONT_SEMI_BOLD);
        buttonTextColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        // INFO DIALOG
        viewFlipper = (ViewFlipper) findViewById(R.id.dialog_flipper);

        LinearLayout logoContainer = (LinearLayout) findViewById(R.id.logos);
        // The logo strip is 100 tall and sits directly below the info page header.
        RelativeLayout.LayoutParams logoContainerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(100));
        logoContainerLp.addRule(RelativeLayout.BELOW, R.id.info_header);
        logoContainer.setLayoutParams(logoContainerLp);

        ImageView logoImage = (ImageView) findViewById(R.id.logo_ict_aac);
        // The logo image is 123 tall. That height, plus the 50-tall header, gives the web view's
        // 173 top margin below.
        LinearLayout.LayoutParams logoImageLp = new LinearLayout.LayoutParams(ScreenUtils.scale(180), ScreenUtils.scale(123));
        logoImage.setLayoutParams(logoImageLp);
        logoImage.setPadding(ScreenUtils.scale(30), 0, 0, 0);

        ImageView logoEUImage = (ImageView) findViewById(R.id.logo_eu);
        LinearLayout.LayoutParams logoEULp = new LinearLayout.LayoutParams(ScreenUtils.scale(450), ScreenUtils.scale(85));
        logoEUImage.setLayoutParams(logoEULp);
        logoEUImage.setPadding(0, ScreenUtils.scale(10), 0, ScreenUtils.scale(10));

        infoWebView = (WebView) findViewById(R.id.info_webview);
        RelativeLayout.LayoutParams infoWebViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 173 = 50 (info header height) + 123 (logo image height), so the page text starts below
        // both.
        infoWebViewLp.topMargin = ScreenUtils.scale(173);
        infoWebViewLp.bottomMargin = ScreenUtils.scale(10);

        infoWebView.setLayoutParams(infoWebViewLp);
        // Loads the HTML page packaged in the app's assets folder.
        infoWebView.loadUrl("file:///android_asset/info.html");

        WebSettings webSettings = infoWebView.getSettings();
        // Shrinks the page text for the dialog's limited space. The default font size is given in
        // the WebView's own units.
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setDefaultFontSize(12);

        // READ SETTINGS
        this.readSettings();
    }

    /**
     *
     * Styles description title.
     *
     * @param descriptionTitle
     */
    private void styleDescriptionTitle(TextView descriptionTitle) {
        // Places the title at the top-left of its RelativeLayout row, 15 in from the left and 18
        // down.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                .MATCH_PARENT);
        lp.leftMargin = ScreenUtils.scale(15);
        lp.topMargin = ScreenUtils.scale(18);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descriptionTitle.setLayoutParams(lp);

        descriptionTitle.setTypeface(Application.FONT_SEMI_BOLD);
        descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
        descriptionTitle.setTextColor(context.getResources().getColor(R.color.default_text_color));
    }

    /**
     *
     * Styles description text.
     *
     * @param descriptionText
     */
    private void styleDescriptionText(TextView descriptionText) {
        // The fixed width of 230 makes the description wrap into a narrow column. The top margin
        // of 50 puts it below the title, which starts at 18 with text size 19.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(230), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = ScreenUtils.scale(15);
        lp.topMargin = ScreenUtils.scale(50);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descriptionText.setLayoutParams(lp);

        descriptionText.setTypeface(Application.FONT_LIGHT);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
        descriptionText.setTextColor(context.getResources().getColor(R.color.default_text_color));
    }

    /**
     *
     * Styles text option button.
     *
     * @param textView
     */
    private void styleTextOptionButton(TextView textView) {
        // Takes a TextView so any ToggleButton can be passed. Padding is cleared so the label
        // centers within the fixed 110 by 45 size.
        textView.setTypeface(Application.FONT_REGULAR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
        textView.setTextColor(context.getResources().getColor(R.color.default_text_color));
        textView.setPadding(0, 0, 0, 0);

        // The default border uses the color passed in. getStateListForSelection adds the
        // selection-colored states.
        textView.setBackgroundDrawable(getStateListForSelection(getContext().getResources().getColor(R.color.text_btn_border_default)));
    }

    /**
     *
     * Reads current settings and updates the views.
     *
     */
    public void readSettings() {
        // Sets the two toggles to opposite states. Each setChecked also fires
        // textTypeOnCheckedChangeListener, which leaves this pairing unchanged.
        boolean isTextTypeUpper = settings.isTextTypeUpper();
        toggleButtonUpper.setChecked(isTextTypeUpper);
        toggleButtonLower.setChecked(!isTextTypeUpper);

        boolean isTextBelowImage = settings.isTextBelowImage();
        // Inverted on purpose. For example, a stored true leaves the switch unchecked, and
        // saveSettings then writes !false, which is true again.
        switchButtonTextBelowImage.setChecked(!isTextBelowImage);

        int numOfStories = settings.getNumOfImages();
        // Highlights the stored count and records it in selectedNumOfStories. A value other than 2
        // or 1 highlights the six button.
        this.selectNumberOfStories(numOfStories);

        // The color fields change only here and in the picker callback. The color buttons
        // themselves show no color.
        this.selectedBackgroundColor = settings.getBackgroundColor();
        this.selectedBorderColor = settings.getBorderColor();
        this.selectedTextColor = settings.getTextColor();

        String symbolType = settings.getSymbolType();
        // A stored type other than "D" or "K" leaves both symbol buttons and selectedSymbolType
        // unchanged.
        this.selectSymbolType(symbolType);
    }

    /**
     *
     * Saves selected settings to shared preferences.
     *
     */
    private void saveSettings() {
        // Every value is put through one editor, so apply writes them together.
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        editor.putBoolean(Constants.SETTINGS_TEXT_TYPE_UPPER, toggleButtonUpper.isChecked());
        // Negates the switch again to undo the inversion made in readSettings.
        editor.putBoolean(Constants.SETTINGS_TEXT_BELOW_IMAGE, !switchButtonTextBelowImage.isChecked());
        editor.putInt(Constants.SETTINGS_NUM_OF_IMAGES, selectedNumOfStories);

        editor.putInt(Constants.SETTINGS_BACKGROUND_COLOR, this.selectedBackgroundColor);
        editor.putInt(Constants.SETTINGS_BORDER_COLOR, this.selectedBorderColor);
        editor.putInt(Constants.SETTINGS_TEXT_COLOR, this.selectedTextColor);

        editor.putString(Constants.SETTINGS_SYMBOL_TYPE, this.selectedSymbolType);

        // apply updates the in-memory preferences at once and writes to disk in the background. It
        // reports no failure.
        editor.apply();
    }

    /**
     *
     * Handles text type select.
     *
     */
    private CompoundButton.OnCheckedChangeListener textTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves both toggles. The view id tells which one changed.
            int id = buttonView.getId();

            // Forces the other toggle to the opposite state. CompoundButton calls its listener
            // only on a real change, so the chain stops. For example, checking upper unchecks
            // lower, lower's callback then checks upper, which is already checked and fires
            // nothing. Tapping the checked toggle unchecks it, and the other becomes checked.
            if (id == R.id.btn_toggle_text_type_upper) {
                if (isChecked) {
                    toggleButtonLower.setChecked(false);
                } else {
                    toggleButtonLower.setChecked(true);
                }
            } else if (id == R.id.btn_toggle_text_type_lower) {
                if (isChecked) {
                    toggleButtonUpper.setChecked(false);
                } else {
                    toggleButtonUpper.setChecked(true);
                }
            }
        }
    };

    /**
     *
     * Shows application information.
     *
     */
    private void showInformation() {
        // Flips from the settings page to the info page. The back button in styleHeader flips the
        // opposite way.
        AnimationFactory.flipTransition(this.viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }

    /**
     *
     * Handles number of stories select.
     *
     */
    private View.OnClickListener numOfStoriesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Maps each button id to its count of 6, 2 or 1. Clicks from other views do nothing.
            if (id == R.id.btn_stories_num_6) {
                selectNumberOfStories(6);
            } else if (id == R.id.btn_stories_num_2) {
                selectNumberOfStories(2);
            } else if (id == R.id.btn_stories_num_1) {
                selectNumberOfStories(1);
            }
        }
    };

    /**
     *
     * Selects specified number of stories.
     *
     * @param numOfStories
     */
    private void selectNumberOfStories(int numOfStories) {
        // The default label shares the case-6 branch, so any unlisted count highlights the six
        // button.
        switch(numOfStories) {
            case 6:
            default:
                imageButtonStoriesNum6.setBackgroundDrawable(this.numOfStoriesBorderSelected);
                imageButtonStoriesNum2.setBackgroundDrawable(this.numOfStoriesBorderDefault);
                imageButtonStoriesNum1.setBackgroundDrawable(this.numOfStoriesBorderDefault);

                textStoriesNum6.setTextColor(this.numOfStoriesTextSelected);
                textStoriesNum2.setTextColor(this.numOfStoriesTextDefault);
                textStoriesNum1.setTextColor(this.numOfStoriesTextDefault);

                break;
            case 2:
                imageButtonStoriesNum6.setBackgroundDrawable(this.numOfStoriesBorderDefault);
                imageButtonStoriesNum2.setBackgroundDrawable(this.numOfStoriesBorderSelected);
                imageButtonStoriesNum1.setBackgroundDrawable(this.numOfStoriesBorderDefault);

                textStoriesNum6.setTextColor(this.numOfStoriesTextDefault);
                textStoriesNum2.setTextColor(this.numOfStoriesTextSelected);
                textStoriesNum1.setTextColor(this.numOfStoriesTextDefault);

                break;
            case 1:
                imageButtonStoriesNum6.setBackgroundDrawable(this.numOfStoriesBorderDefault);
                imageButtonStoriesNum2.setBackgroundDrawable(this.numOfStoriesBorderDefault);
                imageButtonStoriesNum1.setBackgroundDrawable(this.numOfStoriesBorderSelected);

                textStoriesNum6.setTextColor(this.numOfStoriesTextDefault);
                textStoriesNum2.setTextColor(this.numOfStoriesTextDefault);
                textStoriesNum1.setTextColor(this.numOfStoriesTextSelected);

                break;
        }

        // Records the value exactly as passed, even one that fell to the default branch.
        this.selectedNumOfStories = numOfStories;
    }

    /**
     *
     * Handles symbol type select.
     *
     */
    private View.OnClickListener symbolTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the clicked view's id to the int overload, which compares it with the two
            // symbol button ids.
            selectSymbolType(v.getId());
        }
    };

    /**
     *
     * Selects specified symbol type.
     *
     */
    private void selectSymbolType(int viewId) {
        // Selects the detailed symbol button, gives it the selected border and caption color, and
        // records "D". The contrast branch mirrors this with "K". An unknown id changes nothing.
        if (viewId == R.id.btn_symbol_type_detailed) {
            imageButtonDetailedSymbols.setBackgroundDrawable(this.symbolTypeBorderSelected);
            imageButtonContrastSymbols.setBackgroundDrawable(this.symbolTypeBorderDefault);

            textDetailedSymbols.setTextColor(this.numOfStoriesTextSelected);
            textContrastSymbols.setTextColor(this.numOfStoriesTextDefault);

            this.selectedSymbolType = "D";
        } else if (viewId == R.id.btn_symbol_type_contrast) {
            imageButtonDetailedSymbols.setBackgroundDrawable(this.symbolTypeBorderDefault);
            imageButtonContrastSymbols.setBackgroundDrawable(this.symbolTypeBorderSelected);

            textDetailedSymbols.setTextColor(this.numOfStoriesTextDefault);
            textContrastSymbols.setTextColor(this.numOfStoriesTextSelected);

            this.selectedSymbolType = "K";
        }
    }

    /**
     *
     * Selects specified symbol type.
     *
     */
    private void selectSymbolType(String symbolType) {
        // Translates a stored type string into a button id and then reuses the int overload.
        // Calling equals on the literal means a null symbolType simply matches neither branch.
        if ("D".equals(symbolType)) {
            selectSymbolType(R.id.btn_symbol_type_detailed);
        } else if ("K".equals(symbolType)) {
            selectSymbolType(R.id.btn_symbol_type_contrast);
        }
    }

    /**
     *
     * Handles color buttons on click.
     *
     */
    private View.OnClickListener colorButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fallback values, kept only if the clicked id matches none of the three color
            // buttons.
            String title = "";
            int selectedColor = 0xFFFFFFFF;

            boolean showDefaultButton = false;
            boolean showRemoveBorderButton = false;

            // Final so the anonymous callback below can capture it and later know which color
            // field to update.
            final int id = v.getId();

            if (id == R.id.btn_background_color) {
                title = context.getString(R.string.settings_btn_background_color);
                selectedColor = selectedBackgroundColor;
                // Only the background picker shows the default button, and only the border picker
                // shows the remove-border button.
                showDefaultButton = true;
                showRemoveBorderButton = false;
            } else if (id == R.id.btn_border_color) {
                title = context.getString(R.string.settings_btn_border_color);
                selectedColor = selectedBorderColor;
                showDefaultButton = false;
                showRemoveBorderButton = true;
            } else if (id == R.id.btn_text_color) {
                title = context.getString(R.string.settings_btn_text_color);
                selectedColor = selectedTextColor;
                showDefaultButton = false;
                showRemoveBorderButton = false;
            }

            // The picker opens on the color currently held in the matching field, not on the saved
            // one.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    context, title, selectedColor, showDefaultButton, showRemoveBorderButton,
                    new ColorPickerDialog.OnColorSelectedListener() {

                        @Override
                        public void onColorSelected(int selectedColor) {
                            // Updates only the in-memory field. Nothing is persisted until the
                            // save button runs saveSettings.
                            if (id == R.id.btn_background_color) {
                                selectedBackgroundColor = selectedColor;
                            } else if (id == R.id.btn_border_color) {
                                selectedBorderColor = selectedColor;
                            } else if (id == R.id.btn_text_color) {
                                selectedTextColor = selectedColor;
                            }
                        }

                    });

            // Tapping outside the picker closes it without calling the color callback from this
            // code.
            colorPickerDialog.setCanceledOnTouchOutside(true);
            colorPickerDialog.show();

            // Copies the shown window's attributes, then overrides only the size. Width is the
            // smaller of scale(600) and the screen width minus 60. For example, with scale(600) =
            // 900 and SCREEN_WIDTH = 800, width = min(900, 740) = 740.
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(colorPickerDialog.getWindow().getAttributes());
            wlp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
            wlp.height = Math.min(ScreenUtils.scale(600), Application.SCREEN_HEIGHT);
            colorPickerDialog.getWindow().setAttributes(wlp);
        }
    };

    /**
     *
     * Handles dialog buttons on click.
     *
     */
    private View.OnClickListener dialogButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the save and info header buttons. The back button has its own listener in
            // styleHeader.
            switch(v.getId()) {
                case R.id.settings_button_save:
                    // Saves before dismissing, so the values are committed even though the dialog
                    // then closes.
                    saveSettings();
                    dismiss();
                    break;
                case R.id.button_info:
                    showInformation();
                    break;
            }
        }
    };

    /**
     *
     * Styles header.
     *
     */
    private void styleHeader() {
        RelativeLayout.LayoutParams lp;

        // STYLE HEADER
        RelativeLayout settingsHeaderView = (RelativeLayout) findViewById(R.id.header);
        // Both flipper pages get an identical 50-tall header pinned to the top. The scroll view's
        // top margin in onCreate matches this height.
        RelativeLayout.LayoutParams settingsHeaderViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
        settingsHeaderViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsHeaderView.setLayoutParams(settingsHeaderViewLp);
        settingsHeaderView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

        RelativeLayout infoHeaderView = (RelativeLayout) findViewById(R.id.info_header);
        RelativeLayout.LayoutParams infoHeaderLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
        infoHeaderLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoHeaderView.setLayoutParams(infoHeaderLp);
        infoHeaderView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

        // STYLE LESSON TITLE
        TextView headerTitle = (TextView) findViewById(R.id.lesson_title);
        headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

        TextView infoHeaderTitle = (TextView) findViewById(R.id.info_title);
        infoHeaderTitle.setTypeface(Application.FONT_SEMI_BOLD);
        infoHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
        infoHeaderTitle.setPadding(0, 0, 0, ScreenUtils.scale(3));

        // STYLE SAVE BUTTON
        RelativeLayout saveButtonWrapper = (RelativeLayout) findViewById(R.id.settings_button_save);
        // The save button is 130 by 48 and is routed to dialogButtonsOnClickListener by its view
        // id.
        saveButtonWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(48)));
        saveButtonWrapper.setOnClickListener(this.dialogButtonsOnClickListener);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, saveButtonWrapper, true);

        ImageView saveButtonIcon = (ImageView) findViewById(R.id.button_save_icon);
        // The 30-unit icon starts 8 in from the left, so it ends at 38. The label starts at 45,
        // leaving a small gap.
        lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(30), ScreenUtils.scale(30));
        lp.leftMargin = ScreenUtils.scale(8);
        lp.topMargin = ScreenUtils.scale(10);
        saveButtonIcon.setLayoutParams(lp);
        saveButtonIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_save));

        TextView saveButtonText = (TextView) findViewById(R.id.button_save_text);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = ScreenUtils.scale(45);
        saveButtonText.setLayoutParams(lp);
        saveButtonText.setTypeface(Application.FONT_SEMI_BOLD);
        saveButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // STYLE SHOW INFO BUTTON

        RelativeLayout infoButtonWrapper = (RelativeLayout) findViewById(R.id.button_info);
        // The info button is pinned to the header's right edge. The last argument to the styling
        // call is false here, while the left-side save and back buttons pass true.
        lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(100), ScreenUtils.scale(48));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoButtonWrapper.setLayoutParams(lp);
        infoButtonWrapper.setOnClickListener(this.dialogButtonsOnClickListener);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, infoButtonWrapper, false);

        ImageView infoButtonIcon = (ImageView) findViewById(R.id.button_info_icon);
        lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(28), ScreenUtils.scale(28));
        lp.leftMargin = ScreenUtils.scale(6);
        lp.topMargin = ScreenUtils.scale(10);
        infoButtonIcon.setLayoutParams(lp);
        infoButtonIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_info));

        TextView infoButtonText = (TextView) findViewById(R.id.button_info_text);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 28-unit icon starts 6 in and ends at 34. The label starts at 43.
        lp.leftMargin = ScreenUtils.scale(43);
        infoButtonText.setLayoutParams(lp);
        infoButtonText.setTypeface(Application.FONT_SEMI_BOLD);
        infoButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // STYLE BACK BUTTON VIEW

        RelativeLayout backButtonWrapper = (RelativeLayout) findViewById(R.id.button_back);
        lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonWrapper.setLayoutParams(lp);
        // Flips back RIGHT_LEFT, the reverse of showInformation's LEFT_RIGHT, to return to the
        // settings page.
        backButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
            }
        });

        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, backButtonWrapper, true);

        ImageView backButtonIcon = (ImageView) findViewById(R.id.button_back_icon);
        // Small 9 by 15 icon, pushed 18 down to center it vertically in the 50-tall back button.
        lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(9), ScreenUtils.scale(15));
        lp.leftMargin = ScreenUtils.scale(18);
        lp.topMargin = ScreenUtils.scale(18);
        backButtonIcon.setLayoutParams(lp);
        backButtonIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vrati_se));

        TextView backButtonText = (TextView) findViewById(R.id.button_back_text);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = ScreenUtils.scale(40);
        backButtonText.setLayoutParams(lp);
        backButtonText.setTypeface(Application.FONT_SEMI_BOLD);
        backButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // STYLE APPLICATION VERSION TEXT VIEW
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setTypeface(Application.FONT_SEMI_BOLD);
        appVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(18));

        // Shows the installed version name prefixed with "v". If the package lookup throws
        // NameNotFoundException, the text stays as the layout set it.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appVersion.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     *
     * Creates the state list drawable for the text option buttons.
     *
     * @return StateListDrawable
     */
    private StateListDrawable getStateListForSelection(int defaultBorderColor) {
        // Pressed, selected and checked states all use this selection color. Only the fallback
        // state uses the default color passed in.
        int selectionBorderColor = getContext().getResources().getColor(R.color.text_btn_border_select);

        StateListDrawable stateListDrawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match. That is why the empty state
        // set, which matches any state, is added last as the fallback. Moving it earlier would
        // hide the selection border.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionBorderColor, ScreenUtils.scale(8)));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionBorderColor, ScreenUtils.scale(8)));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionBorderColor, ScreenUtils.scale(8)));
        stateListDrawable.addState(new int[]{}, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, defaultBorderColor, ScreenUtils.scale(8)));

        return stateListDrawable;
    }

}

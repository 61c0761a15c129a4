/*
 * Shows a rounded dialog in which the user picks a colour, either from a ColorPicker or from black
 * and white shortcut buttons, and reports it through OnColorSelectedListener. The colour travels
 * through the selectedColor field: the constructor seeds it, onColorChanged and the shortcut
 * buttons overwrite it, and Save hands it to the listener before dismissing. Each change also
 * repaints the dialog background in the new colour and marks the black or white button with a
 * thicker border. An optional extra button reports a fixed colour instead: transparent in
 * remove-border mode, white otherwise.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.components.ColorPicker;
import hr.fer.ztel.ictaac.pojmovnica.util.ColorUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

public class ColorPickerDialog extends Dialog implements ColorPicker.OnColorChangedListener {

	private ColorPicker colorPicker;
	private ImageButton blackButton;
	private ImageButton whiteButton;
	private int transparentColor;
	/**
	 * Colour of the 2-unit outline that marks the black or white button as selected; it is loaded
	 * in onCreate.
	 */
	private int selectedBorderColor;

	private RelativeLayout rootContainer;

	/**
	 * Either flag makes the extra button visible. showRemoveBorderButton also changes the button's
	 * label and makes it report Color.TRANSPARENT instead of white.
	 */
	private boolean showDefaultButton;
	private boolean showRemoveBorderButton;

	/**
	 * Colour reported on Save. It starts as the constructor argument and is updated by every
	 * picker change and by each shortcut button.
	 */
	private int selectedColor;

	private String title;

	private final OnColorSelectedListener onColorSelectedListener;

	/**
	 * One listener serves the close, black, white, save and extra buttons, branching on the
	 * clicked view's id.
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.button_close:
					dismiss();
					break;
				// onColorChanged sets selectedColor from the picker's current colour, so the
				// assignment after it is what makes Save report black. The picker itself is not
				// moved to black.
				case R.id.button_black:
					onColorChanged(Color.BLACK);
					selectedColor = Color.BLACK;
					break;
				// Works like the black case, but the picker is also moved to white. selectedColor
				// is set again after onColorChanged for the same reason.
				case R.id.button_white:
					onColorChanged(Color.WHITE);
					selectedColor = Color.WHITE;
					colorPicker.setColor(Color.WHITE);
					break;
				case R.id.button_save:
					onColorSelectedListener.onColorSelected(selectedColor);
					dismiss();
					break;
				// Reports a fixed colour without reading selectedColor: Color.TRANSPARENT in
				// remove-border mode, white otherwise.
				case R.id.button_default_bg:
					if (showRemoveBorderButton) {
						onColorSelectedListener.onColorSelected(Color.TRANSPARENT);
					} else {
						onColorSelectedListener.onColorSelected(Color.WHITE);
					}
					dismiss();
					break;
			}
		}
	};

	/**
	 * Only stores the arguments; views are looked up and sized later in onCreate.
	 * onColorSelectedListener is not null-checked, and it is called on Save and by the extra
	 * button.
	 */
	public ColorPickerDialog(Context context, String title, int selectedColor, boolean showDefaultButton,
			boolean showRemoveBorderButton, OnColorSelectedListener onColorSelectedListener) {
		super(context, R.style.RoundedDialogStyle);
		this.title = title;
		this.selectedColor = selectedColor;
		this.showDefaultButton = showDefaultButton;
		this.showRemoveBorderButton = showRemoveBorderButton;
		this.onColorSelectedListener = onColorSelectedListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView. The transparent
		// window background lets the rounded root container's corners show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dialog_color_picker);

		// title
		TextView titleTextView = (TextView) findViewById(R.id.color_picker_title);
		titleTextView.setText(title);

		transparentColor = getContext().getResources().getColor(R.color.transparent);
		selectedBorderColor = getContext().getResources().getColor(R.color.color_selection_color);

		// root container
		rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
		// This is the starting background. changeDialogBackground replaces it with a rounded
		// drawable in the picked colour once the colour changes.
		rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
		FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Every size here passes through ScreenUtils.scale, and the results are used as pixels, as
		// the COMPLEX_UNIT_PX text sizes show.
		rootContainerLp.topMargin = ScreenUtils.scale(30);
		rootContainerLp.bottomMargin = ScreenUtils.scale(30);
		rootContainer.setLayoutParams(rootContainerLp);

		// color chooser layout
		LinearLayout colorsRow = (LinearLayout) findViewById(R.id.colors_row);
		RelativeLayout.LayoutParams colorRowLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(50));
		colorRowLp.addRule(RelativeLayout.BELOW, R.id.header);
		colorRowLp.topMargin = ScreenUtils.scale(20);
		colorsRow.setLayoutParams(colorRowLp);

		// black color button
		blackButton = (ImageButton) findViewById(R.id.button_black);
		blackButton.setOnClickListener(onButtonClickListener);
		LinearLayout.LayoutParams blackButtonLP = new LinearLayout.LayoutParams(ScreenUtils.scale(145),
				ScreenUtils.scale(50));
		blackButtonLP.leftMargin = ScreenUtils.scale(30);
		blackButton.setLayoutParams(blackButtonLP);
		// Starting style is a black fill with a 1-unit gray border;
		// changeColorButtonStyleOnColorSelect at the end of onCreate may replace it.
		blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black), 1,
				getColor(R.color.gray), 0));

		// white color button
		whiteButton = (ImageButton) findViewById(R.id.button_white);
		whiteButton.setOnClickListener(onButtonClickListener);
		LinearLayout.LayoutParams whiteButtonLP = new LinearLayout.LayoutParams(ScreenUtils.scale(145),
				ScreenUtils.scale(50));
		whiteButtonLP.leftMargin = ScreenUtils.scale(10);
		whiteButton.setLayoutParams(whiteButtonLP);
		whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white), 1,
				getColor(R.color.gray), 0));

		RelativeLayout colorPickerWrapper = (RelativeLayout) findViewById(R.id.color_picker_wrapper);
		RelativeLayout.LayoutParams colorPickerWrapperLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		colorPickerWrapperLp.topMargin = ScreenUtils.scale(20);
		colorPickerWrapperLp.addRule(RelativeLayout.BELOW, R.id.colors_row);
		colorPickerWrapper.setLayoutParams(colorPickerWrapperLp);

		colorPicker = (ColorPicker) findViewById(R.id.color_picker);
		RelativeLayout.LayoutParams colorPickerLP = new RelativeLayout.LayoutParams(ScreenUtils.scale(298),
				ScreenUtils.scale(298));
		colorPickerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorPicker.setLayoutParams(colorPickerLP);
		// The listener is registered before the first setColor, and every field that
		// onColorChanged touches (colorPicker, both shortcut buttons, rootContainer) is already
		// assigned by this point.
		colorPicker.setOnColorChangedListener(this);

		// select preselected color
		if (ColorUtils.hexStringFromColor(selectedColor).equals("#000000")) {
			// When the incoming colour's hex string is #000000, the picker starts on white
			// instead. The black button is still highlighted by the call at the end of onCreate,
			// and selectedColor stays black until something changes it.
			colorPicker.setColor(Color.WHITE);
		} else {
			colorPicker.setColor(selectedColor);
		}

		styleHeaderAndButtons();

		LinearLayout buttonsRow = (LinearLayout) findViewById(R.id.buttons_row);
		RelativeLayout.LayoutParams buttonsRowLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(70));
		buttonsRowLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsRow.setLayoutParams(buttonsRowLp);

		Button saveButton = (Button) findViewById(R.id.button_save);
		LinearLayout.LayoutParams saveButtonLp = new LinearLayout.LayoutParams(ScreenUtils.scale(250),
				ScreenUtils.scale(50));
		saveButton.setLayoutParams(saveButtonLp);
		saveButton.setOnClickListener(onButtonClickListener);
		saveButton.setTypeface(Application.FONT_SEMI_BOLD);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
		GraphicsUtils.setDrawablesForButton(getContext(), saveButton, R.drawable.settings_boje_button,
				R.drawable.settings_boje_button_pressed);

		// show default button only if needed
		if (showDefaultButton || showRemoveBorderButton) {
			// The extra button is sized, wired up and made visible only when at least one of the
			// two flags is set.
			Button defaultButton = (Button) findViewById(R.id.button_default_bg);
			LinearLayout.LayoutParams defaultButtonLp = new LinearLayout.LayoutParams(ScreenUtils.scale(250),
					ScreenUtils.scale(50));
			defaultButtonLp.leftMargin = ScreenUtils.scale(50);
			defaultButton.setLayoutParams(defaultButtonLp);
			defaultButton.setOnClickListener(onButtonClickListener);
			defaultButton.setVisibility(View.VISIBLE);
			defaultButton.setTypeface(Application.FONT_SEMI_BOLD);
			defaultButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
			GraphicsUtils.setDrawablesForButton(getContext(), defaultButton, R.drawable.button_ok_normal,
					R.drawable.button_ok_pressed);

			// In remove-border mode the label comes from settings_btn_remove_border; otherwise the
			// layout's own text is kept.
			if (showRemoveBorderButton) {
				defaultButton.setText(getContext().getString(R.string.settings_btn_remove_border));
			}
		}

		// Marks the shortcut button that matches the initial colour. This call does not tint the
		// dialog background.
		changeColorButtonStyleOnColorSelect(selectedColor);
	}

	/**
	 * Called by the ColorPicker and by the black and white buttons. selectedColor is read back
	 * from the picker, while the button styling and background use the passed colour, so the two
	 * can differ until the caller overwrites selectedColor.
	 */
	@Override
	public void onColorChanged(int color) {
		selectedColor = colorPicker.getColor();
		changeColorButtonStyleOnColorSelect(color);
		changeDialogBackground(color);
	}

	/**
	 * The corner radius is Constants.DIALOG_CORNER_RADIUS passed through ScreenUtils.scale,
	 * matching the other scaled sizes.
	 */
	private void changeDialogBackground(int color) {
		rootContainer.setBackgroundDrawable(GraphicsUtils.getRoundedDrawableWithColor(color, ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS)));
	}

	/**
	 * Sizes and styles the header, its title and the close button, and adds a divider view at run
	 * time.
	 */
	private void styleHeaderAndButtons() {
		// header container
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(50)));
		headerView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

		// header title
		TextView headerTitle = (TextView) findViewById(R.id.color_picker_title);
		headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

		// close button layout
		RelativeLayout closeButtonWrapper = (RelativeLayout) findViewById(R.id.button_close);
		// The close control is a RelativeLayout, not a Button. It is pinned to the header's right
		// edge and shares the dialog's click listener.
		RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(120),
				ScreenUtils.scale(48));
		closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonWrapper.setLayoutParams(closeButtonLp);
		closeButtonWrapper.setOnClickListener(onButtonClickListener);
		GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), closeButtonWrapper, false);

		// close button icon
		ImageView closeButtonIcon = (ImageView) findViewById(R.id.button_close_icon);
		RelativeLayout.LayoutParams closeButtonIconLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(26),
				ScreenUtils.scale(26));
		closeButtonIconLp.leftMargin = ScreenUtils.scale(8);
		closeButtonIconLp.topMargin = ScreenUtils.scale(11);
		closeButtonIcon.setLayoutParams(closeButtonIconLp);
		closeButtonIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));

		// close button text
		TextView closeButtonText = (TextView) findViewById(R.id.button_close_text);
		RelativeLayout.LayoutParams closeButtonTextLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		closeButtonTextLp.leftMargin = ScreenUtils.scale(40);
		closeButtonText.setLayoutParams(closeButtonTextLp);
		closeButtonText.setTypeface(Application.FONT_SEMI_BOLD);
		closeButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

		// close button divider
		ImageView closeButtonDivider = new ImageView(getContext());
		RelativeLayout.LayoutParams closeButtonDividerLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(3),
				ScreenUtils.scale(47));
		// The divider is positioned left of button_close by id, so it must be added to the same
		// header RelativeLayout that holds the close button.
		closeButtonDividerLp.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
		closeButtonDivider.setLayoutParams(closeButtonDividerLp);
		closeButtonDivider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));

		headerView.addView(closeButtonDivider);
	}

	/**
	 * Resolves a colour resource id through the dialog's context.
	 */
	private int getColor(int colorId) {
		return getContext().getResources().getColor(colorId);
	}

	/**
	 * Resets both shortcut buttons to a 1-unit gray border, then gives the button matching the
	 * colour a 2-unit border in selectedBorderColor. For example, #FFFFFF highlights the white
	 * button, and any colour other than exact black or white leaves both plain.
	 */
	private void changeColorButtonStyleOnColorSelect(int color) {
		blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black), 1,
				getColor(R.color.gray), 0));
		whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white), 1,
				getColor(R.color.gray), 0));

		String selectedColorHex = ColorUtils.hexStringFromColor(color);
		if (selectedColorHex.equals("#000000")) {
			blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black), 2,
					selectedBorderColor, 0));
			whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white), 1,
					getColor(R.color.gray), 0));
		} else if (selectedColorHex.equals("#FFFFFF")) {
			blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black), 1,
					getColor(R.color.gray), 0));
			whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white), 2,
					selectedBorderColor, 0));
		}
	}

	/**
	 * Receives the final colour when Save or the extra button is pressed; closing the dialog does
	 * not call it.
	 */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
}

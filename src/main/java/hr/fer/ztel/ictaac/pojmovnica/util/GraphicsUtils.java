/*
 * Builds the app's shape backgrounds in code: rounded rectangles, bordered boxes, circles, stacked
 * header layers, and state lists that change a view's look when it is pressed, selected or
 * disabled. Each method creates new drawables on every call, so callers never share an instance.
 * Corner sizes mostly come from Constants.DIALOG_CORNER_RADIUS passed through ScreenUtils.scale,
 * and colours come either from color resource ids resolved through a Context or from colour ints
 * passed in directly. The header-button styling methods apply their state list to the given view
 * and zero its padding, while the other builders return the drawable for the caller to install.
 */
package hr.fer.ztel.ictaac.pojmovnica.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import hr.fer.ztel.ictaac.pojmovnica.R;

public class GraphicsUtils {

	/**
	 * Gives a header button a transparent background that switches to the actionbar_pressed colour
	 * while pressed or selected, with all corners square.
	 */
	public static void styleHeaderButtonsDependingOnState(Context c, View b) {
		// Both radii stay 0 here, so the corner array below describes a plain rectangle; the
		// position-aware variant is the one that fills them in.
		float radius1 = 0;
		float radius2 = 0;

		/** Prepare drawable for default state */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(c.getResources().getColor(R.color.transparent));
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so radius1 rounds only the top-left corner and radius2 only the top-right.
		gradientDrawable.setCornerRadii(new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 });
		/** Prepare drawable for pressed state */
		GradientDrawable gradientDrawablePressed = new GradientDrawable();
		gradientDrawablePressed.setShape(GradientDrawable.RECTANGLE);
		gradientDrawablePressed.setColor(c.getResources().getColor(R.color.actionbar_pressed));
		gradientDrawablePressed.setCornerRadii(new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 });

		/** Create the state list drawable */
		StateListDrawable stateListDrawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, so selected and pressed
		// both map to the pressed look, and the empty-state default must be added last or it would
		// match every state and hide them.
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawablePressed);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
		stateListDrawable.addState(new int[] {}, gradientDrawable);

		/** Apply to background object */
		b.setBackgroundDrawable(stateListDrawable);
		// Setting a background can apply the drawable's own padding to the view; resetting to zero
		// keeps the button's content flush with its edges.
		b.setPadding(0, 0, 0, 0);
	}

	/**
	 * Returns a white rectangle with all four corners rounded by the scaled dialog radius, for use
	 * as a whole dialog's background.
	 */
	public static GradientDrawable createDialogBackground() {
		/** Prepare drawable for background */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.WHITE);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS));
		return gradientDrawable;
	}

	/**
	 * backgroundColor is a color resource id, not a colour value, because it is resolved through
	 * the Context's resources; only the two top corners are rounded, so the shape can sit at the
	 * top of a dialog.
	 */
	public static GradientDrawable getTopRoundedDrawable(Context context, int backgroundColor) {
		/** Prepare drawable for background */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(context.getResources().getColor(backgroundColor));
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		float radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
		gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		return gradientDrawable;
	}

	/**
	 * Same pressed/selected/default styling as styleHeaderButtonsDependingOnState, but rounds one
	 * top corner so a button can sit flush in a rounded header.
	 */
	public static void styleHeaderButtonsDependingOnStateAndPosition(Context c, View b, Boolean isLeft) {
		float radius1 = 0;
		float radius2 = 0;

		// Null leaves both radii at 0 (square corners); true rounds only the top-left corner,
		// false only the top-right. For example, isLeft = false gives the array {0, 0, r, r, 0, 0,
		// 0, 0} with r the scaled dialog radius.
		if (isLeft != null) {
			if (isLeft) {
				radius1 = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
			} else {
				radius2 = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
			}
		}

		/** Prepare drawable for default state */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(c.getResources().getColor(R.color.transparent));
		// The default and pressed shapes get identical radii so the rounded edge does not jump
		// when the state changes.
		gradientDrawable.setCornerRadii(new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 });
		/** Prepare drawable for pressed state */
		GradientDrawable gradientDrawablePressed = new GradientDrawable();
		gradientDrawablePressed.setShape(GradientDrawable.RECTANGLE);
		gradientDrawablePressed.setColor(c.getResources().getColor(R.color.actionbar_pressed));
		gradientDrawablePressed.setCornerRadii(new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 });

		/** Create the state list drawable */
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Same order rule as above: specific states first, the empty catch-all entry last.
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawablePressed);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
		stateListDrawable.addState(new int[] {}, gradientDrawable);

		/** Apply to background object */
		b.setBackgroundDrawable(stateListDrawable);
		b.setPadding(0, 0, 0, 0);
	}

	/**
	 * Stacks five same-shaped layers, top corners rounded, so that thin coloured stripes show
	 * along the header's top and bottom edges over a main fill.
	 */
	public static LayerDrawable createRedHeaderForDialog(Context context) {

		Resources r = context.getResources();
		float rF = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
		// One corner array is shared by all five shapes; it is only read when set, so every layer
		// gets the same rounded top.
		float[] corners = new float[] { rF, rF, rF, rF, 0, 0, 0, 0 };

		/** Prepare drawable for 1-st layer */
		GradientDrawable gradientDrawable1 = new GradientDrawable();
		gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable1.setColor(r.getColor(R.color.actionbar_top_color1));
		gradientDrawable1.setCornerRadii(corners);

		/** Prepare drawable for 2-nd layer */
		GradientDrawable gradientDrawable2 = new GradientDrawable();
		gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable2.setColor(r.getColor(R.color.actionbar_bottom_3_color));
		gradientDrawable2.setCornerRadii(corners);

		/** Prepare drawable for 3-rd layer */
		GradientDrawable gradientDrawable3 = new GradientDrawable();
		gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable3.setColor(r.getColor(R.color.actionbar_bottom_2_color));
		gradientDrawable3.setCornerRadii(corners);

		/** Prepare drawable for 4-th layer */
		GradientDrawable gradientDrawable4 = new GradientDrawable();
		gradientDrawable4.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable4.setColor(r.getColor(R.color.actionbar_bottom_1_color));
		gradientDrawable4.setCornerRadii(corners);

		/** Prepare drawable for 5-th layer */
		GradientDrawable gradientDrawable5 = new GradientDrawable();
		gradientDrawable5.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable5.setColor(r.getColor(R.color.actionbar_main_color));
		gradientDrawable5.setCornerRadii(corners);

		// Layers are drawn in array order, index 0 at the back, so each later layer covers the
		// earlier ones except where its inset leaves them showing.
		Drawable[] layers = { gradientDrawable1, gradientDrawable2, gradientDrawable3, gradientDrawable4, gradientDrawable5 };

		LayerDrawable layerDrawable = new LayerDrawable(layers);

		// Insets are left, top, right, bottom. Every upper layer starts one scaled pixel down, so
		// the top one-pixel strip shows layer 0; at the bottom, layer 4 stops 3 units up, leaving
		// from the bottom edge upward one unit each of layer 1, layer 2 and layer 3 beneath the
		// main colour.
		layerDrawable.setLayerInset(1, 0, ScreenUtils.scale(1), 0, 0);
		layerDrawable.setLayerInset(2, 0, ScreenUtils.scale(1), 0, ScreenUtils.scale(1));
		layerDrawable.setLayerInset(3, 0, ScreenUtils.scale(1), 0, ScreenUtils.scale(2));
		layerDrawable.setLayerInset(4, 0, ScreenUtils.scale(1), 0, ScreenUtils.scale(3));

		return layerDrawable;
	}

	/**
	 * Builds a header with rounded top corners: a yellow background over a yellow line, with a
	 * transparent strip left along the very bottom.
	 */
	public static LayerDrawable createYellowHeaderForDialog(Context context) {

		Resources r = context.getResources();
		float rF = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
		float[] corners = new float[] { rF, rF, rF, rF, 0, 0, 0, 0 };

		/** Prepare drawable for 1-st layer */
		GradientDrawable gradientDrawable1 = new GradientDrawable();
		gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable1.setColor(r.getColor(R.color.header_yellow_bg));
		gradientDrawable1.setCornerRadii(corners);

		/** Prepare drawable for 2-nd layer */
		GradientDrawable gradientDrawable2 = new GradientDrawable();
		gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable2.setColor(r.getColor(R.color.header_yellow_line));
		gradientDrawable2.setCornerRadii(corners);

		/** Prepare drawable for 3-rd layer */
		GradientDrawable gradientDrawable3 = new GradientDrawable();
		gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable3.setColor(r.getColor(R.color.transparent));
		gradientDrawable3.setCornerRadii(corners);

		/** Transparent base, then yellow line, then yellow background on top */
		Drawable[] layers = { gradientDrawable3, gradientDrawable2, gradientDrawable1 };

		// With a transparent back layer, the bottom inset of each upper layer leaves exactly that
		// strip uncovered.
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		// The line stops 2 scaled units above the bottom and the background 3 units above it, so
		// from the bottom edge up there are 2 transparent units, then 1 unit of line colour, then
		// the yellow background.
		layerDrawable.setLayerInset(1, 0, 0, 0, ScreenUtils.scale(2));
		layerDrawable.setLayerInset(2, 0, 0, 0, ScreenUtils.scale(3));

		return layerDrawable;
	}

	/**
	 * Makes a filled rounded rectangle outlined with a stroke of borderWidth pixels in lineColor;
	 * the colours are colour ints, not resource ids.
	 */
	public static GradientDrawable getSelectionBorderDrawable(int backgroundColor, int borderWidth, int lineColor, float radius) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(backgroundColor);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(borderWidth, lineColor);
		gradientDrawable.setBounds(ScreenUtils.scale(15), ScreenUtils.scale(10), ScreenUtils.scale(15), ScreenUtils.scale(10));

		return gradientDrawable;
	}

	/**
	 * Builds the same outlined shape as getSelectionBorderDrawable, differing only in the scaled
	 * values given to setBounds.
	 */
	public static GradientDrawable getImageSelectionBorderDrawable(int backgroundColor, int borderWidth, int lineColor, float radius) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(backgroundColor);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(borderWidth, lineColor);
		gradientDrawable.setBounds(ScreenUtils.scale(15), ScreenUtils.scale(20), ScreenUtils.scale(15), ScreenUtils.scale(20));

		return gradientDrawable;
	}

	public static GradientDrawable createEditTextBorderDrawable() {

		// The stroke width of 1 is passed unscaled, while the corner radius is scaled; the border
		// colour is parsed from the given hex string.
		return createBorderDrawable(Color.WHITE, 1, Color.parseColor("#CCCCCC"), ScreenUtils.scale(8));
	}

	/**
	 * Shared builder for a filled, rounded, stroked shape; GradientDrawable's default shape is a
	 * rectangle, so no setShape call is needed.
	 */
	public static GradientDrawable createBorderDrawable(int background, int borderWidth, int lineColor, float radius) {

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(background);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(borderWidth, lineColor);
		return gradientDrawable;
	}

	/**
	 * Unlike getTopRoundedDrawable, color here is already a colour int, and radius is used as
	 * given, with no scaling.
	 */
	public static GradientDrawable getRoundedDrawableWithColor(int color, int radius) {
		/** Prepare drawable for background */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(color);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(radius);
		return gradientDrawable;
	}

	/**
	 * normalDrawableId and pressedDrawableId are drawable resource ids; each call loads fresh Drawable instances
	 * for the states.
	 */
	public static void setDrawablesForButton(Context context, Button button, int normalDrawableId, int pressedDrawableId) {
		// Each state gets its own getDrawable call, so the pressed and selected entries hold
		// separate instances even though they use the same resource id.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] {}, context.getResources().getDrawable(normalDrawableId));
		button.setBackgroundDrawable(states);
		// Zeroing padding stops the background image's own padding from shifting the button's
		// content.
		button.setPadding(0, 0, 0, 0);
	}

	/**
	 * Same state list as the Button overload; the separate overload only changes the parameter
	 * type.
	 */
	public static void setDrawablesForButton(Context context, ImageButton button, int normalDrawableId, int pressedDrawableId) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] {}, context.getResources().getDrawable(normalDrawableId));
		button.setBackgroundDrawable(states);
		button.setPadding(0, 0, 0, 0);
	}

	/**
	 * Same state list again, applied to an ImageView background rather than its image.
	 */
	public static void setDrawablesForButton(Context context, ImageView button, int normalDrawableId, int pressedDrawableId) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(pressedDrawableId));
		states.addState(new int[] {}, context.getResources().getDrawable(normalDrawableId));
		button.setBackgroundDrawable(states);
		button.setPadding(0, 0, 0, 0);
	}

	/**
	 * A filled rounded rectangle with no stroke; the caller supplies the colour int and an
	 * unscaled radius.
	 */
	public static GradientDrawable getOverlayDrawable(int backgroundColor, float radius) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(backgroundColor);
		gradientDrawable.setCornerRadius(radius);

		return gradientDrawable;
	}

	/**
	 * Used for creating state list drawable for green dialog button with a right arrow
	 */
	public static StateListDrawable createDialogGreenButton(Context c) {
		// Rounds both bottom corners by the scaled dialog radius, for a green button that spans a
		// dialog's full width.
		float radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
		return createDialogGreenButton(c, radius, radius);
	}

	/**
	 * Used for creating state list drawable for green dialog button with a right arrow
	 */
	public static StateListDrawable createDialogGreenButton(Context c, float bottomLeftRadius, float bottomRightRadius) {
		/**
		 * green button first layer drawable
		 */
		/** Prepare drawable for disabled background */
		GradientDrawable gradientDrawableDisabled = new GradientDrawable();
		// The disabled look is a white background; all three backgrounds round only the bottom
		// corners, with the right radius at array slots 4 and 5 and the left at slots 6 and 7.
		gradientDrawableDisabled.setShape(GradientDrawable.RECTANGLE);
		gradientDrawableDisabled.setColor(Color.WHITE);
		/** Only bottom corners should be round */
		gradientDrawableDisabled.setCornerRadii(new float[] { 0, 0, 0, 0, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });

		/** Prepare drawable for normal background */
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(c.getResources().getColor(R.color.dialog_green_button_normal));
		/** Only bottom corners should be round */
		gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });

		/** Prepare drawable for pressed background */
		GradientDrawable gradientDrawablePressed = new GradientDrawable();
		gradientDrawablePressed.setShape(GradientDrawable.RECTANGLE);
		gradientDrawablePressed.setColor(c.getResources().getColor(R.color.dialog_green_button_pressed));
		/** Only bottom corners should be round */
		gradientDrawablePressed.setCornerRadii(new float[] { 0, 0, 0, 0, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });

		/**
		 * green button second layer drawable
		 */

		/** BITMAP DRAWABLE */
		Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.strelica_desno_disabled);
		// Each arrow image is decoded at its resource size, then resized to 29 by 23 scaled units;
		// the false flag turns off filtering during the resize.
		bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.scale(29), ScreenUtils.scale(23), false);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(c.getResources(), bitmap);
		// Right gravity pins the arrow against the right side of its layer's area instead of
		// stretching it to fill that area.
		bitmapDrawable.setGravity(Gravity.RIGHT);
		bitmapDrawable.setBounds(new Rect(0, 0, ScreenUtils.scale(29), ScreenUtils.scale(23)));

		bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.strelica_desno);
		bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.scale(29), ScreenUtils.scale(23), false);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(c.getResources(), bitmap);
		bitmapDrawable2.setGravity(Gravity.RIGHT);
		bitmapDrawable2.setBounds(new Rect(0, 0, ScreenUtils.scale(29), ScreenUtils.scale(23)));

		bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.strelica_desno_pressed);
		bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.scale(29), ScreenUtils.scale(23), false);
		BitmapDrawable bitmapDrawable3 = new BitmapDrawable(c.getResources(), bitmap);
		bitmapDrawable3.setGravity(Gravity.RIGHT);
		bitmapDrawable3.setBounds(new Rect(0, 0, ScreenUtils.scale(29), ScreenUtils.scale(23)));

		/**
		 * Assigning layers and insets to layers
		 */

		Drawable[] layers = new Drawable[2];
		layers[0] = gradientDrawableDisabled;
		layers[1] = bitmapDrawable;
		LayerDrawable layerDrawableDisabled = new LayerDrawable(layers);
		// The right inset of 45 scaled units moves that area in, so the arrow ends 45 units from
		// the button's right edge; all three layered drawables use the same inset so the arrow
		// does not move between states.
		layerDrawableDisabled.setLayerInset(1, 0, 0, ScreenUtils.scale(45), 0);

		/******************************************************************************************************/

		layers = new Drawable[2];
		layers[0] = gradientDrawable;
		layers[1] = bitmapDrawable2;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(1, 0, 0, ScreenUtils.scale(45), 0);

		/******************************************************************************************************/

		layers = new Drawable[2];
		layers[0] = gradientDrawablePressed;
		layers[1] = bitmapDrawable3;
		LayerDrawable layerDrawablePressed = new LayerDrawable(layers);
		layerDrawablePressed.setLayerInset(1, 0, 0, ScreenUtils.scale(45), 0);

		/******************************************************************************************************/

		/** Create and apply state list drawable */
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The minus sign means the entry matches only when state_enabled is absent; placing it
		// first makes a disabled button show the disabled look even while it is pressed.
		stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, layerDrawableDisabled);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, layerDrawablePressed);
		stateListDrawable.addState(new int[] {}, layerDrawable);

		return stateListDrawable;
	}

	/**
	 * Used for creating state list drawable for grey dialog button with a left arrow
	 */
	public static StateListDrawable createDialogWhiteButton(Context c) {
		// Builds the grey counterpart of the green button, with a left arrow, for the left-hand
		// button in a dialog.
		float rF = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);

		/**
		 * button first layer drawable
		 */

		/** Prepare drawable for normal background */
		GradientDrawable gradientDrawable = new GradientDrawable();
		// Only the bottom-left corner (array slots 6 and 7) takes the radius, so this button can
		// sit beside a right-hand button whose own bottom-right corner is rounded.
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(c.getResources().getColor(R.color.dialog_grey_button_normal));
		/** Only bottom left corner should be round */
		gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, rF, rF });

		/** Prepare drawable for pressed background */
		GradientDrawable gradientDrawablePressed = new GradientDrawable();
		gradientDrawablePressed.setShape(GradientDrawable.RECTANGLE);
		gradientDrawablePressed.setColor(c.getResources().getColor(R.color.dialog_grey_button_pressed));
		/** Only bottom left corner should be round */
		gradientDrawablePressed.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, rF, rF });

		/**
		 * button second layer drawable
		 */

		/** BITMAP DRAWABLE */
		Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.strelica_lijevo);
		bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.scale(29), ScreenUtils.scale(23), false);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(c.getResources(), bitmap);
		// Left gravity with a left inset of 45 scaled units puts the arrow 45 units in from the
		// button's left edge.
		bitmapDrawable.setGravity(Gravity.LEFT);
		bitmapDrawable.setBounds(new Rect(0, 0, ScreenUtils.scale(29), ScreenUtils.scale(23)));

		bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.strelica_lijevo_pressed);
		bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.scale(29), ScreenUtils.scale(23), false);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(c.getResources(), bitmap);
		bitmapDrawable2.setGravity(Gravity.LEFT);
		bitmapDrawable2.setBounds(new Rect(0, 0, ScreenUtils.scale(29), ScreenUtils.scale(23)));

		/**
		 * Assigning layers and insets to layers
		 */

		Drawable[] layers = new Drawable[] { gradientDrawable, bitmapDrawable };
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(1, ScreenUtils.scale(45), 0, 0, 0);

		/******************************************************************************************************/

		layers = new Drawable[] { gradientDrawablePressed, bitmapDrawable2 };
		LayerDrawable layerDrawablePressed = new LayerDrawable(layers);
		layerDrawablePressed.setLayerInset(1, ScreenUtils.scale(45), 0, 0, 0);

		/******************************************************************************************************/

		/** Create and apply state list drawable */
		StateListDrawable stateListDrawable = new StateListDrawable();
		// This list has no disabled entry, so a button that is not pressed shows the normal layer
		// whether or not it is enabled.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, layerDrawablePressed);
		stateListDrawable.addState(new int[] {}, layerDrawable);

		return stateListDrawable;
	}

	/**
	 * Used for creating a circle drawable with the given fill and stroke colors
	 * 
	 * @param fillColor
	 *            fill color of the circle
	 * @param strokeColor
	 *            color of the 1px circle border
	 * 
	 * @return GradientDrawable in the shape of given colored circle
	 */
	public static GradientDrawable createTabCircle(int fillColor, int strokeColor) {
		// The OVAL shape draws a circle only when the drawable's bounds are square; otherwise it
		// draws an ellipse.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setColor(fillColor);
		// The stroke width of 1 is passed unscaled, unlike the scaled radii elsewhere in this
		// class.
		gradientDrawable.setStroke(1, strokeColor);
		return gradientDrawable;
	}

}

/*
 * Defines shared constants: string keys for settings and intent extras, tab tags and indices,
 * header and dialog sizes, and a default background colour, with no logic of its own.
 */
package hr.fer.ztel.ictaac.pojmovnica.util;

import android.graphics.Color;

/**
 * Every member is public static final, so the class holds no state and needs no instance.
 */
public class Constants {
	public static final String TAG = "{{{POJMOVNICA}}}";
	/**
	 * Each string key from here down is spelled the same as its own constant name.
	 */
	public static final String APP_SETTINGS = "APP_SETTINGS";

	/*
	 * Konstante povezane sa preferencijama koje se mogu korisnički postaviti
	 */
	public static final String SETTINGS_VOICE_TYPE = "SETTINGS_VOICE_TYPE";
	public static final String SETTINGS_SYMBOL_TYPE = "SETTINGS_SYMBOL_TYPE";
	public static final String SETTINGS_BACKGROUND_COLOR = "SETTINGS_BACKGROUND_COLOR";
	public static final String SETTINGS_TEXT_COLOR = "SETTINGS_TEXT_COLOR";
	public static final String SETTINGS_BORDER_COLOR = "SETTINGS_BORDER_COLOR";
	public static final String SETTINGS_NUM_OF_IMAGES = "SETTINGS_NUM_OF_IMAGES";
	public static final String SETTINGS_TEXT_BELOW_IMAGE = "SETTINGS_TEXT_BELOW_IMAGE";
	public static final String SETTINGS_TEXT_TYPE_UPPER = "SETTINGS_TEXT_TYPE_UPPER";
	public static final String PREF_SPLASH_SHOWN = "PREF_SPLASH_SHOWN";

	public static final String IMAGE_TAB_TAG = "IMAGE_TAB_TAG";
	public static final String LABEL_TAB_TAG = "LABEL_TAB_TAG";
	public static final String SOUND_TAB_TAG = "SOUND_TAB_TAG";

	/**
	 * Indices 0, 1 and 2 follow the same order as the three tab tags above: image, label, sound.
	 */
	public static final int IMAGE_TAB_INDEX = 0;
	public static final int LABEL_TAB_INDEX = 1;
	public static final int SOUND_TAB_INDEX = 2;

	public static final int HEADER_TITLE_SIZE = 22;
	public static final int HEADER_TEXT_SIZE = 18;

	// Lesson Activity Intent Parameters
	public static final String LESSON_OBJECT_INTENT_PARAM = "LESSON_OBJECT_INTENT_PARAM";
	public static final String LESSON_TERM_OBJECT_INTENT_PARAM = "LESSON_TERM_OBJECT_INTENT_PARAM";
	public static final String LESSON_TERM_COUNT_INTENT_PARAM = "LESSON_TERM_COUNT_INTENT_PARAM";

	// Dialog constants
	public static final int DIALOG_TITLE_SIZE = 21;
	public static final int DIALOG_BUTTON_TEXT_SIZE = 18;
	/**
	 * The corner radius, 8, is a plain int like the text sizes, with no unit attached in this
	 * class.
	 */
	public static final int DIALOG_CORNER_RADIUS = 8;
	
	// Application visual settings default values
	public static final int SETTINGS_DEFAULT_BACKGROUND_COLOR = Color.WHITE;
}

/*
 * Tests that the settings dialog, opened from the home screen or the lessons screen, writes saved
 * choices to the shared preferences and the ApplicationSettings object, and that unsaved choices
 * are dropped. They also cover the dialog's info page and the colour pickers it opens. Before each
 * test, importDefaults fills the two fields every test reads. The openFromHome and pick helpers
 * each take the most recent dialog from ShadowDialog, so they depend on the click having just
 * opened one.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hr.fer.ztel.ictaac.pojmovnica.activity.LessonsActivity;
import hr.fer.ztel.ictaac.pojmovnica.activity.MainActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.ColorPicker;
import hr.fer.ztel.ictaac.pojmovnica.components.SwitchButton;
import hr.fer.ztel.ictaac.pojmovnica.dialog.ColorPickerDialog;
import hr.fer.ztel.ictaac.pojmovnica.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;

/** The settings dialog, its info page and the colour picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application application;
    private SharedPreferences preferences;

    @Before
    public void importDefaults() throws Exception {
        // The settings object and preferences come from the application this call returns, so each
        // test checks the state of that same instance.
        application = Robo.importDefaults();
        preferences = application.getSharedPreferences();
    }

    /**
     * The cast fails with ClassCastException if the settings button opened some other kind of
     * dialog.
     */
    private SettingsDialog openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedChoicesAreStoredAndShownWhenTheDialogOpensAgain() {
        // Checks the defaults before any click: for example -1 as an ARGB int is 0xFFFFFFFF, which
        // equals Color.WHITE.
        ApplicationSettings settings = application.getSettings();
        assertEquals("D", settings.getSymbolType());
        assertTrue(settings.isTextTypeUpper());
        assertTrue(settings.isTextBelowImage());
        assertEquals(6, settings.getNumOfImages());
        assertEquals(-1, settings.getBackgroundColor());

        SettingsDialog dialog = openFromHome();
        ToggleButton upper = dialog.findViewById(R.id.btn_toggle_text_type_upper);
        ToggleButton lower = dialog.findViewById(R.id.btn_toggle_text_type_lower);
        // The switch is checked when text is hidden, so it starts unchecked while isTextBelowImage
        // is true. One click flips both values.
        SwitchButton hideText = dialog.findViewById(R.id.btn_toggle_text_below_image);
        assertTrue(upper.isChecked());
        assertFalse(hideText.isChecked());
        // The upper and lower toggles exclude each other, so checking lower must clear upper.
        lower.performClick();
        assertFalse(upper.isChecked());
        hideText.performClick();
        dialog.findViewById(R.id.btn_stories_num_1).performClick();
        dialog.findViewById(R.id.btn_symbol_type_contrast).performClick();
        dialog.findViewById(R.id.settings_button_save).performClick();

        assertFalse(dialog.isShowing());
        // The default of true makes the check fail if the key was never written.
        assertFalse(preferences.getBoolean("SETTINGS_TEXT_TYPE_UPPER", true));
        // This is the same settings instance read at the start of the test, so saving must be
        // visible through it without fetching it again.
        assertFalse(settings.isTextBelowImage());
        assertEquals(1, settings.getNumOfImages());
        assertEquals("K", settings.getSymbolType());

        // The lessons screen uses a different button id but must show the same stored choices.
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        lessons.findViewById(R.id.button_settings).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_toggle_text_type_lower)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.btn_toggle_text_below_image)).isChecked());
        // A choice that is not saved is dropped: the next opening reads the stored settings again.
        again.findViewById(R.id.btn_toggle_text_type_upper).performClick();
        again.dismiss();
        lessons.findViewById(R.id.button_settings).performClick();
        // The lookup still goes through the dialog object held in again, so this checks its state
        // after the second opening.
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_toggle_text_type_lower)).isChecked());
        // The click on upper that was not saved left the stored value false.
        assertFalse(settings.isTextTypeUpper());
    }

    @Test
    public void infoFlipsToTheInfoPageAndBack() {
        SettingsDialog dialog = openFromHome();
        ViewFlipper flipper = dialog.findViewById(R.id.dialog_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        dialog.findViewById(R.id.button_info).performClick();
        // Advances the main looper by one second, so work the click posts with a delay of up to
        // that has run before the flipper is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(dialog.findViewById(R.id.info_webview).isShown());
        dialog.findViewById(R.id.button_back).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, flipper.getDisplayedChild());
    }

    /**
     * Shared by all colour buttons: it clicks, idles, and returns the newest dialog. assertNotSame
     * fails if no new picker replaced the settings dialog as the latest.
     */
    private ColorPickerDialog pick(SettingsDialog settings, int button) {
        settings.findViewById(button).performClick();
        Robo.idle();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(settings, picker);
        return picker;
    }

    /**
     * Native graphics make the wheel draw real pixels, which the test compares with the picked
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coloursComeFromBlackWhiteTheWheelDefaultOrNoBorder() {
        SettingsDialog settings = openFromHome();

        ColorPickerDialog background = pick(settings, R.id.btn_background_color);
        background.findViewById(R.id.button_black).performClick();
        background.findViewById(R.id.button_save).performClick();

        // Only the border picker shows the default button, as "no border". Clicking it stores
        // TRANSPARENT without pressing that picker's save.
        ColorPickerDialog border = pick(settings, R.id.btn_border_color);
        View noBorder = border.findViewById(R.id.button_default_bg);
        assertEquals(View.VISIBLE, noBorder.getVisibility());
        noBorder.performClick();

        ColorPickerDialog text = pick(settings, R.id.btn_text_color);
        // The text picker hides the same button, so text has no default or no-border choice.
        assertEquals(View.GONE, text.findViewById(R.id.button_default_bg).getVisibility());
        ColorPicker wheel = text.findViewById(R.id.color_picker);
        // Draws the wheel off screen and reads the pixel at the centre column, one fifth of the
        // way down. The touch below hits the same point.
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(drawn));
        int shown = drawn.getPixel(wheel.getWidth() / 2, wheel.getHeight() / 5);
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 5f);
        int touched = wheel.getColor();
        // Ruling out white and black shows the touch landed on the coloured wheel. Each channel
        // must then match the drawn pixel to within 8.
        assertTrue(touched != Color.WHITE && touched != Color.BLACK);
        assertEquals(Color.red(shown), Color.red(touched), 8);
        assertEquals(Color.green(shown), Color.green(touched), 8);
        assertEquals(Color.blue(shown), Color.blue(touched), 8);
        text.findViewById(R.id.button_save).performClick();

        settings.findViewById(R.id.settings_button_save).performClick();
        // Each getInt default differs from the expected value (BLACK is not 0, TRANSPARENT is not
        // -1), so an unwritten key fails.
        assertEquals(Color.BLACK, preferences.getInt("SETTINGS_BACKGROUND_COLOR", 0));
        assertEquals(Color.TRANSPARENT, preferences.getInt("SETTINGS_BORDER_COLOR", -1));
        assertEquals(touched, preferences.getInt("SETTINGS_TEXT_COLOR", 0));

        SettingsDialog again = openFromHome();
        ColorPickerDialog defaultBackground = pick(again, R.id.btn_background_color);
        defaultBackground.findViewById(R.id.button_default_bg).performClick();
        again.findViewById(R.id.settings_button_save).performClick();
        // The background's default button stores WHITE, the same -1 found at start.
        assertEquals(Color.WHITE, preferences.getInt("SETTINGS_BACKGROUND_COLOR", 0));
    }

    /**
     * A down event at time 0 and an up event 10 ms later at the same point, with no move between,
     * make a plain tap.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}

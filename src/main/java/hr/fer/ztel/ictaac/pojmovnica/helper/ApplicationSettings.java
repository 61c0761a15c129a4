/*
 * Reads display and voice settings from SharedPreferences, with a fixed default for each key.
 * Every getter re-reads its key before returning, so values follow the stored preferences, and
 * refresh re-reads them all. The copy constructor takes a snapshot of another instance's values
 * without a preferences reference. equals and hashCode compare the cached fields without
 * re-reading, so a snapshot can be compared with another instance.
 */
package hr.fer.ztel.ictaac.pojmovnica.helper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import hr.fer.ztel.ictaac.pojmovnica.util.Constants;

/**
 * Application settings.
 */
public class ApplicationSettings {

    /**
     * Stays null on instances made with the copy constructor.
     */
    private SharedPreferences sharedPreferences;

    private String symbolType;
    private boolean textTypeUpper;
    private boolean textBelowImage;
    private int numOfImages;
    private int backgroundColor;
    private int borderColor;
    private int textColor;
    private String voiceType;

    public ApplicationSettings(SharedPreferences sp) {
        // The preferences must be assigned before refresh, because every read method queries them.
        this.sharedPreferences = sp;

        // Fills all cached fields at construction, so equals and toString have values even before
        // any getter is called.
        refresh();
    }

    public ApplicationSettings(ApplicationSettings applicationSettings) {
        // Each source getter re-reads its preference first, so the copy holds the source's current
        // stored values.
        this.symbolType = applicationSettings.getSymbolType();
        this.textTypeUpper = applicationSettings.isTextTypeUpper();
        this.textBelowImage = applicationSettings.isTextBelowImage();
        this.numOfImages = applicationSettings.getNumOfImages();
        this.backgroundColor = applicationSettings.getBackgroundColor();
        this.borderColor = applicationSettings.getBorderColor();
        this.textColor = applicationSettings.getTextColor();
        this.voiceType = applicationSettings.getVoiceType();
    }

    public static void setBackgroundColor(ApplicationSettings settings, View view) {
        // -1 is the default from readBackgroundColor, which stands for "no color chosen" and leads
        // to the fixed fallback. As an ARGB int, -1 is also opaque white, so a stored white takes
        // this branch too.
        if (settings.getBackgroundColor() == -1)
            view.setBackgroundColor(Color.parseColor("#F6EFE3"));
        else
            view.setBackgroundColor(settings.getBackgroundColor());
    }

    /**
     * Calls all read methods.
     */
    public void refresh() {
        // The reads are independent, so their order does not matter.
        readSymbolType();
        readTextTypeUpper();
        readTextBelowImage();
        readNumOfImages();
        readBackgroundColor();
        readBorderColor();
        readTextColor();
        readVoiceType();
    }

    public void readSymbolType() {
        // Defaults to "D" when the key has never been stored.
        this.symbolType = sharedPreferences.getString(Constants.SETTINGS_SYMBOL_TYPE, "D");
    }

    public String getSymbolType() {
        // Each getter costs one preference lookup and updates the cached field that equals and
        // hashCode later compare.
        readSymbolType();
        return symbolType;
    }

    public void readTextTypeUpper() {
        this.textTypeUpper = sharedPreferences.getBoolean(Constants.SETTINGS_TEXT_TYPE_UPPER, true);
    }

    public boolean isTextTypeUpper() {
        readTextTypeUpper();
        return textTypeUpper;
    }

    public void readTextBelowImage() {
        this.textBelowImage = sharedPreferences.getBoolean(Constants.SETTINGS_TEXT_BELOW_IMAGE, true);
    }

    public boolean isTextBelowImage() {
        readTextBelowImage();
        return textBelowImage;
    }

    public void readNumOfImages() {
        // Defaults to 6 when unset.
        this.numOfImages = sharedPreferences.getInt(Constants.SETTINGS_NUM_OF_IMAGES, 6);
    }

    public int getNumOfImages() {
        readNumOfImages();
        return numOfImages;
    }

    public void readBackgroundColor() {
        this.backgroundColor = sharedPreferences.getInt(Constants.SETTINGS_BACKGROUND_COLOR, -1);
    }

    public int getBackgroundColor() {
        readBackgroundColor();
        return backgroundColor;
    }

    public void readBorderColor() {
        // The default 0 is fully transparent as an ARGB int.
        this.borderColor = sharedPreferences.getInt(Constants.SETTINGS_BORDER_COLOR, 0);
    }

    public int getBorderColor() {
        readBorderColor();
        return borderColor;
    }

    public void readTextColor() {
        // Defaults to opaque black.
        this.textColor = sharedPreferences.getInt(Constants.SETTINGS_TEXT_COLOR, Color.BLACK);
    }

    public int getTextColor() {
        readTextColor();
        return textColor;
    }

    public void readVoiceType() {
        // Defaults to "F" when unset.
        this.voiceType = sharedPreferences.getString(Constants.SETTINGS_VOICE_TYPE, "F");
    }

    public String getVoiceType() {
        readVoiceType();
        return voiceType;
    }

    @Override
    public String toString() {
        // Built from the cached fields without re-reading, and symbolType is not included.
        return "ApplicationSettings{" +
                "textTypeUpper=" + textTypeUpper +
                ", textBelowImage=" + textBelowImage +
                ", numOfImages=" + numOfImages +
                ", backgroundColor=" + backgroundColor +
                ", borderColor=" + borderColor +
                ", textColor=" + textColor +
                ", voiceType=" + voiceType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationSettings that = (ApplicationSettings) o;

        // Compares the cached fields only, so a live instance is compared with its last-read
        // values. The two strings are compared null-safely.
        if (backgroundColor != that.backgroundColor) return false;
        if (borderColor != that.borderColor) return false;
        if (numOfImages != that.numOfImages) return false;
        if (textBelowImage != that.textBelowImage) return false;
        if (textColor != that.textColor) return false;
        if (textTypeUpper != that.textTypeUpper) return false;
        if (symbolType != null ? !symbolType.equals(that.symbolType) : that.symbolType != null) return false;
        return !(voiceType != null ? !voiceType.equals(that.voiceType) : that.voiceType != null);

    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, each folded in with the usual 31 multiplier, so
        // equal objects always hash alike.
        int result = symbolType != null ? symbolType.hashCode() : 0;
        result = 31 * result + (textTypeUpper ? 1 : 0);
        result = 31 * result + (textBelowImage ? 1 : 0);
        result = 31 * result + numOfImages;
        result = 31 * result + backgroundColor;
        result = 31 * result + borderColor;
        result = 31 * result + textColor;
        result = 31 * result + (voiceType != null ? voiceType.hashCode() : 0);
        return result;
    }
}

package hr.fer.ztel.ictaac.pojmovnica.util;

public class ColorUtils {

	/** "#RRGGBB" in upper case; the alpha is left out. */
	public static String hexStringFromColor(int color) {
		// The mask drops the alpha and %06X pads to six digits. 0x80FF8000 gives "#FF8000" and
		// 0xFF0000FF gives "#0000FF".
		return String.format("#%06X", 0xFFFFFF & color);
	}
}

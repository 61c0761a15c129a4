package hr.fer.ztel.ictaac.pojmovnica.util;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;

/**
 * Screen sizes and fonts. Layout sizes are made for a screen 786 px high.
 */
public class ScreenUtils {

	/** Scales a size made for the 786 px reference height to this screen. */
	public static int scale(int size) {
		// The cast truncates. With a factor of 1.5, a size of 7 gives 10.
		return (int) (size * Application.SCREEN_SCALE_FACTOR);
	}

	public static Point getDisplaySize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	/** Sets the regular font on every TextView under the given view. */
	public static void overrideFonts(Context context, View view) {
		// Nested groups are walked all the way down. Buttons and EditTexts are TextViews, so they
		// get the font too. Other views are left alone.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				overrideFonts(context, group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(Application.FONT_REGULAR);
		}
	}
}

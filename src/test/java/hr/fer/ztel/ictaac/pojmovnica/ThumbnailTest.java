/*
 * Writes blank PNGs of given sizes and checks the size BitmapUtils.getThumbnail decodes them at.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hr.fer.ztel.ictaac.pojmovnica.util.BitmapUtils;

/** Pictures are read at the power of two that brings their longer side nearest 256. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {

    private static Bitmap thumbnail(int width, int height) throws Exception {
        // The name depends on the size, so each size gets its own file in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough, since only its dimensions affect the sampling.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return BitmapUtils.getThumbnail(file, RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void theLongerSideDecidesTheSampling() throws Exception {
        assertEquals(500, thumbnail(1000, 600).getWidth()); // 1000 / 256 = 3, so every second pixel
        assertEquals(275, thumbnail(600, 1100).getHeight()); // 1100 / 256 = 4, so every fourth
        // 200 is below 256, so it is not scaled down.
        assertEquals(200, thumbnail(200, 150).getWidth()); // small pictures stay whole
    }
}

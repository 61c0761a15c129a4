/*
 * After a default import, checks that the first MainActivity starts IntroSplashActivity exactly
 * once. It also checks that the splash closes itself within three seconds of looper time and that
 * a later MainActivity in the same process starts nothing.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import hr.fer.ztel.ictaac.pojmovnica.activity.IntroSplashActivity;
import hr.fer.ztel.ictaac.pojmovnica.activity.MainActivity;

/** With a filled database the intro splash shows once per process and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class IntroSplashTest {

    @Test
    public void showsOnceAndClosesItself() throws Exception {
        Robo.importDefaults();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroSplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The same launch starts no second activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        IntroSplashActivity splash = Robolectric.buildActivity(IntroSplashActivity.class, splashIntent)
                .setup().get();
        assertTrue(splash.findViewById(R.id.logo).isShown());
        assertFalse(splash.isFinishing());
        // Advances the main looper clock by 3 s, which runs the splash's delayed close; until then
        // the splash is still open.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        // The shown-once state outlives the first activity, so a new MainActivity starts no
        // splash.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

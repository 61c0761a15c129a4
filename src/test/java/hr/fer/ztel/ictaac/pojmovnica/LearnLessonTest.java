/*
 * Drives the lesson learning screen through Robolectric: a lesson is opened from the imported
 * defaults and handed to the screen in its launch intent, and what it shows is read back. The
 * setup hooks the shadow media player so that every player created is collected. It also gives any
 * sound a five-second length and keys asset sounds by their start offset, so two descriptors of
 * one asset compare equal. The tests check the paged grid of six terms and its swipes, the switch
 * to a horizontal strip after the settings dialog changes the image count, and the drawn border of
 * a picture in a stored colour.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import hr.fer.ztel.ictaac.pojmovnica.activity.LearnLessonActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.CustomHorizontalScrollView;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;

/** Learning a lesson: its terms six to a page, or two or one to a screen, and their sounds. */
@RunWith(RobolectricTestRunner.class)
public class LearnLessonTest {
    /**
     * Set before each test from the imported defaults, so the default lessons are in the database.
     */
    private Application application;
    /**
     * Players the app creates during a test, in creation order; a test takes the last one as the
     * player a tap just started.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        application = Robo.importDefaults();
        // An asset sound is told apart by where it starts in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Any data source reports a 5000 ms duration with no preparation delay, so a player can be
        // prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Collects each created player so a test can reach the one the app made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Looks the lesson up by title and puts it under the lesson extra key, then runs the activity
     * through create, start and resume with setup(); the title must exist among the imported
     * defaults.
     */
    static LearnLessonActivity learn(Application application, String lessonName) {
        Lesson lesson = application.getLessonRepository().findByTitle(lessonName);
        Intent intent = new Intent(application, LearnLessonActivity.class)
                .putExtra("LESSON_OBJECT_INTENT_PARAM", lesson);
        return Robolectric.buildActivity(LearnLessonActivity.class, intent).setup().get();
    }

    /** The labels of the terms shown under the given view, in order. */
    static List<String> labels(View view) {
        // Walks the tree depth-first in child order; a matching label view is not searched
        // further.
        List<String> labels = new ArrayList<>();
        // isShown also checks every ancestor, so labels hidden by themselves or by any parent are
        // left out.
        if (view.getId() == R.id.label && view.isShown()) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels.addAll(labels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return labels;
    }

    @Test
    public void sixToAPageTurnOnASwipeAndATapPlaysTheTermsSound() throws Exception {
        // Životinje has at least seven terms: six fill the first page and ZEC is alone on the
        // second.
        LearnLessonActivity activity = learn(application, "Životinje");
        FrameLayout container = activity.findViewById(R.id.main_container);
        // In the six-to-a-page mode the grid is the container's only shown child, at index 0.
        PagedDragDropGrid grid = (PagedDragDropGrid) container.getChildAt(0);
        assertEquals(List.of("PAS", "MAČKA", "KRAVA", "KONJ", "RIBA", "PTICA"), labels(grid));

        // findViewById returns the first match in depth-first order, which is the picture of the
        // first term, PAS.
        View firstPicture = grid.findViewById(R.id.image);
        Robo.tap(firstPicture);
        // The tap made a new player, and the last one created is that one.
        MediaPlayer player = players.get(players.size() - 1);
        AssetFileDescriptor sound = activity.getAssets().openFd("lessons/sounds/zivotinje/pas.mp3");
        // The expected source is built from the same asset's descriptor, so with the offset
        // transform from setUp the two match only if the app opened that very sound.
        assertEquals(DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength()),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // A 400 px drag to the left from the grid's centre turns to the next page, which holds
        // only the seventh term.
        Robo.touch(grid, -400, 0);
        assertEquals(List.of("ZEC"), labels(grid));
        // Dragging right again turns back to the first page.
        Robo.touch(grid, 400, 0);
        assertEquals("PAS", labels(grid).get(0));
    }

    @Test
    public void aChangedNumberOfImagesRedrawsTheTermsTwoOrOneToAScreen() {
        LearnLessonActivity activity = learn(application, "Voće");
        FrameLayout container = activity.findViewById(R.id.main_container);
        View grid = container.getChildAt(0);
        assertTrue(grid instanceof PagedDragDropGrid);
        activity.findViewById(R.id.button_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_button_save).performClick();
        // Runs posted work so any redraw the save triggers has happened before the check.
        Robo.idle();
        assertSame(grid, container.getChildAt(0)); // nothing changed, nothing redrawn

        activity.findViewById(R.id.button_settings).performClick();
        // Choosing two images per screen and saving replaces the grid with a horizontal strip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_stories_num_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_button_save).performClick();
        Robo.idle();
        CustomHorizontalScrollView strip = (CustomHorizontalScrollView) container.getChildAt(0);
        assertEquals(List.of("JABUKA", "KRUŠKA", "BANANA"), labels(strip));
        View first = strip.findViewById(R.id.image);
        int width = first.getWidth();
        // Two pictures fit across the container with room to spare, yet three are wider than half
        // of it: for a 1000 px container a width from 167 to 499 px passes.
        assertTrue(2 * width < container.getWidth() && 3 * width > container.getWidth() / 2);

        activity.findViewById(R.id.button_settings).performClick();
        // One image per screen this time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_stories_num_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_button_save).performClick();
        Robo.idle();
        strip = (CustomHorizontalScrollView) container.getChildAt(0);
        int single = strip.findViewById(R.id.image).getWidth();
        // A single picture is wider than one of the pair but still narrower than the container.
        assertTrue(single > width && single < container.getWidth());

        // A 300 px drag to the left flings the strip toward the second picture.
        Robo.touch(strip, -300, 0);
        // One second of looper time lets the fling's scroller run to its end before the position
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        strip.computeScroll(); // as the next frame's drawing does
        int second = strip.getScrollX();
        // Any positive offset shows the strip left the first picture; it is kept to compare
        // against after the tap.
        assertTrue(second > 0);

        // A tap on the strip below the pictures does not turn back to the first one.
        long time = SystemClock.uptimeMillis();
        float x = strip.getWidth() / 2f;
        // Two pixels above the bottom edge, still inside the strip.
        float y = strip.getHeight() - 2;
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifted 50 ms later at the same spot, so the pair reads as a tap and not a drag.
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        strip.computeScroll();
        // The offset must be the one the fling left.
        assertEquals(second, strip.getScrollX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreRoundedInTheChosenBorderColour() {
        // The colour is committed before the activity starts, so it is already stored when the
        // pictures are first drawn.
        application.getSharedPreferences().edit().putInt("SETTINGS_BORDER_COLOR", Color.RED).commit();
        LearnLessonActivity activity = learn(application, "Životinje");
        View picture = activity.findViewById(R.id.main_container).findViewById(R.id.image);
        // The picture is drawn into an offscreen bitmap of its own size; native graphics mode
        // makes the pixels real.
        Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(drawn));
        // One pixel below the top edge at mid-width lies on the border.
        assertEquals(Color.RED, drawn.getPixel(picture.getWidth() / 2, 1));
        // The top-left corner is fully transparent, cut away by the rounding.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        // Twenty pixels down at mid-width lies inside the border, where the picture draws white.
        assertEquals(Color.WHITE, drawn.getPixel(picture.getWidth() / 2, 20));
    }
}

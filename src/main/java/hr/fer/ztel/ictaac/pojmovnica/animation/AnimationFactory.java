package hr.fer.ztel.ictaac.pojmovnica.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

/**
 * Animations for switching the pages of a ViewFlipper.
 */
public class AnimationFactory {

    /**
     * Duration of each half of a flip, in milliseconds.
     */
    private static final int HALF_FLIP_DURATION = 150;

    /**
     * LEFT_RIGHT flips to the next page, RIGHT_LEFT back to the previous one.
     */
    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT
    }

    /**
     * Flips the flipper to its next or previous page: the current page narrows to nothing round
     * its vertical centre line, then the new page widens from it.
     */
    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
        // Width goes from full to zero while height stays, pivoting on the view's own centre.
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(HALF_FLIP_DURATION);
        out.setInterpolator(new AccelerateInterpolator());

        // Until its offset has passed, the incoming page is held at zero width.
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(HALF_FLIP_DURATION);
        // The incoming half starts as the outgoing one ends, so a whole flip takes 300 ms.
        in.setStartOffset(HALF_FLIP_DURATION);
        in.setInterpolator(new DecelerateInterpolator());

        // Set before switching, since the flipper applies them on showNext or showPrevious.
        viewFlipper.setOutAnimation(out);
        viewFlipper.setInAnimation(in);
        // At either end the flipper wraps round to the other end.
        if (direction == FlipDirection.LEFT_RIGHT) {
            viewFlipper.showNext();
        } else {
            viewFlipper.showPrevious();
        }
    }
}

/*
 * Shows lesson terms as one horizontal row of tiles that snaps to one item at a time. Construction
 * builds a ScrollViewItem for each term and adds its inflated view to a horizontal LinearLayout.
 * onTouch records where a drag began; on release it moves activeItem by at most one,
 * smooth-scrolls to activeItem times itemWidth, and tells OnPageChangedListener when the index
 * changed. nextItem advances without touch, disableScroll and enableScroll swap the touch
 * listener, and stopMediaPlayer stops the sound of every item before a tap plays a new one.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.MediaUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * SWIPE_MIN_DISTANCE and SWIPE_THRESHOLD_VELOCITY are the distance and speed limits used in
     * onFling. SWIPE_PAGE_ON_FACTOR divides itemWidth to get the drag distance that changes the
     * item in onTouch.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY = 800;
    private static final int SWIPE_PAGE_ON_FACTOR = 10;

    private GestureDetector gestureDetector;
    private Context context;
    private List<LessonTerm> lessonTermList;
    /**
     * Last snap target in pixels, always activeItem times itemWidth.
     */
    private int scrollTo = 0;
    /**
     * Number of terms. While there is at least one term, activeItem stays within 0 to maxItem - 1.
     */
    private int maxItem = 0;
    private int activeItem = 0;
    private float currentScrollX;
    /**
     * Raw screen x where the current drag began, captured on the first ACTION_MOVE after start was
     * set.
     */
    private float prevScrollX = 0;
    /**
     * True until the current gesture produces its first move, and set back to true on release or
     * cancel.
     */
    private boolean start = true;
    private OnPageChangedListener onPageChangedListener;
    /**
     * Scroll distance between neighbouring items: the image width plus the left margin each tile
     * gets.
     */
    private int itemWidth = 0;
    private int imageWidth;
    private int imageHeight;
    private int imageMargin;
    private ArrayList<ScrollViewItem> scrollViewItems;


    /**
     * Sets only the context and full-size layout params; no items are built, so lessonTermList and
     * scrollViewItems stay null when this constructor is used alone.
     */
    public CustomHorizontalScrollView(Context context) {
        super(context);

        this.context = context;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);
    }

    /**
     * lessonTermList must be non-null, since init reads its size and builds every tile at once.
     */
    public CustomHorizontalScrollView(Context context, List<LessonTerm> lessonTermList, int imageWidth, int imageHeight, int imageMargin) {
        this(context);
        this.lessonTermList = lessonTermList;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageMargin = imageMargin;

        // Example: imageWidth 300 and imageMargin 20 give a step of 320 px, so item 2 snaps to
        // scrollX 640.
        itemWidth = this.imageWidth + imageMargin;

        init();
    }

    private void init() {
        maxItem = this.lessonTermList.size();

        gestureDetector = new GestureDetector(this);

        // The view is its own touch listener; enableScroll restores this listener after
        // disableScroll.
        setOnTouchListener(this);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        LinearLayout scrollViewContent = new LinearLayout(context);
        scrollViewContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollViewContent.setOrientation(LinearLayout.HORIZONTAL);

        scrollViewItems = new ArrayList<>();

        for (int i = 0; i < this.lessonTermList.size(); i++) {
            LessonTerm lessonTerm = lessonTermList.get(i);
            // ScrollViewItem is an inner class and reads this view's lessonTermList, which is why
            // the list is assigned before init runs.
            ScrollViewItem scrollViewItem = new ScrollViewItem(context, lessonTerm, imageWidth, imageHeight, this);
            scrollViewItems.add(scrollViewItem);
            // Only the last tile also gets a right margin, so the row ends with the same gap it
            // starts with.
            View scrollViewItemView = scrollViewItem.buildView(imageMargin, i == this.lessonTermList.size()-1);
            scrollViewContent.addView(scrollViewItemView);
        }

        addView(scrollViewContent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Boolean returnValue = true;

        if (!gestureDetector.onTouchEvent(event)) { // check for simple and multi-pointer scroll
            returnValue = gestureDetector.onTouchEvent(event);

            int x = (int) event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The start x is captured on the first move of a gesture and reset on release
                    // or cancel, because ACTION_DOWN is not handled here.
                    if (start) { //if scrolling starts
                        prevScrollX = x; //get position, must be always captured on action move
                        start = false;
                    }

                    break;

                // A cancelled gesture does not snap or change activeItem; only the start flag is
                // reset.
                case MotionEvent.ACTION_CANCEL:
                    start = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // A release with no move before it has not travelled.
                    if (start) {
                        prevScrollX = x;
                    }
                    start = true;
                    currentScrollX = x;

                    // Integer division: with itemWidth 320 the threshold is 32 px. A release 40 px
                    // left of where the move began advances one item, 40 px to the right goes back
                    // one, and anything within 32 px snaps back to the current item. A single
                    // gesture never skips more than one item, however long the drag is.
                    int diff = itemWidth / SWIPE_PAGE_ON_FACTOR;

                    // A finger moving left lowers x, so a positive prevScrollX - currentScrollX
                    // means a forward swipe.
                    if (prevScrollX - currentScrollX > diff) { //diference must be at least itemSize/SWIPE_PAGE_ON_FACTOR
                        // At the last item a forward swipe only snaps back, and the listener is
                        // not called because the index did not change.
                        if (activeItem < maxItem - 1) {
                            activeItem++; //increase item
                            if (onPageChangedListener != null) {
                                onPageChangedListener.onPageChanged(activeItem);
                            }
                        }
                    } else if (currentScrollX - prevScrollX > diff) { //diference must be at least itemSize/SWIPE_PAGE_ON_FACTOR

                        // At the first item a backward swipe likewise only snaps back.
                        if (activeItem > 0) { //decrease items
                            activeItem--;
                            if (onPageChangedListener != null) {
                                onPageChangedListener.onPageChanged(activeItem);
                            }
                        }
                    }

                    // The snap runs on every release, including when activeItem is unchanged, so a
                    // short drag returns to the item it started from.
                    scrollTo = (activeItem) * itemWidth; //do snap page animation
                    smoothScrollTo(scrollTo, 0);
                    returnValue = true;
                    break;
            }
        }
        return returnValue;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    private boolean flingDisable = true;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean returnValue = false;
        if (flingDisable) {
            return false;
        }
        if (e1 == null || e2 == null) {
            return false;
        }

        float ptx1 = e1.getX();
        float ptx2 = e2.getX();

        if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            returnValue = true;
            if (activeItem < maxItem - 1) {
                activeItem++;
            }
        }

        if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            returnValue = true;

            if (activeItem > 0) {
                activeItem--;
            }
        }

        scrollTo = (activeItem) * itemWidth;

        smoothScrollTo(0, scrollTo);//snap page

        return returnValue;
    }

    /**
     * Swaps in a listener that consumes every touch it receives, so drags reach neither the
     * gesture detector nor the snap logic and activeItem stays put.
     */
    public void disableScroll() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void enableScroll() {
        setOnTouchListener(this);
    }

    /**
     * Advances one item without a touch, animating scrollX through ObjectAnimator rather than
     * smoothScrollTo. It does nothing at the last item and does not call OnPageChangedListener.
     */
    public void nextItem() {
        if (activeItem < maxItem - 1) {
            activeItem++;

            scrollTo = (activeItem) * itemWidth;

            ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollX", scrollTo);
            anim.start();
        }
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    /**
     * Receives the new index each time a drag release changes activeItem.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int activeItem);
    }

    /**
     * Every tile calls this on tap, so starting a sound on one tile first stops any sound playing
     * on the others.
     */
    public void stopMediaPlayer() {
        for (ScrollViewItem scrollViewItem : scrollViewItems) {
            scrollViewItem.stopMediaPlayer();
        }
    }

    /**
     * One tile of the row: it inflates lesson_term_view, fills it from its LessonTermView, and
     * plays the term's sound on tap using its own MediaPlayer.
     */
    public class ScrollViewItem {
        private Context context;
        private Application application;
        private ApplicationSettings settings;
        private LessonTermView lessonTermView;
        private int numOfImages;
        private MediaPlayer mediaPlayer;
        private int imageWidth, imageHeight;
        private boolean isDefault;
        private CustomHorizontalScrollView parent;

        public ScrollViewItem(Context context, LessonTerm lessonTerm, int imageWidth, int imageHeight, CustomHorizontalScrollView parent) {
            this.context = context;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;

            application = ((Application) this.context.getApplicationContext());
            settings = application.getSettings();

            lessonTermView = new LessonTermView(this.context, lessonTerm, application.getResourceLoader());

            // Only the value 2 changes the layout here, giving a larger top margin and a smaller
            // label.
            numOfImages = settings.getNumOfImages();
            // Read from the outer view's whole list, so every item in a row gets the same flag,
            // taken from the first term.
            isDefault = lessonTermList.size() > 0 && lessonTermList.get(0).getIsDefault();
            this.parent = parent;
        }

        private View buildView(int spacing, boolean last) {
            LayoutInflater vi = LayoutInflater.from(context);
            View lessonTermViewView = vi.inflate(R.layout.lesson_term_view, null);

            // Leaves 110 units under the image, which is the same height the label gets in
            // buildStoryImageView.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imageWidth, imageHeight + ScreenUtils.scale(110));

            int topMargin = ScreenUtils.scale(30);
            if (numOfImages == 2) {
                topMargin = ScreenUtils.scale(100);
            }

            // Every tile gets a left gap of spacing; for the last tile the call below also adds a
            // right gap.
            llp.setMargins(spacing, topMargin, 0, 0);

            if (last) {
                llp.setMargins(spacing, topMargin, spacing, 0);
            }

            lessonTermViewView.setLayoutParams(llp);

            buildStoryImageView(lessonTermView, lessonTermViewView);

            return lessonTermViewView;
        }

        /**
         * Fills an inflated lesson_term_view with the term's bitmap, border and label. The image
         * spans the full tile width and exactly imageHeight.
         */
        public void buildStoryImageView(final LessonTermView storyImageView, View view) {

            RoundedImageView image = (RoundedImageView) view.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(storyImageView.getBitmap());
            image.setBackgroundColor(Color.TRANSPARENT);
            image.setPadding(0, 0, 0, 0);
            image.setBorderColor(settings.getBorderColor());
            image.setCornerRadius(ScreenUtils.scale(10));
            image.setBorderWidth(4);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the players of all tiles in the parent row, not only this one, before
                    // choosing the new sound.
                    parent.stopMediaPlayer();
                    String soundPath = storyImageView.getSoundPathFemale();
                    // The voice is chosen only when a female path exists; for default lessons with
                    // voice type "M" the male path then replaces it.
                    if (soundPath != null) {
                        if (isDefault && settings.getVoiceType().equals("M")) {
                            soundPath = storyImageView.getSoundPathMale();
                        }

                        // A null result leaves mediaPlayer null, so this item's stopMediaPlayer
                        // skips it.
                        mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                }
            });

            //SET LABEL DIMENSIONS
            TextView label = (TextView) view.findViewById(R.id.label);
            // 28 units normally; when two images are shown, the next call overrides this with 25.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(28));
            if (numOfImages == 2) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));
            }
            label.setPadding(0, ScreenUtils.scale(5), 0, ScreenUtils.scale(10));

            //ONLY SHOW TEXT BELOW IMAGES IF SETTING SAYS SO
            if (settings.isTextBelowImage()) {
                if (settings.isTextTypeUpper()) {
                    label.setText(storyImageView.getLabel().toUpperCase());
                } else {
                    label.setText(storyImageView.getLabel());
                }
                label.setTextColor(settings.getTextColor());
            } else {
                // Cleared text keeps the 110-unit label area, so all tiles stay the same height.
                label.setText("");
            }

            label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(110)));
        }

        /**
         * Stops and releases only a player that is still playing; if a call throws, the reference
         * is dropped so that later calls skip it.
         */
        public void stopMediaPlayer() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                mediaPlayer = null;
            }
        }
    }
}

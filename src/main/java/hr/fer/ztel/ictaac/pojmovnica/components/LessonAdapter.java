/*
 * Feeds lesson tiles into a draggable grid: each item is a LessonView, and getView inflates a tile
 * once, keeps its child views in a LessonViewHolder stored as the view tag, and rebinds that
 * holder on every call. Tile size is computed in the constructor from the screen width and applied
 * by each holder. A shared touch listener gives press feedback and, on release, opens the
 * new-lesson dialog or reports the chosen lesson to the hosting activity, stepping aside in edit
 * mode. The delete control asks for confirmation before removing the item from the adapter and the
 * repository.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.activity.ILesson;
import hr.fer.ztel.ictaac.pojmovnica.activity.LessonsActivity;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class LessonAdapter extends BaseDynamicGridAdapter {

    /**
     * Static, so each new adapter overwrites it for all instances; it is the top and right margin
     * of every tile and the gap in the width formula.
     */
    private static int LESSON_VIEW_MARGIN;

    /**
     * Tile size in pixels, fixed at construction and applied by each new holder to its frame.
     */
    int imageWidth;
    int imageHeight;
    Application application;
    Context context;

    /**
     * Read by getView on every bind, so tiles already on screen keep their look until they are
     * bound again.
     */
    boolean editModeStarted;

    public LessonAdapter(Context context, List<?> items, int numColumns) {
        super(context, items, numColumns);
        application = (Application) context.getApplicationContext();
        this.context = context;
        LESSON_VIEW_MARGIN = ScreenUtils.scale(20);
        // Three tiles per row with four margins: with a 1080 px screen and a 20 px margin, (1080 -
        // 80) / 3 = 333 px wide, and 333 * 1.13 = 376.29, truncated to 376 px high. The width does
        // not use numColumns.
        imageWidth = (application.getScreenWidth() - LESSON_VIEW_MARGIN * 4) / 3;
        imageHeight = (int) (imageWidth * 1.13);
    }

    public void setEditModeStarted(boolean editModeStarted) {
        this.editModeStarted = editModeStarted;
    }

    /**
     * Inflates and wires a tile only when no recycled view is given; the holder and touch listener
     * then travel with the view, and build runs on every call because a recycled view may still
     * show another position's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LessonViewHolder builder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied; the holder sets the frame size explicitly instead.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lesson_view, null);
            builder = new LessonViewHolder(convertView);
            convertView.setTag(builder);
            convertView.setOnTouchListener(storyOnTouchListener);
        } else {
            builder = (LessonViewHolder)convertView.getTag();
        }
        builder.build(position, editModeStarted);
        return convertView;
    }

    /**
     * One listener shared by all tiles; it reads per-tile state from the holder in the view's tag,
     * so the tag must be set before the first touch.
     */
    private View.OnTouchListener storyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            DynamicGridView dynamicGridView = (DynamicGridView)v.getParent();
            // Returning false does not consume the event, so in edit mode taps neither select a
            // lesson nor show press feedback.
            if (dynamicGridView.isEditMode()) {
                return false;
            }

            LessonViewHolder builder = (LessonViewHolder)v.getTag();

            final ImageView storyGradient = (ImageView)v.findViewById(R.id.gradient_overlay);

            switch(e.getAction()) {
                // Press feedback: the add tile reveals its otherwise hidden gradient, other tiles
                // set the gradient alpha to 0.5 (release restores 0.7), and the tile slides 5 px
                // down and stays there because fillAfter is true.
                case MotionEvent.ACTION_DOWN:
                    if (builder.isAddNewStory()) {
                        storyGradient.setVisibility(View.VISIBLE);
                    } else {
                        storyGradient.setAlpha(0.5f);
                    }
                    TranslateAnimation translateDown = new TranslateAnimation(0, 0, 0, 5);
                    translateDown.setDuration(100);
                    translateDown.setFillAfter(true);
                    v.startAnimation(translateDown);
                    break;
                // Release acts as the click, since the listener consumes the touch and no click
                // listener runs; the context must be a LessonsActivity for the add tile and an
                // ILesson for the others, or the cast throws.
                case MotionEvent.ACTION_UP:
                    if (builder.isAddNewStory()) {
                        storyGradient.setVisibility(View.INVISIBLE);
                        ((LessonsActivity) getContext()).showNewLessonDialog();
                    } else {
                        storyGradient.setAlpha(0.7f);
                        ((ILesson) getContext()).onLessonSelect(builder.lesson);
                    }
                    // A zero-distance animation with fillAfter false replaces the held downward
                    // one, putting the tile back in place.
                    TranslateAnimation translateUp = new TranslateAnimation(0, 0, 0, 0);
                    translateUp.setDuration(100);
                    translateUp.setFillAfter(false);
                    v.startAnimation(translateUp);
                    break;
                // Cancel, as when a parent takes over the gesture, undoes the press look without
                // selecting anything.
                case MotionEvent.ACTION_CANCEL:
                    TranslateAnimation translateCancel = new TranslateAnimation(0, 0, 0, 0);
                    translateCancel.setDuration(100);
                    translateCancel.setFillAfter(false);
                    v.startAnimation(translateCancel);
                    if (builder.isAddNewStory()) {
                        storyGradient.setVisibility(View.INVISIBLE);
                    } else {
                        storyGradient.setAlpha(0.7f);
                    }
                    break;
            }
            // Consuming ACTION_DOWN is what keeps the later ACTION_UP or ACTION_CANCEL coming to
            // this listener.
            return true;
        }
    };

    /**
     * The view is the delete button, whose tag build sets to the tile's LessonView; the negative
     * button only closes the dialog.
     */
    private void showDeleteStoryConfirmDialog(final View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.dialog_delete_lesson_message).setTitle(R.string.dialog_warning);
        alertDialogBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes the item from the grid's list first, then deletes its lesson from the
                // repository and shows a short confirmation toast.
                LessonView story = (LessonView) view.getTag();
                remove(story);
                application.getLessonRepository().delete(story.getLesson());
                Toast.makeText(context, "Priča je uspješno izbrisana", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns null for null input; a BitmapDrawable hands back its own bitmap rather than a copy,
     * and any other drawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // Handle Bitmap Drawable
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Caches one tile's child views and the item last bound to it; since views are recycled, every
     * property build sets for one kind of item must also be reset for the other, or a tile keeps
     * an earlier item's look.
     */
    private class LessonViewHolder {
        private LessonView lessonView;
        private Lesson lesson;
        private ImageView lessonImage;
        private ImageView emptyBook;
        private ImageView bookRubberBand;
        private ImageView gradientOverlay;
        private ImageView plusImage;
        private RelativeLayout titleWrapper;
        private TextView lessonTitle;
        private TextView lessonTitleCopy;
        private FrameLayout lessonFrame;
        private FrameLayout editOverlay;
        private ImageView editOverlayBg;
        private ImageView editDragButton;
        private Button editDeleteButton;

        private LessonViewHolder(View convertView) {
            emptyBook = (ImageView) convertView.findViewById(R.id.empty_book);
            lessonImage = (ImageView) convertView.findViewById(R.id.lesson_image);
            gradientOverlay = (ImageView) convertView.findViewById(R.id.gradient_overlay);
            bookRubberBand = (ImageView) convertView.findViewById(R.id.book_band);
            titleWrapper = (RelativeLayout) convertView.findViewById(R.id.title_wrapper);
            lessonTitle = (TextView) convertView.findViewById(R.id.lesson_title);
            lessonTitleCopy = (TextView) convertView.findViewById(R.id.lesson_title_copy);
            editOverlay = (FrameLayout) convertView.findViewById(R.id.edit_overlay);
            editOverlayBg = (ImageView) convertView.findViewById(R.id.edit_overlay_bg);
            editDragButton = (ImageView) convertView.findViewById(R.id.edit_drag_button);
            editDeleteButton = (Button) convertView.findViewById(R.id.edit_delete_button);
            lessonFrame = (FrameLayout) convertView.findViewById(R.id.story_frame);
            // Sized once per inflated view; margins are top and right only, so each gap lies above
            // and to the right of a tile.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            lp.setMargins(0, LESSON_VIEW_MARGIN, LESSON_VIEW_MARGIN, 0);
            lessonFrame.setLayoutParams(lp);
        }

        public void build(Integer index, boolean editModeStarted) {
            // The lesson is kept so the touch listener can pass it to the selection callback.
            lessonView = (LessonView) getItem(index);
            lesson = lessonView.getLesson();

            // Layout params are rebuilt on each bind; the scaled margins offset each layer inside
            // the frame.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = ScreenUtils.scale(2);
            emptyBook.setLayoutParams(lp);

            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = ScreenUtils.scale(3);
            lp.leftMargin = ScreenUtils.scale(31);
            lp.bottomMargin = ScreenUtils.scale(25);
            lessonImage.setLayoutParams(lp);
            lessonImage.setScaleType(ImageView.ScaleType.CENTER_CROP); //Postavljamo default jer nemamo sliku
            Bitmap imageOriginal = drawableToBitmap(lessonView.getImageDrawable());
            // Without an image the bitmap is cleared, so a recycled tile shows no earlier item's.
            if (imageOriginal != null) {
                lessonImage.setImageBitmap(imageOriginal);
                lessonImage.setScaleType(ImageView.ScaleType.FIT_XY);
                lessonImage.setBackgroundColor(Color.TRANSPARENT);
            } else {
                lessonImage.setImageDrawable(null);
            }

            // A bottom-anchored strip scale(280) high; its visibility is set later from
            // isAddNewStory.
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(280));
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = ScreenUtils.scale(24);
            lp.leftMargin = ScreenUtils.scale(30);
            gradientOverlay.setLayoutParams(lp);

            lp = new FrameLayout.LayoutParams(ScreenUtils.scale(20), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = 0;
            lp.rightMargin = ScreenUtils.scale(40);
            lp.bottomMargin = ScreenUtils.scale(20);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            bookRubberBand.setLayoutParams(lp);
            bookRubberBand.setScaleType(ImageView.ScaleType.FIT_XY);


            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = ScreenUtils.scale(28);
            titleWrapper.setLayoutParams(lp);


            // Title width is the tile width minus scale(120): with a 333 px tile and a scale(120)
            // of 120, titles wrap at 213 px.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(imageWidth - ScreenUtils.scale(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.bottomMargin = ScreenUtils.scale(50);
            titleParams.addRule(RelativeLayout.ALIGN_LEFT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lessonTitle.setLayoutParams(titleParams);
            lessonTitle.setText(lessonView.getTitle());
            // Size is in raw pixels because ScreenUtils.scale has already produced a pixel value.
            lessonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(35));
            lessonTitle.setPadding(ScreenUtils.scale(30), 0, ScreenUtils.scale(15), 0);
            lessonTitle.setGravity(Gravity.LEFT);
            // The add tile gets yellow text, a different band and a plus icon; the icon is made
            // once per holder and stays in the frame, so later binds of an ordinary lesson rely on
            // renderInNormalMode to hide it.
            if (lessonView.isMakeNewLesson()) {
                lessonTitle.setTextColor(Color.parseColor("#ffdb0a"));
                bookRubberBand.setImageResource(R.drawable.prica_vezica_plava);

                if (plusImage == null) {
                    plusImage = new ImageView(context);

                    lp = new FrameLayout.LayoutParams(ScreenUtils.scale(72), ScreenUtils.scale(72));
                    lp.topMargin = ScreenUtils.scale(45);
                    lp.leftMargin = ScreenUtils.scale(46);
                    plusImage.setLayoutParams(lp);
                    plusImage.setImageResource(R.drawable.plus);
                    lessonFrame.addView(plusImage);
                }
            } else {
                lessonTitle.setTextColor(Color.WHITE);
                bookRubberBand.setImageResource(R.drawable.prica_vezica);
            }

            lessonTitleCopy.setText(lessonView.getTitle());
            lessonTitleCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(28));
            lessonTitleCopy.setPadding(ScreenUtils.scale(30), 0, ScreenUtils.scale(15), ScreenUtils.scale(35));
            lessonTitleCopy.setGravity(Gravity.LEFT);

            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = ScreenUtils.scale(3);
            lp.leftMargin = ScreenUtils.scale(31);
            lp.bottomMargin = ScreenUtils.scale(24);
            editOverlay.setLayoutParams(lp);
            // One params object serves the overlay and its background, so both cover the same
            // area.
            editOverlayBg.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ScreenUtils.scale(37), ScreenUtils.scale(27));
            lp2.topMargin = ScreenUtils.scale(55);
            lp2.leftMargin = ScreenUtils.scale(37);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            editDragButton.setLayoutParams(lp2);

            GraphicsUtils.setDrawablesForButton(context, editDragButton, R.drawable.prica_edit_premjesti, R.drawable.prica_edit_premjesti_pressed);

            lp2 = new RelativeLayout.LayoutParams(ScreenUtils.scale(39), ScreenUtils.scale(41));
            lp2.topMargin = ScreenUtils.scale(145);
            lp2.leftMargin = ScreenUtils.scale(37);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            editDeleteButton.setLayoutParams(lp2);

            // The tag tells the confirmation dialog which LessonView to delete; the click listener
            // is replaced on each bind.
            editDeleteButton.setTag(lessonView);
            editDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteStoryConfirmDialog(v);
                }
            });

            GraphicsUtils.setDrawablesForButton(context, editDeleteButton, R.drawable.prica_edit_obrisi, R.drawable.prica_edit_obrisi_pressed);

            // Reset on every bind so a recycled add tile does not leave the gradient hidden for an
            // ordinary lesson, and the reverse.
            gradientOverlay.setVisibility(isAddNewStory() ? View.INVISIBLE : View.VISIBLE);

            if (editModeStarted) {
                renderInEditMode();
            } else {
                renderInNormalMode();
            }

            // Default lessons cannot be deleted from the grid: the button is hidden in either
            // mode, and this runs after the mode render.
            if (lessonView.isDefault()) {
                editDeleteButton.setVisibility(View.GONE);
            } else {
                editDeleteButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Identifies the add tile by id; the resource constructor of LessonView sets
         * isMakeNewLesson from the same comparison, so both checks agree for tiles made that way.
         */
        public boolean isAddNewStory() {
            return LessonView.NEW_LESSON.equals(lessonView.getId());
        }

        /**
         * Edit mode hides the title and the plus icon and shows the overlay with its controls.
         */
        public void renderInEditMode() {
            lessonTitle.setVisibility(View.INVISIBLE);
            editOverlay.setVisibility(View.VISIBLE);
            editOverlayBg.setVisibility(View.VISIBLE);

            if (plusImage != null) {
                plusImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The plus icon, if this holder ever created one, is shown only while the bound item is
         * the add tile.
         */
        public void renderInNormalMode() {
            lessonTitle.setVisibility(View.VISIBLE);
            editOverlay.setVisibility(View.INVISIBLE);
            editOverlayBg.setVisibility(View.INVISIBLE);
            if (plusImage != null) {
                plusImage.setVisibility(lessonView.isMakeNewLesson() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}

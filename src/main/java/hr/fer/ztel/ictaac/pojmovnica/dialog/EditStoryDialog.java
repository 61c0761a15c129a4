/*
 * Lets the user reorder a lesson's terms by dragging rows, then save the new order, close, or go
 * on to add terms. Each LessonTerm becomes a LessonTermView in listItems, which backs a
 * DraggableAdapter on a TouchListView. A drop moves an item within the adapter, and Save walks
 * listItems, writing each term's position as its index through the LessonTermRepository. Save and
 * Add both dismiss the dialog and then report SAVE or ADD to the OnCloseListener, while Close only
 * dismisses. refreshList rebuilds the rows and the adapter from a new list and may only be called
 * after onCreate has run.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.adapter.DraggableAdapter;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonTermView;
import hr.fer.ztel.ictaac.pojmovnica.components.TouchListView;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EditStoryDialog extends Dialog {
    private static final String TITLE_FIRST_PART = "Uredi priču: ";
    private Button addButton;
    private Context context;
    private Application application;
    /**
     * Replaced whenever the rows are rebuilt; the drop listener reads this field at each drop, so
     * drops act on whichever adapter is currently set.
     */
    private DraggableAdapter adapter = null;
    private TouchListView listView;
    /**
     * Holds one view per term, in the order of lessonTermList. A new list is made on every
     * populateList call, and Save reads row order from here.
     */
    private List<LessonTermView> listItems;
    private List<LessonTerm> lessonTermList;
    /**
     * Called after Save and Add without a null check, so it must be set before either button can
     * be clicked; Close never calls it.
     */
    private OnCloseListener onCloseListener;
    private LessonTermRepository lessonTermRepository;
    private Lesson lesson;

    /**
     * Only stores its arguments; no rows exist until onCreate calls populateList on the first
     * show.
     */
    public EditStoryDialog(Context context, Lesson lesson, List<LessonTerm> lessonTermList) {
        super(context, R.style.RoundedDialogStyle);
        this.context = context;
        this.application = (Application) this.context.getApplicationContext();
        this.lessonTermRepository = application.getLessonTermRepository();
        this.lesson = lesson;
        this.lessonTermList = lessonTermList;
    }

    /**
     * Only stores the list. It shapes the rows if called before the first show, but once onCreate
     * has run the rows change only through refreshList.
     */
    public void setLessonTermList(List<LessonTerm> lessonTermList) {
        this.lessonTermList = lessonTermList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting the no-title feature must precede setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_story_images_edit);

        // Rows are built first because showHintOrEmptyText and the adapter created further down
        // both read listItems.
        populateList();

        showHintOrEmptyText();

        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
        FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainerLp.topMargin = ScreenUtils.scale(30);
        rootContainerLp.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(rootContainerLp);

        styleHeaderAndButtons();

        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerLp.topMargin = ScreenUtils.scale(50);
        // A top margin of 50 clears the 50-high header. A bottom margin of 80 clears the 70-high
        // button wrapper aligned to the bottom, leaving a gap of 10, all in scaled pixels.
        containerLp.bottomMargin = ScreenUtils.scale(80);
        container.setLayoutParams(containerLp);

        TextView infoText = (TextView) findViewById(R.id.info_text);
        infoText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.scale(40)));
        infoText.setTypeface(Application.FONT_REGULAR);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        ImageView infoTextIcon = (ImageView)findViewById(R.id.info_text_icon);
        LinearLayout.LayoutParams infoTextIconLp = new LinearLayout.LayoutParams(ScreenUtils.scale(15), ScreenUtils.scale(15));
        infoTextIconLp.topMargin = ScreenUtils.scale(2);
        infoTextIconLp.leftMargin = ScreenUtils.scale(10);
        infoTextIconLp.rightMargin = ScreenUtils.scale(18);
        infoTextIcon.setLayoutParams(infoTextIconLp);

        adapter = new DraggableAdapter(context, listItems);

        listView = (TouchListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setDropListener(onDropListener);
        listView.setItemHeightNormal(ScreenUtils.scale(80));
        listView.setItemHeightExpanded(ScreenUtils.scale(80));

        // The list's screen position is only known after layout, so a one-time layout listener
        // reads it and hands the x coordinate to the TouchListView.
        ViewTreeObserver vto = listView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] locations = new int[2];
                    listView.getLocationOnScreen(locations);
                    listView.setLeftPosition(locations[0]);
                    // Removing the listener from inside its own callback limits this to the first
                    // layout pass; later moves of the list are not read again.
                    removeOnGlobalLayoutListener(listView, this);
                }
            });
        }

        LinearLayout buttonWrapper = (LinearLayout) findViewById(R.id.btn_wrapper);
        RelativeLayout.LayoutParams buttonWrapperLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(70));
        buttonWrapperLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonWrapper.setLayoutParams(buttonWrapperLp);

        addButton = (Button) findViewById(R.id.button_add);
        LinearLayout.LayoutParams addButtonLp = new LinearLayout.LayoutParams(ScreenUtils.scale(200), ScreenUtils.scale(50));
        addButtonLp.gravity = Gravity.CENTER;
        addButton.setLayoutParams(addButtonLp);
        addButton.setTypeface(Application.FONT_REGULAR);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
        addButton.setOnClickListener(onClickListener);
        GraphicsUtils.setDrawablesForButton(getContext(), addButton, R.drawable.button_ok_normal, R.drawable.button_ok_pressed);

        TextView storyImagesEmpty= (TextView) findViewById(R.id.story_images_empty);
        storyImagesEmpty.setTypeface(Application.FONT_REGULAR);
        storyImagesEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
    }

    /**
     * The method was renamed in API 16. The old name is used below 16, where the new one does not
     * exist, and the new one is used from 16 on.
     */
    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Discards any unsaved reordering: items and adapter are rebuilt from the new list, the drop
     * listener is set again for the new adapter, and the hint or empty-state text follows the list.
     */
    public void refreshList(List<LessonTerm> lessonTermList) {
        this.lessonTermList = lessonTermList;
        populateList();
        showHintOrEmptyText();
        adapter = new DraggableAdapter(context, listItems);
        // listView is assigned only in onCreate, so calling refreshList before the dialog has been
        // created throws a NullPointerException here.
        listView.setAdapter(adapter);
        listView.setDropListener(onDropListener);
    }

    /**
     * An empty list hides the hint row and its border with INVISIBLE, which keeps their space, and
     * shows the empty message. Otherwise the message is GONE and takes no space.
     */
    private void showHintOrEmptyText() {
        boolean empty = listItems.isEmpty();
        findViewById(R.id.info_text_wrapper).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.info_text_border).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.story_images_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void populateList() {
        // A fresh list is made on each call, so earlier rows and any reordering made in them are
        // dropped rather than merged.
        listItems = new ArrayList<LessonTermView>();

        ResourceLoader resourceLoader = application.getResourceLoader();

        for (LessonTerm lessonTerm : lessonTermList) {
            listItems.add(new LessonTermView(context, lessonTerm, resourceLoader));
        }
    }

    /**
     * Positions from the TouchListView are applied by removing the item and then inserting it at
     * the target, so to counts positions in the list without the item. Example: rows A, B, C and
     * drop(0, 2) remove A to give B, C, then insert at 2 to give B, C, A.
     */
    private TouchListView.DropListener onDropListener = new TouchListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            LessonTermView item = (LessonTermView) adapter.getItem(from);

            adapter.remove(item);
            adapter.insert(item, to);
        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Close dismisses without telling the listener. Save persists the order, dismisses,
            // then reports SAVE. Add dismisses and reports ADD without writing the new order to
            // the repository.
            switch (v.getId()) {
                case R.id.button_close:
                    dismiss();
                    break;

                case R.id.button_save:
                    // Saving comes before dismiss and the listener call, so the updates are issued
                    // before the listener hears SAVE.
                    onSaveSelected();
                    dismiss();
                    onCloseListener.onClose(OnCloseState.SAVE);
                    break;

                case R.id.button_add:
                    dismiss();
                    onCloseListener.onClose(OnCloseState.ADD);
                    break;
            }

        }

    };

    /**
     * Row position becomes the term's index, and every row is written, even ones that did not
     * move. Example: after the drop above, B, C and A are updated with indices 0, 1 and 2.
     */
    private void onSaveSelected() {
        for (int i = 0; i < listItems.size(); i++) {
            LessonTerm lessonTerm = listItems.get(i).getLessonTerm();
            lessonTerm.setIndex(i);

            lessonTermRepository.update(lessonTerm);
        }
    }

    /**
     * Tells the listener which button closed the dialog; Close has no value because it does not
     * call the listener.
     */
    public enum OnCloseState {SAVE, ADD}

    public interface OnCloseListener {
        void onClose(OnCloseState onCloseMode);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void styleHeaderAndButtons() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50)));
        headerView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

        TextView headerTitle = (TextView) findViewById(R.id.lesson_title);
        headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

        headerTitle.setText(TITLE_FIRST_PART + lesson.getName());

        // The dialog width is a scaled 600, capped by the screen width less an unscaled 60. The
        // title gets what remains after the 130-wide save button, the 120-wide close button and 20
        // more. Example, if scale returned its input on a 1000-wide screen: min(600, 940) = 600,
        // then 600 - 130 - 120 - 20 = 330.
        int dialogWidth = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
        int titleWidth = dialogWidth - ScreenUtils.scale(130) - ScreenUtils.scale(120) - ScreenUtils.scale(20);
        RelativeLayout.LayoutParams headerTitleLp = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        headerTitleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerTitle.setLayoutParams(headerTitleLp);
        headerTitle.setMaxWidth(titleWidth);
        // With the width fixed, a long lesson name is cut with an ellipsis at the end instead of
        // widening the title.
        headerTitle.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout saveButtonWrapper = (RelativeLayout) findViewById(R.id.button_save);
        saveButtonWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50)));
        saveButtonWrapper.setOnClickListener(onClickListener);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, saveButtonWrapper, true);

        ImageView saveButtonIcon = (ImageView) findViewById(R.id.button_save_icon);
        RelativeLayout.LayoutParams saveButtonIconLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(30), ScreenUtils.scale(30));
        saveButtonIconLp.leftMargin = ScreenUtils.scale(8);
        saveButtonIconLp.topMargin = ScreenUtils.scale(10);
        saveButtonIcon.setLayoutParams(saveButtonIconLp);
        saveButtonIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_save));

        TextView saveButtonText = (TextView) findViewById(R.id.button_save_text);
        RelativeLayout.LayoutParams saveButtonTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        saveButtonTextLp.leftMargin = ScreenUtils.scale(45);
        saveButtonText.setLayoutParams(saveButtonTextLp);
        saveButtonText.setTypeface(Application.FONT_SEMI_BOLD);
        saveButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // Dividers are made in code and placed by rule inside the header: this one to the right of
        // the save button and, further down, one to the left of the close button.
        ImageView saveButtonDivider = new ImageView(getContext());
        RelativeLayout.LayoutParams saveButtonDividerLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        saveButtonDividerLp.addRule(RelativeLayout.RIGHT_OF, R.id.button_save);
        saveButtonDivider.setLayoutParams(saveButtonDividerLp);
        saveButtonDivider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));
        headerView.addView(saveButtonDivider);

        RelativeLayout closeButtonWrapper = (RelativeLayout) findViewById(R.id.button_close);
        RelativeLayout.LayoutParams closeButtonWrapperLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(120), ScreenUtils.scale(50));
        closeButtonWrapperLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonWrapper.setLayoutParams(closeButtonWrapperLp);
        closeButtonWrapper.setOnClickListener(onClickListener);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), closeButtonWrapper, false);

        ImageView closeButtonIcon = (ImageView) findViewById(R.id.button_close_icon);
        RelativeLayout.LayoutParams closeButtonIconLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(28), ScreenUtils.scale(28));
        closeButtonIconLp.leftMargin = ScreenUtils.scale(6);
        closeButtonIconLp.topMargin = ScreenUtils.scale(10);
        closeButtonIcon.setLayoutParams(closeButtonIconLp);
        closeButtonIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));

        TextView closeButtonText = (TextView) findViewById(R.id.button_close_text);
        RelativeLayout.LayoutParams closeButtonTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeButtonTextLp.leftMargin = ScreenUtils.scale(40);
        closeButtonText.setLayoutParams(closeButtonTextLp);
        closeButtonText.setTypeface(Application.FONT_SEMI_BOLD);
        closeButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        ImageView closeButtonDivider = new ImageView(getContext());
        RelativeLayout.LayoutParams closeButtonDividerLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        closeButtonDividerLp.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
        closeButtonDivider.setLayoutParams(closeButtonDividerLp);
        closeButtonDivider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));
        headerView.addView(closeButtonDivider);
    }

}

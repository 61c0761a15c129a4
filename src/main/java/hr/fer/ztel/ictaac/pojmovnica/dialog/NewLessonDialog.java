/*
 * Asks for a title and turns it into a Lesson, either reusing a stored lesson with the same title
 * or creating a new one after the highest existing index. The create click and the close button
 * both dismiss the dialog. The outcome is left in the lesson and isStoryCreated fields for
 * getLesson and isStoryCreated to report.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonRepository;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

/**
 * Dijalog za stvaranje nove lekcije.
 */
public class NewLessonDialog extends Dialog {
	private Context context;
	private Application application;

	//widgeti dijaloga
	private EditText storyTitleInputField;

	/**
	 * The field is assigned after the text watcher is registered. The watcher only runs on later
	 * edits, by which time the button is set.
	 */
	private Button createButton;
	/**
	 * Null until the create button is clicked. After that it holds the stored lesson with the
	 * typed title.
	 */
	private Lesson lesson;
	/**
	 * True only after a create click. The close button sets it back to false.
	 */
	private boolean isStoryCreated;

	public NewLessonDialog(Context context) {
		super(context, R.style.RoundedDialogStyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.dialog_new_story);
		// The application context gives access to the lesson repository used by the create click.
		application = (Application) context.getApplicationContext();

		RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
		rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
		FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The top and bottom margins inset the rounded background from the window edges by a
		// scaled 30 units.
		rootContainerLp.topMargin = ScreenUtils.scale(30);
		rootContainerLp.bottomMargin = ScreenUtils.scale(30);
		rootContainer.setLayoutParams(rootContainerLp);

		styleHeaderAndButtons();

		RelativeLayout titleWrapper = (RelativeLayout) findViewById(R.id.title_wrapper);
		RelativeLayout.LayoutParams titleWrapperLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		titleWrapperLp.topMargin = ScreenUtils.scale(50);
		// The margins keep the title area between the 50-unit header and the 60-unit create button
		// pinned to the bottom.
		titleWrapperLp.bottomMargin = ScreenUtils.scale(70);
		titleWrapper.setLayoutParams(titleWrapperLp);

		TextView heading = (TextView) findViewById(R.id.heading);
		LinearLayout.LayoutParams headingLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headingLp.bottomMargin = ScreenUtils.scale(20);
		heading.setLayoutParams(headingLp);
		heading.setTypeface(Application.FONT_SEMI_BOLD);
		heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));

		///text polje za unos naslova lekcije
		storyTitleInputField = (EditText) findViewById(R.id.story_edit_text_title);
		LinearLayout.LayoutParams storyTitleInputFieldLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		storyTitleInputFieldLp.leftMargin = ScreenUtils.scale(50);
		storyTitleInputFieldLp.rightMargin = ScreenUtils.scale(50);
		storyTitleInputField.setLayoutParams(storyTitleInputFieldLp);
		storyTitleInputField.setTypeface(Application.FONT_REGULAR);
		storyTitleInputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
		storyTitleInputField.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());
		storyTitleInputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String title = s.toString();
				// An empty title disables creation. Any character, even a space, enables it again,
				// because the length is checked without trimming.
				if (title.length() == 0) {
					//ako nije unesen naslov create button je disabled
					createButton.setEnabled(false);
				} else {
					createButton.setEnabled(true);
				}
			}
		});

		createButton = (Button) findViewById(R.id.button_create);
		RelativeLayout.LayoutParams createButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(60));
		createButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		createButton.setLayoutParams(createButtonLp);
		createButton.setTypeface(Application.FONT_REGULAR);
		createButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
		createButton.setPadding(0, 0, 0, 0);
		createButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(context));

		//stvaranje nove lekcije
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LessonRepository lessonRepository = application.getLessonRepository();

				String storyTitle = storyTitleInputField.getText().toString();
				// A lesson with the same title is reused rather than stored again, so the dialog
				// never creates a second lesson with an identical title.
				lesson = lessonRepository.findByTitle(storyTitle);

				if (lesson == null) {
					// The new lesson goes after the highest existing index, or first when there
					// is no lesson yet.
					Integer maxIndex = lessonRepository.findMaxIndex();

					// For example, a highest index of 4 gives the new lesson index 5. With no
					// lessons stored, the index is 0.
					lesson = new Lesson(storyTitle, maxIndex == null ? 0 : maxIndex + 1);
					lessonRepository.create(lesson);
				}
				// This is set for both reused and newly created lessons.
				isStoryCreated = true;
				dismiss();
			}
		});
	}

	/**
	 * Vraca novu lekciju
	 * @return nova lekcija
	 */
	public Lesson getLesson() {
		return lesson;
	}


	public boolean isStoryCreated() {
		return isStoryCreated;
	}

	private void styleHeaderAndButtons() {
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(50));
		headerView.setLayoutParams(headerParams);

		headerView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(getContext()));

		TextView headerTitle = (TextView) findViewById(R.id.lesson_title);
		headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

		RelativeLayout closeButtonWrapper = (RelativeLayout) findViewById(R.id.button_close);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(120), ScreenUtils.scale(50));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonWrapper.setLayoutParams(lp);
		closeButtonWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing marks the dialog as not created. The lesson field keeps whatever value
				// it had before.
				isStoryCreated = false;
				dismiss();
			}
		});
		GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), closeButtonWrapper, false);

		ImageView closeButtonIcon = (ImageView) findViewById(R.id.button_close_icon);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(28), ScreenUtils.scale(28));
		lp1.leftMargin = ScreenUtils.scale(6);
		lp1.topMargin = ScreenUtils.scale(10);
		closeButtonIcon.setLayoutParams(lp1);
		closeButtonIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));

		TextView closeButtonText = (TextView) findViewById(R.id.button_close_text);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp2.leftMargin = ScreenUtils.scale(40);
		closeButtonText.setLayoutParams(lp2);

		closeButtonText.setTypeface(Application.FONT_SEMI_BOLD);
		closeButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

		ImageView closeButtonDivider = new ImageView(getContext());
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		// The divider is placed just left of the close area and added to the header at runtime.
		lp3.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
		closeButtonDivider.setLayoutParams(lp3);
		closeButtonDivider.setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.nav_header_divider));
		headerView.addView(closeButtonDivider);
	}
}

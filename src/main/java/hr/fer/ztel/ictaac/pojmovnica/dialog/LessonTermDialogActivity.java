/*
 * Hosts the three-step editor for a lesson term as a tabbed dialog-style activity with image,
 * label and sound tabs, each backed by a fragment from the static TABS map. onCreate reads the
 * intent extras into a shared TabData, then enables and styles the tab indicators, and shows the
 * image tab. The fragments talk back through the listener callbacks. They enable, disable or
 * advance tabs, replace the shared TabData, or hand back a finished LessonTerm, which is returned
 * to the caller as the activity result. Tab indices double as child positions in the TabWidget, so
 * map order and index constants must agree.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.activity.LessonsActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.OnFinishedCreatingLessonTermListener;
import hr.fer.ztel.ictaac.pojmovnica.components.OnTabDataChangeListener;
import hr.fer.ztel.ictaac.pojmovnica.components.OnTabStatusChangeListener;
import hr.fer.ztel.ictaac.pojmovnica.components.TabData;
import hr.fer.ztel.ictaac.pojmovnica.components.TabDefinition;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragment;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragmentImage;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragmentLabel;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragmentSound;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dijalog za unos/uredjivanje pojma
 * Ukljucuje tabove: slika, oznaka, zvuk
 */
public class LessonTermDialogActivity extends Activity implements OnTabChangeListener,
		OnTabStatusChangeListener, OnTabDataChangeListener, OnFinishedCreatingLessonTermListener {

	/**
	 * Insertion order (image, label, sound) sets the order in which tabs are added. toggleTabState
	 * and the styling methods use each key as the child position in the TabWidget, so each key
	 * must equal its insertion position. The fragment instances are created once, when the class
	 * loads.
	 */
	private static final Map<Integer, TabDefinition> TABS = new LinkedHashMap<Integer, TabDefinition>(3);

	static {
		TABS.put(Constants.IMAGE_TAB_INDEX, new TabDefinition(R.id.tab1, R.layout.tab_image_content,
				R.string.tab_image, Constants.IMAGE_TAB_TAG, "1", new TabFragmentImage()));
		TABS.put(Constants.LABEL_TAB_INDEX, new TabDefinition(R.id.tab2, R.layout.tab_label_content,
				R.string.tab_label, Constants.LABEL_TAB_TAG, "2", new TabFragmentLabel()));
		TABS.put(Constants.SOUND_TAB_INDEX, new TabDefinition(R.id.tab3, R.layout.tab_sound_content,
				R.string.tab_sound, Constants.SOUND_TAB_TAG, "3", new TabFragmentSound()));
	}

	/**
	 * Set in onCreate but not read by any method here.
	 */
	private Application application;
	private TabHost tabHost;
	/**
	 * The TabData shared by all three tabs. It is pushed into each fragment on every tab change
	 * and replaced wholesale by onTabDataChange.
	 */
	private TabData globalTabData;

	/**
	 * Tab number badges are colored by state: orange for the selected tab, green for enabled tabs
	 * and hollow for disabled ones.
	 */
	private Drawable tabIconGreenCircle;
	private Drawable tabIconOrangeCircle;
	private Drawable tabIconHollowCircle;
	private int colorSelected;
	private int colorNormal;
	private RelativeLayout closeButton;
	private TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// set the content view
		setContentView(R.layout.activity_lesson_term);
		ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));

		application = (Application) getApplication();
		styleHeaderAndButtons();

		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		RelativeLayout.LayoutParams tabHostLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Pushes the tabs below the header, which styleHeaderAndButtons sizes to the same scaled
		// 50 units.
		tabHostLP.topMargin = ScreenUtils.scale(50);
		tabHost.setLayoutParams(tabHostLP);


		tabWidget = tabHost.getTabWidget();
		// postavljanje tabova
		for (Entry<Integer, TabDefinition> tabEntry : TABS.entrySet()) {
			tabHost.addTab(createTab(getLayoutInflater(), tabEntry.getValue()));
		}

		// ako je pojam predan kroz intent, pojam je u edit modu
		Bundle extras = getIntent().getExtras();
		// A Lesson extra starts a new term for that lesson, with the term count as its index. A
		// LessonTerm extra is checked second, so when both are present, the term's TabData
		// replaces the one built from the lesson.
		if (extras != null) {
			if (extras.get(Constants.LESSON_OBJECT_INTENT_PARAM) != null) {
				Lesson lesson = (Lesson) extras.get(Constants.LESSON_OBJECT_INTENT_PARAM);
				globalTabData = new TabData();
				globalTabData.setLesson(lesson);
				int count = extras.getInt(Constants.LESSON_TERM_COUNT_INTENT_PARAM);
				globalTabData.setIndex(count);
			}

			if (extras.get(Constants.LESSON_TERM_OBJECT_INTENT_PARAM) != null) {
				LessonTerm lessonTerm = (LessonTerm) extras.get(Constants.LESSON_TERM_OBJECT_INTENT_PARAM);
				globalTabData = new TabData(this, lessonTerm);
			}
		}

		// The badge drawables and colors are loaded before the first toggleTabState call, because
		// changeTabStyling reads these fields.
		showTabDividersStyled();

		// loadanje drawablova
		tabIconGreenCircle = GraphicsUtils.createTabCircle(
				getResources().getColor(R.color.tab_icon_green),
				getResources().getColor(R.color.tab_icon_green));

		tabIconOrangeCircle = GraphicsUtils.createTabCircle(
				getResources().getColor(R.color.tab_icon_orange),
				getResources().getColor(R.color.tab_icon_orange));

		tabIconHollowCircle = GraphicsUtils.createTabCircle(
				Color.TRANSPARENT,
				getResources().getColor(R.color.tab_icon_hollow));

		colorSelected = getResources().getColor(R.color.tab_text_selected);
		colorNormal = getResources().getColor(R.color.tab_text_normal);

		// prvi tab je uvijek enabled
		toggleTabState(true, Constants.IMAGE_TAB_INDEX);
		// In edit mode all three tabs are usable at once. Otherwise only the image tab starts
		// enabled, and later tabs are unlocked through enableTab or selectNextTab.
		if (globalTabData.isEditing()) {
			toggleTabState(true, Constants.LABEL_TAB_INDEX);
			toggleTabState(true, Constants.SOUND_TAB_INDEX);
			TextView title = (TextView) findViewById(R.id.lesson_title);
			title.setText(getResources().getString(R.string.edit_lesson_term));
		}

		// toggleTabState above restyled the image tab as merely enabled, so it is restyled as
		// selected afterwards. The order matters.
		changeTabStylingOnSelect(Constants.IMAGE_TAB_INDEX);

		tabHost.setOnTabChangedListener(this);
		// Setting the listener does not fire it for the tab already showing, so the first tab is
		// loaded by calling onTabChanged directly.
		if (TABS.size() > 0) {
			// prikazuje se prvi tab
			onTabChanged(TABS.get(Constants.IMAGE_TAB_INDEX).getTag());
		}

		// The close button only asks for confirmation. Leaving through it finishes without setting
		// a result.
		closeButton = (RelativeLayout) findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCloseConfirmDialog();
			}
		});
	}


	/**
	 * Prikazuje alert za potvrdu zatvaranja dijaloga
	 */
	private void showCloseConfirmDialog() {
		// The message differs between editing an existing term and creating a new one. Yes calls
		// finish() and No only closes the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_warning);
		if (globalTabData.isEditing()) {
			builder.setMessage(R.string.dialog_cancel_editing_lesson_term);
		} else {
			builder.setMessage(R.string.dialog_cancel_creating_lesson_term);
		}

		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sirova funkcija za stvaranje taba koja dohvaca TabDefinition.
	 *
	 * @param tabLayoutInflater
	 *            - An instance of {@link LayoutInflater}
	 * @param tabDefinition
	 *            - A TabDefinition to create the tab
	 * @return The new tab
	 */
	private TabSpec createTab(LayoutInflater tabLayoutInflater, TabDefinition tabDefinition) {
		// The TabDefinition tag becomes the TabSpec tag, which getIndexFromTag later maps back to
		// an index.
		final TabSpec tabSpec = tabHost.newTabSpec(tabDefinition.getTag());

		View tabIndicator = tabLayoutInflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);

		LinearLayout tabContainer = (LinearLayout) tabIndicator.findViewById(R.id.tab_container);
		// Zero width with weight 1 makes every indicator share the widget width equally.
		LinearLayout.LayoutParams tabContainerLp = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
		tabContainerLp.weight = 1.0f;
		tabContainer.setLayoutParams(tabContainerLp);
		tabContainer.setPadding(ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5));


		RelativeLayout thumbWrapper = (RelativeLayout) tabIndicator.findViewById(R.id.icon_wrapper);
		thumbWrapper.setPadding(0,0,ScreenUtils.scale(20), 0);

		// stycingovi za thumb
		TextView icon = (TextView) tabIndicator.findViewById(R.id.icon);
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(30), ScreenUtils.scale(30));
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		icon.setLayoutParams(iconLp);

		// text broja za thumb
		icon.setText(tabDefinition.getNumber());
		icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));

		// The badge starts hollow. The onCreate styling replaces it once the tab is enabled or
		// selected.
		Drawable tabIconHollowCircle = GraphicsUtils.createTabCircle(
				Color.TRANSPARENT,
				getResources().getColor(R.color.tab_icon_hollow));
		icon.setBackgroundDrawable(tabIconHollowCircle);

		// styling za text labele taba
		TextView label = (TextView) tabIndicator.findViewById(R.id.label);
		label.setText(tabDefinition.getLabel());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));

		// Every tab starts disabled. Only toggleTabState enables it, and that call also sets the
		// green or hollow badge.
		tabIndicator.setEnabled(false);

		// postavljanje indikatora taba zajedno s rasporedom sadrzaja taba
		tabSpec.setIndicator(tabIndicator);
		// Content is the static container view. The fragment is placed into it later by switchTab.
		tabSpec.setContent(tabDefinition.getTabContentViewId());
		return tabSpec;
	}

	/*
	 * zamjena taba
	 */
	private void switchTab(String tabTag, Fragment tabContent, int tabContentViewId) {
		FragmentManager fManager = getFragmentManager();
		// A fragment already attached under this tag is left in place, so each tab's fragment is
		// committed only once. Later visits only get fresh data through changeTabData.
		if (fManager.findFragmentByTag(tabTag) == null) {
			fManager.beginTransaction().replace(tabContentViewId, tabContent, tabTag).commit();
		}
	}

	/*
	 * promjena taba
	 */
	@Override
	public void onTabChanged(String tag) {
		// An unknown tag yields -1. changeTab ignores it and then the containsKey check throws.
		Integer tabIndex = getIndexFromTag(tag);

		// dohvaca se vidljivi tab
		changeTab(tabIndex);

		if (!TABS.containsKey(tabIndex)) {
			throw new IllegalArgumentException("The specified tab id '" + tag + "' does not exist.");
		}

		TabDefinition tab = TABS.get(tabIndex);
		((TabFragment) tab.getFragment()).changeTabData(globalTabData);
		switchTab(tag, tab.getFragment(), tab.getTabContentViewId());
	}

	private int getIndexFromTag(String tag) {
		if(Constants.IMAGE_TAB_TAG.equals(tag)) {
			return Constants.IMAGE_TAB_INDEX;
		} else if(Constants.LABEL_TAB_TAG.equals(tag)) {
			return Constants.LABEL_TAB_INDEX;
		} else if(Constants.SOUND_TAB_TAG.equals(tag)) {
			return Constants.SOUND_TAB_INDEX;
		} else {
			// -1 matches no index constant. Callers that pass it to toggleTabState would ask the
			// widget for a child at -1.
			return -1;
		}
	}

	/**
	 * Mijenja stil tabova ovisno o odabranom tabu.
	 * @param tabId tab id
	 */
	private void changeTab(int tabId) {
		// The selected tab gets the orange badge. The other two are restyled by their enabled
		// state. Unknown indices fall through without any change.
		switch (tabId) {
			case Constants.IMAGE_TAB_INDEX:
				changeTabStylingOnSelect(Constants.IMAGE_TAB_INDEX);
				changeTabStyling(Constants.LABEL_TAB_INDEX);
				changeTabStyling(Constants.SOUND_TAB_INDEX);
				break;
			case Constants.LABEL_TAB_INDEX:
				changeTabStyling(Constants.IMAGE_TAB_INDEX);
				changeTabStylingOnSelect(Constants.LABEL_TAB_INDEX);
				changeTabStyling(Constants.SOUND_TAB_INDEX);
				break;
			case Constants.SOUND_TAB_INDEX:
				changeTabStyling(Constants.IMAGE_TAB_INDEX);
				changeTabStyling(Constants.LABEL_TAB_INDEX);
				changeTabStylingOnSelect(Constants.SOUND_TAB_INDEX);
				break;
		}
	}

	public void toggleTabState(boolean enable, int tabId) {
		// The indicator's enabled flag is the only record of tab state, and changeTabStyling reads
		// it back to pick the badge.
		tabWidget.getChildAt(tabId).setEnabled(enable);
		changeTabStyling(tabId);
	}

	@Override
	public void enableTab(String tag) {
		toggleTabState(true, getIndexFromTag(tag));
	}

	@Override
	public void disableTab(String tag) {
		toggleTabState(false, getIndexFromTag(tag));
	}

	private void selectTab(int tabIndex) {
		// Changing the current tab fires onTabChanged, which restyles the indicators and attaches
		// the fragment.
		tabHost.setCurrentTab(tabIndex);
	}

	/**
	 * Dohvaca selektirani tab i za njega postavlja drawablove i boje
	 * @param index tab id
	 */
	private void changeTabStylingOnSelect(int index) {
		// Unlike changeTabStyling, this ignores the enabled flag and always shows the orange badge
		// with white number text.
		View tabIndicator = tabWidget.getChildAt(index);

		TextView label = (TextView) tabIndicator.findViewById(R.id.label);
		label.setTextColor(colorSelected);

		TextView icon = (TextView) tabIndicator.findViewById(R.id.icon);
		icon.setBackgroundDrawable(tabIconOrangeCircle);
		icon.setTextColor(Color.WHITE);
	}

	private void changeTabStyling(int index) {
		View tabIndicator = tabWidget.getChildAt(index);

		TextView icon = (TextView) tabIndicator.findViewById(R.id.icon);
		TextView label = (TextView) tabIndicator.findViewById(R.id.label);

		if (tabIndicator.isEnabled()) {
			icon.setBackgroundDrawable(tabIconGreenCircle);
			icon.setTextColor(Color.WHITE);
			label.setTextColor(colorNormal);
		} else {
			icon.setBackgroundDrawable(tabIconHollowCircle);
			icon.setTextColor(colorNormal);
			label.setTextColor(colorNormal);
		}
	}

	private void showTabDividersStyled() {
		// setShowDividers exists only from Honeycomb onward, so older versions keep the default
		// dividers.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
		}
	}

	@Override
	public void selectNextTab(String tag) {
		int tabIndex = getIndexFromTag(tag);
		// The target tab is enabled before it is selected, so it shows as unlocked once the
		// selection moves away from it.
		toggleTabState(true, tabIndex);
		selectTab(tabIndex);
	}

	@Override
	public void onTabDataChange(TabData newData) {
		this.globalTabData = newData;
	}

	@Override
	public void finish(LessonTerm lessonTerm) {
		Intent resultIntent = new Intent();
		// The finished term goes back to the caller under the LessonsActivity key with RESULT_OK,
		// then the plain finish() closes the activity.
		resultIntent.putExtra(LessonsActivity.LESSON_TERM_INTENT_PARAM, lessonTerm);
		setResult(Activity.RESULT_OK, resultIntent);

		finish();
	}

	private void styleHeaderAndButtons() {
		// The header is a fixed scaled 50 units tall, which matches the tab host's top margin set
		// in onCreate.
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(50));
		header.setLayoutParams(headerParams);

		header.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(this));

		TextView headerTitle = (TextView) findViewById(R.id.lesson_title);
		headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

		RelativeLayout closeButtonWrapper = (RelativeLayout) findViewById(R.id.button_close);
		// The close area is pinned to the right edge of the header. Its icon and text are
		// positioned inside it with margins.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.scale(120), ScreenUtils.scale(50));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonWrapper.setLayoutParams(lp);
		GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(this, closeButtonWrapper, false);

		ImageView closeButtonIcon = (ImageView) findViewById(R.id.button_close_icon);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ScreenUtils.scale(28), ScreenUtils.scale(28));
		lp1.leftMargin = ScreenUtils.scale(6);
		lp1.topMargin = ScreenUtils.scale(10);
		closeButtonIcon.setLayoutParams(lp1);
		closeButtonIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_close));

		TextView closeButtonText = (TextView) findViewById(R.id.button_close_text);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp2.leftMargin = ScreenUtils.scale(40);
		closeButtonText.setLayoutParams(lp2);
		closeButtonText.setTypeface(Application.FONT_SEMI_BOLD);
		closeButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

		ImageView closeButtonDivider = new ImageView(this);
		// The divider is added to the header at runtime and placed just left of the close button.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		lp3.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
		closeButtonDivider.setLayoutParams(lp3);
		closeButtonDivider.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.nav_header_divider));
		header.addView(closeButtonDivider);
	}

}

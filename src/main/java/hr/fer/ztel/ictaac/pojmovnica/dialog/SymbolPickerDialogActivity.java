/*
 * Shows a dialog listing symbol categories as expandable groups and returns the tapped symbol to
 * the caller as an Intent result. onCreate loads every category name once, each with an empty
 * symbol list, and keeps them as the unfiltered data. A group's symbols are fetched from the
 * symbol repository the first time the group is clicked. Submitting a search with the Done key
 * replaces the adapter with one built from the search results. Emptying the search text swaps back
 * to an adapter over the unfiltered data, which keeps every symbol already loaded.
 */
package hr.fer.ztel.ictaac.pojmovnica.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.adapter.ExpandableListAdapter;
import hr.fer.ztel.ictaac.pojmovnica.components.TabFragmentImage;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.CategoryRepository;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.SymbolRepository;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for dialog which represents symbol picker which is used to select a symbol.
 */
public class SymbolPickerDialogActivity extends Activity {

    /**
     * Category names in repository order. populateCategories sets it, and it is reused whenever
     * the search field is emptied.
     */
    private List<String> originalCategoryNameList;
    /**
     * Maps each category name to its symbols. Each name starts with an empty list, which the
     * group-click listener reads as "not loaded yet" and then fills. Two categories with the same
     * name would share one entry.
     */
    private Map<String, List<Symbol>> originalCategoryToSymbolsMap = new HashMap<String, List<Symbol>>();

    //elements
    private TextView noResultsTextView;
    private EditText searchField;
    private ExpandableListAdapter expListAdapter;
    private ExpandableListView expListView;

    //components
    private Application application;
    private CategoryRepository categoryRepository;
    private SymbolRepository symbolRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_symbol_picker);

        //dialog options
        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());

        FrameLayout.LayoutParams rootContainerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Scaled margins of 30 at the top and bottom keep the dialog off the screen edges.
        rootContainerLp.topMargin = ScreenUtils.scale(30);
        rootContainerLp.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(rootContainerLp);

        //dao components
        application = (Application) getApplication();
        categoryRepository = application.getCategoryRepository();
        // Both repositories must be set before populateCategories runs, because it queries
        // categoryRepository.
        symbolRepository = application.getSymbolRepository();

        //populate categories
        populateCategories();

        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams headerViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.scale(50));
        headerViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerView.setLayoutParams(headerViewLp);
        headerView.setBackgroundDrawable(GraphicsUtils.createYellowHeaderForDialog(this));

        TextView headerTitle = (TextView) findViewById(R.id.lesson_title);
        headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

        LinearLayout searchWrapper = (LinearLayout) findViewById(R.id.search_wrapper);
        RelativeLayout.LayoutParams searchWrapperLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.scale(60));
        // The header is 50 tall and this wrapper is 60, giving 110, which matches the list's top
        // margin. The footer's 80 matches the list's bottom margin, so the list fits exactly
        // between them.
        searchWrapperLp.addRule(RelativeLayout.BELOW, R.id.header);
        searchWrapper.setLayoutParams(searchWrapperLp);

        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        RelativeLayout.LayoutParams footerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.scale(80));
        footerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(footerLp);

        searchField = (EditText) findViewById(R.id.search_field);
        LinearLayout.LayoutParams searchFieldLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.scale(44));
        searchFieldLp.setMargins(ScreenUtils.scale(8), ScreenUtils.scale(8), ScreenUtils.scale(8), ScreenUtils.scale(8));
        searchField.setLayoutParams(searchFieldLp);
        searchField.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));
        searchField.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-shows the list and hides any earlier "no results" message.
                hideNoResultsMessage();
                // Only an empty field restores the unfiltered adapter (filter null). Typing alone
                // never filters; that waits for the Done action.
                if (s.toString().length() == 0) {
                    expListAdapter = new ExpandableListAdapter(application, originalCategoryNameList, originalCategoryToSymbolsMap, null);

                    expListView.setAdapter(expListAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs only on the Done action. Returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideNoResultsMessage();
                    performNewSearch(searchField.getText().toString());
                    searchField.clearFocus();
                }
                return false;
            }
        });

        noResultsTextView = (TextView) findViewById(R.id.no_results_message);

        // The click listeners read the expListAdapter field when a click happens, so they always
        // use whichever adapter was set last, whether unfiltered or search results.
        expListAdapter = new ExpandableListAdapter(this, originalCategoryNameList, originalCategoryToSymbolsMap, null);
        expListView = (ExpandableListView) findViewById(R.id.categories_and_symbols_list);

        RelativeLayout.LayoutParams expListViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        expListViewLp.topMargin = ScreenUtils.scale(110);
        expListViewLp.bottomMargin = ScreenUtils.scale(80);
        expListView.setLayoutParams(expListViewLp);

        // setting list adapter
        expListView.setAdapter(expListAdapter);

        // handling symbol selection
        expListView.setOnChildClickListener(new OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // The child comes from the current adapter, so after a search it is taken from the
                // filtered results.
                Symbol selected = (Symbol) expListAdapter.getChild(
                        groupPosition, childPosition);

                Intent resultIntent = new Intent();
                // Symbol is sent as an extra, so its type must fit one of putExtra's Serializable
                // or Parcelable overloads.
                resultIntent.putExtra(TabFragmentImage.SELECTED_SYMBOL_INTENT_EXTRA, selected);
                setResult(Activity.RESULT_OK, resultIntent);

                //return selected symbol and hide dialog
                finish();

                // Returning true marks the click as handled.
                return true;
            }
        });

        // lazy loading
        expListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String selectedCategoryName = (String) expListAdapter.getGroup(groupPosition);
                // The lookup always uses the unfiltered map, even when the adapter shows search
                // results.
                List<Symbol> symbolsForCategoryList = originalCategoryToSymbolsMap.get(selectedCategoryName);

                // An empty list means this group has not been loaded. Symbols are fetched once,
                // ordered by name, and later clicks reuse them.
                if (symbolsForCategoryList.size() == 0) {
                    Category category = categoryRepository.findByName(selectedCategoryName);
                    // If no category has this name, returning false leaves the click to the list's
                    // default handling.
                    if (category == null) return false;
                    // The empty list is replaced with the loaded one, and the adapter is then
                    // notified so the list redraws.
                    originalCategoryToSymbolsMap.put(selectedCategoryName, symbolRepository.findSymbolsByCategoryOrderByName(category));
                    expListAdapter.notifyDataSetChanged();
                }

                // The group is toggled by hand because returning true below stops the default
                // expand and collapse.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }

                // Scrolls so the clicked group sits at the top of the list.
                parent.setSelectionFromTop(groupPosition, 0);
                return true;
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        RelativeLayout.LayoutParams backButtonLp = new RelativeLayout.LayoutParams(ScreenUtils.scale(200),
                ScreenUtils.scale(50));
        backButtonLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
        backButton.setLayoutParams(backButtonLp);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the activity's default RESULT_CANCELED, so
                // the caller receives no symbol.
                finish();
            }
        });
        GraphicsUtils.setDrawablesForButton(this, backButton, R.drawable.button_ok_normal, R.drawable.button_ok_pressed);

        styleSearchView();
    }

    private void styleSearchView(){
        // getIdentifier returns 0 when the name is unknown. Each view found is null-checked, so
        // when the views are missing the styling is simply skipped.
        int searchPlateId = searchField.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchField.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundResource(android.R.color.transparent);
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText!=null) {
                searchText.setTextColor(Color.DKGRAY);
                searchText.setHintTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Populates categories with empty symbol lists.
     */
    private void populateCategories() {
        // A new list is built on each call, and put replaces any existing list for a name with a
        // new empty one. Calling this again therefore drops symbols already loaded.
        originalCategoryNameList = new ArrayList<String>();
        for (Category category : categoryRepository.findAll()) {
            originalCategoryNameList.add(category.getName());
            originalCategoryToSymbolsMap.put(category.getName(), new ArrayList<Symbol>());
        }
    }

    /**
     * Perform a new filtered search.
     *
     * @param strSearch search string
     */
    private void performNewSearch(String strSearch) {
        List<Symbol> searchResultForSymbols = symbolRepository.searchForSymbols(strSearch);

        // When there are no results, the current adapter stays in place and only the message and
        // list visibility change.
        if (searchResultForSymbols.isEmpty()) {
            showNoResultsMessage();
        } else {
            List<String> categoryNameList = new ArrayList<String>();
            Map<String, List<Symbol>> categoryNameToSymbolsMap = new HashMap<String, List<Symbol>>();

            // Groups results by category name in order of first appearance. For example, results
            // [A1 in X, B1 in Y, A2 in X] give groups [X, Y], with X holding [A1, A2] and Y
            // holding [B1].
            for (Symbol symbol : searchResultForSymbols) {
                String categoryName = symbol.getCategory().getName();

                List<Symbol> categorySymbols = categoryNameToSymbolsMap.get(categoryName);

                if (categorySymbols == null) {
                    categorySymbols = new ArrayList<Symbol>();
                    categoryNameToSymbolsMap.put(categoryName, categorySymbols);
                }

                // The HashMap keeps no order, so this list fixes the group order. The contains
                // check stops a name from being added twice.
                if (!categoryNameList.contains(categoryName))
                    categoryNameList.add(categoryName);

                categorySymbols.add(symbol);
            }

            // The filtered adapter receives the lower-cased search text, whereas the unfiltered
            // adapters receive null.
            expListAdapter = new ExpandableListAdapter(this, categoryNameList, categoryNameToSymbolsMap, strSearch.toLowerCase());

            // Search results arrive already grouped and loaded, so every group is expanded right
            // after the adapter is set.
            expListView.setAdapter(expListAdapter);

            //expand all categories
            for (int i = 0; i < categoryNameList.size(); i++)
                expListView.expandGroup(i);
        }
    }

    /**
     * Hides no result message in case any previous looked up returned no results.
     */
    private void hideNoResultsMessage() {
        noResultsTextView.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows no result message.
     */
    private void showNoResultsMessage() {
        noResultsTextView.setVisibility(View.VISIBLE);
        expListView.setVisibility(View.GONE);
    }
}

/*
 * Shows the label step of a tabbed term editor: an editable label above the term's image, with a
 * next button that moves to the sound tab. The shared TabData is handed in through changeTabData
 * and must be set before the view is built, because onCreateView reads it. Each edit of the text
 * writes the label back into that TabData and reports it to the activity. The same edit enables or
 * disables both the next button and the sound tab, depending on whether the label is empty. The
 * hosting activity serves as both listeners and is cast to them when the view is created.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils;

import static hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils.scale;

public class TabFragmentLabel extends Fragment implements TabFragment {

    /**
     * Shared with the activity; replaced by changeTabData and changed in place by the text
     * watcher.
     */
    private TabData tabData;

    private EditText labelEditText;
    private ImageView thumbImageView;

    private Button nextButton;

    private OnTabStatusChangeListener onTabStatusChangeListener;
    private OnTabDataChangeListener onTabDataChangeListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // With no container nothing is built and the view fields stay null, which changeTabData
        // checks through labelEditText.
        if (container == null) {
            return null;
        }

        View root = inflater.inflate(R.layout.tab_label_content, container, false);

        TextView tabTitle = (TextView) root.findViewById(R.id.tab_label_title);
        RelativeLayout.LayoutParams tabTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabTitleLp.topMargin = scale(12);
        tabTitle.setLayoutParams(tabTitleLp);
        tabTitle.setTypeface(Application.FONT_SEMI_BOLD);
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(25));

        // Tab content container
        RelativeLayout tabContent = (RelativeLayout) root.findViewById(R.id.tab_label_container);
        RelativeLayout.LayoutParams tabContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabContentLp.topMargin = scale(40);
        tabContentLp.bottomMargin = scale(60);
        tabContent.setLayoutParams(tabContentLp);

        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException when the view is created.
        onTabStatusChangeListener = (OnTabStatusChangeListener) getActivity();
        onTabDataChangeListener = (OnTabDataChangeListener) getActivity();

        // Label
        labelEditText = (EditText) root.findViewById(R.id.label);
        LinearLayout.LayoutParams labelLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLlp.leftMargin = scale(40);
        labelLlp.rightMargin = scale(40);
        labelLlp.bottomMargin = scale(50);
        labelEditText.setLayoutParams(labelLlp);
        labelEditText.setPadding(scale(10), scale(15), scale(10), scale(15));
        // The text is set before the watcher is attached, so loading the stored label does not
        // itself trigger a write-back or toggle the tabs.
        labelEditText.setText(tabData.getLabel());
        labelEditText.setTypeface(Application.FONT_REGULAR);
        labelEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        labelEditText.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());
        labelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // An empty label, for example after the last character is deleted, disables the
                // next button and the sound tab. Any non-empty text, even a single space, enables
                // both.
                String label = labelEditText.getText().toString();
                if (label.length() == 0) {
                    nextButton.setEnabled(false);
                    onTabStatusChangeListener.disableTab(Constants.SOUND_TAB_TAG);
                } else {
                    nextButton.setEnabled(true);
                    onTabStatusChangeListener.enableTab(Constants.SOUND_TAB_TAG);
                }

                // The label is written into the shared TabData on every keystroke, and the
                // activity is told each time.
                tabData.setLabel(label);
                onTabDataChangeListener.onTabDataChange(tabData);
            }
        });

        // Thumb
        thumbImageView = (ImageView) root.findViewById(R.id.icon);
        LinearLayout.LayoutParams thumbImageViewLlp = new LinearLayout.LayoutParams(scale(180), scale(180));
        thumbImageViewLlp.bottomMargin = scale(40);
        thumbImageViewLlp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbImageView.setLayoutParams(thumbImageViewLlp);
        thumbImageView.setPadding(scale(5), scale(5), scale(5), scale(5));
        thumbImageView.setImageBitmap(tabData.getBitmap());

        // Next Button
        nextButton = (Button) root.findViewById(R.id.btn_next);
        RelativeLayout.LayoutParams nextButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(60));
        nextButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(getActivity()));
        nextButton.setLayoutParams(nextButtonLp);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is only clickable once a non-empty label has enabled it.
                onTabStatusChangeListener.selectNextTab(Constants.SOUND_TAB_TAG);
            }
        });
        nextButton.setTypeface(Application.FONT_REGULAR);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));

        // This only enables the button; nothing here disables it, so a new term waits for the
        // watcher.
        if (tabData != null && tabData.getLabel() != null && tabData.getLabel().length() > 0) {
            nextButton.setEnabled(true);
        }

        return root;
    }

    @Override
    public void changeTabData(final TabData tabData) {
        this.tabData = tabData;

        // Before onCreateView has run, only the reference is stored. Afterwards, setting the text
        // fires the watcher, which writes the label back into the new TabData and refreshes the
        // next button and the sound tab.
        if (labelEditText != null) {
            labelEditText.setText(this.tabData.getLabel());
            thumbImageView.setImageBitmap(this.tabData.getBitmap());
        }
    }
}

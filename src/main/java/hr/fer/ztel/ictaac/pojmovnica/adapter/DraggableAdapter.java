/*
 * Backs a reorderable list of lesson terms where each row shows its 1-based position, a thumbnail,
 * a label, edit and delete buttons and a grab handle. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag and calls build, which re-applies sizes through scale and
 * rebinds listeners for the current item. add, remove and insert change the list the caller passed
 * in, not a copy, then call notifyDataSetChanged so the list view redraws. Deleting asks for
 * confirmation in a dialog, then drops the item from the list and deletes its term through the
 * LessonTermRepository.
 */
package hr.fer.ztel.ictaac.pojmovnica.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.activity.LearnLessonActivity;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonTermView;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;

import java.util.List;

import static hr.fer.ztel.ictaac.pojmovnica.util.GraphicsUtils.setDrawablesForButton;
import static hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils.scale;

public class DraggableAdapter extends BaseAdapter {

        private Context context;
        /**
         * Static, so it is shared by every instance and replaced by each constructor call; rows
         * are always inflated with the inflater of the most recently built adapter.
         */
        private static LayoutInflater inflater = null;
        private LessonTermRepository lessonTermRepository;
        private List<LessonTermView> lessonTermViewList;

        /**
         * The context's application context must be the app's Application class or the cast below
         * throws, and edit clicks later cast context to LearnLessonActivity. The list is stored as
         * given, so changes made through add, remove or insert are seen by the caller too.
         */
        public DraggableAdapter(Context context, List<LessonTermView> storyImageList) {
            this.context = context;
            Application application = (Application) context.getApplicationContext();
            lessonTermRepository = application.getLessonTermRepository();
            this.lessonTermViewList = storyImageList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ViewHolder viewHolder;

            // A null convertView means no row is free for reuse, so one is inflated and its holder
            // stored in the tag; otherwise the holder stored earlier is read back from the tag.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.draggable_row, null);
                viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // Binding runs on every call, for new and reused rows alike, so each row shows the
            // item at its current position.
            viewHolder.build(position);

            return rowView;
        }

        public void add(LessonTermView lessonTermView) {
            lessonTermViewList.add(lessonTermView);
            notifyDataSetChanged();
        }

        /**
         * List.remove drops the first element equal to the argument and does nothing if there is
         * none; the view is notified either way.
         */
        public void remove(LessonTermView lessonTermView) {
            lessonTermViewList.remove(lessonTermView);
            notifyDataSetChanged();
        }

        /**
         * index must lie between 0 and getCount() inclusive or List.add throws; an index equal to
         * getCount() appends.
         */
        public void insert(LessonTermView lessonTermView, int index) {
            lessonTermViewList.add(index, lessonTermView);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lessonTermViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return lessonTermViewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's own index value, not its position in the list.
            return lessonTermViewList.get(position).getIndex();
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row; lessonTermView
         * holds the item last bound, and the click listeners read it at click time.
         */
        private class ViewHolder {
            private RelativeLayout rowContainer;
            private TextView indexNumber;
            private TextView label;
            private ImageView thumb;
            private ImageButton editButton;
            private ImageButton deleteButton;
            private ImageView dragIcon;

            private LessonTermView lessonTermView;

            private ViewHolder(View view) {
                rowContainer = (RelativeLayout) view.findViewById(R.id.row_container);
                indexNumber = (TextView) view.findViewById(R.id.index);
                label = (TextView) view.findViewById(R.id.label);
                thumb = (ImageView) view.findViewById(R.id.icon);
                editButton = (ImageButton) view.findViewById(R.id.btn_edit);
                deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
                dragIcon = (ImageView) view.findViewById(R.id.drag_icon);
            }

            public void build(Integer position) {
                // The listeners below read this field when clicked, not when created, so a
                // recycled row always acts on the item it shows now.
                this.lessonTermView = (LessonTermView) getItem(position);

                rowContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scale(80)));

                RelativeLayout.LayoutParams indexLp = new RelativeLayout.LayoutParams(scale(40), RelativeLayout.LayoutParams.WRAP_CONTENT);

                indexLp.rightMargin = scale(10);
                indexLp.addRule(RelativeLayout.CENTER_VERTICAL);

                indexNumber.setLayoutParams(indexLp);
                indexNumber.setPadding(scale(5), 0, 0, 0);
                indexNumber.setTypeface(Application.FONT_REGULAR);
                indexNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
                // Positions are 0-based, so the first row shows 1.
                indexNumber.setText((position + 1) + "");

                thumb.setImageBitmap(lessonTermView.getBitmap());

                RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(scale(70), scale(70));
                imageLp.addRule(RelativeLayout.CENTER_VERTICAL);
                // Relies on the index and icon views carrying these ids in draggable_row, since
                // RIGHT_OF chains thumbnail after index and label after thumbnail.
                imageLp.addRule(RelativeLayout.RIGHT_OF, R.id.index);

                thumb.setLayoutParams(imageLp);
                thumb.setPadding(scale(4), scale(4), scale(4), scale(4));

                RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                labelLp.addRule(RelativeLayout.CENTER_VERTICAL);
                labelLp.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
                // The right margin keeps the label clear of the right-aligned controls, which in
                // scaled units sit at about 10 to 55 (grab handle), 65 to 105 (delete) and 122 to
                // 162 (edit) from the right edge.
                labelLp.rightMargin = scale(158);

                label.setLayoutParams(labelLp);
                label.setPadding(scale(10), scale(10), scale(10), scale(10));
                label.setTypeface(Application.FONT_REGULAR);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(17));
                label.setText(lessonTermView.getLabel());

                RelativeLayout.LayoutParams editButtonLp = new RelativeLayout.LayoutParams(scale(40), scale(40));
                editButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                editButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);
                editButtonLp.rightMargin = scale(122);

                editButton.setLayoutParams(editButtonLp);

                // Each bind sets a new listener in place of the last; the hosting context must be
                // a LearnLessonActivity for the cast to succeed.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LearnLessonActivity)context).showEditStoryImageDialog(lessonTermView.getLessonTerm());
                    }
                });

                setDrawablesForButton(context, editButton, R.drawable.icon_edit_small, R.drawable.icon_edit_small_pressed);

                RelativeLayout.LayoutParams deleteButtonLp = new RelativeLayout.LayoutParams(scale(40), scale(40));
                deleteButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);
                deleteButtonLp.rightMargin = scale(65);

                deleteButton.setLayoutParams(deleteButtonLp);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setMessage(R.string.dialog_delete_lesson_term).setTitle(R.string.dialog_warning);
                        // The negative choice does nothing beyond closing the dialog.
                        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_yes_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The item leaves the list and the view is redrawn first, then its
                                // stored term is deleted through the repository.
                                remove(lessonTermView);
                                lessonTermRepository.delete(lessonTermView.getLessonTerm());
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

                setDrawablesForButton(context, deleteButton, R.drawable.icon_delete_small, R.drawable.icon_delete_small_pressed);

                RelativeLayout.LayoutParams dragIconLp = new RelativeLayout.LayoutParams(scale(45), scale(45));
                dragIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dragIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
                dragIconLp.rightMargin = scale(10);

                dragIcon.setLayoutParams(dragIconLp);

                // The grab handle uses the same helper as the buttons, given the grabber's normal
                // and pressed drawables.
                setDrawablesForButton(context, dragIcon, R.drawable.icon_grabber, R.drawable.icon_grabber_pressed);
            }
        }
}

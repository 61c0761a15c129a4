/*
 * Supplies a paged drag-and-drop grid with lesson term tiles, laid out two rows by three columns
 * per page. The constructor derives a square tile size from the screen height and splits the term
 * list into pages of six LessonTermView items. The grid then calls pageCount, itemCountInPage and
 * view to build tiles, and calls swapItems, moveItemToPreviousPage, moveItemToNextPage and
 * deleteItem to rearrange those page lists in place. Tapping a tile's image plays its sound, and
 * the adapter keeps the last MediaPlayer it started so that a new tap or stopMediaPlayer can stop
 * it first.
 */
package hr.fer.ztel.ictaac.pojmovnica.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import hr.fer.ztel.ictaac.pojmovnica.Application;
import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.components.LessonTermView;
import hr.fer.ztel.ictaac.pojmovnica.components.RoundedImageView;
import hr.fer.ztel.ictaac.pojmovnica.components.StoryImageViewPage;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.MediaUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonTermAdapter implements PagedDragDropGridAdapter {

  private static final int ROW_COUNT = 2;
  private static final int COLUMN_COUNT = 3;
  /**
   * Pages in display order. After construction this list is never empty, because
   * initializeGridView adds one empty page when there are no terms.
   */
  private List<StoryImageViewPage> pages = new ArrayList<>();
  private Context context;
  private PagedDragDropGrid gridView;
  private boolean editModeStarted;
  private int imageWidth, imageHeight;
  private Application application;
  private ApplicationSettings settings;
  /**
   * Player started by the most recent image tap with a sound; each such tap replaces it, and
   * stopMediaPlayer stops it.
   */
  private MediaPlayer mediaPlayer;
  private boolean isDefaultLesson;

  public LessonTermAdapter(Context context, List<LessonTerm> lessonTermList, PagedDragDropGrid gridView) {
    this.context = context;
    this.gridView = gridView;

    application = ((Application) context.getApplicationContext());
    settings = application.getSettings();

    // Only the first term decides this flag, and an empty list counts as not default. The flag
    // controls whether the male voice setting is honoured on tap.
    isDefaultLesson = lessonTermList.size() > 0 && lessonTermList.get(0).getIsDefault();

    int headerHeight = ScreenUtils.scale(50);
    int verticalOffset = ScreenUtils.scale(10);
    int spaceBetweenItems = verticalOffset * 3;
    int bottomPadding = ScreenUtils.scale(40) * 2;

    // Two rows of square images share the screen height left after the header, three vertical gaps
    // and a doubled bottom padding. If scale returned its argument unchanged on an 800 px screen,
    // this gives (800 - 50 - 30 - 80) / 2 = 320 px per image.
    imageHeight = (application.getScreenHeight() - headerHeight - spaceBetweenItems - bottomPadding) / 2; //square image

    imageWidth = imageHeight;
    initializeGridView(lessonTermList);
  }

  public void setEditModeStarted(boolean editMode) {
    editModeStarted = editMode;
  }

  private void initializeGridView(List<LessonTerm> lessonTermList) {

    ResourceLoader resourceLoader = application.getResourceLoader();

    StoryImageViewPage page = null;
    for (int i = 0; i < lessonTermList.size(); i++) {
      LessonTerm lessonTerm = lessonTermList.get(i);
      // Indices 0, 6, 12 and so on each open a new page, and six equals ROW_COUNT times
      // COLUMN_COUNT. The finished page is stored before the new one replaces it; the page is
      // created with i, the index of its first term.
      if (i % 6 == 0) {//begin new page every 6 items
        if (page != null) {
          pages.add(page);
        }
        page = new StoryImageViewPage(i, gridView);
      }
      page.addItem(new LessonTermView(context, lessonTerm, resourceLoader));
    }

    // The last page is never stored inside the loop, so it is added here. page is null only when
    // the list is empty.
    if (page != null) {
      pages.add(page);
    }

    // Keeps at least one page so that pageCount never returns zero.
    if (pages.isEmpty()) {
      pages.add(new StoryImageViewPage(0, gridView));
    }
  }

  @Override
  public int pageCount() {
    return pages.size();
  }

  @Override
  public int rowCount() {
    return ROW_COUNT;
  }

  @Override
  public int columnCount() {
    return COLUMN_COUNT;
  }

  @Override
  public void printLayout() {
  }

  @Override
  public int itemCountInPage(int page) {
    return itemsInPage(page).size();
  }

  @Override
  public View view(int page, int item) {

    // Each call inflates a new tile, and nothing is reused between calls, so label and image
    // settings are read fresh every time.
    final LessonTermView storyImageView = getItem(page, item);

    // CREATE VIEW FROM XML
    LayoutInflater vi = LayoutInflater.from(context);
    RelativeLayout storyImageContentView = (RelativeLayout) vi.inflate(R.layout.lesson_term_view, null);

    //SET WHOLE WRAPPER DIMENSION
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imageWidth, imageHeight + ScreenUtils.scale(40));
    storyImageContentView.setLayoutParams(llp);


    //SET IMAGE VIEW
    RoundedImageView image = (RoundedImageView) storyImageContentView.findViewById(R.id.image);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    image.setImageBitmap(storyImageView.getBitmap());
    image.setBackgroundColor(Color.TRANSPARENT);
    image.setPadding(0, 0, 0, 0);
    image.setBorderColor(settings.getBorderColor());
    image.setCornerRadius(ScreenUtils.scale(10));
    image.setBorderWidth(4);

    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);

    image.setLayoutParams(imageParams);

    // Stops the sound this adapter last started before playing the new one, so a second tap cuts
    // off the first.
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        stopMediaPlayer();
        String soundPath = storyImageView.getSoundPathFemale();
        // The male recording replaces the female path only for default lessons when the voice type
        // is "M". A null path afterwards means the tap plays nothing.
        if (isDefaultLesson && settings.getVoiceType().equals("M")) {
          soundPath = storyImageView.getSoundPathMale();
        }

        if (soundPath != null) {
          // If this returns null, nothing plays and mediaPlayer stays null until the next tap.
          mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);
          if (mediaPlayer != null) {
            mediaPlayer.start();
          }
        }
      }
    });

    //SET STORY IMAGE WRAPPER DIMENSION
    LinearLayout storyImageWrapper = (LinearLayout) storyImageContentView.findViewById(R.id.lesson_term_wrapper);
    FrameLayout.LayoutParams storyImageWrapperFLP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    storyImageWrapperFLP.setMargins(0, 0, 0, 0);
    storyImageWrapper.setLayoutParams(storyImageWrapperFLP);
    storyImageWrapper.setPadding(0, 0, 0, ScreenUtils.scale(5));

    //SET LABEL DIMENSIONS
    TextView label = (TextView) storyImageContentView.findViewById(R.id.label);
    // One line, cut with an ellipsis at the end, so a long label stays inside the fixed 40-unit
    // strip.
    label.setSingleLine(true);
    label.setHorizontallyScrolling(true);
    label.setEllipsize(TextUtils.TruncateAt.END);
    label.setPadding(0, ScreenUtils.scale(3), 0, 0);
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
    //ONLY SHOW TEXT BELOW IMAGES IF SETTING SAYS SO
    if (settings.isTextBelowImage()) {
      if (settings.isTextTypeUpper()) {
        label.setText(storyImageView.getLabel().toUpperCase());
      } else {
        label.setText(storyImageView.getLabel());
      }
      label.setTextColor(settings.getTextColor());

    } else {
      // The text is cleared rather than the view hidden, so the tile keeps the same height whether
      // or not a label is shown.
      label.setText("");
    }

    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(40));
    label.setLayoutParams(labelParams);

    return storyImageContentView;
  }

  private LessonTermView getItem(int page, int item) {
    List<LessonTermView> itemsInPage = itemsInPage(page);
    return itemsInPage.get(item);
  }

  /**
   * A page index past the end yields an empty list, so itemCountInPage returns 0 instead of
   * throwing.
   */
  private List<LessonTermView> itemsInPage(int page) {
    return pages.size() > page ? pages.get(page).getItems() : Collections.<LessonTermView>emptyList();
  }


  @Override
  public int getPageWidth(int page) {
    return 0;
  }

  @Override
  public Object getItemAt(int page, int item) {
    return null;
  }

  @Override
  public int deleteDropZoneLocation() {
    return 2;
  }

  /**
   * The remove zone is offered on every drag, whatever value editModeStarted holds.
   */
  @Override
  public boolean showRemoveDropZone() {
    return true;
  }

  /**
   * No bounds check here; an index outside pages throws from List.get.
   */
  private StoryImageViewPage getPage(int index) {
    return pages.get(index);
  }

  @Override
  public void swapItems(int page, int fromPos, int toPos) {
    getPage(page).swapItems(fromPos, toPos);
  }

  @Override
  public void moveItemToPreviousPage(int page, int fromPos) {
    // On the first page there is no previous page, so nothing moves. Otherwise the item is removed
    // from its page and handed to the previous page's addItem; nothing here rebalances how many
    // items each page holds.
    int prev = page - 1;
    if (prev >= 0) {
      StoryImageViewPage fromPage = getPage(page);
      StoryImageViewPage previousPage = getPage(prev);


      LessonTermView fromItem = fromPage.removeItem(fromPos);

      previousPage.addItem(fromItem);
    }
  }

  @Override
  public void moveItemToNextPage(int page, int fromPos) {
    int next = page + 1;
    // On the last page nothing moves; the bound is the current page count.
    if (next < this.pageCount()) {
      StoryImageViewPage fromPage = getPage(page);
      StoryImageViewPage nextPage = getPage(next);

      LessonTermView fromItem = fromPage.removeItem(fromPos);
      nextPage.addItem(fromItem);
    }
  }

  @Override
  public boolean disableZoomAnimationsOnChangePage() {
    return false;
  }

  @Override
  public void deleteItem(int page, int position) {
    // The page itself stays in pages even if this leaves it with no items.
    getPage(page).deleteItem(position);
  }

  /**
   * Stops and releases the player only while it is playing. If isPlaying or stop throws, the
   * reference is dropped so that later calls skip it.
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

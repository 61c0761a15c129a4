/*
 * Shows symbols grouped by category in an expandable list, and when a search term is given it
 * bolds and underlines it in symbol names. Group rows come from categories by index, and child
 * rows from the list that categorySymbolMap holds under that category name. Thumbnails come from
 * an in-memory LruCache keyed by symbol id. On a miss getChildView starts a BitmapWorkerTask,
 * which decodes a downsampled image from the app's assets off the UI thread and stores it in the
 * cache. The task sets the image on the row only if the row's tag still holds the same id.
 */
package hr.fer.ztel.ictaac.pojmovnica.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import static hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils.scale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> categories;
    private Map<String, List<Symbol>> categorySymbolMap;
    /**
     * May be null; null turns off highlighting and the grey group background.
     */
    private String searchTerm;
    private LruCache<Long, Bitmap> memoryCache;

    public ExpandableListAdapter(Context context, List<String> categories, Map<String, List<Symbol>> categorySymbolMap, String searchTerm) {
        this.context = context;
        this.categories = categories;
        this.categorySymbolMap = categorySymbolMap;
        this.searchTerm = searchTerm;

        // Size is counted in kilobytes to match sizeOf: with a 64 MB heap limit, maxMemory is
        // 65536 KB and the cache holds up to 8192 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<Long, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                // Integer division rounds down, so a 10,000-byte bitmap counts as 9 KB and one
                // under 1024 bytes counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each name in categories must have an entry in categorySymbolMap, or get returns null and
        // this call throws; getChildrenCount has the same need.
        return categorySymbolMap.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public class SymbolViewHolder {
        TextView name;
        ImageView thumb;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SymbolViewHolder holder = null;

        // Sizes and padding are applied only when a row is inflated, since recycled rows keep
        // them; a recycled row's holder comes back from its tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_symbol, null);

            holder = new SymbolViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.category_name);

            holder.name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(50)));
            holder.name.setPadding(scale(20), 0, 0, 0);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));

            holder.thumb = (ImageView) convertView.findViewById(R.id.icon);
            holder.thumb.setLayoutParams(new LinearLayout.LayoutParams(scale(50), scale(50)));

            convertView.setTag(holder);
        } else {
            holder = (SymbolViewHolder)convertView.getTag();
        }

        Symbol symbol = (Symbol) getChild(groupPosition, childPosition);
        String symbolLemma = symbol.getName();

        if (searchTerm != null) {
            // highlight every occurrence of the search term
            symbolLemma = symbolLemma.replace(searchTerm, "<b><u>" + searchTerm + "</u></b>");
            // Each match is wrapped in bold and underline tags before the name is parsed as HTML,
            // so for the term ma the name mama gets two marked parts; matching is case-sensitive,
            // so in Mama only the second part is marked.
            holder.name.setText(Html.fromHtml(symbolLemma));
        } else {
            holder.name.setText(symbolLemma);
        }

        Long id = symbol.getId();
        Bitmap bitmap = getBitmapFromMemCache(id);
        // The row remembers its symbol, so a task for a symbol it showed before leaves it alone.
        holder.thumb.setTag(id);

        if (bitmap != null) {
            holder.thumb.setImageBitmap(bitmap);
        } else {
            // On a cache miss the image loads asynchronously; until then the row shows none.
            holder.thumb.setImageDrawable(null);
            // Each cache miss starts its own task, so rebinding an uncached symbol before the
            // first task ends decodes it again, and addBitmapToMemoryCache keeps whichever bitmap
            // was stored first.
            BitmapWorkerTask task = new BitmapWorkerTask(holder.thumb);
            // Both arguments travel as strings: the id as decimal text, parsed back in
            // doInBackground, and the asset path.
            task.execute(symbol.getId().toString(), symbol.getImagePath());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categorySymbolMap.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public class CategoryViewHolder {
        LinearLayout wrapper;
        TextView name;
        ImageView indicator;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String)getGroup(groupPosition);
        CategoryViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_category, null);

            holder = new CategoryViewHolder();
            holder.wrapper = (LinearLayout) convertView.findViewById(R.id.category_wrapper);
            holder.wrapper.setPadding(scale(15), scale(10), scale(10), scale(10));
            holder.name = (TextView) convertView.findViewById(R.id.category_name);

            holder.name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, scale(30)));
            holder.name.setPadding(scale(10), 0, 0, 0);
            holder.name.setTypeface(null, Typeface.BOLD);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));

            holder.indicator = (ImageView) convertView.findViewById(R.id.category_indicator);
            holder.indicator.setLayoutParams(new LinearLayout.LayoutParams(scale(30), scale(30)));

            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder)convertView.getTag();
        }

        if (searchTerm != null) {
            // Set only when searching; since searchTerm is fixed per adapter, every group row of
            // one adapter gets the same background.
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        // A group whose symbols are not loaded yet shows the closed arrow that a new row has, also
        // when its row is recycled from an open group.
        if (holder.indicator != null && getChildrenCount(groupPosition) != 0) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(isExpanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
        } else if (holder.indicator != null) {
            holder.indicator.setImageResource(R.drawable.ic_arrow_right);
        }

        holder.name.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
        // Null bitmaps from failed decodes are not stored, and an id already cached keeps its
        // first bitmap.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(Long key) {
        return memoryCache.get(key);
    }

    /**
     * imagePath must begin with ResourceLoader.ASSET_PREFIX, since that many characters are cut
     * off without a check to form the asset-relative path. The asset is opened once for each
     * decode pass. Returns null if opening or reading throws an IOException, or if decoding yields
     * no bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(AssetManager assetManager, String imagePath, int reqWidth, int reqHeight) {
        Bitmap sampledBitmap = null;

        try {
            String path = imagePath.substring(ResourceLoader.ASSET_PREFIX.length());

            // first pass only reads the image bounds
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 8;

            InputStream stream = assetManager.open(path);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // With the bounds known, the real sample size replaces the 8 set above, and the second
            // pass decodes the pixels.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            stream = assetManager.open(path);
            sampledBitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sampledBitmap;
    }

    /**
     * Picks the smaller of the height and width ratios, each rounded to nearest. For an image 200
     * high and 300 wide with 50 by 50 requested, the ratios are 4 and 6 and the result is 4; for
     * 70 high and 120 wide they are round(1.4)=1 and round(2.4)=2, giving 1. An image no larger
     * than requested on either side keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Loads one symbol's thumbnail: doInBackground runs off the UI thread and fills the shared
     * cache, and onPostExecute runs on the UI thread. The ImageView is held weakly so a pending
     * task does not keep a discarded row alive.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Long symbolId;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... data) {
            // symbolId is written here and read in onPostExecute, which AsyncTask runs after this
            // method returns.
            symbolId = Long.valueOf(data[0]);
            // The 50 by 50 target matches the unscaled size passed to scale for the thumbnail
            // layout; decoding only shrinks by a whole-number factor, so the result is usually
            // larger than 50 pixels.
            final Bitmap bitmap = decodeSampledBitmapFromResource(context.getAssets(), data[1], 50, 50);
            addBitmapToMemoryCache(symbolId, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the row blank, as getChildView cleared its image before
            // starting the task.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                // A row rebound to another symbol since is left to that symbol's task.
                if (imageView != null && symbolId.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}

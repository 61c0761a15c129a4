/*
 * Acts as the Android application object: on creation it measures the screen, loads four fonts,
 * opens the ORMLite database, builds the repositories, reads settings and starts the shared image
 * loader, and the rest of the app reaches these through getters. importAssetsToDb rebuilds the
 * content tables from bundled assets. Symbols, categories and galleries come from asset folders
 * plus a serialized rename map, then lessons and lesson terms come from a text rules file. The
 * import relies on the connection source, repositories and resource loader that initializeDatabase
 * sets during onCreate.
 */
package hr.fer.ztel.ictaac.pojmovnica;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hr.fer.ztel.ictaac.pojmovnica.dao.DatabaseHelper;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Category;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Gallery;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Lesson;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.LessonTerm;
import hr.fer.ztel.ictaac.pojmovnica.dao.model.Symbol;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.CategoryRepository;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonRepository;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.LessonTermRepository;
import hr.fer.ztel.ictaac.pojmovnica.dao.repository.SymbolRepository;
import hr.fer.ztel.ictaac.pojmovnica.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.pojmovnica.util.Constants;
import hr.fer.ztel.ictaac.pojmovnica.util.KeyUtils;
import hr.fer.ztel.ictaac.pojmovnica.util.ResourceLoader;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Application extends android.app.Application {

	/**
	 * Asset holding a Java-serialized Map<String,String>; keys are raw category folder names or
	 * symbol file names without extension, values are the names stored in the database.
	 */
	public static final String SYMBOLS_RENAME_MAP_FILE = "symbols_rename_map.bin";
	/**
	 * UTF-8 text asset of "from -> to" lines; a "from" ending in a slash defines a lesson,
	 * anything else a lesson term.
	 */
	public static final String LESSONS_RENAME_FILE = "lessons_rename_map.txt";
	/**
	 * Reference height for scaling: SCREEN_SCALE_FACTOR is the device height divided by this, so a
	 * 1572 px tall screen gives 2.0.
	 */
	public static final float IPAD_HEIGHT = 786F;
	
	/**
	 * Static and set once in onCreate; zero until then.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_SCALE_FACTOR;
	
	public static final String ACTION_IMPORT_FINISHED = KeyUtils.key("import_finished");
	
	/**
	 * Static typefaces loaded from assets in onCreate; null before it runs.
	 */
	public static Typeface FONT_REGULAR;
	public static Typeface FONT_BOLD;
	public static Typeface FONT_SEMI_BOLD;
	public static Typeface FONT_LIGHT;
	
	private ResourceLoader resourceLoader = null;
	//database
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private ConnectionSource connectionSource;
	//repositories
	private CategoryRepository categoryRepository = null;
	private LessonRepository lessonRepository;
	private Dao<Gallery, Long> galleryDao = null;
	private SymbolRepository symbolRepository = null;
	private LessonTermRepository lessonTermRepository;

	//settings
	private ApplicationSettings applicationSettings;
	private SharedPreferences sharedPreferences;

	private ImageLoader imageLoader;

	/**
	 * Plain field with default false, so the flag lasts only as long as this process.
	 */
	private boolean isSplashShown;
	
	@Override
    public void onCreate() {
		super.onCreate();
     
        // initializeDatabase must finish before any repository getter or importAssetsToDb is used,
        // since those fields stay null until it runs.
        calculateDisplaySize(getApplicationContext());
		loadFonts(getApplicationContext());
		initializeDatabase(); // initializing sqlite database
		
		sharedPreferences = getSharedPreferences(Constants.APP_SETTINGS, MODE_PRIVATE);
		applicationSettings = new ApplicationSettings(sharedPreferences);
		
		// ImageLoader is a singleton that must be initialized once before use; the default
		// configuration is used here.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Releases the helper acquired through OpenHelperManager.getHelper and clears the field so
		// it is not released twice.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private void calculateDisplaySize(Context context) {
		Point size = ScreenUtils.getDisplaySize(context);

		SCREEN_WIDTH = size.x;
		SCREEN_HEIGHT = size.y;
		// Float division because IPAD_HEIGHT is a float; a 1024 px height gives about 1.30.
		SCREEN_SCALE_FACTOR = SCREEN_HEIGHT / IPAD_HEIGHT;

		Log.d(Constants.TAG, "SCREEN_WIDTH = " + SCREEN_WIDTH);
		Log.d(Constants.TAG, "SCREEN_HEIGHT = " + SCREEN_HEIGHT);
		Log.d(Constants.TAG, "SCALE_FACTOR = " + SCREEN_SCALE_FACTOR);
	}
	
	private void loadFonts(Context context) {
		FONT_REGULAR = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Regular.ttf");
		FONT_BOLD = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Bold.ttf");
		FONT_SEMI_BOLD = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Semibold.ttf");
		FONT_LIGHT = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Light.ttf");
	}

	/**
	 * Initialize database and repositories for retrieving the data from
	 * database
	 */
	private void initializeDatabase() {
		// Acquired only once; getWritableDatabase forces the database to open now instead of on
		// the first query.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
			databaseHelper.getWritableDatabase();
		}
		
		resourceLoader = new ResourceLoader(this, getAssets());

		connectionSource = databaseHelper.getConnectionSource();
		categoryRepository = new CategoryRepository(databaseHelper.getCategoryDao());
		galleryDao = databaseHelper.getGalleryDao();
		symbolRepository = new SymbolRepository(databaseHelper.getSymbolDao());
		lessonRepository = new LessonRepository(databaseHelper.getStoryDao());
		lessonTermRepository = new LessonTermRepository(databaseHelper.getStoryImageDao());
	}

	/**
	 * Wipes and reloads all content tables, symbols before lessons. Failures while clearing tables
	 * propagate, while failures inside the batch inserts are only printed.
	 */
	public void importAssetsToDb() throws SQLException {
		importSymbolsAndSounds();
		importDefaultLessons();
	}

	private void importSymbolsAndSounds() throws SQLException {
		// Clearing first means a rerun replaces the imported rows instead of duplicating them.
		TableUtils.clearTable(connectionSource, Gallery.class);
		TableUtils.clearTable(connectionSource, Category.class);
		TableUtils.clearTable(connectionSource, Symbol.class);

		Map<String, String> renameMap = loadSymbolRenameMap();

		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
		// throw UnsupportedOperationException.
		List<String> galleries = new ArrayList<String>(Arrays.asList(resourceLoader.getGalleries()));
		// An extra gallery appended by display name and processed through the same loop as the
		// asset galleries.
		galleries.add("Korisnički simboli");

		final List<Gallery> galleryList = new ArrayList<Gallery>();
		final List<Category> categoryList = new ArrayList<Category>();
		final List<Symbol> symbolList = new ArrayList<Symbol>();
		// Keyed by raw folder name, so a category folder present in several galleries yields one
		// shared Category object.
		final Map<String, Category> categories = new HashMap<String, Category>();
		
		for (String galleryName : galleries) {
			String galleryNameForDb;
			// "arasaac" is stored upper-case; other names get only their first letter capitalized,
			// so "abc" becomes "Abc". An empty name would throw on substring(0, 1).
			if (galleryName.equals("arasaac")) {
				galleryNameForDb = "ARASAAC";
			} else {
				galleryNameForDb = galleryName.substring(0, 1).toUpperCase() + galleryName.substring(1);
			}
			
			Gallery gallery = new Gallery(galleryNameForDb);
			
			for (String categoryName : resourceLoader.getCategories(galleryName)) {
				boolean skip = false;

				String cleanCategoryName = categoryName;
				if (renameMap.containsKey(categoryName)) {
					cleanCategoryName = renameMap.get(categoryName);
				}
				
				Category category;
				if (!categories.containsKey(categoryName)) {
					category = new Category();
					category.setName(cleanCategoryName);
					categories.put(categoryName, category);
				} else {
					category = categories.get(categoryName);
					// Already queued by an earlier gallery, so it is not added to categoryList
					// again, though its symbols still are.
					skip = true;
				}

				for (String symbolName : resourceLoader.getImages(galleryName, categoryName)) {
					Symbol symbol = new Symbol();
					symbol.setCategory(categories.get(categoryName));
					symbol.setGallery(gallery);

					// Entries without a dot are ignored; the name is the text before the last dot,
					// so "kuca.png" becomes "kuca".
					if (symbolName.contains(".")) {
						
						String name = symbolName.substring(0, symbolName.lastIndexOf('.'));
						String cleanName = name;
						
						// The sound is looked up by the raw file stem, before renaming. A missing
						// sound is only logged and the symbol is kept with no sound path.
						String soundPath = resourceLoader.getSoundAssetPath(cleanName);
						if (soundPath != null) {
							symbol.setSoundPath(soundPath);
						} else {
							Log.e(Constants.TAG, "Sound not found for " + cleanName);
						}
						
						// The rename changes only the stored name; the image path below still uses
						// the original file name.
						if (renameMap.containsKey(name)) {
							cleanName = renameMap.get(name);
						}
						
						symbol.setName(cleanName);
						symbol.setImagePath(resourceLoader.getImageAssetPath(galleryName, categoryName, symbolName));

						symbolList.add(symbol);
					}
				}

				if (!skip) {
					categoryList.add(category);
				}
			}
			
			galleryList.add(gallery);
		}

		// Galleries and categories are inserted before the symbols that reference them. Any
		// exception is printed and swallowed, and batches that already ran stay in the database.
		try {
			galleryDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (Gallery gallery : galleryList) {
						galleryDao.create(gallery);
					}
					return null;
				}
			});

			categoryRepository.getCategoryDao().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (Category category : categoryList) {
						categoryRepository.create(category);
					}
					return null;
				}
			});

			symbolRepository.getSymbolDao().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (Symbol symbol : symbolList) {
						symbolRepository.create(symbol);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void importDefaultLessons() throws SQLException {
		// Only lessons and terms are rebuilt here; importAssetsToDb imports the symbols first.
		TableUtils.clearTable(connectionSource, Lesson.class);
		TableUtils.clearTable(connectionSource, LessonTerm.class);
		
		// Lesson images and sounds live in the "images" and "sounds" subfolders of the lessons
		// asset directory.
		final String lessonsPathPrefix = ResourceLoader.ASSET_PREFIX + ResourceLoader.LESSONS_DIR + File.separator;
		final String imagePathPrefix = lessonsPathPrefix + "images" + File.separator;  
		final String soundPathPrefix = lessonsPathPrefix + "sounds" + File.separator;  		

		Map<String, Lesson> lessonNameToLessonObject = new HashMap<String, Lesson>();
		List<String> renameRules = loadLessonRenameRules();
		
		// Maps path depth to the next index at that depth. The counter is per depth, not per
		// parent, so two depth-2 lessons under different parents get indices 0 and 1.
		Map<Integer, Integer> lessonIndex = new HashMap<Integer, Integer>();
		// Restarts at 0 whenever terms move to a different parent lesson.
		int lessonTermIndex = 0;
		
		Lesson lastLesson = null;
		
		final List<LessonTerm> lessonTerms = new ArrayList<LessonTerm>();
		
		for (String renameRule : renameRules) {				
			// Every line not starting with "#" must contain " -> "; a blank or malformed line
			// throws ArrayIndexOutOfBoundsException at fromToArr[1].
			if (renameRule.startsWith("#")) { // skip comments
				continue;
			}

			String[] fromToArr = renameRule.split(" -> ");
			String renameFrom = fromToArr[0].trim();
			String renameTo = fromToArr[1].trim();			
			
			if (renameFrom.endsWith("/")) {
				String[] pathSplit = renameFrom.split("/"); // ex. pathSplit = "materinski/list/obiteljsko_stablo/" -> {"materinski", "list", "obiteljsko_stablo"}
				int depth = pathSplit.length;
				// Only a bare "/" splits into an empty array and reaches this error.
				if (depth == 0) {
					throw new RuntimeException("Rename path is not valid: " + renameFrom);
				}
				
				Integer index = lessonIndex.get(depth);
				if (index == null) {
					index = 0;
				}
				
				Lesson lesson = new Lesson();					
				// "Name|pic.png" sets the name and an image path of imagePathPrefix + renameFrom +
				// "pic.png"; a plain "Name" leaves the image unset.
				String[] lessonNameSplit = renameTo.split("\\|");
				lesson.setName(lessonNameSplit[0]);
				if (lessonNameSplit.length == 2) { // image name is defined
					lesson.setImagePath(imagePathPrefix + renameFrom + lessonNameSplit[1]);
				}
				lesson.setIndex(index);
				
				String parentLessonName = null;
				
				// The parent key is the path up to the previous slash:
				// "materinski/list/obiteljsko_stablo/" loses its trailing slash and is cut after
				// the last remaining slash, giving "materinski/list/". A parent not defined on an
				// earlier line resolves to null.
				if (depth > 1) {
					String renameFromSubstr = renameFrom.substring(0, renameFrom.length() - 1);  
					parentLessonName = renameFrom.substring(0, renameFromSubstr.lastIndexOf("/") + 1);
				}
				
				// find parent lesson
				if (parentLessonName != null) {
					lesson.setParent(lessonNameToLessonObject.get(parentLessonName));
				}
				
				lesson.setIsDefault(true);
				// Lessons are created one at a time as lines are read, so a parent row is written
				// before its children reference it.
				lessonRepository.create(lesson);
				
				lessonIndex.put(depth, index + 1);
				// Stored under the raw path with its trailing slash, the same form used by parent
				// lookups.
				lessonNameToLessonObject.put(renameFrom, lesson);
			} else {
				Lesson parentLesson = null;
				// A term "a/b/word" belongs to lesson "a/b/". A term without a slash gets no
				// lesson and leaves the running index unchanged.
				if (renameFrom.contains("/")) {
					String lessonName = renameFrom.substring(0, renameFrom.lastIndexOf("/") + 1);
					parentLesson = lessonNameToLessonObject.get(lessonName);	
					
					if (parentLesson != null) {
						// Switching to another lesson resets numbering, and returning later to an
						// earlier lesson starts again from 0.
						if (lastLesson == null || !lastLesson.equals(parentLesson)) {
							lessonTermIndex = 0;
							lastLesson = parentLesson;							
						}
					}
				}
				String[] termSplit = renameTo.split("\\|");
				LessonTerm lessonTerm = new LessonTerm();	
				lessonTerm.setName(termSplit[0]);
				
				if (termSplit.length == 2) { // image name is defined
					String imageCodes = termSplit[1].trim();
					if (imageCodes.length() > 0) {
						// Comma-separated codes: "D" sets the "_d.png" detailed image and "K" the
						// "_k.png" contrast image, while other codes are ignored. "Word|D,K" sets
						// both, and "Word|" with no codes sets neither.
						String[] letters = imageCodes.split(",");
						for (int i = 0; i < letters.length; i++) {
							String letter = letters[i];
							if (letter.equals("D")) {
								lessonTerm.setDetailedImagePath(imagePathPrefix + renameFrom + "_d.png");
							} else if (letter.equals("K")) {
								lessonTerm.setContrastImagePath(imagePathPrefix + renameFrom + "_k.png");
							}
						}
					}
				} else {
					// Without a "|" part the term has one picture, "_o", under the same prefix.
					lessonTerm.setDetailedImagePath(imagePathPrefix + renameFrom + "_o.png");
				}
				
				if (parentLesson != null) {
					lessonTerm.setLesson(parentLesson);
				}
				
				// The sound path is always built from renameFrom plus SOUND_EXT; whether the asset
				// exists is not checked.
				lessonTerm.setSoundPathFemale(soundPathPrefix + renameFrom + ResourceLoader.SOUND_EXT);
				lessonTerm.setIsDefault(true);
				lessonTerm.setIndex(lessonTermIndex++);
				lessonTerms.add(lessonTerm);
			}
		}
		
		// Only terms are batched; on failure the exception is printed and the lessons already
		// created remain.
		try {
			lessonTermRepository.getLessonTermDao().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					for (LessonTerm lessonTerm : lessonTerms) {
						lessonTermRepository.create(lessonTerm);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load category renaming mapping
	 *
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> loadSymbolRenameMap() {
		try {
			// Any read or cast failure becomes a RuntimeException, which aborts the symbol import
			// after the tables were already cleared.
			ObjectInputStream ois = new ObjectInputStream(getAssets().open(SYMBOLS_RENAME_MAP_FILE));
			Map<String, String> result = (Map<String, String>) ois.readObject();
			ois.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error while loading rename map");
		}
	}
	
	private List<String> loadLessonRenameRules() {
		try {
			InputStream renameRulesFile = getAssets().open(LESSONS_RENAME_FILE);
			// Returns every line, comments and blanks included; filtering happens in
			// importDefaultLessons.
			BufferedReader reader = new BufferedReader(new InputStreamReader(renameRulesFile, "UTF-8"));
	        String line = null;
	        List<String> renameRules = new ArrayList<String>();
	        while ((line = reader.readLine()) != null) {
	        	renameRules.add(line);
	        }
	        reader.close();
	        return renameRules;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error while loading lesson rename file");
		}
	}

	/******************** GETTERS AND SETTERS ********************/
	public boolean isDbEmpty() {
		// Checks only the lesson table, so a database holding symbols but no lessons still reports
		// empty.
		return getLessonRepository().count() == 0;
	}

	/**
	 * Returns the static size set in onCreate, which is zero before then.
	 */
	public int getScreenWidth() {
		return SCREEN_WIDTH;
	}

	public int getScreenHeight() {
		return SCREEN_HEIGHT;
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public SymbolRepository getSymbolRepository() {
		return symbolRepository;
	}

	public CategoryRepository getCategoryRepository() {
		return categoryRepository;
	}

	public Dao<Gallery, Long> getGalleryDao() {
		return galleryDao;
	}

	public LessonRepository getLessonRepository() {
		return lessonRepository;
	}

	public LessonTermRepository getLessonTermRepository() {
		return lessonTermRepository;
	}

	public ResourceLoader getResourceLoader() {
		return resourceLoader;
	}

	public ApplicationSettings getSettings() {
		return applicationSettings;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public boolean isSplashShown() {
		return isSplashShown;
	}

	public void setSplashShown(boolean isSplashShown) {
		this.isSplashShown = isSplashShown;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

}

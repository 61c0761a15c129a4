package hr.fer.ztel.ictaac.pojmovnica.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Metode za dobavljanje, pretvorbu, skaliranje i prikaz slike
 *
 */
public class BitmapUtils {
	public static final int THUMBNAIL_SIZE = 256;

	public static Bitmap getThumbnail(File imageFile, ContentResolver resolver)
			throws IOException {
		return getThumbnail(Uri.fromFile(imageFile), resolver);
	}

	public static Bitmap getThumbnail(Uri imageUri, ContentResolver resolver)
			throws IOException {
		return getThumbnailFromUri(imageUri, resolver);
	}

	public static Bitmap getThumbnail(String imgPath, ContentResolver resolver)
			throws IOException {
		return getThumbnailFromUri(Uri.parse(imgPath), resolver);
	}
	
	public static Bitmap getThumbnail(Uri imageUri, AssetManager assets)
			throws IOException {
		return getThumbnailFromUri(imageUri, assets);
	}

	public static Bitmap getThumbnail(String imgPath, AssetManager assets)
			throws IOException {
		return getThumbnailFromUri(Uri.parse(imgPath), assets);
	}

	/**
	 * Metoda daje željenu sliku pomoću uri-a odnosno smještaja. Kako bi se
	 * poboljšalo korisničko sučelje, potrebno je slike staviti na ispravnu
	 * veličinu. Upravo to radi ova metoda
	 * 
	 * @param imageUri
	 *            - uri slike factory:<path>
	 * @param caller
	 *            - ContentResolver ili AssetManager iz kojeg se čita slika
	 * @return - bitmap tražene slike
	 * @throws IOException 
	 */
	private static Bitmap getThumbnailFromUri(Uri imageUri, Object caller) throws IOException {
		// Holds the reduction factor before it is rounded to a power of two. The longer side
		// divided by THUMBNAIL_SIZE uses integer division: 1000/256 gives 3, not 3.9.
		double sampleRatio;

		// Inicijaliziraj ulazni tok podataka prostiranjem svog resolvera
		InputStream iStream = null;
		// Only ContentResolver and AssetManager are handled. For an AssetManager, only the URI
		// path is used as the asset name.
		if (caller instanceof ContentResolver)
			iStream = ((ContentResolver) caller).openInputStream(imageUri);
		else if (caller instanceof AssetManager)
			iStream = ((AssetManager) caller).open(imageUri.getPath());

		// Inicijaliziraj opcije u cilju dobivanja veličine slike
		BitmapFactory.Options optionsOnlyBounds = new BitmapFactory.Options();
		// This pass reads only the dimensions into outWidth/outHeight and allocates no pixels.
		optionsOnlyBounds.inJustDecodeBounds = true;
		optionsOnlyBounds.inDither = true;

		// Inicijaliziraj bitmap
		BitmapFactory.decodeStream(iStream, null, optionsOnlyBounds);

		// Zatvori tok da može ponovno čitati
		iStream.close();

		// Provjeri bounds
		if ((optionsOnlyBounds.outWidth == -1)
				|| (optionsOnlyBounds.outHeight == -1))
			return null;

		// Računaj raspon korištenjem THUMNAIL_SIZE kako bi dobio potrebni
		// omjer
		if (optionsOnlyBounds.outHeight > optionsOnlyBounds.outWidth) {
			// The longer side decides the factor. Sides up to 256 keep factor 1.0, for example
			// 200x150 stays at 1.0.
			sampleRatio = optionsOnlyBounds.outHeight > THUMBNAIL_SIZE ? optionsOnlyBounds.outHeight
					/ THUMBNAIL_SIZE
					: 1.0;
		} else {
			sampleRatio = optionsOnlyBounds.outWidth > THUMBNAIL_SIZE ? optionsOnlyBounds.outWidth
					/ THUMBNAIL_SIZE
					: 1.0;
		}

		// Postavi padding kako bi slika bila u centru kvadratnog ekrana
		Rect padding = null;
		if (optionsOnlyBounds.outHeight > optionsOnlyBounds.outWidth) {
			// Half of THUMBNAIL_SIZE minus the longer side is negative for images larger than 256.
			// For example, a 1000px side gives (int)(0.5 * -744) = -372.
			int shorterSidePadding = (int) (0.5 * (THUMBNAIL_SIZE - optionsOnlyBounds.outHeight));
			padding = new Rect(0, shorterSidePadding, 0, shorterSidePadding);
		} else {
			int shorterSidePadding = (int) (0.5 * (THUMBNAIL_SIZE - optionsOnlyBounds.outWidth));
			padding = new Rect(shorterSidePadding, 0, shorterSidePadding, 0);
		}

		// Inicijaliziraj opcije za dohvat slike
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();

		// BitmapFactory expects a power of two here. A factor of 3 becomes 2, so a 1000px side
		// decodes to about 500px.
		optionsBitmap.inSampleSize = getPowerOfTwoForSampleRatio(sampleRatio);
		optionsBitmap.inDither = true;

		// Dohvati sliku
		Bitmap croppedImage = null;

		iStream = null;
		
		if (caller instanceof ContentResolver)
			iStream = ((ContentResolver) caller).openInputStream(imageUri);
		else if (caller instanceof AssetManager)
			iStream = ((AssetManager) caller).open(imageUri.getPath());

		// The second pass decodes real pixels from the freshly opened stream, using the sample
		// size found above.
		croppedImage = BitmapFactory.decodeStream(iStream, padding,
				optionsBitmap);

		iStream.close();

		return croppedImage;
	}

	/**
	 * Vraća potenciju dvojke za zadani omjer
	 * 
	 * @param ratio
	 *            - omjer stvarne i željene veličine slike
	 * @return - najveća potencija dvojke koja nije veća od omjera, najmanje 1
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// floor, then highestOneBit, keeps the largest power of two not above the ratio: 5.7 gives
		// 5, then 4. Ratios below 1 give 0, which is turned into 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Metoda skalira ulazni tok podataka (stream) na bitmap proizvoljne
	 * veličine
	 * 
	 * @param dataStream
	 *            - ulazni tok podataka (ne nužno slika)
	 * @param sampleSize
	 *            - cjelobrojni omjer željene i stvarne veličine slike
	 * @return - skalirana slika
	 */
	public static Bitmap getResizedBitmap(InputStream dataStream, int sampleSize) {
		// Inicijaliziraj opcije za dohvat slike
		BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();

		// Decodes the full pixels. sampleSize is passed unchanged, so the caller must pick a
		// suitable power of two.
		optionsBitmap.inJustDecodeBounds = false;
		optionsBitmap.inSampleSize = sampleSize;

		// Dohvati sliku
		Bitmap resizedImage = BitmapFactory.decodeStream(dataStream, null,
				optionsBitmap);

		// The stream is always closed here, even though the caller opened it. Close failures are
		// only printed.
		try {
			dataStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resizedImage;
	}

	/**
	 * Vraća sliku s crvenim okvirom i zaobljenim rubovima
	 * 
	 * @param imageStream
	 *            - ulazni tok podataka slike
	 * @return Bitmap slike s zaobljenim rubovima i crvenim okvirom
	 */
	public static Bitmap getBitmapWithRoundedBorder(InputStream imageStream) {
		// The corners are rounded both before and after adding the 3px red border. This gives the
		// border itself rounded outer corners.
		return getRoundedCornerBitmap(getBitmapWithBorder(
				getRoundedCornerBitmap(imageStream), 3));
	}

	/**
	 * Dodaj sliki okvir
	 * 
	 * @param bmp
	 *            - rekonstruirana slika
	 * @param borderSize
	 *            - veličina okvira
	 * @return - slika s crvenim okvirom
	 */
	public static Bitmap getBitmapWithBorder(Bitmap bmp, int borderSize) {
		// The canvas grows by borderSize on every side. For example, 100x80 with 3 becomes 106x86,
		// and the source is drawn at offset (3,3).
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize
				* 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());

		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.RED);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);

		return bmpWithBorder;
	}

	public static Bitmap getSymbolBitmap(Bitmap bmp, int borderSize,
			int borderColor) {
		// The horizontal border is 1.2 times the vertical one. For borderSize 10, width grows by
		// (int)24.0 = 24, height by 20, and the image is drawn at (12,10).
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()
				+ (int) (borderSize * 2 * 1.2), bmp.getHeight() + borderSize
				* 2, bmp.getConfig());

		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(borderColor);
		canvas.drawBitmap(bmp, (int) (borderSize * 1.2), borderSize, null);

		return bmpWithBorder;
	}

	/**
	 * Vraća zaokruženu bitmapu na osnovi postojeće bitmape
	 * 
	 * @return bitmapa sa zaokruženim rubovima
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 15;

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent first. SRC_IN then keeps source pixels only where
		// the rounded rectangle was painted.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap only inside the opaque rounded shape. The color 0xff424242
		// matters only for its full alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;

	}

	/**
	 * Vraća sliku sa zaokruženim rubovima
	 * 
	 * @param imageStream
	 *            - ulazni tok podatak slike
	 * @return Bitmap slike s zaobljenim rubovima
	 */
	public static Bitmap getRoundedCornerBitmap(InputStream imageStream) {
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
		return getRoundedCornerBitmap(bitmap);
	}
	  
	  /**
	   * Reads from the app's private file storage. filePath is a file name passed to
	   * openFileInput, and the sizing steps match getThumbnailFromUri.
	   */
	  public static Bitmap getInternallyStoredBitmap(Context context, String filePath) throws IOException {
	    	double sampleRatio;

	    	// Inicijaliziraj ulazni tok podataka prostiranjem vanjskog konteksta (activity)
	    	FileInputStream iStream = context.openFileInput(filePath);
	    	
	    	// Inicijaliziraj opcije u cilju dobivanja veličine slike
	    	BitmapFactory.Options optionsOnlyBounds = new BitmapFactory.Options();
	    	optionsOnlyBounds.inJustDecodeBounds = true;
	    	optionsOnlyBounds.inDither = true;

	    	// Inicijaliziraj bitmap
	    	BitmapFactory.decodeStream(iStream, null, optionsOnlyBounds);

	    	// Zatvori tok da može ponovno čitati
	    	iStream.close();

	    	// Provjeri bounds
	    	if ((optionsOnlyBounds.outWidth == -1) || (optionsOnlyBounds.outHeight == -1))
	    	    return null;

	    	// Računaj raspon korištenjem THUMNAIL_SIZE kako bi dobio potrebni omjer
	    	if(optionsOnlyBounds.outHeight > optionsOnlyBounds.outWidth) {        		
	    	        sampleRatio = optionsOnlyBounds.outHeight > THUMBNAIL_SIZE ? optionsOnlyBounds.outHeight / THUMBNAIL_SIZE : 1.0;
	    	} else {        		
	    	        sampleRatio = optionsOnlyBounds.outWidth > THUMBNAIL_SIZE ? optionsOnlyBounds.outWidth / THUMBNAIL_SIZE : 1.0;       		
	    	}

	    	// Postavi padding kako bi slika bila u centru kvadratnog ekrana
	    	Rect padding = null;
	    	if(optionsOnlyBounds.outHeight > optionsOnlyBounds.outWidth) {
	    	        int shorterSidePadding = (int) (0.5 * (THUMBNAIL_SIZE - optionsOnlyBounds.outHeight));
	    	        padding = new Rect(0, shorterSidePadding, 0, shorterSidePadding);        		
	    	} else {
	    	        int shorterSidePadding = (int) (0.5 * (THUMBNAIL_SIZE - optionsOnlyBounds.outWidth));
	    	        padding = new Rect(shorterSidePadding, 0, shorterSidePadding, 0);        		
	    	}

	    	// Inicijaliziraj opcije za dohvat slike
	    	BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();

	    	optionsBitmap.inSampleSize = getPowerOfTwoForSampleRatio(sampleRatio);
	    	optionsBitmap.inDither = true;

	    	// Dohvati sliku
	    	Bitmap croppedImage = null;

	    	// The private file is opened a second time because the bounds pass has already
	    	// consumed and closed the first stream.
	    	iStream = context.openFileInput(filePath);

	    	croppedImage = BitmapFactory.decodeStream(iStream, padding, optionsBitmap);

	    	iStream.close();

	    	return croppedImage;
	    }
}

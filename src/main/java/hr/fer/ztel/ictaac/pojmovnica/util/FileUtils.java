package hr.fer.ztel.ictaac.pojmovnica.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copy(File source, File destination) throws IOException {
		// The nested try blocks close the output before the input, and they still close the input
		// when opening the output fails.
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at end of stream. Only the bytes actually read are written, so a
				// short last chunk adds no padding.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Closes a stream that has been read; a null stream is passed over and a failed close printed. */
	public static void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Local file path of a picked picture: the path of a file Uri, or the media DATA column of a
	 * content Uri; null when neither gives one.
	 */
	public static String getPath(Context context, Uri uri) {
		// The scheme match ignores case. Any other scheme gives null.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// query can return null, for example when no provider answers. The method then returns
			// null.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// A missing DATA column or an empty cursor gives null. Only the first row is
					// read.
					if (column >= 0 && cursor.moveToFirst()) {
						return cursor.getString(column);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}

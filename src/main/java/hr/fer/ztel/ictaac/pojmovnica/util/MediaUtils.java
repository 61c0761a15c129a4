package hr.fer.ztel.ictaac.pojmovnica.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaUtils {

	/**
	 * The result is null if the sound cannot be opened or prepared; callers must check for null.
	 */
	public static MediaPlayer createAutoreleaseMediaPlayer(ResourceLoader loader, String path,
			final MediaPlayer.OnCompletionListener listener) {
		MediaPlayer mediaPlayer = null;
		try {

			String soundPath = loader.getSoundPath(path);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Asset paths cannot be opened as files, so they go through an asset file descriptor
			// with an offset and a length.
			if (soundPath.startsWith(ResourceLoader.ASSET_PROTOCOL)) {
				AssetFileDescriptor d = loader.getSoundDescriptor(path);
				try {
					mediaPlayer.setDataSource(d.getFileDescriptor(), d.getStartOffset(), d.getLength());
				} finally {
					// the player keeps its own descriptor, so this one can be closed
					d.close();
				}
			} else {
				Log.d(Constants.TAG, "Sound does not originate from assets");
				Log.d(Constants.TAG, "Setting datasource as path: " + soundPath);
				FileInputStream fis = new FileInputStream(soundPath);
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					// the player keeps its own descriptor, so the stream can be closed
					fis.close();
				}
			}
			// prepare() is synchronous and blocks until the source is ready, so the player can be
			// started as soon as it is returned.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onCompletion(mp);
					}
					// The player releases itself once playback completes, so callers must not use
					// it after the completion callback. It is also never released if playback does
					// not reach completion.
					mp.stop();
					mp.release();
				}
			});
			return mediaPlayer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A player that could not be opened or prepared is let go.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		return null;
	}
}

package hr.fer.ztel.ictaac.pojmovnica.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import hr.fer.ztel.ictaac.pojmovnica.Application;

import java.sql.SQLException;

/**
 * Servis koji impementira logiku importiranja baze pri pokretanju aplikacije
 *
 */
public class AssetImportService extends Service {
	private Application application;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound and runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.application = (Application) getApplication();

		// An import runs only when the database is empty, so starting the service again after a
		// finished import does no work and the service stops at once.
		if (!application.isDbEmpty()) {
			stopSelf();
		} else {
			new ImportAssetTask().execute();
		}
	}

	/**
	 * AsyncTask koji se pokreće asinkrono kako ne bi blokirao UI. Nakon što je
	 * obavio import, javlja dovršetak pomoću broadcasta
	 * Application.ACTION_IMPORT_FINISHED
	 * 
	 */
	private class ImportAssetTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				application.importAssetsToDb();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Intent intent = new Intent(Application.ACTION_IMPORT_FINISHED);
			sendBroadcast(intent);
			stopSelf();
		}
	}
}

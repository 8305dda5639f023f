/*
 * Runs the first-time quote import as a chain. importData copies the bundled quotes resource to a
 * temp JSON file and starts a DataImportTask with its path. importComplete then starts a
 * DeduplicationTask, and deduplicationComplete marks the first import done and broadcasts that the
 * import finished. The context saved by importData is used in the last step, so importData must
 * start the chain.
 */
package com.belnetro.dailyquote.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.task.DataImportTask;
import com.belnetro.dailyquote.task.DeduplicationTask;

import java.io.File;

public class DataHelper implements DataImportTask.Handler, DeduplicationTask.Handler {

	private static final String TAG = DataHelper.class.getSimpleName();
	private Context context;

	public void importData(Context context) {
		this.context = context;

		try {
			// createTempFile adds a unique part to the name and places the file in the app's files
			// directory.
			File file = File.createTempFile("quotes", ".json", context.getFilesDir());
			// A failed copy starts no import, so the first import stays to be done.
			if (!FileHelper.copyResourceToFile(context, R.raw.quotes, file.getAbsolutePath()))
				return;

			Bundle bundle = new Bundle();
			bundle.putString(DataImportTask.Key.FILE_PATH, file.getAbsolutePath());

			DataImportTask task = new DataImportTask();
			task.handler = this;
			task.execute(bundle);
		} catch (Exception e) {
			AnalyticsHelper.trackException(new StandardExceptionParser(context, null)
					.getDescription(Thread.currentThread().getName(), e), context);
		}
	}

	@Override
	public void importComplete() {
		Log.d(TAG, "importComplete()");

		DeduplicationTask task = new DeduplicationTask();
		task.handler = this;

		Bundle bundle = new Bundle();
		task.execute(bundle);
	}

	@Override
	public void deduplicationComplete() {
		Log.d(TAG, "deduplicationComplete()");

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(Constants.SharedPreferences.Key.QOTD.completedFirstImport, true);
		// commit writes the flag synchronously, so it is saved before the broadcast below goes
		// out.
		editor.commit();

		/* Broadcast Action */
		Intent intent = new Intent();
		// Lets the broadcast reach receivers in packages that are in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setAction(Constants.IntentFilter.BROADCAST_DATA_IMPORT_FINISHED);
		context.sendBroadcast(intent);
	}
}

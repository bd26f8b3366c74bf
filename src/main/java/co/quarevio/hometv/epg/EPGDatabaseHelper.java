/*
 * Keeps the local EPG database in step with the server copy. syncDatabase sends a HEAD request and
 * takes the Last-Modified time as the server version, then compares it with the stored version and
 * a dirty flag. If the local copy is dirty or older, DownloadTask streams the file into a
 * temporary file, renames it over the database and shows progress on the current activity. After a
 * skipped, successful or failed download, EPGService is told through notifyDataSync. The
 * SQLiteOpenHelper create and upgrade hooks do nothing, so no schema is built locally.
 */
package co.quarevio.hometv.epg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xml.sax.InputSource;

/*
 * Compares the server database's Last-Modified time with the locally stored version
 * and downloads the database file to local storage when it is newer or the local copy is dirty.
 */
public class EPGDatabaseHelper extends SQLiteOpenHelper
{

	private static final String TAG = "EPGDatabaseHelper";
	private static final String DB_DIRTY = "db-dirty";
	private static final String EPG_DB_VERSION = "epg-db-version";
	private static final boolean FORCE_LOCAL_DATABASE = false;

	private final String mDatabasePath;
	private final String mName;

	public EPGDatabaseHelper(Context context, String name){
		// Uses version 1 and no cursor factory; the directory is created up front because
		// DownloadTask writes its .tmp file into this same folder.
		super(context, name, null, 1);
		mName = name;
		mDatabasePath = context.getApplicationInfo().dataDir + "/databases/";
		Utilities.createDirectory(mDatabasePath );
	}
	
	public final void onCreate(SQLiteDatabase db) {
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
  
	public void syncDatabase() {
		checkServerVersion();
	}
	
	private long getLocalVersion(){

		long version = 0;

		// Returns 0 when no version was stored, so the first server time received is newer.
		return App.getStorage().readLong(EPG_DB_VERSION, version);
	}
	
	private void checkServerVersion() {
		Log.d("Testing","EPGDataBaseHelper / Check database");

		SpectarRestClient.Database.check(
				new HeadResponseHandler()
				{
					// Offers a retry that sends the check again with this same handler, or
					// terminates the current activity on cancel; with no current activity, nothing
					// further happens after the log line.
					public void handleError()
					{
						final BaseActivity currentActivity = App.getCurrentActivity();

						if (currentActivity != null)
						{
							currentActivity.hideOverlay();
							final HeadResponseHandler handler = this;
							currentActivity.showYesNo(L10N.getTarget("messages/lbl_error_db_check_title", "Greška"), 
									L10N.getTarget("messages/lbl_error_db_check_content", 
											"Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja!"), 
									L10N.getTarget("messages/lbl_error_db_check_btn_ok", "Pokušaj ponovo"), 
									L10N.getTarget("messages/lbl_error_db_check_btn_cancel", "Odustani"), 
									new BaseActivity.PopupCallback()
									{
										public void onSuccess()
										{
											currentActivity.showOverlay();
											SpectarRestClient.Database.check(handler);
										}

										public void onFailure()
										{
											App.getCurrentActivity().terminate();
										}
									});
						}
					}

					public void onFailure(Throwable e, String content)
					{
						Log.e(TAG, "Error checking db version online: " + e.toString());
						handleError();
					}

					public void onHeaders(HashMap<String, String> headers, int statusCode)
					{
						// The Last-Modified header, converted to UTC time, serves as the server
						// version; the status code is not checked.
						long UTCTime = Utilities.getUTCTime(headers.get("Last-Modified"));

						onServerVersionReceived(UTCTime);
					}
				});
	}
	
	private void downloadFromServer(long ver) {

		Log.d("Testing", "EPGDataBaseHelper / Download database from server");

		// The local copy stays marked dirty until the download succeeds
		App.getStorage().storeBoolean(DB_DIRTY, true);
		DownloadTask downloadTask = new DownloadTask(App.getContext());

		downloadTask.execute(SpectarRestClient.Database.getDbUrl(), ver, this);
	}
	
	private void onServerVersionReceived(long serverVer) {

		Log.d("Testing", "EPGDataBaseHelper / Checked database, server version received");

		boolean dirty;
		long localVer = getLocalVersion();

		// Defaults to true, so a first run with nothing stored downloads no matter what the
		// versions are.
		dirty = App.getStorage().readBoolean(DB_DIRTY, true);

		if (dirty) {
			Log.i(TAG, "Current db file is dirty, downloading server version... (serverVer = " + serverVer + ")");
			downloadFromServer(serverVer);
		} else {
			Log.i(TAG, "Checking database version: localVer = " + localVer + ", serverVer = " + serverVer);

			if (serverVer > localVer) {
				Log.i(TAG, "Starting database download...");
				downloadFromServer(serverVer);
			} else {
				Log.i(TAG, "Local version is newest...");
				onDatabaseSynced();
			}
		}
	}
	
	private void onDatabaseSynced() {

		Log.d("Testing", "EPGDataBaseHelper / Local database is synced");

		Log.d(TAG, "Local database synced");

		EPGService.getSelf().notifyDataSync();
	}

	/**
	 * Finds the progress views on the current activity, which is looked up once and then cached
	 * for the object's lifetime.
	 */
	class LoadingUtilities {

		private BaseActivity currentActivity;

		private BaseActivity getCurrentActivity() {

			if (currentActivity == null)
				currentActivity = App.getCurrentActivity();

			return currentActivity;
		}

		public void setPercentVisibility(boolean showed) {

			TextField progressBox = ((TextField) getCurrentActivity().findViewById(R.id.progress_text));

			ImageView centralImage = ((ImageView) getCurrentActivity().findViewById(R.id.logo_loader));

			if (progressBox != null) {

				// The logo is hidden only when progress is shown; hiding progress does not bring
				// it back.
				if (showed)
					centralImage.setVisibility(View.GONE);

				progressBox.setVisibility(showed ? View.VISIBLE : View.GONE);

			}
		}

		public void setLoadingPercent(float percent) {

			TextField progressBox = ((TextField) getCurrentActivity().findViewById(R.id.progress_text));

			if (progressBox != null) {
				// The text must already hold an integer, with or without %, or parseInt throws.
				// Taking the max keeps progress from moving backwards: with 30% shown and percent
				// 12.4, the text stays at 30%.
				int currentVal = Integer.parseInt(progressBox.getText().toString().replace("%",""));
				int newVal = Math.max(Math.round(percent),currentVal);
				progressBox.setText(String.valueOf(newVal) + "%");
			}
		}
	}

	/**
	 * Raw AsyncTask whose execute arguments are, in order, the URL string, the Long version and
	 * the helper to notify; doInBackground returns null on success and the string error otherwise.
	 */
	public class DownloadTask extends AsyncTask {

		private Context context;
		private EPGDatabaseHelper helper;
		private String surl;
		private Long version;

		public DownloadTask(Context context) {
			this.context = context;
		}

		/**
		 * Storing version -1 makes any server time newer, so the next sync downloads again even if
		 * the dirty flag were cleared.
		 */
		public void handleError() {
			App.getStorage().storeBoolean(DB_DIRTY, true);
			App.getStorage().storeLong(EPG_DB_VERSION, -1);
			EPGService.getSelf().notifyDataSync(); // the collectors go on with the file already there
		}

		@Override
		protected String doInBackground(Object... params) {

			surl = (String)params[0];
			version = (Long)params[1];
			helper = (EPGDatabaseHelper)params[2];

			final LoadingUtilities loadUtils = new LoadingUtilities();

			String error = "error";
			HttpURLConnection urlConnection = null;
			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(surl);

				Log.d("DATABASE", surl);

				urlConnection = (HttpURLConnection)url.openConnection();

				InputStream inputStream = urlConnection.getInputStream();
				InputSource inputSource = new InputSource(inputStream);

				input = new BufferedInputStream(inputSource.getByteStream());

				// The download goes to a .tmp file (false truncates any leftover one); the database
				// file is replaced only by the rename after a complete download.
				String dbPath = context.getApplicationInfo().dataDir
						+ "/databases/" + SpectarRestClient.Database.getDBName();
				output = new FileOutputStream(dbPath + ".tmp", false);

				Log.d("DATABASE", context.getApplicationInfo().dataDir
						+ "/databases/" + SpectarRestClient.Database.getDBName());


					// Reads in chunks of 64 KiB; 16000000 is the fallback estimate used when the
					// content length is not usable.
					byte data[] = new byte[65536];
					long total = 0;
					int count;
					int totalData = 16000000;
				// Estimate the total size from the content length; fall back to a default when it is unknown
				try {
					totalData = urlConnection.getContentLength();
					// Lengths below 1000, including -1 for an unknown length, use the fallback.
					// Larger ones are divided by 0.287, so a length of 2,870,000 gives an estimate
					// of about 10,000,000.
					if (totalData < 1000) {
						totalData = 16000000;
					} else {
						totalData = (int) (totalData / 0.287f);
					}
					Log.d("databasesize", "database size: " + totalData);
				} catch (Exception e) {
				}

				// The progress views must be touched on the UI thread, so every update is posted
				// through runOnUiThread; this needs a current activity for the whole download.
				App.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadUtils.setPercentVisibility(true);
					}
				});


					// The posted runnables can read only final values, so a new copy of total is
					// also taken for each chunk, and each update shows its own count.
					final int finalTotalData = totalData;

					while ((count = input.read(data)) != -1) {
						total += count;
						output.write(data, 0, count);

						final long finalTotal = total;
						App.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// The download covers at most the first half of the progress
								float percentage = ((float)finalTotal/finalTotalData)*50f;
								// Example: 2,870,000 bytes read against an estimate of 10,000,000
								// gives 14.35, shown as 14%; the cap holds the figure at 49 when
								// the estimate is too low.
								if (percentage > 49) {
									percentage = 49;
								}

								loadUtils.setLoadingPercent(percentage);
							}
						});

					}


				output.flush();

				output.close();

				input.close();

				// renameTo reports failure only by returning false, so it is turned into an
				// exception here and the result becomes error.
				if (!new File(dbPath + ".tmp").renameTo(new File(dbPath)))
					throw new IOException("Could not replace database file");

				// Reached only after every write, close and the rename have succeeded.
				error = null;

			}

			catch (Exception e) {

				error = "error";

			}
			finally {
				// Closes the streams again for the path where an exception skipped the closes
				// above; IOExceptions are dropped here so the recorded result stands.
				try { if (output != null) output.close(); } catch (IOException e) { }
				try { if (input != null) input.close(); } catch (IOException e) { }
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			return error;

		}

		@Override
		protected void onPostExecute(Object result) {

			// Only the literal error string counts as failure; null means the database file was
			// replaced.
			if ("error".equals(result)) {

				handleError();

			} else { // otherwise download success

				App.getStorage().storeBoolean(DB_DIRTY, false);
				 // The stored version is the server's Last-Modified time passed to execute, so the
				 // next check compares against that time.
				 App.getStorage().storeLong(EPG_DB_VERSION, version);
				// The file was replaced, so an open copy is closed; the next getReadableDatabase
				// opens the new one.
				helper.close();
				helper.onDatabaseSynced();
			}
		}
	}
}

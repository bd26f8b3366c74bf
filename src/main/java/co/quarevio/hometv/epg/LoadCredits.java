/*
 * Loads a programme's actor, director and writer names from the local EPG database on a background
 * thread, then refreshes the screen. doInBackground takes the programme, a Credits widget and,
 * optionally, a MainActivity, and queries only while the programme's emptyCredits flag is set.
 * onPostExecute asks that activity to refill its credits and repopulates the widget, but only when
 * the current activity is a MainActivity or EPGActivity. loadCredits is static and can also be
 * called directly.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.DatabaseHelper;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.base.Credits;

public class LoadCredits extends AsyncTask<Object, Void, Object> {

	Credits 		mCredits;
	ProgrammeItem 	mItem;
	MainActivity 	activity;
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// get the parameters
		mItem  = (ProgrammeItem)params[0];
		mCredits =  (Credits)params[1];
		
		// The activity is read only when exactly three arguments are passed; with two it stays
		// null and the MainActivity step after the query is skipped.
		if (params.length == 3) {
			activity = (MainActivity)params[2];
		}
		
		// load credits 
		if (mItem != null && mItem.emptyCredits) {
			loadCredits(mItem);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		// A cancelled task updates no view, though the programme's lists may already have been
		// filled.
		if (!isCancelled()) {
			// only for main activity
			if (activity != null) {
				MainActivity.emptyCredits = false;
				activity.fillCredits();
			}
			
			if (mCredits != null && mItem != null && 
			   (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)) {
			
				// The widget is repopulated even when emptyCredits was already false, so credits
				// loaded earlier are shown again without a new query.
				App.getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mCredits.populate(mItem);
						mCredits.requestLayout();
						mCredits.invalidate();
						
					}
				});
			}
		}
	}
	
	public static void loadCredits(ProgrammeItem programme) {
		if (programme.emptyCredits) {
			// The flag is cleared before querying, so a later call returns at once instead of
			// appending the names a second time; after an exception the lists keep whatever was
			// added up to that point.
			programme.emptyCredits = false;
			
			SQLiteQueryBuilder qbCredits = new SQLiteQueryBuilder();
			// The LEFT JOINs keep the programme row even when it has no credits; that row's type
			// is null and matches none of the branches below.
			qbCredits.setTables("epg_program LEFT JOIN (epg_program_has_credit LEFT JOIN credit ON (epg_program_has_credit.credit_id = credit.id)) ON (epg_program.id = epg_program_id)");
			
			try {
				// Rows come back sorted by last_name, so each list ends up in surname order.
				Cursor creditsCursor = qbCredits.query(
						DatabaseHelper.getDB(),
						new String[] { "epg_program.id, first_name, last_name, type" },
						"epg_program.id = ?",
						new String[] { String.valueOf(programme.dbId) }, 
						null, 
						null,
						"last_name");
				
				if (creditsCursor != null) {
					while (creditsCursor.moveToNext()) {
						String type = LoadCredits.getValue(creditsCursor, String.class,"type");
						// Types other than these three are skipped.
						if ("actor".equals(type)) {
							programme.actors.add(LoadCredits.getValue(creditsCursor, String.class,"first_name")+" "+LoadCredits.getValue(creditsCursor, String.class,"last_name"));
						}
						else if ("director".equals(type)) {
							programme.directors.add(LoadCredits.getValue(creditsCursor, String.class,"first_name")+" "+LoadCredits.getValue(creditsCursor, String.class,"last_name"));
						} else if ("writer".equals(type)) {
							programme.writers.add(LoadCredits.getValue(creditsCursor, String.class,"first_name")+" "+LoadCredits.getValue(creditsCursor, String.class,"last_name"));
						}
					}
					creditsCursor.close();
				}
			}
			catch (Exception e) {
				Log.e("error", "Error collecting credits for given programme!", e);
			}

		}
	}

	
	/**
	 * The name "id" maps straight to index 0, the first column of the credits projection; other
	 * names are resolved with getColumnIndex. Classes other than String, Integer or Long give
	 * null, and only String is requested here.
	 */
	protected static <T>T getValue(Cursor c,Class<T> clazz,String columnName) {
		int columnIndex;
		if (columnName.equals("id")) {
			columnIndex = 0;
		}
		else {
			columnIndex = c.getColumnIndex(columnName);
		}
		return (T)(clazz==String.class ? c.getString(columnIndex) : 
				   clazz==Integer.class ? Integer.valueOf(c.getInt(columnIndex)) :
				   clazz == Long.class ? Long.valueOf(c.getLong(columnIndex)) : null);
		
		
	}
}

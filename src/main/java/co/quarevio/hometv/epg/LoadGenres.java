/*
 * Loads a programme's genre ids from the local database on a background thread and shows them as a
 * line of genre names. doInBackground takes the programme, the genres TextView and optional title
 * and icon views, and queries only while emptyGenres is set. onPostExecute writes the names
 * through FiltersHelper and shows or hides the line and its title, but only when the current
 * activity is a MainActivity or EPGActivity. loadGenres clears the flag only after a full read, so
 * a failed query is tried again on the next call.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.DatabaseHelper;
import co.quarevio.hometv.model.ProgrammeItem;

public class LoadGenres extends AsyncTask<Object, Void, Object> {

	TextView 			mGenresTitle;
	TextView 			mGenres;
	ImageView 			mGenreIcon;
	ProgrammeItem 		mItem;
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// get the parameters
		mItem = (ProgrammeItem)params[0];
		mGenres = (TextView)params[1];
		
		// Each optional view is read only at its exact argument count: three arguments set the
		// title, while four set only the icon and leave the title null.
		if (params.length == 3) {
			mGenresTitle = (TextView)params[2];
		}    
		
		if (params.length == 4) {
			mGenreIcon =  (ImageView)params[3];
		}
		
		// load genres
		if (mItem != null && mItem.emptyGenres) {
			loadGenres(mItem);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		if (!isCancelled()) {
			if (mGenres != null && mItem != null && 
			   (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)) {
			
				App.getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mGenres.setText(FiltersHelper.getGenreNamesString(mItem.genres));
						// Empty text hides both the genre line and its title, so a programme
						// without genres leaves no bare heading.
						if (mGenres.getText() == null || "".equals(mGenres.getText())) {
							mGenres.setVisibility(View.GONE);
							if (mGenresTitle != null) {
								mGenresTitle.setVisibility(View.GONE);
							}    
						}
						else {
							mGenres.setVisibility(View.VISIBLE);
							if (mGenresTitle != null) {
								mGenresTitle.setVisibility(View.VISIBLE);
							}
						}
						
						mGenres.requestLayout();
						mGenres.invalidate();
					}
				});
			}
		}
	}
	

	public static void loadGenres(ProgrammeItem programme) {
		if (programme.emptyGenres) {
			
			SQLiteQueryBuilder qbGenres = new SQLiteQueryBuilder();
			// The LEFT JOIN yields one row with a null genre_id when the programme has no genres.
			qbGenres.setTables("epg_program LEFT JOIN epg_program_has_genre ON (epg_program.id = epg_program_has_genre.epg_program_id) ");
			
			try {
				Cursor genresCursor = qbGenres.query(
						DatabaseHelper.getDB(),
						new String[] { "epg_program_has_genre.genre_id" },
						"epg_program.id = ?",
						new String[] { String.valueOf(programme.dbId) }, 
						null, 
						null,
						null);
				
				if (genresCursor != null) {
					while (genresCursor.moveToNext()) {
						// getInt reads a null column as 0, so the no-genre row is dropped here
						// together with any genre id of 0.
						if (LoadGenres.getValue(genresCursor, Integer.class,"genre_id").intValue() != 0) {
							programme.genres.add(LoadGenres.getValue(genresCursor, Integer.class,"genre_id"));
						}
					}
				
					// Reached only when the cursor was read to the end; if the query throws, the
					// flag stays set.
					programme.emptyGenres = false;
					genresCursor.close();
				}
			}
			catch (Exception e) {
				Log.e("error", "Error collecting genres for given programme!", e);
			}

		}
	}
	
	/**
	 * The Object cast in the Integer branch is what lets genre_id come back as an Integer. The
	 * "id" shortcut to index 0 is not used by this file's query.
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
				   clazz==Integer.class ? (Object) Integer.valueOf(c.getInt(columnIndex)) : // Object: else the ?: makes every number a Long
				   clazz == Long.class ? Long.valueOf(c.getLong(columnIndex)) : null);
		
		
	}
}

/*
 * Lists programme categories, each bound to a drawable resource that getIcon loads through the
 * given context's resources.
 */
package co.quarevio.hometv.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import co.quarevio.hometv.R;

public enum ProgrammeType {
	MUSIC(R.drawable.epg_category_icon_music),
	ADULT(R.drawable.epg_category_icon_adult),
	DOCUMENTARY(R.drawable.epg_category_icon_docu),
	MOVIE(R.drawable.epg_category_icon_film),
	KIDS(R.drawable.epg_category_icon_kids),
	NEWS(R.drawable.epg_category_icon_news),
	SERIES(R.drawable.epg_category_icon_series),
	SPORT(R.drawable.epg_category_icon_sport);
	
	public Drawable getIcon(Context context) {
		return context.getResources().getDrawable(id);
	}
	/**
	 * Drawable resource id that the constructor sets from each constant's argument.
	 */
	private int id;
	
	ProgrammeType(int id) {
		this.id = id;
	}
		
}

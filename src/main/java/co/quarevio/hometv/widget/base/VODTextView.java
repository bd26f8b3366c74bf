/*
 * A white, vertically centred text view for one piece of VOD metadata, tagged with its kind. TAG
 * entries get 14sp text and all other kinds 16sp. Every entry has a minimum height of tag_height.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import co.quarevio.hometv.R;

public class VODTextView extends TextView {
	public static enum Type{
		CREDIT,
		ACTOR,
		WRITER,
		DIRECTOR,
		PRODUCER,
		RECORDING_ARTIST,
		STUDIO_DISPLAY,
		TAG
	}
	
	private Type mType;
	
	/**
	 * setData runs before init here, so init sees the type and picks the TAG size. The XML
	 * constructors leave the type null, which gives 16sp.
	 */
	public VODTextView(Context context, String data, Type type) {
		super(context);
		setData(data, type);
		init();
	}

	public VODTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VODTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		this.setTextColor(getResources().getColor(R.color.white));
		if(mType == Type.TAG)
			this.setTextSize(14);
		else
			this.setTextSize(16);
		this.setMinHeight((int)getResources().getDimension(R.dimen.tag_height));
		this.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public void setData(String text, Type type){
		this.setText(text);
		this.mType = type;
	}
	
	public Type getType(){
		return mType;
	}
}

/*
 * A TextView that applies a custom typeface from the fonts folder in the assets. The app theme's
 * font attribute gives the default. The view's own font attribute overrides it when it holds a
 * valid "name|ext" record. Typefaces are shared through a static cache of 12 entries keyed by font
 * name.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import co.quarevio.hometv.R;

public class TextField extends TextView {

	private static String TAG = "TextField";
	/**
	 * Accepts a name made of letters, digits, underscores or hyphens, then a pipe, then otf or
	 * ttf, with optional spaces: "Roboto-Light | ttf" matches.
	 */
	private static String PATTERN = getNamePattern();
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);
	
	public TextField(Context context) {
		super(context);
	}

	public TextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context, attrs);
	}
	
	public TextField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context, attrs);
	}

	private static String getNamePattern() {
		return "\\s*[A-Za-z0-9_-]*\\s*\\|\\s*(?:otf|ttf)\\s*";
	}
	
	private void setFont(Context ctx, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray themeAttrs = ctx.getTheme().obtainStyledAttributes(R.style.AppTheme, R.styleable.TextField);
			String fontRecord = themeAttrs.getString(R.styleable.TextField_font);
			TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextField);
			String localFontRecord = ta.getString(R.styleable.TextField_font);
			
			themeAttrs.recycle();
			ta.recycle();
			
			// A theme record that fails the pattern stops here, so the view keeps its default
			// typeface even when its own attribute is valid.
			if (!fontRecord.matches(PATTERN)) {
				Log.e(TAG, "Invalid value for typeface parameter! Must be in form: \"<font family>|<variant>|<container>\"");
			} else {
				String[] fontInfo = null;
				String fontName = null;
				String fontContainer = null;
				String file = null;

				Typeface typefaceHolder = null;
				
				if (!TextUtils.isEmpty(localFontRecord) && localFontRecord.matches(PATTERN)) {
					String[] localFontInfo = localFontRecord.split("\\|");
					String localFontName = localFontInfo[0].trim();
					String localFontContainer = localFontInfo[1].trim();
					// Spaces around the parts are trimmed: "Roboto-Light | ttf" loads
					// fonts/Roboto-Light.ttf.
					file = "fonts/" + localFontName + "." + localFontContainer;
					
					// The cache key is the name without its extension, so an otf and a ttf with
					// the same name share one entry.
					typefaceHolder = sTypefaceCache.get(localFontName);
					if (typefaceHolder == null) {
						typefaceHolder = Typeface.createFromAsset(ctx.getAssets(), file);
						sTypefaceCache.put(localFontName, typefaceHolder);
					}
					setTypeface(typefaceHolder);
				} else {
					fontInfo = fontRecord.split("\\|");
					fontName = fontInfo[0].trim();
					fontContainer = fontInfo[1].trim();
					file = "fonts/" + fontName + "." + fontContainer;

					typefaceHolder = sTypefaceCache.get(fontName);
					if (typefaceHolder == null) {
						typefaceHolder = Typeface.createFromAsset(ctx.getAssets(), file);
						sTypefaceCache.put(fontName, typefaceHolder);
					}
					setTypeface(typefaceHolder);
					// Subpixel positioning is added only on this theme-font path.
					setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		} // else - typeface not defined for this widget
	}
}

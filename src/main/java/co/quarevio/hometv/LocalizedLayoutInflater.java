/*
 * Hooks a factory into LayoutInflater so that text widgets carrying a localization resname
 * attribute are built here and translated as they are inflated. For such a view, the factory
 * records a ViewInfo with its default text, resname and setter on the owning BaseActivity, then
 * applies the translation. Returning null hands creation back to the inflater, which builds the
 * view in the usual way.
 */
package co.quarevio.hometv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.utilities.ViewInfo;
import co.quarevio.xliff.XliffUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LocalizedLayoutInflater {

	public static final String TAG = "LocalizedLayoutInflater";
	/**
	 * Matched against the tag's simple name, so "android.widget.Button" and "Button" both qualify.
	 */
	private static List<String> viewClasses = 
		Arrays.asList("TextView", "TextField", "CheckBox", "Button", "EditText");

	private static LayoutInflater.Factory2 l10nFactory = new LayoutInflater.Factory2() {

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			return null;
		}

		private String getSimpleName(String className) {
			int delimiter = className.lastIndexOf(".");
			if (delimiter != -1) {
				return className.substring(delimiter + 1);
			}
			return className;
		}

		@Override
		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			if (!viewClasses.contains(getSimpleName(name))) {
				return null;
			}
			try {
				// Bare tags such as "Button" are resolved in android.widget, while qualified names
				// are loaded as given.
				Class<?> clazz = Class.forName(Character.isUpperCase(name.charAt(0)) ? "android.widget." + name : name);
				Constructor<?> clazzFactory = clazz.getConstructor(Context.class, AttributeSet.class);
				View view = (View) clazzFactory.newInstance(context, attrs);
				String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
				String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
				String resname = attrs.getAttributeValue("http://schemas.android.com/apk/localization", "resname");
				// Without a resname, the widget built above is discarded and the inflater creates
				// its own.
				if (resname == null) {
					return null;
				}
				String methodName = "setText";
				String value = text;
				// EditText shows its hint, so the hint text and setHint are used instead of text
				// and setText.
				if (view instanceof EditText) {
					methodName = "setHint";
					value = hint;
				}
				String defaultVal = XliffUtils.getSource(value);
				Method localizer = clazz.getMethod(methodName, CharSequence.class);

				ViewInfo inflatedViewInfo = new ViewInfo(view, defaultVal, resname, localizer);
				// Registering the view lets BaseActivity.localizeAllViews translate it again after
				// a language change.
				if(context instanceof BaseActivity) {
					((BaseActivity) context).addInfatedViewInfo(inflatedViewInfo);
				}
				if(inflatedViewInfo.localizeView()) {
					return view;
				}
			} catch (Exception e) {
				Log.e(TAG, "Error creating localized view: " + e);
			}
			return null;
		}
	};

	public static LayoutInflater from (Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		LayoutInflater.Factory2 oldFactory = li.getFactory2();
		// Installs the factory only when a different factory, or none, is set on the inflater.
		if( (oldFactory == null) || (oldFactory != l10nFactory) ) {
			li.setFactory2(l10nFactory);
		}
		return li;
	}
}

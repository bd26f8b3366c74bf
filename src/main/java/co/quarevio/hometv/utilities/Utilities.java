package co.quarevio.hometv.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.CatchupResponse;
import co.quarevio.hometv.rest.xml.Channel;

import com.koushikdutta.urlimageviewhelper.PictureTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class Utilities {
	
	private static String tomorrowsStart;
	
	private static String TAG = Utilities.class.getSimpleName();
	
	/**
	 * Ordered oldest first; addPictureTask evicts from index 0.
	 */
	private static ArrayList<PictureTask> pictureTasks = new ArrayList<PictureTask>();
	
	/**
	 * Returns the current thread's stack trace without its first three elements.
	 * @return array of stack trace elements
	 */
	public static StackTraceElement[] getStackTrace() {
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		// The result starts at the fourth element of the raw trace and is three elements shorter.
		StackTraceElement[] trace = new StackTraceElement[stacktrace.length-3];
		System.arraycopy(stacktrace, 3, trace, 0, stacktrace.length-3);
		return trace; 
	}
	
	/**
	 * Unregisters broadcast receiver when only receiver object is defined.
	 * 
	 * @param receiver - receiver to unregister
	 * @param intents - list of intent filters
	 * @return true if the receiver was unregistered
	 */
	public static boolean unregisterBroadcastReceiver(BroadcastReceiver receiver, String ... intents) {
		// The default toString has the form ClassName@hash, so the part before "@" is the class
		// name. Only receivers the package manager reports for intents[0] are checked, so at least
		// one action is required. A receiver not found there stays registered and false is
		// returned.
		String receiverName = receiver.toString().split("@")[0];
		boolean unregistered = false;
		App application = App.getSelf();
		List<ResolveInfo> receivers = application.getPackageManager().
				queryBroadcastReceivers(new Intent(intents[0]), 0);
		for(ResolveInfo info : receivers)
			if(info.activityInfo.name.equals(receiverName)) {
				application.unregisterReceiver(receiver); 
				unregistered = true;
				break;
			}
		return unregistered;
	}
	
	/**
	 * Returns all information of current app
	 * @return PackageInfo object with application info
	 */
	public static PackageInfo getPackageInfo() {
		Context appContext = App.getContext();
		PackageInfo info = null;
		try {
			// info stays null if the package lookup fails.
			info = appContext.getPackageManager().
					getPackageInfo(appContext.getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e) {}
		return info;
	}

	/**
	 * Executes asynchronous task.
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 * @param task - task to execute
	 */
	@SuppressWarnings("unchecked")
	public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task) {
		// The cast selects the varargs overload and passes a null params array.
		Utilities.executeTask(task, (Params[]) null);
	}
	
	/**
	 * Executes asynchronous task.
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 * @param task - task to execute
	 * @param params 
	 */
	public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task, Params ... params) {
		// executeOnExecutor exists only from Honeycomb on. There the thread pool is requested
		// explicitly so tasks run in parallel. Any exception from starting the task, such as a
		// task already started, is swallowed.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute(params);
		else try { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params); }
		catch(Exception e) {}
	}
	
	/**
	 * Holds start and end time strings for one day
	 *
	 */
	public static class Timespan {
		
		public co.quarevio.hometv.utilities.Day day;
		public String start;
		public String end;
		
		public Timespan(Day day, String start, String end) {
			this.day = day;
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Gives back the {@link Timespan} object calculated for given {@link Day}.
	 * @param day for which timespan must be calculated
	 * @return {@link Timespan} object
	 */
	public static Timespan getTimespan(Day day) {
		int now = getTodaysDay().ordinal();
		int expected = day.ordinal();
		long nowTimestamp = getCurrentLocalTime();
		// This is the current time, not midnight. Only its date part matters, because both strings
		// below fix the time of day.
		long dayTimestamp = getCurrentUnixTime();
		long nowEndOfDayTimestamp;
		if(expected == now) {
			nowEndOfDayTimestamp = getCurrentUnixTime() + 24*60*60 - 1;
			dayTimestamp = nowTimestamp;
		} else {
			// In catch-up mode a day number of 0 or less means a past day, shifted by (n - 1) *
			// 86400 seconds: 0 steps back one day, -1 two days.
			if(App.isCatchupActive() && day.getDayNumber() <= 0)
				dayTimestamp += (day.getDayNumber() - 1) * 24 * 60 * 60;
			else {
				int afterDays;
				// A weekday earlier in the week with a positive day number wraps to next week.
				// Example: today ordinal 4, requested ordinal 1 gives afterDays = 7 + 1 - 4 = 4.
				if(expected < now && day.getDayNumber() > 0)
					afterDays = (7 + expected) - now;
				else afterDays = expected - now;
				dayTimestamp += afterDays * 24 * 60 * 60;
			}
			nowEndOfDayTimestamp = dayTimestamp + 24*60*60 - 1;
		}
		// Both bounds come from the same timestamp, so the span is one whole calendar day in the
		// device default time zone.
		String start_time = Utilities.formatTime(dayTimestamp, "yyyy-MM-dd 00:00:00");
		String end_time = Utilities.formatTime(dayTimestamp, "yyyy-MM-dd 23:59:59");
		return new Timespan(day, start_time, end_time);
	}
	
	public static UnitConverter getUnitConverter(Context ctx) {
		return UnitConverter.withContext(ctx);
	}
	
	public static ViewGroup getContentView(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}
	
	public static int generateViewId() {
		return AAPTIdManager.generateViewId();
	}
	
	public static boolean createDirectory(String path) {
		boolean result = false;
		File file = new File(path);
		// Also true when the path exists as a plain file. mkdir creates only the last path
		// element.
		if(file.exists()) result = true;
		else result = file.mkdir();
		return result;
	}
	
	public static View getParentAtLevel(View v, int level) {
		View result = v;
		// Level 0 returns v itself. Every step must reach a parent that is a View.
		for(int i = 0; i < level; i++)
			result = (View) result.getParent();
		return result;
	}
	
	/**
	 * Converts list to array
	 * @param <T> type of data stored in {@link List}
	 * @param list {@link List} to convert
	 * @param clazz {@link Class} object of objects stored in {@link List}
	 * @return resulting array of objects
	 */
	public static <T> T[] spreadList(List<T> list, Class<T> clazz) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(clazz, list.size());
		return list.toArray(result);
	}
	
	/**
	 * Converts {@link Set} to array
	 * @param <T> type of data stored in {@link Set}
	 * @param set {@link Set} to convert
	 * @param clazz {@link Class} object of objects stored in {@link Set}
	 * @return resulting array of objects
	 */
	public static <T> T[] spreadSet(Set<T> set, Class<T> clazz) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(clazz, set.size());
		return set.toArray(result);
	}
	
	/**
	 * Converts values of a {@link HashMap} to array
	 * @param <S> type of key
	 * @param <T> type of value
	 * @param map {@link HashMap} to be converted
	 * @param clazz {@link Class} object of type to put to array
	 * @return resulting array
	 */
	@SuppressWarnings("unchecked")
	public static <S, T> T[] linkedHashMap2Array(HashMap<S, T> map, Class<T> clazz) {
		// Values come in the map's iteration order, which for a LinkedHashMap is insertion order.
		return map.values().toArray((T[]) Array.newInstance(clazz, map.size()));
	}
	/**
	 * Shows an error popup with given message
	 * @param message to show
	 */
	public static void showErrorMessage(String message) {
		showErrorMessage(message, null);
	}
	
	public static void showErrorMessage(String message, BaseActivity.ErrorPopupCallback callback) {
		BaseActivity currentActivity = App.getCurrentActivity();
		if (currentActivity != null) {
			// Nothing is shown when there is no current activity. The title falls back to
			// "Greška".
			currentActivity.showError(L10N.getTarget("messages/lbl_popup_error_title", "Greška"), message, callback);
		}
	}
	
	/**
	 * Implements an &&-operator for all given arguments.
	 * @param objects arguments
	 * @return true if all given arguments are not null
	 */
	public static boolean eachNotNull(Object ... objects) {
		// Gives true when called with no arguments.
		boolean result = true;
		for(Object object : objects)
			if(object == null) {
				result = false;
				break;
			}
		return result;
	}
	
	/**
	 * Creates SHA-1 hash of the concatenated arguments
	 * @param algorithm - not used, SHA-1 is always applied
	 * @param args - parameters for hash creation
	 * @return - hash as hex String or null if the algorithm is not available
	 */
	public static String hashWith(String algorithm, String ... args) {
		// The algorithm argument is ignored and SHA-1 is always used. Arguments are joined with no
		// separator, so ("ab", "c") and ("a", "bc") give the same hash. The result is 40 lowercase
		// hex digits, or null if SHA-1 is unavailable.
		String hashedValue = null;
		StringBuilder argComposition = new StringBuilder();
		for(String arg : args)
			argComposition.append(arg);
		try {
			MessageDigest hash = MessageDigest.getInstance("SHA-1");
			byte[] hashedBytes = hash.digest(argComposition.toString().getBytes());
			StringBuilder _hashedValue = new StringBuilder();
		    for(byte _byte : hashedBytes)
		    	_hashedValue.append(String.format("%02x", _byte));
		    hashedValue = _hashedValue.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Hashing error: " + e.toString());
		}
		return hashedValue;
	}
	
	
	/**
	 * Formatting given xml to human readable format
	 * @param input - plain xml file
	 * @param indent - indent size in spaces for output
	 * @return formatted String
	 */
	public static String prettifyXML(String input, int indent) {
		String prettyXML = null;
		try {
	        Source xmlInput = new StreamSource(new StringReader(input));
	        StreamResult xmlOutput = new StreamResult(new StringWriter());
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        // keep external DTDs and entities from being resolved where supported
	        try {
	        	// Failures here are ignored so that factories without these options still
	        	// transform.
	        	transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	        	transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
	        } catch (Exception e) {}
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // indent-amount is an Apache transformer property; an indent of 4 adds four spaces per
            // nesting level. Any failure returns null.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
            transformer.transform(xmlInput, xmlOutput);
            prettyXML = xmlOutput.getWriter().toString();
		} catch (Exception e) {
			Log.e(TAG, "Error while transforming XML: " + e.toString());
		}
		return prettyXML;
	}
	
	/**
	 * Local time as UNIX timestamp
	 * @return time as UNIX timestamp
	 */
	public static long getCurrentLocalTime() {
		long UTCTime;
		UTCTime = System.currentTimeMillis() / 1000;
		return UTCTime;
	}
	
	/**
	 * Displays UTC time formated in specified format.
	 * @param UTCTime UNIX timestamp
	 * @param format time format output
	 * @return actual time in given string format
	 */
	public static String getLocalTime(long UTCTime, String format) {
	  UTCTime *= 1000;
	  return new SimpleDateFormat(format).format(new Date(UTCTime));
	}
	
	/**
	 * Returns UNIX timestamp one day after now
	 * @return current UNIX timestamp plus one day
	 */
	public static long getUnixTimeInOneDay() {
		// Current time plus 86400 seconds, not the next midnight.
		long UTCTime = getCurrentUnixTime();
		return UTCTime + 24*60*60;
	}
	
	/**
	 * Current time as UNIX timestamp
	 * @return current UNIX timestamp
	 */
	public static long getCurrentUnixTime() {
		// Current time in seconds, not the start of the day.
		long UTCTime = System.currentTimeMillis() / 1000;
		return UTCTime;
	}
	
	/**
	 * Returns label with date for the target number of days in the past with format DD.MM
	 * 
	 * @param beforeNow number of days, before now
	 * @return label with date in format DD.MM
	 */
	public static String getDayLabelInPast(int beforeNow) {
		long UTCTime = System.currentTimeMillis() / 1000;
		// beforeNow counts from 1: 1 gives today, 0 yesterday and -1 two days ago, each step being
		// 86400 seconds.
		UTCTime += 86400 * (beforeNow-1);
		return formatTime(UTCTime, "dd.MM.");
	}
	
	/**
	 * Returns today's day in week
	 * @return {@link Day} enum object
	 */
	public static Day getTodaysDay() {
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the default time zone.
		return Day.byDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Converts UNIX timestamp into human readable time
	 * @param UTCTime - Clean UTC Time as UNIX timestamp
	 * @param format - time format in SimpleDateFormat pattern
	 * @return formated time
	 */
	public static String getUTCTime(long UTCTime, String format) {
		// Formats in the device default time zone and locale, exactly like formatTime and
		// getLocalTime.
		return new SimpleDateFormat(format).
				format(new Date(UTCTime*1000));
	}
	
	/**
	 * Converts UNIX timestamp into human readable time
	 * @param time - UNIX timestamp
	 * @param format - time format in SimpleDateFormat pattern
	 * @return formated time
	 */
	public static String formatTime(long time, String format) {
		return new SimpleDateFormat(format).
				format(new Date(time * 1000));
	}
	
	/**
	 * Converts server supplied datetime to UNIX timestamp
	 * @param serverDateTime - date time from server
	 * @return UNIX timestamp
	 */
	public static long getUTCTime(String serverDateTime) {
		// Locale.US lets English day and month names parse whatever the device language is.
		// Returns -1 when parsing fails.
		final String RFC1123_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
		DateFormat rfc1123Format = new SimpleDateFormat(RFC1123_FORMAT, Locale.US);
		Date date;
		try {
			date = rfc1123Format.parse(serverDateTime);
		} catch (ParseException e) {
			Log.e(TAG, "Error parsing web server timestamp: " + e.toString());
			return -1;
		}
		return date.getTime() / 1000;
	}
	
	/**
	 * Creates timestamp in milliseconds from given string and its format
	 * @param timestamp string to parse
	 * @param format date pattern
	 * @return timestamp in milliseconds, 0 if parsing fails
	 */
	public static long getTime(String timestamp, String format) {
		// Unlike the other time helpers here, this returns milliseconds, and 0 when parsing fails.
		Date date = getDate(timestamp, format);
		if(date == null) return 0;
		return date.getTime();
	}
	
	/**
	 * Parses string into date
	 * @param timestamp string to be parsed
	 * @param format date pattern
	 * @return {@link Date} instance represented by string and pattern
	 */
	public static Date getDate(String timestamp, String format) {
		// Returns null when the string does not match the pattern.
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		Date date = null;
		try {
			date = dateFormat.parse(timestamp);
		}catch(ParseException e) { Log.e(TAG, "Error parsing timestamp: " + e.toString()); }
		return date;
	}
	
	/**
	 * Gets current date in given format
	 * @return formatted current time
	 */
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format).
				format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Determines default text size for given context
	 * @param ctx - Application context
	 * @return default text size in scaled pixels
	 */
	public static int getDefaultTextSize(Context ctx) {
		float px = (new TextPaint()).getTextSize();
		DisplayMetrics dm =  ctx.getResources().getDisplayMetrics();
		// Converts pixels to scaled pixels, e.g. 24 px at scaledDensity 2.0 gives 12.
		return Math.round(px/dm.scaledDensity);
	}
	
	/**
	 * Gets color from resource
	 * @param resourceId - resource where color is stored
	 * @return color retrieved from resources at given id
	 */
	public static int colorFromResource(int resourceId) {
		return App.getContext().getResources().
				getColor(resourceId);
	}
	
	/**
	 * Returns color as rgb hex value
	 * @param color - color to get hex value of
	 * @return hex string in form #RRGGBB
	 */
	public static String color2hex(int color) {
		// The mask drops alpha, so 0x80FF0000 gives "#FF0000". The output always has six uppercase
		// digits.
		return String.format( "#%06X", 0xFFFFFF & color);
	}
	
	/**
	 * Returns difference of real top offsets between two views
	 * ( rather than their relative distances to top ).
	 * 
	 * @param target the inward view
	 * @param reference the reference view
	 * @return top offset difference
	 */
	public static int getTopOffset(View target, View reference) {
		Rect ref = new Rect();
		Rect chi = new Rect();
		reference.getGlobalVisibleRect(ref);
		target.getGlobalVisibleRect(chi);
		return chi.top - ref.top;
	}
	
	/**
	 * Lowercases the string and capitalizes its first letter
	 * 
	 * @param s
	 *            String {@link String} with first letter to capitalize
	 * @return capitalized string
	 */
	public static String capitilizeFirstLetter(String s) {
		// s must be non-empty. "hELLO" becomes "Hello".
		int len = s.length();
		String s1 = s.toLowerCase();
		return s1.substring(0, 1).toUpperCase() + s1.substring(1, len);
	}
	
	/**
	 * Retrieves current SQLite version.
	 * @return SQLite version
	 */
	public static SoftwareVersion getSQLiteVersion() {
		String sqliteVersion = "";
		// An in-memory database leaves nothing on disk, and the query yields one row.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
		Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
		while(cursor.moveToNext())
			sqliteVersion += cursor.getString(0);
		cursor.close();
		db.close();
		return new SoftwareVersion(sqliteVersion);
	}
	
	/**
	 * Finds a declared method with target name
	 * @param clazz - class to search in
	 * @param methodName - name of method to search for
	 * @return method reference of given name or null
	 */
	public static Method getStaticMethod(Class<?> clazz, String methodName) {
		Method method = null;
	    // Returns the first declared method with that name, whatever its parameters or modifiers.
	    // Inherited methods are not searched. Declared-method order is unspecified, so with
	    // overloads any of them may be returned.
	    for(Method m : clazz.getDeclaredMethods())
	        if(m.getName().equals(methodName)) {
	        	method = m;
	        	break;
	        }
	    return method;
	}
	
	public static String getFieldType(Class<?> cl, String field, String defaultValue) {
		String name = defaultValue;
		try {
			name = cl.getDeclaredField(field).getType().getName();
		}catch(java.lang.NoSuchFieldException e) {
			Log.e(TAG, e.toString());
		}
		return name;
	}
	
	/**
	 * Trying to get static field value of given class
	 * @param cl - class to search for field
	 * @param fieldName - field name to search for
	 * @param defaultValue - value to be returned when field is not found
	 * @return value stored to field or default value if field not found
	 */
	public static Object getFieldValue(Class<?> cl, String fieldName, String defaultValue) {
		String value = defaultValue;
		try {
			// get(null) works only for static fields. An instance field or a non-String value
			// throws, and the default is returned.
			value = (String) cl.getDeclaredField(fieldName).get(null);
		}catch(Exception e) {
			Log.e(TAG, e.toString());
		}
		return value;
	}
	
	/**
	 * Gets value for target key if it exists in map, else returns default
	 * 
	 * @param <S> type of keys
	 * @param <T> type of values in {@link HashMap}
	 * @param hashMap hash map to search for key
	 * @param key key to search
	 * @param defaultValue value to be returned when key is not found
	 * @return value if key found, else default value
	 */
	public static <S, T> T getWithDefault(HashMap<S, T> hashMap, Object key, T defaultValue) {
		// A key mapped to null counts as missing.
		T value = hashMap.get(key);
		return value != null ? value : defaultValue;
	}
	
	public static <S, T> T getWithDefault(HashMap<S, T> hashMap, Object key, int defaultIndex) {
		Object[] keys = hashMap.keySet().toArray();
		// An out-of-range index falls back to 0, the first key in iteration order. When the key is
		// missing, the map must not be empty.
		if(defaultIndex < 0 || defaultIndex >= keys.length) defaultIndex = 0;
		T value = hashMap.get(key);
		if(value == null)
			value = hashMap.get(keys[defaultIndex]);
		return value;
	}
	
	public static <S, T> T getWithFirstDefault(HashMap<S, T> hashMap, Object key) {
		return getWithDefault(hashMap, key, 0);
	}
	
	/**
	 * Gets internal storage location from the first fuse mount
	 * 
	 * @return internal storage path
	 */
	public static String getInternalStorage() {
		Process process;
		String path = null;
		try {
			process = Runtime.getRuntime().exec("mount");
		}catch(Exception e) {
			Log.e(TAG, e.toString());
			return path;
		}
		BufferedReader in = 
				new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = "";
		try {
			while((line = in.readLine()) != null) {
				// Takes the second space-separated field of the first mount line containing
				// "fuse". The path stays null when no line matches or mount cannot run.
				if(line.contains("fuse")) {
					String partitions[] = line.split(" ");
					if(partitions != null && partitions.length > 1) {
						path = partitions[1];
						break;
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			closeProcess(in, process);
		}
		return path;
	}
	
	/**
	 * Executes a terminal command and returns its output
	 * @param command
	 * @return output lines or null on error
	 */
	public static ArrayList<String> executeCommand(String command) {
		// Returns null when the process cannot start or its output cannot be read, and an empty
		// list when it prints nothing.
		ArrayList<String> fullResponse = new ArrayList<String>();
		Process localProcess;
		try {
			// Runtime.exec splits the command on whitespace and runs it without a shell, so pipes,
			// redirects and quotes are not interpreted.
			localProcess = Runtime.getRuntime().exec(command);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
		BufferedReader in = 
				new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				fullResponse.add(line);
		    }
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			closeProcess(in, localProcess);
		}
		return fullResponse;
	}
	
	private static void closeProcess(BufferedReader in, Process process) {
		try { in.close(); } catch (IOException e) {}
		try { process.getOutputStream().close(); } catch (IOException e) {}
		try { process.getErrorStream().close(); } catch (IOException e) {}
		process.destroy();
	}
	
	/**
	 * Gets system property if rights allow 
	 * @param id - property name
	 * @return property value
	 */
	public static String getSystemProperty(String id) {
		try {
		    @SuppressWarnings("rawtypes")
			Class robotClass = Class.forName("android.os.SystemProperties");
		    @SuppressWarnings({ "unchecked", "rawtypes" })
			Method getMethod = robotClass.getMethod("get", new Class[]{String.class});
		    String property = (String) getMethod.invoke(
		            robotClass, new Object[]{id});
		    return property;
		}catch(Exception e) {
			Log.e(TAG, e.toString());
		}
		// Falls back to the getprop command when the reflective call fails. Returns null if the
		// command cannot run, and needs at least one output line.
		ArrayList<String> response = executeCommand("getprop " + id);
		return response == null ? null : response.get(0);
	}
	
	/**
	 * Gets kernel version name
	 * @return first line of /proc/version up to the first "(" 
	 */
	public static String getKernelVersion() {
		ArrayList<String> response = executeCommand("cat /proc/version");
		String version;
		if(response == null) version = null;
		else {
			String _version = response.get(0);
			// Cuts just before the space that precedes the first "(", so "Linux version 3.4.0 (gcc
			// ...)" gives "Linux version 3.4.0". The command must print at least one line, and
			// that line must contain "(".
			version = _version.substring(0, _version.indexOf("(") - 1);
		}
		return version;
	}
	
	public static void setTomorrowsStart(String tomorrowsStart) {
		Utilities.tomorrowsStart = tomorrowsStart;
	}
	
	/**
	 * Visibility is left unchanged; only the layout size drops to 1x1 pixel. showViewGroup
	 * restores WRAP_CONTENT, not any size set earlier.
	 */
	public static void hideViewGroup(ViewGroup viewGroup) {
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		params.height = 1;
		params.width = 1;
		viewGroup.requestLayout();
	}
	
	public static void showViewGroup(ViewGroup viewGroup) {
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewGroup.requestLayout();
	}
	
	/**
	 * Ratings are strings whose last character is dropped before parsing, so "12+" compares as 12.
	 * Access is refused only when the user's number is lower, e.g. "12+" against "16+". An entered
	 * PIN, rating18, an empty or null content rating, an empty user rating or an unparseable
	 * number all allow.
	 */
	public static boolean allowRating(String yourRating, String myRating) {
		if(JustData.isPinEntered() || JustData.rating18) return true;
		
		// A null user rating is read from storage under "userRating" and written back into
		// JustData before comparing.
		if (yourRating == null) {
			yourRating = App.getStorage().readString("userRating", "");
			JustData.setRating(yourRating);
		}
		
		if (myRating == null || myRating.equals("") ||  "".equals(yourRating)) return true;
		
		try {
			int yourRate = Integer.parseInt(yourRating.substring(0, yourRating.length() - 1));
			int myrate = Integer.parseInt(myRating.substring(0, myRating.length() - 1));
			if (yourRate < myrate) return false;
		} catch (NumberFormatException e) {}
		return true;
	}
	
	public static boolean hide(String rating) {
		if (JustData.hidePrograms()) {
			String yourRating = JustData.getRating();
			if (!allowRating(yourRating, rating) && JustData.hidePrograms()) {
				return true;
			}
		}
		return false;
	}
	
	public static ParentState getStateForRating(String rating) {
		if(JustData.isPinEntered())
			return ParentState.VISIBLE;
		String userRating = JustData.getRating();
		if (allowRating(userRating, rating))
			return ParentState.VISIBLE;
		
		// A refused rating is hidden or shown locked depending on hidePrograms.
		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}
	
	public static ParentState getStateForRatingInt(int rating) {
		if(JustData.isPinEntered() || JustData.getRatingInt() >= rating)
			return ParentState.VISIBLE;
		
		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}
	
	public static ParentState getStateForRatings(String rating1, String rating2) {
		if(JustData.isPinEntered()) 
			return ParentState.VISIBLE;
		String userRating = JustData.getRating();
		boolean allowRating31 = allowRating(userRating, rating1);
		// Both ratings must be allowed for the item to be visible.
		boolean allowRating32 = allowRating(userRating, rating2);
		if (allowRating31 && allowRating32) return ParentState.VISIBLE;
		
		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}
	
	public static ParentState getStateForRatingsInt(int rating1, int rating2) {
		if(JustData.isPinEntered() 
				|| (JustData.getRatingInt() >= rating1 && JustData.getRatingInt() >= rating2))
			return ParentState.VISIBLE;
		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}
	
	public static boolean showRating(String sRating) {
		boolean showRating = false;
		// Null, empty, unparseable and zero ratings give false; "12+" gives true.
		if (sRating == null || "".equals(sRating)) return false;
		try {
			int rating = Integer.parseInt(sRating.substring(0, sRating.length() - 1));
			if (rating > 0)
				showRating = true;
		} catch (NumberFormatException e) {}
		return showRating;
	}
	
	public static int getLogoSize() {
		// No current activity is treated like the high-density case.
		if ((App.getCurrentActivity() == null) || ((App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH) || (App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH)))
			return 90;
		else 
			return 56;
	}
	
	public static int getListLogoSize() {
		if ((App.getCurrentActivity() == null) || ((App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH) || (App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH)))
			return 170;
		else 
			return 78;
	}
	
	public static ProgrammeItem getFirstProgrammeItem(Channel channel, long timeInThePast) {
		// timeInThePast is in seconds. An item matches when start <= t < stop, and the first match
		// in map iteration order wins.
		long time = System.currentTimeMillis() / 1000 - timeInThePast;
		for(SafeList<ProgrammeItem> safeList : channel.programmesMap.values()) {
			for(ProgrammeItem item : safeList)
				if(item.stop > time && item.start <= time) return item;
		}
		return null;
	}
	
	public static ProgrammeItem getFirstProgrammeItem(long appId) {
		Channel channel = EPGData.channelMap.get(appId);
		if (channel != null) {
			long time = System.currentTimeMillis() / 1000;
			for(SafeList<ProgrammeItem> safeList : channel.programmesMap.values())
				for(ProgrammeItem item : safeList)
					if(item.stop > time && item.start <= time) return item;
			return null;
		}
		return null;
	}
	
	public static ProgrammeItem getFirstProgrammeItem(SafeList<ProgrammeItem> safeList) {
		long time = System.currentTimeMillis() / 1000;
		for(ProgrammeItem item : safeList) 
			if(item.stop > time && item.start <= time) return item;
		return null;
	}
	
	public static ProgrammeItem getLastProgrammeItem(SafeList<ProgrammeItem> safeList) {
		long time = System.currentTimeMillis() / 1000;
		for(ProgrammeItem item : safeList) 
			if(item.stop > time && item.start <= time) return item;
		return null;
	}
	
	public synchronized static ProgrammeItem getCatchupProgrammeItem(LinkedHashMap<Day, SafeList<ProgrammeItem>> epgData, CatchupResponse response) {
		Set<Day> days = epgData.keySet();
		for(Day day : days) {
			SafeList<ProgrammeItem> items = epgData.get(day);
			for(ProgrammeItem item : items) {
				// Matched on exact start and stop seconds. The first match in day order is
				// returned.
				if (item.stop == response.catchup.getStopLong() && item.start == response.catchup.getStartLong()) {
					return item;
				}
			}
		}
		return null;
	}
	
	public static Day getDayOfCatchupProgrammeItem(LinkedHashMap<Day, SafeList<ProgrammeItem>> epgData, ProgrammeItem progItem) {
		Set<Day> days = epgData.keySet();
		for(Day day : days) {
			SafeList<ProgrammeItem> items = epgData.get(day);
			for(ProgrammeItem item : items) {
				if (progItem.dbId == item.dbId) {
					return day;
				}
			}
		}
		return null;
	}
	
	public static int getDrawableId(Context context, String categoryName) {
		if (TextUtils.isEmpty(categoryName))
			return 0;
		
		// Maps the listed lowercase diacritics to ASCII, and spaces and hyphens to underscores, so
		// "dečji-film" becomes "decji_film". Uppercase letters are kept. Returns 0 for an empty
		// name or when no such drawable exists.
		categoryName = categoryName.replace("ž", "z")
				.replace("ć", "c")
				.replace("č", "c")
				.replace("đ", "d");
		categoryName = categoryName.replace(" ", "_")
				.replace("-", "_");
		
		Resources resources = context.getResources();
		return resources.getIdentifier(categoryName, "drawable", context.getPackageName());
	}
	
	
	/**
	 * Keeps at most a set number of picture tasks and evicts the oldest. The limit comes from
	 * R.integer.pictureTasks. It falls back to 12 when there is no current activity or the lookup
	 * throws, and it is doubled for VOD, so 12 becomes 24.
	 */
	@SuppressWarnings("unchecked")
	public static void addPictureTask(PictureTask pictureTask, boolean fromVod) {
		if (pictureTasks == null) {
			pictureTasks = new ArrayList<PictureTask>();
		}
		for(PictureTask task : pictureTasks) {
		// A task whose targetUrl is already in the list is ignored, so one URL never has two
		// entries. A null targetUrl never matches.
		if (task.targetUrl != null && task.targetUrl.equals(pictureTask.targetUrl)) return;
		}
		pictureTasks.add(pictureTask);
		int tasks = 12;
		try {
			if (App.getCurrentActivity() != null) {
				tasks = App.getCurrentActivity().getResources().getInteger(R.integer.pictureTasks);
			}
		} catch (Exception e) {}
		if (fromVod)
			tasks *= 2;
		
		// At most one task is evicted per call, after the new one is added. So a list filled under
		// the doubled VOD limit keeps that size on later non-VOD calls instead of dropping to the
		// smaller limit.
		if (pictureTasks.size() > tasks) {
			try {
				// The oldest URL is removed from UrlImageViewHelper's private pending-download
				// table by reflection before its task is cancelled. If the field lookup fails, the
				// error is printed and the task is still cancelled and removed.
				Field field = UrlImageViewHelper.class.getDeclaredField("mPendingDownloads");
				field.setAccessible(true);// bypass access checks on the private field
				Hashtable<String, ArrayList<ImageView>> mPendingDownloads = ((Hashtable<String, ArrayList<ImageView>>) field.get(null));
				mPendingDownloads.remove(pictureTasks.get(0).targetUrl);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			pictureTasks.get(0).cancelAsyncOperation();
			pictureTasks.remove(0);
		}
	}
	
	public static void addPictureTask(PictureTask pictureTask) {
		addPictureTask(pictureTask, false);
	}
	
	
	public static class EPGImage {
		
		public static int VIDEO_ID = 0;
		public static int EPG_ID = 1;
		
		public static String getResizableImage(String url, int idType, long id, String sizeSpecification) {
			
			// Everything before "/uploads" is kept as the base, and url must contain "/uploads".
			// For example, "<base>/uploads/a.jpg" with EPG_ID and 42 gives
			// "<base>/client_api.php/image/transform/epg_program_id/42".
			int index = url.indexOf("/uploads");
			String resizeUrl = url.substring(0, index);
			resizeUrl += "/client_api.php/image/transform/";
			resizeUrl += getId(idType, id);	
			
			return resizeUrl;
		}
		private static String getId(int idType, long id) {
			if (idType == VIDEO_ID) {
				return "video_id/" + id;
			} else if (idType == EPG_ID) {
				return "epg_program_id/" + id;
			}
			// An unknown idType yields an empty id, so the URL ends in "transform/".
			return "";
		}
		
	}
}

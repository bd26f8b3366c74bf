/*
 * Keeps the session's platform data in static fields and turns stored URL templates into usable
 * URLs. The getters pass an endpoint template, set by DataLoginHelper.saveData, through parseUrl,
 * which substitutes the _variables entries and then the language, application, session and
 * access-token placeholders. store writes _variables to App storage under PREFIX_VARIABLES and the
 * asMap entries under PREFIX. restore reads them back and hands the result to populateFrom, which
 * sets public fields by name through reflection. removeFromStorage deletes the PREFIX entries plus
 * a fixed list of plain keys used elsewhere in the app.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.KeyValueStorage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {

	/******************************************************
	**** Mobile Application Variables                 ****
	******************************************************/

	public static final String appPubId = "YOUR_APP_PUB_ID";      // id of active app
	public static String deliveryMethod;
	public static String accessToken;                       // access token for SPECTAR REST platform
    public static String defaultLanguage;

    // data after identification
	public static String helpData;                          // help url from platform
    public static String profileId;                         // id in profile resource list
	public static String sessionId;
    public static String sessionToken;
	public static String UUID;
	public static String legalData;
	public static String streamingToken;
	public static String localizationUrl;
	public static String epgImagesBaseUrl;
	public static String vscVariable;
	public static String dbUrl;
	public static String currency;
	public static String test;
	public static String genresIconsBaseUrl;						// url for epg program category / genre icons
	public static String categoryIconsBaseUrl;
	public static String userProfileService;						// url for getting user profile

	public static boolean _cms;
	public static boolean _vod_catalog;
	public static boolean _clientApi;
	public static boolean _playlist;
	public static boolean _secureStreaming;
	public static boolean _pushNotifications;
	public static boolean _subscribers;
	public static boolean _adds;
	public static boolean _webcast;
	public static boolean _affiliates;
	public static boolean _statistics;
	public static boolean _selfCarePortal;
	public static boolean _watch_folder;
	public static boolean _epg;
	public static boolean _geoLock;
	public static boolean _dailymotion_sync;
	public static boolean _parental_control;
	public static boolean _linearChannel;
	public static boolean _notifications;
	public static boolean _vod;
	public static boolean _catchupTV;
	public static boolean _localization;
	public static boolean _youtube_sync;

	/**
	 * Literal search strings mapped to their replacements. parseUrl replaces each key exactly as
	 * spelled, so a key must include any braces the template uses. restore rebuilds this map from
	 * storage.
	 */
	public static HashMap<String, String> _variables;

	/**
	 * Endpoint templates that still hold placeholders. DataLoginHelper.saveData sets them from the
	 * identification resource lists, and the getters below expand them.
	 */
	public static String _userLogin;
	public static String _userLogout;
	public static String _userPasswordRecovery;
	public static String _userUpdate;
	public static String _userProfile;
	public static String _imageTransform;
	public static String _vodCatalogStructure;
	public static String _vodCatalogSearch;
	public static String _vodChannel;
	public static String _vodList;
	public static String _vodRatingCreate;
	public static String _vodRatingList;
	public static String _epgGenre;
	public static String _epgLastUpdated;
	public static String _epgList;
	public static String _epgProgramCategory;
	public static String _epgRecomended;
	public static String _errorReporting;
	public static String _favoriteCreate;
	public static String _favoriteDelete;
	public static String _favoriteList;
	public static String _playReadyLicence;
	public static String _channelList;
	public static String _channelHome;
	public static String _reminderCreate;
	public static String _reminderDelete;
	public static String _reminderList;
	public static String _purchaseCreate;
	public static String _purchaseList;
	public static String _purchaseContentBuyOptions;
	public static String _purchaseTransactionLog;
	public static String _catchupList;

	/**
	 * Any exception from parseUrl, such as one from a null template before login data is set, is
	 * swallowed and the empty string is returned instead.
	 */
	public static String getLoginUrl(){
		String result = "";
		try{		
			 result = parseUrl(_userLogin);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static String getImagesBaseUrl(){
		String result = "";
		try{		
			 result = parseUrl(_imageTransform);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Same value as getImagesBaseUrl, since both expand the image transform template.
	 */
	public static String getVodImagesBaseUrl(){
		String result = getImagesBaseUrl();
		return result;
	}	
	
	public static String getVodStructureBaseUrl(){
		String result = "";
		try{		
			 result = parseUrl(_vodCatalogStructure);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static String getVodSearchBaseUrl(){
		String result = "";
		try{		
			 result = parseUrl(_vodCatalogSearch);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Key prefixes in App storage that keep this class's entries apart from the _variables
	 * entries; restore separates them by these prefixes.
	 */
	private static String PREFIX = "AppData::";

	private static String PREFIX_VARIABLES = "AppDataVariables::";


	/**
	 * Substitutions run in a fixed order: all _variables first, then {language}, {application_id},
	 * {session_id} and {access_token}, so placeholders inside a variable's value are still filled.
	 * Each placeholder is skipped while its source is null and stays in the text. Example: with
	 * _variables {"{host}" → "api"} and storage "app-lang" = "en", "{host}/vod?l={language}"
	 * becomes "api/vod?l=en".
	 */
	public static String parseUrl(String text) {
		Log.d("URL_TEST", text);
		if (_variables != null) {
			for (String key : _variables.keySet()) {
				text = text.replace(key, _variables.get(key));
			}
		}
		if (defaultLanguage != null) {
			// The stored "app-lang" choice wins over defaultLanguage, which serves only as the
			// fallback and as the condition for this step.
			text = text.replace("{language}", App.getStorage().readString("app-lang", defaultLanguage));
		}
		if (appPubId != null) {
			text = text.replace("{application_id}", appPubId);
		}
		if (sessionId != null) {
			text = text.replace("{session_id}", sessionId);
		}
		if (accessToken != null) {
			text = text.replace("{access_token}", accessToken);
		}
		return text;
	}

	/**
	 * Keys that restore allows to be missing from storage without failing.
	 */
	private static List<String> skip = Arrays.asList("deliveryMethod", "streamingToken", "_variables");


	public static Map<String, String> asMap() {

		Map<String, String> dump = new HashMap<String, String>();

		Field[] dataFields = AppData.class.getFields();
		for (Field field : dataFields) {
			try {
				if ("_variables".equals(field.getName())) {
					continue;
				}
			} catch (Exception e) {
			}
		}

		return dump;
	}

	/**
	 * Assigns each value to the public static field with the same name. Unknown names, final
	 * fields and non-String fields throw inside the loop and are skipped; the remaining entries
	 * are still applied.
	 */
	public static void populateFrom(Map<String, String> input) {
		for (Map.Entry<String, String> dataField : input.entrySet()) {
			try {
				Field appDataField = AppData.class.getField(dataField.getKey());
				appDataField.set(null, dataField.getValue());
			} catch (Exception e) {
			}
		}

	}

	/**
	 * A null _variables writes nothing for variables, and entries already in storage under that
	 * prefix stay as they are.
	 */
	public static void store() {
		Map<String, String> dataDump = asMap();
		KeyValueStorage appStorage = App.getStorage();
		if (_variables != null) {
			for (Map.Entry<String, String> field : _variables.entrySet()) {
				appStorage.storeString(PREFIX_VARIABLES + field.getKey(), field.getValue());
			}
		}
		for (Map.Entry<String, String> field : dataDump.entrySet()) {
			appStorage.storeString(PREFIX + field.getKey(), field.getValue());
		};
	}

	public static boolean restore() {
		return restore(true);
	}

	/**
	 * With checkIfNull true, the first missing entry whose key is neither in skip nor starts with
	 * "_" makes this return false before populateFrom runs, although _variables has already been
	 * replaced by then. With false, missing entries are passed on as null.
	 */
	public static boolean restore(boolean checkIfNull) {
		Map<String, String> dataDump = asMap();
		KeyValueStorage appStorage = App.getStorage();
		_variables = new HashMap<String, String>();
		for (Map.Entry<String, ?> field : appStorage.getPrefs().getAll().entrySet()) {
			
			if (field.getKey().startsWith(PREFIX_VARIABLES)) {
				// Stored values under this prefix are cast to String, so only strings may be kept
				// there.
				_variables.put(field.getKey().substring(PREFIX_VARIABLES.length()), (String) field.getValue());
			}
		}

		for (Map.Entry<String, String> dataField : dataDump.entrySet()) {
			String key = dataField.getKey();
			String value = appStorage.readString(PREFIX + key, null);
			if (value == null && !skip.contains(key) && checkIfNull) {
				if (!key.startsWith("_")) {
					Log.d("AppData", "Value for key \"" + PREFIX + key + "\" is NULL!");
					return false;
				}
			}
			dataDump.put(key, value);
		}
		populateFrom(dataDump);

		return true;
	}

	public static void removeFromStorage() {
		Map<String, String> dataDump = asMap();
		KeyValueStorage appStorage = App.getStorage();
		for (Map.Entry<String, String> dataField : dataDump.entrySet()) {
			String key = dataField.getKey();
			appStorage.remove(PREFIX + key);
		};

		// Plain keys written by other code, such as JustData's "userRating", "userRatingInt" and
		// "hidePrograms". "app-lang" is not listed, so the chosen language stays.
		List<String> moreData = Arrays.asList(
			"data3g",
			"data3g_readonly",
			"pin",
			"purchasePin",
			"name",
			"surname",
			"email",
			"userRating",
			"userRatingInt",
			"pinEntered",
			"date",
			"profileUpdatedAt",
			"maxAllowedDevices",
			"activeDevices",
			"rating",
			"ratingType",
			"username",
			"forceFullscreen",
			"hidePrograms",
			"last-username"
		);

        for (String s : moreData) {
            appStorage.remove(s);
        }
	}

}

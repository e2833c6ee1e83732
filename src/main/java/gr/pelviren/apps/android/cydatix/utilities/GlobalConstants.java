package gr.pelviren.apps.android.cydatix.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseInstallation;

import gr.pelviren.apps.android.cydatix.LanguageActivity;
import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.Splash;
import gr.pelviren.apps.android.cydatix.cache.EntitiesCache;
import gr.pelviren.apps.android.cydatix.cache.ImagesMemoryCache;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.database.tools.SQLiteAdapter;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.GeoLocation;
import gr.pelviren.apps.android.cydatix.entities.Patch;
import gr.pelviren.apps.android.cydatix.entities.PromoEntity;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.handlers.UpdateManager;
import gr.pelviren.apps.android.cydatix.services.RMServices;

import io.branch.referral.Branch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state of the app and the helpers every screen uses: preferences, the content database,
 * the server URLs (all built from the string resource server_url), units, languages, sessions,
 * images and analytics. Everything is static; setupConstants must run once per process before the
 * screens read the URLs and device values.
 */
public class GlobalConstants {

	/*** SWITCHES ***/
	public static boolean	LOGENABLE						= false;
	public static boolean	CATEGORY_STATS					= true;
	public static boolean	LANGUAGE_SELECTOR				= true;
	public static boolean	SETTINGS_LANGUAGE_OPTION_ENABLED	= true;
	public static boolean	USE_DATABASE_PATCHES			= true;
	public static boolean	SHARE_APP_ENABLED				= true;
	public static boolean	IS_AMAZON_BUILD					= false;
	public static boolean	IS_GALLERY_CLICKABLE			= true;
	public static boolean	SORT_URL_LENGTH_DETAILS			= true;
	public static boolean	TEST_LOCATION_MODE				= false;
	public static boolean	DELETE_THUMB_IMAGES				= false;
	public static boolean	BOOKING_ENABLED_LIST			= true;
	public static boolean	BOOKING_ENABLED_CATEGORY		= true;
	public static boolean	BOOKING_ENABLED_DETAILS			= true;
	public static boolean	BOOKING_URL_OPEN_IN_EXTERNAL	= false;

	/*** STATE ***/
	/** Set from the first-run check in setupConstants: true until a language has been stored. */
	public static boolean	SHOW_LANGUAGE_SELECTOR			= false;
	public static boolean	DatabaseProcedureError			= false;
	public static boolean	processIsRunning				= false;
	public static boolean	UPDATE_DATABASE_FILES			= false;
	public static long		SessionID						= 0;
	public static int		interstitialTimes				= 0;

	/*** TIMES AND LIMITS ***/
	public static int		VALIDATION_ERROR_DIALOG			= 3;
	public static int		UPDATE_POPUP_FROM_REMINDME_LATER	= 3;
	public static int		CONNECTION_TIMEOUT_MILLIS		= 10000;
	public static int		READ_TIMEOUT_MILLIS				= 15000;
	public static int		DEFAULT_IMAGE_SPLASH_TIME_MILLS	= 2000;
	public static int		PROMO_IMAGE_SPLASH_TIME_MILLS	= 2000;
	public static int		STARTUP_TIMEOUT_MILLIS			= 10000;
	public static long		LOCATION_PROVIDER_TIMEOUT		= 20000;
	/** Seconds a location fix is reused. */
	public static int		useCachedLocationTime			= 30;
	/** Limit of the image folder, in KB. */
	public static long		IMAGES_CACHE_SIZE				= 50 * 1024;

	/*** SCREEN CODES (the same numbers as Enumerations.VisitScreenRanking) ***/
	public static int		OPEN_RESULTS_LIST				= 1;
	public static int		OPEN_FAVORITES_LIST				= 2;
	public static int		OPEN_NEARME_LIST				= 3;
	public static int		DETAILS_PAGE					= Enumerations.VisitScreenRanking.DETAILS_PAGE.value;
	public static int		HOME_SCREEN						= Enumerations.VisitScreenRanking.HOME_SCREEN.value;

	/*** DEVICE ***/
	public static int		DEVICE_DENSITY;
	public static String	DEVICE_DPI_NAME;
	public static int		DEVICE_WIDTH;
	public static int		DEVICE_HEIGHT;

	/*** NAMES OF RESOURCES ***/
	public static String	APP_NAME						= "app_name";
	public static String	APP_LOCATION_NAME				= "app_location_name";
	public static String	APP_FACEBOOK_ID					= "app_facebook_id";
	public static String	SPLASH_IMAGE_LOGO				= "splash_logo";
	public static String	SPLASH_EXTRA_LOGO				= "splash_extra_logo";
	public static String	MAIN_SCREEN_LOGO				= "main_logo";
	public static String	WIDGET_ICON_NAME				= "widget_icon";
	public static String	pinPrefix						= "pin_";
	public static String	homePrefix						= "home_";
	public static String	homeThumbPrefix					= "home_thumb_";
	public static String	filterPrefix					= "filter_";
	public static String	filterIconPrefix				= "filter_icon_";

	/*** LANGUAGES AND UNITS ***/
	public static String	DEFAULT_LANGUAGE				= "en";
	public static CharSequence[]	LANGUAGE_VALUES			= { "en", "gr" };
	public static CharSequence[]	LANGUAGE_VALUES_NAMES	= { "English", "Ελληνικά" };
	public static String	DEFAULT_DISTANCE_UNIT			= "Km";
	public static String	DEFAULT_TEMPERATURE_UNIT		= "C";
	public static String	DEFAULT_WIND_UNIT				= "Beaufort";
	public static CharSequence[]	DISTANCE_UNIT_VALUES	= { "Km", "Miles" };
	public static CharSequence[]	DISTANCE_UNIT_VALUES_NAMES = { "km", "miles" };
	/**
	 * Search radii, index-aligned: the values are in the unit of the pref distance_unit, so the
	 * km and the miles arrays hold the same numbers and a unit change keeps the index.
	 */
	public static CharSequence[]	DISTANCE_ARRAY_VALUES		= { "1", "2", "5", "10", "20" };
	public static CharSequence[]	DISTANCE_ARRAY_VALUES_MILES	= { "1", "2", "5", "10", "20" };
	public static CharSequence[]	DISTANCE_ARRAY_NUMBERS		= { "1", "2", "5", "10", "20" };
	public static CharSequence[]	DISTANCE_ARRAY_NAMES_KM		= { "1 km", "2 km", "5 km", "10 km", "20 km" };
	public static CharSequence[]	DISTANCE_ARRAY_NAMES_MILES	= { "1 mile", "2 miles", "5 miles", "10 miles", "20 miles" };
	public static String	DEFAULT_DISTANCE_ARRAY_UNIT		= "5";

	/*** VERSIONS ***/
	public static String	LOCAL_DB_VERSION				= "1.0";
	public static String	LOCAL_CONFIG_VERSION			= "1.0";
	public static String	REMOTE_APP_VERSION;
	public static String	REMOTE_DB_VERSION;
	public static String	REMOTE_CONFIG_VERSION;

	/*** SERVER (built in setupConstants from the string resource server_url) ***/
	public static String	UPDATE_VERSION_URL;
	public static String	UPDATE_CONFIGURATION_URL;
	public static String	REMOTE_DB_UPDATE_URL;
	public static String	REMOTE_ZIP_NAME					= "content.zip";
	public static String	UPDATE_IMAGES_URL;
	public static String	PROMO_REMOTEPATH_URL;
	public static String	PROMO_MAIN_CATEGORY_TOP_IMAGE_URL;
	public static String	ADVERTORIAL_SERVICE_URL;
	public static String	SETTINGS_SERVICE_URL;
	public static String	COMPETITIONS_URL;
	public static String	CYDATIX_TOKEN_SERVICE_URL;
	public static String	All_APPS_URL;
	public static String	DOWNLOAD_APP_URL;
	/** %@ is the entity id, %lan the language. */
	public static String	SHARE_ENTITY_URL;
	public static String	CYDATIX_SHARE_URL;
	/** %@ is the package name. */
	public static String	CYDATIX_RATE_URL				= "market://details?id=%@";
	public static String	CYDATIX_UPDATE_URL;
	public static String	CYDATIX_STORE_URL;
	public static String	BOOKING_LIST_URL;
	public static String	BOOKING_CATEGORY_URL;
	public static String	BOOKING_DETAILS_URL;
	private static String	PATCHES_URL;

	/*** IDENTITY AND ANALYTICS ***/
	public static String	UNIQUE_IDENTIFIER;
	public static String	location_ID;
	public static String	SYSINFO_APPINFO;
	public static String	campaignName;
	public static String	clickAction;
	public static List<String>	facebookPerms				= Arrays.asList("public_profile");

	/*** PROMOS ***/
	public static String	PROMO_SPLASH_IMAGE_NAME;
	public static String	PROMO_HOME_LOGO_NAME;
	public static Bitmap	PROMO_IMAGE_FILE;

	/*** CONTENT ***/
	public static SharedPreferences			sharedPreferences;
	public static SharedPreferences.Editor	editor;
	public static SQLiteAdapter				sqliteAdapter;
	public static ArrayList<Filter>			categories;
	public static HashMap<String, Filter>	mainfilters;
	public static ArrayList<PromoItem>		homeItems;
	public static HashMap<String, String>	filters;
	public static HashMap<String, ArrayList<Filter>>	entity_Filters	= new HashMap<String, ArrayList<Filter>>();
	public static HashMap<String, ArrayList<PromoEntity>>	promoListBannerIds;
	public static HashMap<String, ArrayList<Entity>>	hiddenChainChildrencache;
	public static ArrayList<Entity>			innerDetailsPageList;
	public static EntitiesCache<String, Entity>	cache;
	public static ArrayList<String>			fullDescriptionIds;
	public static ArrayList<String>			advertorial_black_list;
	public static HashMap<String, String>	noShareIds;
	public static String					readMoreID						= "33";
	public static String					seeMoreID						= "34";
	/** Centre of the guide's area; the map zooms only to points within distance metres of it. */
	public static GeoLocation				CenterPoint						= new GeoLocation(37.09, 25.39, 30000);
	public static ArrayList<Patch>			DATABASE_PATCH_QUERIES;
	public static File[]					galleryDrawables;

	/*** IMAGES ***/
	public static ImagesMemoryCache			lruCache						= new ImagesMemoryCache();
	public static ImageLoader				loaderStatic;
	/** Image name without extension to photo id. */
	public static HashMap<String, String>	photos;
	/** Bundled drawables that count as downloaded photos: image name to size in bytes. */
	public static HashMap<String, Long>		DRAWALBLE_DATA					= new HashMap<String, Long>();

	private static boolean					drawablesState					= false;
	private static String[]					categoryInfo					= new String[4];
	private static PromoItem				homeItem;
	private static HashMap<String, Integer>	categoriesPoints;

	/*************************************************************************************/
	/* SETUP */
	/*************************************************************************************/

	/**
	 * Preferences, device values, server URLs and the content database. Runs from Splash and from
	 * the widget service when the process is new.
	 */
	public static void setupConstants(Context c) {
		Context app = c.getApplicationContext();
		initSharedPreferences(app);
		setUniqueId(app);
		setLocale(app);

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		DEVICE_DENSITY = metrics.densityDpi;
		DEVICE_WIDTH = metrics.widthPixels;
		DEVICE_HEIGHT = metrics.heightPixels;
		if (DEVICE_DENSITY <= DisplayMetrics.DENSITY_LOW)
			DEVICE_DPI_NAME = "ldpi";
		else if (DEVICE_DENSITY <= DisplayMetrics.DENSITY_MEDIUM)
			DEVICE_DPI_NAME = "mdpi";
		else if (DEVICE_DENSITY <= DisplayMetrics.DENSITY_HIGH)
			DEVICE_DPI_NAME = "hdpi";
		else if (DEVICE_DENSITY <= DisplayMetrics.DENSITY_XHIGH)
			DEVICE_DPI_NAME = "xhdpi";
		else if (DEVICE_DENSITY <= DisplayMetrics.DENSITY_XXHIGH)
			DEVICE_DPI_NAME = "xxhdpi";
		else
			DEVICE_DPI_NAME = "xxxhdpi";

		String server = app.getString(R.string.server_url);
		String pkg = app.getPackageName();
		UPDATE_VERSION_URL = server + "version.json";
		UPDATE_CONFIGURATION_URL = server + "configuration.txt";
		REMOTE_DB_UPDATE_URL = server + "db/";
		UPDATE_IMAGES_URL = server + "images/";
		PROMO_REMOTEPATH_URL = server + "promo/";
		ADVERTORIAL_SERVICE_URL = server + "advertorial.json";
		SETTINGS_SERVICE_URL = server + "settings.json";
		COMPETITIONS_URL = server + "competitions.json";
		CYDATIX_TOKEN_SERVICE_URL = server + "token";
		PATCHES_URL = server + "patches.json";
		All_APPS_URL = server + "apps/";
		DOWNLOAD_APP_URL = server + "download";
		SHARE_ENTITY_URL = server + "%lan/entity/%@";
		CYDATIX_SHARE_URL = server + "share/";
		BOOKING_LIST_URL = server + "booking/search?lang=@@LANG@@";
		BOOKING_CATEGORY_URL = server + "booking/?lang=@@LANG@@";
		BOOKING_DETAILS_URL = server + "booking/@@BOOKING_URL_C@@?lang=@@LANG@@";
		CYDATIX_UPDATE_URL = "market://details?id=" + pkg;
		CYDATIX_STORE_URL = "market://details?id=" + pkg;

		location_ID = pkg;
		SYSINFO_APPINFO = "app_id=" + pkg + "&app_version=" + getAppVersion(app) + "&os=android&os_version="
				+ Build.VERSION.RELEASE + "&device=" + Build.MODEL + "&dpi=" + DEVICE_DPI_NAME;
		DISTANCE_UNIT_VALUES_NAMES = new CharSequence[] { app.getString(R.string.settings_distance_km_name),
				app.getString(R.string.settings_distance_miles_name) };

		// The async image engine is on unless the settings service turns it off.
		editor.putBoolean("images_async_engine_status", getSettingsJSON().optBoolean("images_async_engine_status", true));
		editor.commit();

		// The start-up language selector shows once, until a language is stored.
		SHOW_LANGUAGE_SELECTOR = !sharedPreferences.contains("language");
		if (SHOW_LANGUAGE_SELECTOR) {
			editor.putString("language", DEFAULT_LANGUAGE);
			editor.commit();
		}

		getImageLoaderInstance(app);
		initDatabase(app, false);
	}

	/**
	 * Nothing to start: no crash reporter is bundled.
	 */
	public static void initCrittercism() {
	}

	/**
	 * Splash-time data: the promo names from the stored settings and the downloaded promos.
	 */
	public static void initPreLoadingConstants(Context c) {
		JSONObject settings = getSettingsJSON();
		PROMO_SPLASH_IMAGE_NAME = getSecuredJSONString(settings, "promo_splash_image");
		PROMO_HOME_LOGO_NAME = getSecuredJSONString(settings, "promo_home_logo");
		File dir = getDirInstance(1, c);
		if (dir != null && PROMO_SPLASH_IMAGE_NAME != null) {
			File promo = new File(dir, DEVICE_DPI_NAME + "_" + PROMO_SPLASH_IMAGE_NAME);
			if (promo.exists())
				PROMO_IMAGE_FILE = BitmapFactory.decodeFile(promo.getAbsolutePath());
		}
		// A downloaded home logo promo replaces the bundled logo as the name the home screen loads.
		if (dir != null && PROMO_HOME_LOGO_NAME != null && new File(dir, DEVICE_DPI_NAME + "_" + PROMO_HOME_LOGO_NAME).exists())
			MAIN_SCREEN_LOGO = PROMO_HOME_LOGO_NAME;
		PROMO_MAIN_CATEGORY_TOP_IMAGE_URL = PROMO_REMOTEPATH_URL + DEVICE_DPI_NAME + "_" + MAIN_SCREEN_LOGO;
	}

	/**
	 * Widget-side counterpart of initPreLoadingConstants: the widget's texts follow the stored
	 * language.
	 */
	public static void initWidgetConstants(Context c) {
		setLocale(c);
	}

	/**
	 * The widget reads the categories and the special filters without the home screen having run.
	 */
	public static void initCategoryFiltersFromWidget(Context c) {
		categories = CacheConstants.getCategoriesFromConfigurationFile("configuration.txt", c);
	}

	/**
	 * The settings JSON stored by UpdateManager, or an empty object.
	 */
	private static JSONObject getSettingsJSON() {
		try {
			String s = sharedPreferences.getString("settings", null);
			if (s != null)
				return new JSONObject(s);
		} catch (JSONException e) {
			if (LOGENABLE)
				e.printStackTrace();
		}
		return new JSONObject();
	}

	/**
	 * The default preferences file, so that the preference screens and the widget read the same
	 * keys.
	 */
	public static void initSharedPreferences(Context c) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
		editor = sharedPreferences.edit();
	}

	/**
	 * A stored 16-digit id, created on first use.
	 */
	public static void setUniqueId(Context c) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		UNIQUE_IDENTIFIER = sharedPreferences.getString("unique_id", null);
		if (UNIQUE_IDENTIFIER == null) {
			UNIQUE_IDENTIFIER = System.currentTimeMillis() + String.format(Locale.US, "%03d", new Random().nextInt(1000));
			editor.putString("unique_id", UNIQUE_IDENTIFIER);
			editor.commit();
		}
	}

	/**
	 * Splits uid into n parts of equal length, the last taking the rest; null for an empty id.
	 */
	public static ArrayList<String> splitUniqueId(int n, String uid) {
		if (uid == null || uid.length() < n)
			return null;
		ArrayList<String> parts = new ArrayList<String>();
		int len = uid.length() / n;
		for (int i = 0; i < n; i++)
			parts.add(i == n - 1 ? uid.substring(i * len) : uid.substring(i * len, (i + 1) * len));
		return parts;
	}

	/*************************************************************************************/
	/* DATABASE */
	/*************************************************************************************/

	/**
	 * Opens Content<LANG>.db of the selected language, copying it in when needed, and records its
	 * version under db_versions. Runs on worker threads too, so it does not touch the UI.
	 */
	public static void initDatabase(Context c, boolean fromOldApp) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		clearDatabase();
		try {
			sqliteAdapter = new SQLiteAdapter(c.getApplicationContext(), getDatabaseNameFromPreferences());
			DatabaseProcedureError = !sqliteAdapter.createDataBase(fromOldApp);
		} catch (Exception e) {
			if (LOGENABLE)
				e.printStackTrace();
			DatabaseProcedureError = true;
		}
		if (!DatabaseProcedureError) {
			if (sqliteAdapter.isDBChangedLive() && REMOTE_DB_VERSION != null)
				editor.putString("db_versions", REMOTE_DB_VERSION);
			else if (sqliteAdapter.isDBAltered())
				editor.putString("db_versions", LOCAL_DB_VERSION);
			editor.commit();
			UPDATE_DATABASE_FILES = false;
		}
	}

	public static void clearDatabase() {
		if (sqliteAdapter != null) {
			try {
				sqliteAdapter.close();
			} catch (Exception e) {
				if (LOGENABLE)
					e.printStackTrace();
			}
			sqliteAdapter = null;
		}
	}

	public static String getDatabaseNameFromPreferences() {
		return "Content" + getLanguageDB() + ".db";
	}

	/**
	 * Before UpdateActivity replaces the content: the database is closed and the entity caches
	 * emptied, so that nothing keeps reading the old file.
	 */
	public static void ReloadDataForUpdate() {
		clearDatabase();
		cache = null;
		entity_Filters.clear();
		hiddenChainChildrencache = null;
	}

	/**
	 * URL of the patch service, with the language, the database version and the last patch
	 * version already run.
	 */
	public static String getPatchVersionToRequest(int mode) {
		String lang = getSelectedLanguage();
		return PATCHES_URL + "?lang=" + lang
				+ "&db=" + sharedPreferences.getString("db_versions", LOCAL_DB_VERSION)
				+ "&patch=" + sharedPreferences.getString(lang + "_executed_patch_version", "0");
	}

	/**
	 * Keeps the patch queries of the selected language, e.g.
	 * {"patch_version":"2","patches":[{"language":"en","query":"UPDATE ..."}]}, and records the
	 * version so the next request asks for newer patches only.
	 */
	public static void setDBPatches(JSONObject patch) {
		JSONArray list = patch.optJSONArray("patches");
		String version = getSecuredJSONString(patch, "patch_version");
		String lang = getSelectedLanguage();
		if (list == null || version == null)
			return;
		ArrayList<Patch> queries = new ArrayList<Patch>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.optJSONObject(i);
			if (p != null && lang.equalsIgnoreCase(p.optString("language")) && getSecuredJSONString(p, "query") != null)
				queries.add(new Patch(p.optString("language"), p.optString("query")));
		}
		DATABASE_PATCH_QUERIES = queries;
		editor.putString(lang + "_executed_patch_version", version);
		editor.commit();
	}

	/*************************************************************************************/
	/* LANGUAGE */
	/*************************************************************************************/

	/**
	 * The stored language code ("en", "gr"); null before the preferences are set up.
	 */
	public static String getSelectedLanguage() {
		if (sharedPreferences == null)
			return null;
		return sharedPreferences.getString("language", DEFAULT_LANGUAGE);
	}

	/**
	 * Index of the selected language in LANGUAGE_VALUES, 0 when unknown.
	 */
	public static int getIndexForSelectedLanguage() {
		String lang = getSelectedLanguage();
		for (int i = 0; i < LANGUAGE_VALUES.length; i++) {
			if (LANGUAGE_VALUES[i].toString().equalsIgnoreCase(lang))
				return i;
		}
		return 0;
	}

	/**
	 * The language part of the content database name, e.g. "EN" or "GR".
	 */
	public static String getLanguageDB() {
		String lang = getSelectedLanguage();
		return (lang != null ? lang : DEFAULT_LANGUAGE).toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Applies the stored language to the resources; "gr" is the locale "el".
	 */
	public static void setLocale(Context c) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		String lang = getSelectedLanguage();
		if (lang.equalsIgnoreCase("gr"))
			lang = "el";
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		for (Resources res : new Resources[] { c.getResources(), c.getApplicationContext().getResources() }) {
			Configuration config = res.getConfiguration();
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static String getLocale(Context c) {
		return c.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Opens the language screen; its rows store the pick and restart home.
	 */
	public static void initLanguageSelector(Activity a) {
		SHOW_LANGUAGE_SELECTOR = false;
		Intent i = new Intent(a, LanguageActivity.class);
		a.startActivity(i);
	}

	/**
	 * Starts over from the splash screen in a new task, so the home screen, its categories and the
	 * content database follow the newly stored language.
	 */
	public static void restartHome(Context c) {
		clearDatabase();
		cache = null;
		entity_Filters.clear();
		Intent i = new Intent(c, Splash.class);
		i.putExtra("fromRestart", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.startActivity(i);
		if (c instanceof Activity)
			((Activity) c).finish();
	}

	/*************************************************************************************/
	/* SESSIONS */
	/*************************************************************************************/

	/**
	 * which 1: a home session is open; which 2: the splash screen is in the foreground. Kept in the
	 * preferences, so a new process still sees them.
	 */
	public static boolean getSessionStatus(int which, Context c) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		return sharedPreferences.getBoolean("session_status_" + which, false);
	}

	public static void setSessionStatus(int which, boolean on, Context c) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		editor.putBoolean("session_status_" + which, on);
		editor.commit();
	}

	public static void restartSessions(Context c) {
		setSessionStatus(1, false, c);
		setSessionStatus(2, false, c);
	}

	/**
	 * True when the top activity of the running task has this class name.
	 */
	public static boolean isTopActivity(String className, Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().equals(className);
	}

	/**
	 * Stops the timer that expires the cached location fix.
	 */
	public static void handleNetLoc() {
		if (NetLoc.handler != null && NetLoc.mRunnable != null)
			NetLoc.handler.removeCallbacks(NetLoc.mRunnable);
	}

	/*************************************************************************************/
	/* DIALOGS AND FLOWS */
	/*************************************************************************************/

	/**
	 * mode 1 (try again) and mode 2 (reinstall) cannot be dismissed and close the screen; mode 3 is
	 * a plain notice.
	 */
	public static void GenericDialog(String title, String message, final Context c, final int mode) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(c, android.R.style.Theme_Material_Dialog_Alert);
		else
			builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(mode == 3);
		builder.setPositiveButton(c.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (mode != 3 && c instanceof Activity)
					((Activity) c).finish();
			}
		});
		builder.create().show();
	}

	/**
	 * mode 1, home start: records the running app version and offers, once, to download all
	 * images when the async image engine is on.
	 */
	public static void DialogActionsOnStart(Activity a, int mode) {
		if (mode == 1) {
			editor.putString("app_version", getAppVersion(a));
			editor.commit();
			if (a instanceof MainActivity
					&& sharedPreferences.getBoolean("images_async_engine_status", false)
					&& !sharedPreferences.getBoolean("images_dialog_init", false)
					&& !sharedPreferences.getBoolean("cache_all_images", false)) {
				((MainActivity) a).openCustomDialog();
			}
		}
	}

	/**
	 * Without Play services the start-up still goes on: when carryOn is set the continue broadcast
	 * that Splash waits for is sent.
	 */
	public static boolean checkPlayServices(Activity a, int mode, boolean carryOn) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(a) == ConnectionResult.SUCCESS)
			return true;
		Log.w("PlayServices", "not available, mode " + mode);
		if (carryOn)
			broadCast(a.getPackageName() + "_CONTINUE_OPERATION_AFTERLOADING", a);
		return false;
	}

	public static void startUpdateManager(int mode, Context c) {
		new UpdateManager(mode, c);
	}

	/**
	 * 400 no fix in time, 500 location services failed, 600 location is off (offers the location
	 * settings). With finish set the screen closes on OK.
	 */
	public static void alertLocationErrors(final Context c, int code, final boolean finish) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(c, android.R.style.Theme_Material_Dialog_Alert);
		else
			builder = new AlertDialog.Builder(c);
		if (code == 600) {
			builder.setMessage(c.getString(R.string.widget_nogps));
			builder.setNegativeButton(c.getString(R.string.change_settings), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
		} else if (code == 400) {
			builder.setMessage(c.getString(R.string.location_not_determined));
		} else {
			builder.setMessage(c.getString(R.string.generic_error_message));
		}
		builder.setPositiveButton(c.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (finish && c instanceof Activity)
					((Activity) c).finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the app with package appLaunch, handing it the parameters as its "search" extra, or
	 * its store page when it is not installed.
	 */
	public static void launchExternalApp(Context c, String appLaunch, String parameters, String selector, String targetClassName, boolean animate) {
		Intent i = c.getPackageManager().getLaunchIntentForPackage(appLaunch);
		if (i != null) {
			if (parameters != null)
				i.putExtra("search", parameters);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		} else {
			try {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appLaunch)));
			} catch (ActivityNotFoundException e) {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appLaunch)));
			}
		}
		if (animate && c instanceof Activity)
			((Activity) c).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
	}

	public static void broadCast(String action, Context c) {
		c.sendBroadcast(new Intent(action));
	}

	/**
	 * Registers the push installation with the server once, through the token service.
	 */
	public static void checkParseNots(Activity a) {
		if (!sharedPreferences.getBoolean("TOKEN_SEND", false) && hasConnection(a)) {
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			if (installation != null && installation.getInstallationId() != null)
				new RMServices(a).postToken(UNIQUE_IDENTIFIER, installation.getInstallationId());
		}
	}

	/*************************************************************************************/
	/* BRANCH */
	/*************************************************************************************/

	/**
	 * Keeps the clicked link, requested once by UpdateManager and then cleared.
	 */
	public static void createPendingBranchObject(JSONObject params, Context c) {
		String link = getSecuredJSONString(params, "~referring_link");
		if (link != null) {
			editor.putString("pendingBranch", link);
			editor.commit();
		}
	}

	public static String checkPendingBranchObject() {
		return sharedPreferences.getString("pendingBranch", null);
	}

	public static boolean isUserIdentified(String packageName, Context c) {
		return Branch.getInstance(c).isUserIdentified();
	}

	/*************************************************************************************/
	/* ANALYTICS AND CATEGORY STATE */
	/*************************************************************************************/

	/**
	 * No analytics SDK is bundled: every hit is logged, whatever the two flags.
	 */
	public static void AnalyticsSendEvent(Context c, String category, String action, String label, long value, boolean flag1, boolean flag2) {
		Log.i("Analytics", "event category=" + category + " action=" + action + " label=" + label + " value=" + value);
	}

	public static void AnalyticsSendView(Context c, String screenName) {
		Log.i("Analytics", "view screen=" + screenName);
	}

	/**
	 * slot 1 id, 2 name, 3 short name of the current top category.
	 */
	public static void setCategoryInfo(String value, int slot) {
		categoryInfo[slot] = value;
	}

	public static String getCategoryInfo(int slot) {
		return categoryInfo[slot];
	}

	/**
	 * The last home item tapped (from 0 the home screen, 1 the category menu).
	 */
	public static void setHomeItem(PromoItem item, int from) {
		homeItem = item;
	}

	public static PromoItem getHomeItem() {
		return homeItem;
	}

	/**
	 * Loads the stored visit points per category.
	 */
	public static void setCategoriesPointsHashMap() {
		categoriesPoints = new HashMap<String, Integer>();
		try {
			JSONObject stats = new JSONObject(sharedPreferences.getString("category_stats", "{}"));
			Iterator<String> keys = stats.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				categoriesPoints.put(key, stats.optInt(key));
			}
		} catch (JSONException e) {
			if (LOGENABLE)
				e.printStackTrace();
		}
	}

	/**
	 * Adds the points of the screen (a VisitScreenRanking value) to the category, and those of a
	 * second-level visit to the sub-category, and stores them.
	 */
	public static void storeCategoryVisitTimes(String catId, String secondCatId, int screen, Context c) {
		if (categoriesPoints == null)
			setCategoriesPointsHashMap();
		addPoints(catId, screen);
		if (secondCatId != null)
			addPoints(secondCatId, Enumerations.VisitScreenRanking.DETAILS_PAGE_SECOND_CAT.value);
		editor.putString("category_stats", new JSONObject(categoriesPoints).toString());
		editor.commit();
	}

	private static void addPoints(String id, int points) {
		Integer old = categoriesPoints.get(id);
		categoriesPoints.put(id, (old == null ? 0 : old) + points);
	}

	/*************************************************************************************/
	/* RESOURCES AND TEXT */
	/*************************************************************************************/

	/**
	 * Drawable id by name, -1 when there is none.
	 */
	public static int getDrawable(Context c, String name) {
		if (name == null)
			return -1;
		int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
		return id > 0 ? id : -1;
	}

	/**
	 * String resource id by name.
	 */
	public static int getString(Context c, String name) {
		return c.getResources().getIdentifier(name, "string", c.getPackageName());
	}

	/**
	 * A file name as a resource name and photos key: "Home_43.png" gives "home_43".
	 */
	public static String replaceImgTags(String fileName) {
		return fileName.toLowerCase(Locale.ENGLISH).replaceAll("\\.(png|jpg|jpeg|gif)$", "").replaceAll("[^a-z0-9_]", "_");
	}

	/**
	 * Asset folder/name copied into the files folder, so that it can be read as a file; null when
	 * there is no such asset.
	 */
	public static File getFileFromAssets(String name, String folder, Context c) {
		File dir = new File(c.getFilesDir(), folder);
		File file = new File(dir, name);
		if (file.exists())
			return file;
		try {
			InputStream in = c.getAssets().open(folder + "/" + name);
			dir.mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
				out.write(buffer, 0, length);
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * An asset read into a string, null when it cannot be read.
	 */
	public static String getAdvertorialJSONFromBundle(String assetName, Context c) {
		try {
			return convertStreamToString(c.getAssets().open(assetName));
		} catch (IOException e) {
			return null;
		}
	}

	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append("\n");
			reader.close();
		} catch (IOException e) {
			if (LOGENABLE)
				e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The value as a string; null for a missing key or a JSON null.
	 */
	public static String getSecuredJSONString(JSONObject o, String key) {
		if (o == null || o.isNull(key))
			return null;
		return o.optString(key);
	}

	public static String getAppVersion(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A Unix timestamp in seconds as a Date; the epoch when it cannot be read.
	 */
	public static Date getUnixTimestampFromDate(String ts) {
		try {
			return new Date(Long.parseLong(ts.trim()) * 1000L);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	public static String getTruncatedString(String s, int max) {
		if (s == null || s.length() <= max)
			return s;
		return s.substring(0, max) + "...";
	}

	/**
	 * Characters of a link that fit one line of the screen.
	 */
	public static int getMaxLengthFromDensity(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels / metrics.density / 9);
	}

	public static int getPxfromDP(Context c, int dp) {
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String checkHttp(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
			return "http://" + url;
		return url;
	}

	/**
	 * Doubles single quotes for use inside an SQL string.
	 */
	public static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Fills @@DISTANCE_UNIT@@, @@TEMPERATURE_UNIT@@, @@WIND_UNIT@@ and @@LANG@@ of a content URL
	 * from the preferences.
	 */
	public static String replaceUrlUnits(String url) {
		if (url == null)
			return null;
		return url.replace("@@DISTANCE_UNIT@@", sharedPreferences.getString("distance_unit", DEFAULT_DISTANCE_UNIT))
				.replace("@@TEMPERATURE_UNIT@@", sharedPreferences.getString("temperature_unit", DEFAULT_TEMPERATURE_UNIT))
				.replace("@@WIND_UNIT@@", sharedPreferences.getString("wind_unit", DEFAULT_WIND_UNIT))
				.replace("@@LANG@@", getSelectedLanguage());
	}

	/**
	 * A chain parent is shared only if its category allows it.
	 */
	public static boolean shareEntityToFacebook(Entity entity, String categoryID) {
		if (!entity.isChainParent || mainfilters == null)
			return true;
		Filter category = mainfilters.get(categoryID != null ? categoryID : entity.mainCategory);
		return category == null || category.facebookShareForParents;
	}

	public static void setAlpha(View v, float alpha) {
		v.setAlpha(alpha);
	}

	/*************************************************************************************/
	/* NETWORK */
	/*************************************************************************************/

	public static boolean hasConnection(Context c) {
		return new NetworkConnectionMonitor(c).hasConnection();
	}

	public static boolean isUsingWIFI(Context c) {
		NetworkConnectionMonitor monitor = new NetworkConnectionMonitor(c);
		return monitor.hasConnection() && monitor.status == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether the device can dial and send text messages.
	 */
	public static boolean hasPhoneNetwork(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/*************************************************************************************/
	/* UNITS AND DISTANCES */
	/*************************************************************************************/

	/**
	 * Unit word for a radius in the stored distance unit: km, mile or miles.
	 */
	public static String getUnit(Context c, String radius) {
		if (sharedPreferences == null)
			initSharedPreferences(c);
		if (sharedPreferences.getString("distance_unit", DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")) {
			if ("1".equals(radius))
				return c.getString(R.string.settings_distance_mile_name);
			return c.getString(R.string.settings_distance_miles_name);
		}
		return c.getString(R.string.settings_distance_km_name);
	}

	/**
	 * The smallest radius of the stored unit that holds an entity around lat/lon, or the largest
	 * when none does.
	 */
	public static int radiusForNearMe(Double lat, Double lon, Context c) {
		boolean miles = sharedPreferences.getString("distance_unit", DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles");
		CharSequence[] radii = miles ? DISTANCE_ARRAY_VALUES_MILES : DISTANCE_ARRAY_VALUES;
		float nearest = Float.MAX_VALUE;
		if (sqliteAdapter != null && lat != null && lon != null) {
			Cursor cursor = sqliteAdapter.getDatabase().rawQuery(
					"SELECT GEOLAT_F, GEOLONG_F FROM Entity WHERE GEOLAT_F IS NOT NULL AND GEOLONG_F IS NOT NULL", null);
			float[] result = new float[1];
			while (cursor.moveToNext()) {
				Location.distanceBetween(lat, lon, cursor.getDouble(0), cursor.getDouble(1), result);
				nearest = Math.min(nearest, result[0]);
			}
			cursor.close();
		}
		for (CharSequence radius : radii) {
			float metres = Integer.parseInt(radius.toString()) * (miles ? 1609.34f : 1000f);
			if (nearest <= metres)
				return Integer.parseInt(radius.toString());
		}
		return Integer.parseInt(radii[radii.length - 1].toString());
	}

	/*************************************************************************************/
	/* FILES AND IMAGES */
	/*************************************************************************************/

	/**
	 * mode 1: downloads (configuration, database archive, promos); mode 2: the image cache. Both on
	 * external storage; null when it is not mounted.
	 */
	public static File getDirInstance(int mode, Context c) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = c.getExternalFilesDir(mode == 1 ? "data" : "images");
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * The universal image loader, set up on first use with memory and disk caching.
	 */
	public static ImageLoader getImageLoaderInstance(Context c) {
		if (loaderStatic == null || !loaderStatic.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c.getApplicationContext())
					.defaultDisplayImageOptions(options).build();
			loaderStatic = ImageLoader.getInstance();
			loaderStatic.init(config);
		}
		return loaderStatic;
	}

	public static String getImagesExtensionType() {
		return ".png";
	}

	/**
	 * Total size in MB of all the guide's images, as given by the settings service; null when
	 * unknown.
	 */
	public static String getTotalImagesSize() {
		return getSecuredJSONString(getSettingsJSON(), "total_images_size");
	}

	/**
	 * MB of the bundled drawables, stored by ImagesHandler; 0 while unknown.
	 */
	public static long getTotalDrawablesSize() {
		return sharedPreferences.getLong("drawables_images_size", 0);
	}

	/**
	 * Finds the photos that ship as drawables, hands them to ImagesHandler to be marked as
	 * downloaded, and returns their size in MB.
	 */
	public static long extractDrawablesSize(Context c) {
		long bytes = 0;
		if (photos != null) {
			for (String name : photos.keySet()) {
				int res = getDrawable(c, name);
				if (res > 0) {
					try {
						AssetFileDescriptor fd = c.getResources().openRawResourceFd(res);
						DRAWALBLE_DATA.put(name, fd.getLength());
						bytes += fd.getLength();
						fd.close();
					} catch (Exception e) {
						if (LOGENABLE)
							e.printStackTrace();
					}
				}
			}
		}
		if (DRAWALBLE_DATA.size() > 0)
			new ImagesHandler(c).GetAvailableDrawables();
		return ImagesHandler.bytesToMB(bytes);
	}

	public static void writeDrawablesState(boolean running) {
		drawablesState = running;
	}

	public static boolean getDrawablesState() {
		return drawablesState;
	}

	/**
	 * Photos of the content that are not yet on the device (name to photo id).
	 */
	public static HashMap<String, String> getNotAvailablePhotos(Context c) {
		return CacheConstants.getPhotosNotPresentInAvailableTable();
	}

	/**
	 * Empties the memory caches of bitmaps; safe from any thread.
	 */
	public static void evictCaches() {
		lruCache.evictAll();
		if (loaderStatic != null && loaderStatic.isInited())
			loaderStatic.clearMemoryCache();
	}

	/**
	 * Deletes the files of the cache folder older than numDays days; 0 deletes them all.
	 */
	public static void clearCache(Context c, int numDays) {
		clearCacheFolder(c.getCacheDir(), System.currentTimeMillis() - numDays * 24L * 3600L * 1000L);
	}

	private static void clearCacheFolder(File dir, long before) {
		File[] children = dir != null ? dir.listFiles() : null;
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				clearCacheFolder(child, before);
			if (child.lastModified() <= before)
				child.delete();
		}
	}

	/**
	 * Releases the drawables of a view tree so the screen's bitmaps can be collected.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			if (!(view instanceof AdapterView))
				((ViewGroup) view).removeAllViews();
		}
	}
}

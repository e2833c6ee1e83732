package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.Version;
import stubs.server.ContentServer;

/** Update checks, the update download, DB patches and images, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private File tmp;

	@Before
	public void setUp() throws Exception {
		tmp = Files.createTempDirectory("update-test").toFile();
		ContentServer.failing = false;
		AppDriver.startServer();
		AppDriver.allowAll();
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		ContentServer.failing = false;
		System.clearProperty("server.data.dir");
		System.clearProperty("server.db.dir");
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The server answers this version JSON (other answers 404). */
	private void serverVersion(String json) throws Exception {
		File data = new File(tmp, "data");
		data.mkdirs();
		Files.write(new File(data, "version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty("server.data.dir", data.getAbsolutePath());
	}

	/** The server's newer ContentEN.db: the bundled one plus stubs/server/data/update_EN.sql. */
	private void serverDatabase() throws Exception {
		File dir = new File(tmp, "db");
		dir.mkdirs();
		File db = new File(dir, "ContentEN.db");
		try (InputStream in = AppDriver.app().getAssets().open("ContentEN.db")) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		StringBuilder statement = new StringBuilder();
		for (String line : Files.readAllLines(new File("stubs/server/data/update_EN.sql").toPath())) {
			if (line.startsWith("--"))
				continue;
			statement.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				sql.execSQL(statement.toString());
				statement.setLength(0);
			}
		}
		sql.close();
		System.setProperty("server.db.dir", dir.getAbsolutePath());
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static String str(int id) {
		return AppDriver.app().getString(id);
	}

	private static Splash launchSplash() {
		return AppDriver.start(Splash.class, AppDriver.launcherIntent());
	}

	private static String entityField(String field, int id) {
		Cursor c = GlobalConstants.sqliteAdapter.getDatabase().rawQuery(
				"SELECT " + field + " FROM Entity WHERE entEntityID = ?", new String[] { String.valueOf(id) });
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** The server offers a newer DB and config: the data dialog; off Wi-Fi its OK gives the no-Wi-Fi dialog, cancel goes home. */
	@Test
	public void startupCheckOffersDataUpdate() {
		launchSplash();
		AlertDialog offer = AppDriver.waitForDialog(15000);
		assertEquals(str(R.string.data_update_popup_text), message(offer));
		AppDriver.tap(offer, DialogInterface.BUTTON_POSITIVE);
		AlertDialog noWifi = AppDriver.shownDialog();
		assertEquals(str(R.string.generic_option_notavailable_wifi), message(noWifi));
		AppDriver.tap(noWifi, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(AppDriver.waitFor(MainActivity.class, 2000));
	}

	/** Decisions for each server answer: forced app update, no storage, failed promos, nothing new → straight home. */
	@Test
	public void decisionsForEachServerAnswer() throws Exception {
		serverVersion("{\"app_version\":\"2.0\",\"app_version_min\":\"2.0\",\"db_version\":\"1.0\",\"config_version\":\"1.0\","
				+ "\"app_version_min_msg\":[\"Update the app\"]}");
		Splash splash = launchSplash();
		AlertDialog forced = AppDriver.waitForDialog(15000);
		assertEquals("Update the app", message(forced));
		assertEquals(str(R.string.generic_cancel), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		AppDriver.tap(forced, DialogInterface.BUTTON_POSITIVE);
		Intent store = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(splash.isFinishing());

		// a DB minimum with ",A" also asks for the app
		serverVersion("{\"app_version\":\"1.0\",\"db_version\":\"1.2\",\"db_version_min\":\"1.1,A\",\"config_version\":\"1.0\","
				+ "\"app_version_min_msg\":[\"Update the app\"]}");
		launchSplash();
		assertEquals(str(R.string.update_popup_update_button),
				AppDriver.waitForDialog(15000).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		AppDriver.shownDialog().dismiss();
		serverVersion("{\"app_version\":\"1.0\",\"db_version\":\"1.1\",\"config_version\":\"1.0\"}");
		launchSplash();
		AlertDialog offer = AppDriver.waitForDialog(15000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppDriver.tap(offer, DialogInterface.BUTTON_POSITIVE);
		boolean noStorage = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			noStorage |= d.isShowing() && d instanceof AlertDialog && str(R.string.update_no_storage).equals(message((AlertDialog) d));
		assertTrue(noStorage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		serverVersion("{\"app_version\":\"1.0\",\"db_version\":\"1.0\",\"config_version\":\"1.0\"}");
		AppDriver.shownDialog().dismiss();
		// nothing new, but promos that failed to download: their download is offered
		GlobalConstants.editor.putBoolean("promo_images_failed", true).commit();
		launchSplash();
		assertEquals(str(R.string.data_update_popup_text), message(AppDriver.waitForDialog(15000)));
		AppDriver.shownDialog().dismiss();
		GlobalConstants.editor.putBoolean("promo_images_failed", false).commit();
		launchSplash();
		assertNotNull(AppDriver.waitFor(MainActivity.class, 15000));
		assertNull(AppDriver.shownDialog());
	}

	/** Version rules the decisions rest on. */
	@Test
	public void versionComparison() {
		assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
		assertTrue(new Version("2.0").compareTo(new Version("2.0.0")) == 0);
		assertTrue(new Version("1.0").compareTo(new Version("1.1")) < 0);
		// a version string that is not valid (stored as null) is older than a valid one
		assertTrue(new Version("1.0").compareTo(new Version("1.x")) > 0);
		assertFalse(new Version("1.0").equals(new Version("1.x")));
		assertTrue(Version.checkVersionIntegrity("1.2.3"));
		assertFalse(Version.checkVersionIntegrity("1.x"));
	}

	/** Settings → Update now: the data dialog (Wi-Fi) → home with GUEST_ACTION_NUM 2; nothing new → the toast. */
	@Test
	public void manualCheckFromSettings() throws Exception {
		AppDriver.launchToHome();
		wifi();
		SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent(AppDriver.app(), SettingsActivity.class));
		while (AppDriver.nextStarted() != null);
		Intent home = acceptManualOffer(settings);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("GUEST_ACTION_NUM", 0));
		assertTrue(home.getBooleanExtra("DBUpdate", false));

		serverVersion("{\"app_version\":\"1.0\",\"db_version\":\"1.0\",\"config_version\":\"1.0\"}");
		settings = AppDriver.start(SettingsActivity.class, new Intent(AppDriver.app(), SettingsActivity.class));
		clickPreference(settings, "update_now");
		AppDriver.idle(3000);
		assertEquals(str(R.string.settings_screen_toast_no_updates), ShadowToast.getTextOfLatestToast());

		// images left to fetch and promos that failed: one offer fetches both
		GlobalConstants.editor.putBoolean("cache_all_images", true).putBoolean("promo_images_failed", true).commit();
		assertEquals(5, acceptManualOffer(settings).getIntExtra("GUEST_ACTION_NUM", 0));
	}

	/** Settings → Update now, OK on the offer that follows the check: the screen started. */
	private static Intent acceptManualOffer(SettingsActivity settings) {
		clickPreference(settings, "update_now");
		AlertDialog offer = AppDriver.waitForDialog(1000);
		for (int t = 0; t < 150 && offer instanceof android.app.ProgressDialog; t++) {
			AppDriver.idle(100);
			offer = AppDriver.waitForDialog(1000);
		}
		assertEquals(str(R.string.data_update_popup_text), message(offer));
		AppDriver.tap(offer, DialogInterface.BUTTON_POSITIVE);
		return AppDriver.nextStarted();
	}

	@SuppressWarnings("deprecation")
	private static void clickPreference(SettingsActivity settings, String key) {
		android.preference.Preference p = settings.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		AppDriver.idle(200);
	}

	/** Accepting the startup offer downloads config, DB and promos with progress; continue shows the new content,
	 * the next launch the promos (native graphics, as the README's start runs). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void updateDownloadsNewContent() throws Exception {
		serverDatabase();
		wifi();
		AppDriver.launchToHome(); // the first launch learns the promos' names from the server's settings
		// an earlier run fetched the home logo but not the splash promo
		Files.copy(new File("stubs/server/data/promo/home_logo_promo.png").toPath(), new File(GlobalConstants.getDirInstance(1,
				AppDriver.app()), GlobalConstants.DEVICE_DPI_NAME + "_home_logo_promo.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		GlobalConstants.editor.putBoolean("promo_images_failed", true).commit();
		launchSplash();
		AppDriver.tap(AppDriver.waitForDialog(15000), DialogInterface.BUTTON_POSITIVE);
		UpdateActivity update = AppDriver.waitFor(UpdateActivity.class, 3000);
		View cont = AppDriver.runUpdateToContinue(update);
		assertEquals(str(R.string.update_completed), ((TextView) update.findViewById(R.id.update_title)).getText().toString());
		assertEquals(100, update.progressStatus);
		cont.performClick();
		assertNotNull(AppDriver.waitFor(MainActivity.class, 2000));
		assertEquals("Kalami Beach", entityField("TITLE_S", 1013));
		assertEquals("1.1", GlobalConstants.sharedPreferences.getString("db_versions", null));
		assertEquals("1.1", GlobalConstants.sharedPreferences.getString("config_version", null));
		assertTrue(GlobalConstants.sharedPreferences.getString("config_version", "").length() > 0);
		// the missing promo came, so the failure is cleared
		assertFalse(GlobalConstants.sharedPreferences.getBoolean("promo_images_failed", true));

		Splash again = launchSplash();
		AppDriver.idle(3000);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.splash_bg_main)).getDrawable()).getBitmap();
		assertEquals(90, shown.getWidth()); // splash_promo.png, not the bundled logo
		assertEquals("home_logo_promo.png", GlobalConstants.MAIN_SCREEN_LOGO);
	}

	/** The server failing, then the DB zip missing → the fail dialog each time; Retry with both back completes. */
	@Test
	public void failureAndRetry() throws Exception {
		serverDatabase();
		wifi();
		launchSplash();
		AlertDialog offer = AppDriver.waitForDialog(15000);
		ContentServer.failing = true;
		AppDriver.tap(offer, DialogInterface.BUTTON_POSITIVE);
		UpdateActivity update = AppDriver.waitFor(UpdateActivity.class, 3000);
		AlertDialog fail = AppDriver.waitForDialog(20000);
		assertEquals(str(R.string.update_fail_content), message(fail));
		// back up but without the DB zip: the config comes, the DB fails
		ContentServer.failing = false;
		File noDb = new File(tmp, "none");
		noDb.mkdirs();
		System.setProperty("server.db.dir", noDb.getAbsolutePath());
		AppDriver.tap(fail, DialogInterface.BUTTON_POSITIVE);
		fail = AppDriver.waitForDialog(20000);
		assertEquals(str(R.string.update_fail_content), message(fail));
		serverDatabase();
		Object failed = update.downloadTask;
		AppDriver.tap(fail, DialogInterface.BUTTON_POSITIVE);
		// the retry is the task that cancel and the kill broadcast stop
		assertNotSame(failed, update.downloadTask);
		View cont = AppDriver.runUpdateToContinue(update);
		assertEquals(View.VISIBLE, cont.getVisibility());
		cont.performClick();
		assertNotNull(AppDriver.waitFor(MainActivity.class, 2000));
		assertEquals("Kalami Beach", entityField("TITLE_S", 1013));
		// the retry records the versions it installed, so the update is not offered again
		assertEquals("1.1", GlobalConstants.sharedPreferences.getString("db_versions", null));
		assertEquals("1.1", GlobalConstants.sharedPreferences.getString("config_version", null));
	}

	/** A config-only update whose file is not JSON fails and leaves the config in use readable. */
	@Test
	public void brokenConfigKeepsTheOldOne() throws Exception {
		serverVersion("{\"app_version\":\"1.0\",\"db_version\":\"1.0\",\"config_version\":\"1.1\"}");
		Files.write(new File(tmp, "data/configuration.txt").toPath(), "{\"categories\": [".getBytes(StandardCharsets.UTF_8));
		wifi();
		launchSplash();
		AppDriver.tap(AppDriver.waitForDialog(15000), DialogInterface.BUTTON_POSITIVE);
		UpdateActivity update = AppDriver.waitFor(UpdateActivity.class, 3000);
		AlertDialog fail = AppDriver.waitForDialog(20000);
		assertEquals(str(R.string.update_fail_content), message(fail));
		assertFalse(CacheConstants.getCategoriesFromConfigurationFile("configuration.txt", AppDriver.app()).isEmpty());
		// Retry with a good file: it is the config in use, and its version is recorded
		Files.copy(new File("stubs/server/data/configuration.txt").toPath(), new File(tmp, "data/configuration.txt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		AppDriver.tap(fail, DialogInterface.BUTTON_POSITIVE);
		AppDriver.runUpdateToContinue(update);
		assertEquals("1.1", GlobalConstants.sharedPreferences.getString("config_version", null));
		assertTrue(new File(GlobalConstants.getDirInstance(1, AppDriver.app()), "configuration.txt").exists());
	}

	/** A bundled DB newer than the installed one is installed, even with an older download left in the download folder. */
	@Test
	public void bundledNewerDatabaseWinsOverAnOldDownload() throws Exception {
		GlobalConstants.setupConstants(AppDriver.app());
		GlobalConstants.UPDATE_DATABASE_FILES = false;
		GlobalConstants.initDatabase(AppDriver.app(), false);
		File stale = new File(GlobalConstants.getDirInstance(1, AppDriver.app()), "ContentEN.db");
		try (InputStream in = AppDriver.app().getAssets().open("ContentEN.db")) {
			Files.copy(in, stale.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(stale.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("UPDATE Entity SET TITLE_S = 'Old title' WHERE entEntityID = 1001");
		sql.close();
		GlobalConstants.editor.putString("db_versions", "0.9").commit();
		GlobalConstants.initDatabase(AppDriver.app(), false);
		assertEquals("Aegean View Hotel", entityField("TITLE_S", 1001));
		assertEquals(GlobalConstants.LOCAL_DB_VERSION, GlobalConstants.sharedPreferences.getString("db_versions", null));
	}

	/** The startup check fetches the server's patch; home runs it once and records its version. */
	@Test
	public void patchesAppliedOnce() {
		AppDriver.launchToHome();
		AppDriver.idle(2000);
		assertEquals("Daily from 12:00 to 01:00", entityField("OPENING_HOURS_S", 1004));
		assertEquals("1", GlobalConstants.sharedPreferences.getString("en_executed_patch_version", null));
		assertTrue(GlobalConstants.getPatchVersionToRequest(1).endsWith("patch=1"));
		AppDriver.launchToHome();
		AppDriver.idle(1000);
		assertTrue(GlobalConstants.DATABASE_PATCH_QUERIES == null || GlobalConstants.DATABASE_PATCH_QUERIES.isEmpty());
	}

	/** A missing photo is downloaded into the cache folder and marked downloaded; eviction and delete all. */
	@Test
	public void imagesDownloadCountEvictDelete() throws Exception {
		AppDriver.launchToHome();
		wifi();
		HashMap<String, String> left = GlobalConstants.getNotAvailablePhotos(AppDriver.app());
		String name = "entity_1010_limnes_beach_640_426";
		assertTrue(left.containsKey(name));
		File file = new File(GlobalConstants.getDirInstance(2, AppDriver.app()), name + ".png");
		ImagesHandler images = new ImagesHandler(AppDriver.app());
		assertNotNull(images.getBitMapFromDownloader(name, file.getAbsolutePath()));
		assertTrue(file.exists());
		CacheConstants.insertIntoTempEntity(AppDriver.app());
		assertEquals(left.size() - 1, GlobalConstants.getNotAvailablePhotos(AppDriver.app()).size());
		assertTrue(CacheConstants.getStoredPhotos(AppDriver.app()).containsValue(file));

		long before = GlobalConstants.IMAGES_CACHE_SIZE;
		GlobalConstants.IMAGES_CACHE_SIZE = -1;
		images.evictCacheOnSessionStop();
		for (int t = 0; t < 50 && file.exists(); t++)
			AppDriver.idle(100);
		GlobalConstants.IMAGES_CACHE_SIZE = before;
		assertFalse(file.exists());
		assertFalse(CacheConstants.getStoredPhotos(AppDriver.app()).containsValue(file));

		// Settings' delete all, with its progress
		assertNotNull(images.getBitMapFromDownloader(name, file.getAbsolutePath()));
		final int[] progress = new int[3];
		images.new evictCacheOnSessionRunning(new ImagesHandler.OnEvictionProgress() {
			public void init(int size) { progress[0] = size; }
			public void onUpdate(int current, int total) { progress[1] = current; }
			public void finished(boolean success) { progress[2] = success ? 1 : -1; }
		}).execute();
		for (int t = 0; t < 50 && progress[2] == 0; t++)
			AppDriver.idle(100);
		assertEquals(1, progress[2]);
		assertEquals(progress[0], progress[1]);
		assertEquals(0, file.getParentFile().list().length);
	}
}

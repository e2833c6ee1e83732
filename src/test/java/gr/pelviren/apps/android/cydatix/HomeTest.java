/*
 * Drives the app under Robolectric, from the splash or home screen, and checks which screens
 * start, which dialogs show, what is logged and what lands in shared preferences. Most tests call
 * home(), which starts the local ContentServer, launches to MainActivity and then empties the
 * queue of started intents, so later reads see only intents that the test's own clicks fire. The
 * helpers share that queue: drain empties it into readable strings, nextOf polls it for one
 * screen, and row and texts find home rows by their visible text. Several tests set
 * GlobalConstants statics or preferences directly to build their case.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import gr.pelviren.apps.android.cydatix.handlers.CompetitionHandler;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerBrowserHtml;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import stubs.server.ContentServer;

/** Start, home and what every screen shares. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void freshPrefs() {
		// also binds the app's static preferences to this test's application
		AppDriver.allowAll();
	}

	/**
	 * Runs after every test, failing ones included, so the server's port is released before the
	 * next test starts one.
	 */
	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** Launch against the stand-in server to home; the first-run language screen over it is set aside. */
	private static MainActivity home() throws Exception {
		AppDriver.startServer();
		MainActivity home = AppDriver.launchToHome();
		// Lets 1500 ms of queued work run before the queue is emptied, so screens the launch
		// itself opens are not taken for ones a test click started.
		AppDriver.idle(1500);
		drain();
		return home;
	}

	/**
	 * Empties AppDriver's started-intent queue into one string per intent: the class name for an
	 * intent with a component, otherwise action and data joined by a space, e.g.
	 * "android.settings.APPLICATION_DETAILS_SETTINGS package:<pkg>", the exact form
	 * splashStoragePermissionFlows looks for.
	 */
	private static List<String> drain() {
		List<String> started = new ArrayList<>();
		Intent i;
		while ((i = AppDriver.nextStarted()) != null)
			started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData());
		return started;
	}

	/**
	 * Each step consumes every queued intent, so intents for other screens queued before the
	 * wanted one are dropped, while those queued after it stay for later reads. With ms = 1000 the
	 * loop checks 11 times (t = 0 to 1000), idling 1100 ms in all before it fails.
	 */
	private static Intent nextOf(Class<?> screen, long ms) {
		for (long t = 0; t <= ms; t += 100) {
			Intent i;
			while ((i = AppDriver.nextStarted()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
					return i;
			AppDriver.idle(100);
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/** The home list row showing this text. */
	private static View row(MainActivity home, String text) {
		// Takes the first direct child of the home container whose shown text contains the given
		// text as a substring, searching the child's whole subtree.
		ViewGroup list = home.findViewById(R.id.home_screen_container);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no home row " + text + " in " + texts(list));
	}

	/**
	 * Walks depth-first and adds each shown TextView's text followed by '|'; isShown also checks
	 * ancestors, so text under a hidden row adds nothing, while an empty shown TextView still adds
	 * a lone '|'.
	 */
	private static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && v.isShown())
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.append(texts(((ViewGroup) v).getChildAt(i)));
		return out.toString();
	}

	/**
	 * The 800 ms idle lets the click's handlers and any screen it starts run before the caller's
	 * next assertion.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.idle(800);
	}

	/**
	 * Reads only the log lines Robolectric captured under the tag "Analytics" and matches the text
	 * as a substring of each message.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	// Offline: no connection, so no update check: Splash goes straight to the home list.
	@Test
	public void offlineLaunchGoesStraightHome() {
		// Clearing the active network has to happen before Splash starts, so its connectivity
		// check already sees no connection.
		offline();
		AppDriver.start(Splash.class, AppDriver.launcherIntent());
		MainActivity home = AppDriver.waitFor(MainActivity.class, 8000);
		// No shown dialog means no update offer came between Splash and the home list.
		assertNull(AppDriver.shownDialog());
		String rows = texts(home.findViewById(R.id.home_screen_container));
		for (String title : new String[] { "Accommodation", "Food", "Beaches", "Useful links" })
			assertTrue(rows, rows.contains(title));
		assertTrue(logged("internet_status label=offline"));
	}

	// A category row opens its category menu, the banner row its entity, gallery items a URL or an app.
	@Test
	public void homeRowsRunTheirActions() throws Exception {
		MainActivity home = home();
		row(home, "Accommodation").performClick();
		nextOf(FiltersActivity.class, 3000);
		// Category slot 1 is read right after the click, to check that the row's action stored the
		// id before FiltersActivity was started.
		assertEquals("43", GlobalConstants.getCategoryInfo(1));
		ViewGroup list = home.findViewById(R.id.home_screen_container);
		View banner = null;
		// Keeps the last child that holds a banner icon; rows without the icon are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.home_screen_banner_icon) != null)
				banner = list.getChildAt(i);
		banner.performClick();
		nextOf(InnerDetailsPage.class, 5000);
		assertEquals("1001", GlobalConstants.innerDetailsPageList.get(0).id);
		View links = row(home, "Useful links");
		// The content area of the links row has its own action, separate from the gallery items
		// below it.
		links.findViewById(R.id.home_screen_apps_content).performClick();
		assertEquals("http://www.example.com/links", nextOf(WebBrowser.class, 2000).getStringExtra("urlString"));
		ViewGroup gallery = links.findViewById(R.id.home_screen_apps_gallery);
		List<View> items = new ArrayList<>();
		for (int c = 0; c < gallery.getChildCount(); c++)
			items.add(gallery.getChildAt(c));
		assertEquals(3, items.size());
		items.get(0).performClick();
		assertEquals("http://www.example.com/ferries", nextOf(WebBrowser.class, 2000).getStringExtra("urlString"));
		items.get(1).performClick();
		// Items 1 and 2 start intents without a component, which nextOf cannot match, so the test
		// idles and takes the next queued intent instead.
		AppDriver.idle(500);
		Intent external = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("http://www.example.com/weather", external.getDataString());
		items.get(2).performClick();
		AppDriver.idle(500);
		Intent app = AppDriver.nextStarted();
		assertTrue(String.valueOf(app), app.getDataString().contains("com.example.taxi"));

		// A downloaded configuration: a row whose title lacks the language keeps its action; gallery
		// items with a slot past those read so far, or a localized index that is no number, are kept.
		JSONObject config = new JSONObject(new String(AppDriver.app().getAssets().open("configuration.txt").readAllBytes(), "UTF-8"));
		JSONArray rows = config.getJSONArray("home_items");
		// Row 1 loses its "en" title; the test later finds that row by the text "Tavernas, cafes
		// and bakeries" and expects its action to still store category "4".
		rows.getJSONObject(1).getJSONObject("title").remove("en");
		JSONArray kids = rows.getJSONObject(4).getJSONArray("children");
		// The new gallery holds five entries: k0, a copy of k0 with index 3, k1, k2, and a copy of
		// k2 whose index_localized is the non-numeric "last". The copies repeat the ferries URL
		// and the taxi app, which slots 1 and 4 are expected to open.
		rows.getJSONObject(4).put("children", new JSONArray().put(kids.get(0)).put(new JSONObject(kids.get(0).toString()).put("index", 3))
				.put(kids.get(1)).put(kids.get(2)).put(new JSONObject(kids.get(2).toString()).put("index_localized", new JSONObject().put("en", "last"))));
		File downloaded = new File(GlobalConstants.getDirInstance(1, AppDriver.app()), "configuration.txt");
		Files.write(downloaded.toPath(), config.toString().getBytes("UTF-8"));
		// A fresh MainActivity is needed because the running home already built its rows from the
		// earlier configuration.
		home = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		row(home, "Tavernas, cafes and bakeries").performClick();
		nextOf(FiltersActivity.class, 3000);
		assertEquals("4", GlobalConstants.getCategoryInfo(1));
		gallery = row(home, "Useful links").findViewById(R.id.home_screen_apps_gallery);
		// All five children appear, so neither edited copy was dropped.
		assertEquals(5, gallery.getChildCount());
		gallery.getChildAt(1).performClick();
		assertEquals("http://www.example.com/ferries", nextOf(WebBrowser.class, 2000).getStringExtra("urlString"));
		gallery.getChildAt(4).performClick();
		AppDriver.idle(500);
		assertTrue(AppDriver.nextStarted().getDataString().contains("com.example.taxi"));
	}

	// The home buttons and every popover item reach their screen or dialog.
	@Test
	public void homeButtonsAndPopoverReachTheirScreens() throws Exception {
		MainActivity home = home();
		click(home, R.id.home_screen_favs);
		assertEquals(GlobalConstants.OPEN_FAVORITES_LIST, nextOf(ResultsList.class, 1000).getIntExtra("comingFrom", -1));
		click(home, R.id.home_screen_allapps);
		nextOf(AllAppsActivity.class, 1000);
		// A GPS fix is simulated before Near me is tapped; nextOf then allows up to 12 s for the
		// location-based list to start.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.1);
		fix.setLongitude(25.4);
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		click(home, R.id.home_screen_nearme);
		Intent near = nextOf(ResultsList.class, 12000);
		assertEquals(GlobalConstants.OPEN_NEARME_LIST, near.getIntExtra("comingFrom", -1));

		// Parallel arrays: tapping items[k] must start screens[k]; about and legend both open
		// InnerBrowserHtml.
		int[] items = { R.id.dialog_settings, R.id.dialog_search, R.id.dialog_about, R.id.dialog_legend, R.id.dialog_language };
		Class<?>[] screens = { SettingsActivity.class, SearchActivity.class, InnerBrowserHtml.class, InnerBrowserHtml.class, LanguageActivity.class };
		for (int k = 0; k < items.length; k++) {
			// Back on home (onResume) the popover is closed; here home stays in front.
			if (!home.findViewById(R.id.results_list_popover).isShown())
				click(home, R.id.home_screen_menu);
			assertTrue(home.findViewById(R.id.results_list_popover).isShown());
			click(home, items[k]);
			nextOf(screens[k], 1500);
		}
		click(home, R.id.dialog_rate);
		Intent rate = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate item opens an ACTION_VIEW intent whose data names this app's own package.
		assertTrue(rate.getDataString().contains(home.getPackageName()));
		click(home, R.id.dialog_share);
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		click(home, R.id.dialog_updates);
		// Polls up to 150 times at 100 ms, about 15 s, for the manual update check to show a
		// dialog with a visible positive button.
		for (int t = 0; t < 150 && offer() == null; t++)
			AppDriver.idle(100);
		assertNotNull(offer());
	}

	// The competition from the server shows on home; its button opens the competition; the success URL is stored.
	@Test
	public void competitionBoxOpensCompetitionAndStoresSuccess() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
		MainActivity home = home();
		AppDriver.idle(2000);
		assertEquals("Summer competition", ((TextView) home.findViewById(R.id.nots_small_text)).getText().toString());
		// the competition's date check leaves the device's time zone as it is
		assertEquals("Europe/Athens", TimeZone.getDefault().getID());
		click(home, R.id.notifications_box_small);
		assertTrue(home.findViewById(R.id.notifications_box).isShown());
		click(home, R.id.notifications_button);
		Intent i = nextOf(WebBrowser.class, 2000);
		assertTrue(i.getBooleanExtra("isCompetition", false));
		// The URL points at the local server and carries contestID=7.
		assertTrue(i.getStringExtra("urlString").startsWith("http://localhost:8765/competition/?contestID=7"));
		// WebBrowser is started from the captured intent so that its client sees the isCompetition
		// extra.
		WebBrowser browser = AppDriver.start(WebBrowser.class, i);
		WebView web = browser.findViewById(R.id.browser_web);
		// Calls the WebView client's hook directly with the success page; the id "7" it stores is
		// the contestID from the URL above.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/competition/success.html");
		assertEquals("7", GlobalConstants.sharedPreferences.getString("competition_id", null));
	}

	/**
	 * Sets no active network on the app's ConnectivityManager; each offline test calls it before
	 * starting the screen it tests.
	 */
	private static void offline() {
		shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// The "download all images" dialog shows the size left; its download button starts the images-only update,
	// which fetches every photo of the shipped data from the server.
	@Test
	public void imagesDialogStartsImagesOnlyUpdate() throws Exception {
		MainActivity home = home();
		// The custom dialog over home is the download-all-images offer; its text reports the size
		// left in MB.
		TextView content = home.findViewById(R.id.custom_dialog_content);
		assertTrue(home.findViewById(R.id.custom_dialog).isShown());
		assertTrue(content.getText().toString(), content.getText().toString().contains(" MB"));
		// images_dialog_init is already true while the dialog is showing, not only after a choice.
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("images_dialog_init", false));
		click(home, R.id.custom_dialog_button1);
		Intent update = nextOf(UpdateActivity.class, 2000);
		// The update is started in images-only mode, and cache_all_images is stored before the
		// dialog closes.
		assertTrue(update.getBooleanExtra("downloadOnlyImages", false));
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false));
		assertFalse(home.findViewById(R.id.custom_dialog).isShown());
		UpdateActivity images = AppDriver.start(UpdateActivity.class, update);
		// Runs the update to its end; the title then shows update_completed.
		AppDriver.runUpdateToContinue(images);
		assertEquals(home.getString(R.string.update_completed), ((TextView) images.findViewById(R.id.update_title)).getText().toString());
	}

	// Error path: a content DB that can't be installed gives "try again" three times, then "reinstall".
	@Test
	public void brokenDatabaseShowsValidationDialogs() {
		offline();
		// setupConstants runs first, so the directory and the database name from preferences
		// resolve before the loop uses them.
		GlobalConstants.setupConstants(AppDriver.app());
		// Four launches: attempts 1 to 3 expect the try-again message, and attempt 4 expects
		// reinstall.
		for (int attempt = 1; attempt <= 4; attempt++) {
			// A downloaded DB that can't be read (a folder in its place) is what the install copies.
			new File(GlobalConstants.getDirInstance(1, AppDriver.app()), GlobalConstants.getDatabaseNameFromPreferences()).mkdirs();
			// Forces the next MainActivity to install database files, with no open adapter left
			// from earlier, so every attempt repeats the failing install.
			GlobalConstants.UPDATE_DATABASE_FILES = true;
			GlobalConstants.sqliteAdapter = null;
			MainActivity home = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
			AlertDialog d = AppDriver.waitForDialog(500);
			String expected = home.getString(attempt < 4 ? R.string.validation_try_again : R.string.validation_reinstall);
			assertEquals(expected, shadowOf(d).getMessage().toString());
			AppDriver.tap(d, DialogInterface.BUTTON_POSITIVE);
			assertFalse(d.isShowing());
			// The positive button closes the dialog and also finishes home, so each attempt needs
			// a new MainActivity.
			assertTrue(home.isFinishing());
		}
		// After the reinstall message the validation_error counter reads 0.
		assertEquals(0, GlobalConstants.sharedPreferences.getInt("validation_error", -1));
		// The static flag outlives this test, so it is cleared for tests that run later in the
		// same JVM.
		GlobalConstants.UPDATE_DATABASE_FILES = false;
	}

	// A Branch link with a campaign opens the splash: the pending link and the click event are recorded.
	@Test
	public void branchLinkAtSplashRecordsCampaign() {
		offline();
		String link = "http://localhost:8765/open?campaign=summer";
		// The link goes in as the launcher intent's data, the way Splash receives an opened link.
		AppDriver.start(Splash.class, AppDriver.launcherIntent().setData(Uri.parse(link)));
		AppDriver.idle(300);
		assertEquals(link, GlobalConstants.checkPendingBranchObject());
		assertEquals("summer", GlobalConstants.campaignName);
		assertTrue(logged("branch_link_clicked label=campaign_name=summer"));
		// The logged click action must match the one GlobalConstants holds.
		assertTrue(logged("&click_action=" + GlobalConstants.clickAction));
		// The splash still goes on to home after taking the link.
		AppDriver.waitFor(MainActivity.class, 8000);
	}

	/**
	 * Looks through the views the shadow window manager holds for one containing
	 * R.id.interstitial, rather than in the activity's own content view; returns null if none is
	 * found.
	 */
	private static View overlay(Activity a) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
			if (v.findViewById(R.id.interstitial) != null)
				return v;
		return null;
	}

	/**
	 * The Beaches row may start FiltersActivity or ResultsList, so the class is taken from the
	 * intent, the screen is started, and 1500 ms pass before the overlay check.
	 */
	private static Activity beaches(MainActivity home) {
		row(home, "Beaches").performClick();
		AppDriver.idle(500);
		Intent i = AppDriver.nextStarted();
		Class<? extends Activity> type = i.getComponent().getClassName().equals(FiltersActivity.class.getName())
				? FiltersActivity.class : ResultsList.class;
		Activity screen = AppDriver.start(type, i);
		AppDriver.idle(1500);
		return screen;
	}

	// The Beaches interstitial shows over its category screen, once a session; back only closes it; a tap runs its action.
	@Test
	public void interstitialShowsByItsRules() throws Exception {
		MainActivity home = home();
		// home() has already downloaded the interstitial, so only the show rules remain to test.
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("interstitial_downloaded", false));
		GlobalConstants.interstitialTimes = 0;
		Activity screen = beaches(home);
		assertNotNull(overlay(screen));
		// Back removes the overlay but leaves the screen open.
		screen.onBackPressed();
		assertNull(overlay(screen));
		assertFalse(screen.isFinishing());
		// A second open in the same session shows no interstitial.
		assertNull(overlay(beaches(home)));
		GlobalConstants.interstitialTimes = 0;
		// Resetting only the in-memory counter is not enough; the stored interstitialShowTime
		// still prevents it from showing.
		assertNull(overlay(beaches(home)));
		// With the stored time removed it shows again, and escape(null) closes it like back does.
		GlobalConstants.editor.remove("interstitialShowTime").commit();
		screen = beaches(home);
		((gr.pelviren.apps.android.cydatix.parentviews.TopActivity) screen).escape(null);
		assertNull(overlay(screen));
		GlobalConstants.interstitialTimes = 0;
		GlobalConstants.editor.remove("interstitialShowTime").commit();
		screen = beaches(home);
		// Tapping the interstitial closes it and opens the entity "1010" in InnerDetailsPage.
		overlay(screen).findViewById(R.id.interstitial).performClick();
		assertNull(overlay(screen));
		nextOf(InnerDetailsPage.class, 5000);
		assertEquals("1010", String.valueOf(GlobalConstants.innerDetailsPageList.get(0).id));
	}

	// Storage at the splash: grant runs the update check, denial offers the rationale, "never ask" the settings page.
	@Test
	public void splashStoragePermissionFlows() throws Exception {
		AppDriver.startServer();
		Context app = AppDriver.app();
		String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Storage is denied so Splash has to ask for it; askedSplash checks that it asked.
		shadowOf((android.app.Application) app).denyPermissions(storage);
		Splash splash = askedSplash();
		// A grant goes on to the update check, whose dialog can take up to 15 s against the
		// server; its negative button moves on to home.
		splash.onRequestPermissionsResult(3, new String[] { storage }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertNotNull(AppDriver.waitForDialog(15000));
		AppDriver.tap(AppDriver.shownDialog(), DialogInterface.BUTTON_NEGATIVE);
		AppDriver.waitFor(MainActivity.class, 3000);

		// Showing the rationale set to true, a denial gives permission_denied_storage; its
		// negative button still leads home.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
		splash = askedSplash();
		splash.onRequestPermissionsResult(3, new String[] { storage }, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog rationale = AppDriver.waitForDialog(500);
		assertEquals(app.getString(R.string.permission_denied_storage), shadowOf(rationale).getMessage().toString());
		AppDriver.tap(rationale, DialogInterface.BUTTON_NEGATIVE);
		AppDriver.waitFor(MainActivity.class, 1000);

		// With rationale false the denial counts as "never ask"; the positive button queues both
		// home and the app-details settings page for this package.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
		splash = askedSplash();
		splash.onRequestPermissionsResult(3, new String[] { storage }, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog never = AppDriver.waitForDialog(500);
		assertEquals(app.getString(R.string.permission_never_ask_storage), shadowOf(never).getMessage().toString());
		AppDriver.tap(never, DialogInterface.BUTTON_POSITIVE);
		List<String> started = drain();
		assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
		assertTrue(started.toString(), started.contains(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName()));
	}

	/**
	 * Sets first_time_permission so Splash requests storage, polls up to 100 × 100 ms for the
	 * request, and checks it used request code 3.
	 */
	private static Splash askedSplash() {
		GlobalConstants.editor.putBoolean("first_time_permission", true).commit();
		Splash splash = AppDriver.start(Splash.class, AppDriver.launcherIntent());
		for (int t = 0; t < 100 && shadowOf(splash).getLastRequestedPermission() == null; t++)
			AppDriver.idle(100);
		assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestCode);
		return splash;
	}

	// At home: the content update and the images dialog ask for storage; a grant goes on with the action asked for.
	@Test
	public void homeStoragePermissionRunsTheRequestedAction() throws Exception {
		MainActivity home = home();
		// Denied only after home is up, so launch is not held up and only the later taps ask.
		shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int[] granted = { PackageManager.PERMISSION_GRANTED };
		click(home, R.id.custom_dialog_button1);
		assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
		// The test delivers the grant result itself; home then carries on with the action asked
		// for, here the images-only update.
		home.onRequestPermissionsResult(3, storage, granted);
		assertTrue(nextOf(UpdateActivity.class, 500).getBooleanExtra("downloadOnlyImages", false));

		// A new MainActivity and drain clear what the first grant left behind.
		home = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		drain();
		click(home, R.id.home_screen_menu);
		click(home, R.id.dialog_updates);
		assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
		home.onRequestPermissionsResult(3, storage, granted);
		// The manual update check runs and offers the server's newer data, instead of a bare UpdateActivity.
		List<String> started = new ArrayList<>();
		for (int t = 0; t < 150 && offer() == null; t++) {
			started.addAll(drain());
			AppDriver.idle(100);
		}
		assertNotNull(offer());
		assertFalse(started.toString(), started.contains(UpdateActivity.class.getName()));
	}

	/**
	 * An offer is a shown AlertDialog whose positive button exists and is VISIBLE; anything else
	 * gives null, which polling loops wait past.
	 */
	private static AlertDialog offer() {
		AlertDialog d = AppDriver.shownDialog();
		return d != null && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE ? d : null;
	}

	// A screen opened in a new process relaunches the app through Splash (setup runs) to home; the kill broadcast closes screens.
	@Test
	public void sessionGuardRelaunchesAndKillBroadcastCloses() {
		offline();
		// Session status and processIsRunning = false make the process look new to any screen
		// created now.
		GlobalConstants.setSessionStatus(1, true, AppDriver.app());
		GlobalConstants.processIsRunning = false;
		GlobalConstants.UPDATE_VERSION_URL = null;
		// Each screen created in that state finishes at once and queues Splash; this holds for
		// FiltersActivity, AllAppsActivity and MainActivity alike.
		FiltersActivity restored = org.robolectric.Robolectric.buildActivity(FiltersActivity.class).create().get();
		assertTrue(restored.isFinishing());
		Intent relaunch = AppDriver.nextStarted();
		assertEquals(Splash.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(org.robolectric.Robolectric.buildActivity(AllAppsActivity.class).create().get().isFinishing());
		assertEquals(Splash.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		MainActivity stale = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(stale.isFinishing());
		assertEquals(Splash.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// Restarting from the captured relaunch intent takes the app through setup and on to home.
		AppDriver.start(Splash.class, relaunch);
		MainActivity home = AppDriver.waitFor(MainActivity.class, 8000);
		assertFalse(home.isFinishing());
		assertNotNull(GlobalConstants.UPDATE_VERSION_URL);
		assertTrue(GlobalConstants.processIsRunning);

		Activity screen = beaches(home);
		// The broadcast action is the package name followed by "_KILL_APP_PROCESS"; both the open
		// category screen and home finish once it is received.
		AppDriver.app().sendBroadcast(new Intent(AppDriver.app().getPackageName() + "_KILL_APP_PROCESS"));
		AppDriver.idle(200);
		assertTrue(screen.isFinishing());
		assertTrue(home.isFinishing());
	}
}

/*
 * Drives the settings screen and the language selector the way a user does, under Robolectric, and
 * checks what they write to the shared preferences and which activities they start. Each test
 * reaches home through home(), which starts the content server, then opens settings from a popover
 * with settingsFromPopover. started() consumes the queue of started intents, so tests drain that
 * queue first and launch intents are not mistaken for new ones. The server is stopped after every
 * test.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import stubs.server.ContentServer;

/** Settings and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void freshPrefs() {
		// also binds the app's static preferences to this test's application
		AppDriver.allowAll();
	}

	@After
	public void stopServer() {
		// Stops the server that home() started, so the next test can start its own.
		ContentServer.stop();
	}

	private static MainActivity home() throws Exception {
		WebTest.startServer();
		return WebTest.toHome(AppDriver.launcherIntent());
	}

	/**
	 * Polls for an intent aimed at class c. It drains every queued intent, dropping those for
	 * other classes, then idles 100 ms and tries again until ms has passed. With ms 0 the loop
	 * runs once, so only intents already queued count; with ms 2000 it checks 21 times.
	 */
	private static Intent started(Class<?> c, long ms) {
		for (long t = 0; t <= ms; t += 100) {
			Intent i;
			while ((i = AppDriver.nextStarted()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
					return i;
			AppDriver.idle(100);
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private static SettingsActivity settingsFromPopover(android.app.Activity from) {
		// MainActivity opens the popover from its home menu button, and any other activity from
		// its footer menu.
		from.findViewById(from instanceof MainActivity ? R.id.home_screen_menu : R.id.footer_menu).performClick();
		// Idling lets the popover appear before its settings item is clicked.
		AppDriver.idle(500);
		from.findViewById(R.id.dialog_settings).performClick();
		// The settings activity is built from the exact intent that the click started, so any
		// extras reach it.
		return AppDriver.start(SettingsActivity.class, started(SettingsActivity.class, 2000));
	}

	/** Taps a row of the settings list as the user does. */
	private static void tapRow(SettingsActivity s, String key) {
		// Only adapter items that are preferences are matched by key, and the item id passed is
		// the position itself.
		ListView list = s.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppDriver.idle(300);
				return;
			}
		throw new AssertionError("no row " + key);
	}

	private static void pick(SettingsActivity s, String key, String value) {
		ListPreference p = (ListPreference) s.findPreference(key);
		// Stores the value only when the listener accepts it, so a rejected choice leaves the
		// stored value untouched.
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
			p.setValue(value);
	}

	@Test
	public void settingsScreen() throws Exception {
		MainActivity home = home();
		AppDriver.idle(500);
		// Discards intents queued during launch, so later calls to started() see only those from
		// the settings taps.
		while (AppDriver.nextStarted() != null)
			;
		// Seeds patch version 7 and radius 10, so the header and the unit text can be checked
		// against known values.
		GlobalConstants.editor.putString("en_executed_patch_version", "7").putString("search_radius", "10").commit();
		SettingsActivity s = settingsFromPopover(home);
		String version = ((TextView) s.findViewById(R.id.settings_header_version)).getText().toString();
		assertTrue(version, version.startsWith(s.getString(R.string.version) + " "));
		// The header must end in a parenthesis: digits, then C, later D, and the seeded 7 just
		// before the closing bracket.
		assertTrue(version, version.matches(".*\\(\\d+C.+D.+7\\)"));
		// distance unit: the radius follows it on the near-me and search screens
		assertEquals("km", s.findPreference("distance_unit").getSummary());
		pick(s, "distance_unit", "Miles");
		assertEquals("miles", s.findPreference("distance_unit").getSummary());
		assertEquals("Miles", GlobalConstants.sharedPreferences.getString("distance_unit", null));
		// Switching the unit keeps the stored radius at 10; only its label changes to miles.
		assertEquals("10", GlobalConstants.sharedPreferences.getString("search_radius", null));
		assertEquals("miles", GlobalConstants.getUnit(s, "10"));
		pick(s, "temperature_unit", "F");
		assertEquals("Fahrenheit (°F)", s.findPreference("temperature_unit").getSummary());
		pick(s, "wind_unit", "Knots");
		assertEquals("Knots (kn)", s.findPreference("wind_unit").getSummary());
		// language row
		assertEquals("English", s.findPreference("language").getSummary());
		tapRow(s, "language");
		// Zero wait: the tap must already have queued the language screen.
		assertNotNull(started(LanguageActivity.class, 0));
		// update now: the manual check finds the stand-in's newer content
		tapRow(s, "update_now");
		AlertDialog offer = AppDriver.waitForDialog(10000);
		assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().length() > 0);
		// Declining starts no download and leaves the test on settings.
		AppDriver.tap(offer, DialogInterface.BUTTON_NEGATIVE);
		// images: the download row carries the size; it hands over to home with guest action 3
		String title = s.findPreference("download_images").getTitle().toString();
		// The title must end in a whole number of MB in brackets, such as "(12 MB)".
		assertTrue(title, title.matches(".*\\(\\d+ MB\\)"));
		assertTrue(s.findPreference("images_category").getTitle().toString().contains(s.getString(R.string.settings_group_images_subtitle_online)));
		tapRow(s, "download_images");
		Intent toHome = started(MainActivity.class, 0);
		assertEquals(3, toHome.getIntExtra("GUEST_ACTION_NUM", 0));
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false));
	}

	@Test
	public void deleteSavedImagesAndWifiOnly() throws Exception {
		MainActivity home = home();
		AppDriver.idle(500);
		while (AppDriver.nextStarted() != null)
			;
		// saved images: 3 MB in the image folder, all images marked for offline use
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(new java.io.File(GlobalConstants.getDirInstance(2, home), "saved.jpg"), "rw");
		// 3 × 1024 × 1024 = 3145728 bytes, so the delete row's title is formatted with 3.
		f.setLength(3 * 1024 * 1024);
		f.close();
		GlobalConstants.editor.putBoolean("cache_all_images", true).commit();
		SettingsActivity s = settingsFromPopover(home);
		assertTrue(s.findPreference("images_category").getTitle().toString().contains(s.getString(R.string.settings_group_images_subtitle_offline)));
		// Idling gives settings time to measure the folder before the title is read.
		AppDriver.idle(1000);
		assertEquals(String.format(s.getString(R.string.settings_screen_switch_online), 3), s.findPreference("delete_images").getTitle());
		tapRow(s, "delete_images");
		AlertDialog confirm = AppDriver.waitForDialog(1000);
		assertEquals(s.getString(R.string.settings_clear_cache_warning), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		AppDriver.tap(confirm, DialogInterface.BUTTON_POSITIVE);
		AppDriver.idle(3000);
		// Reading with a default of true means a key that was removed, not set to false, also
		// fails this check.
		assertFalse(GlobalConstants.sharedPreferences.getBoolean("cache_all_images", true));
		// Wi-Fi only: the checkbox shows the inverse of the stored flag
		GlobalConstants.editor.putBoolean("images_download_only_from_wifi", false).commit();
		// A new settings activity, so the checkbox reads the flag that was just stored.
		SettingsActivity s2 = AppDriver.start(SettingsActivity.class, new Intent(home, SettingsActivity.class));
		assertTrue(((android.preference.CheckBoxPreference) s2.findPreference("wifi_images")).isChecked());
		// Tapping the checked box unchecks it, and that stores true.
		tapRow(s2, "wifi_images");
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("images_download_only_from_wifi", false));
	}

	@Test
	public void languageSwitchesHomeToGreek() throws Exception {
		// the first start shows the language selector over home
		MainActivity home = home();
		LanguageActivity la = AppDriver.waitFor(LanguageActivity.class, 2000);
		// Category 43's English name is kept to compare against after switching back.
		String english = CacheConstants.getCategoryname("43", home);
		assertEquals("English", ((TextView) la.findViewById(R.id.language_selector_row1_text)).getText().toString());
		assertEquals("Ελληνικά", ((TextView) la.findViewById(R.id.language_selector_row2_text)).getText().toString());
		la.findViewById(R.id.language_selector_row2).performClick();
		// Choosing Greek stores "gr", while the locale checked later reads "el".
		assertEquals("gr", GlobalConstants.sharedPreferences.getString("language", null));
		// home restarts through the splash, on the Greek database
		MainActivity greek = WebTest.toHome(started(Splash.class, 0));
		assertEquals("ContentGR.db", GlobalConstants.getDatabaseNameFromPreferences());
		assertEquals("Διαμονή", CacheConstants.getCategoryname("43", greek));
		assertEquals("el", GlobalConstants.getLocale(greek));
		assertEquals("Γλώσσα", ((TextView) greek.findViewById(R.id.dialog_language)).getText().toString());
		// settings in Greek: wind names and the language row
		SettingsActivity s = settingsFromPopover(greek);
		assertEquals("Ελληνικά", s.findPreference("language").getSummary());
		assertEquals("Μποφόρ (Bft)", s.findPreference("wind_unit").getSummary());
		// the choice stays after a new start from the launcher
		GlobalConstants.processIsRunning = false;
		WebTest.toHome(AppDriver.launcherIntent());
		// Read through the earlier Greek home activity; the name is still Greek after the
		// relaunch.
		assertEquals("Διαμονή", CacheConstants.getCategoryname("43", greek));
		// back to English from the popover's Language item
		greek.findViewById(R.id.home_screen_menu).performClick();
		AppDriver.idle(500);
		greek.findViewById(R.id.dialog_language).performClick();
		// Row 1 is English, so this switches back.
		AppDriver.waitFor(LanguageActivity.class, 2000).findViewById(R.id.language_selector_row1).performClick();
		MainActivity again = WebTest.toHome(started(Splash.class, 0));
		assertEquals(english, CacheConstants.getCategoryname("43", again));
		// The database name follows the stored language back to ContentEN.db.
		assertEquals("ContentEN.db", GlobalConstants.getDatabaseNameFromPreferences());
	}
}

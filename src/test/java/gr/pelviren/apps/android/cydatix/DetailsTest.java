/*
 * Exercises the entity details page end to end under Robolectric. Each test starts the content
 * server, launches to home through AppDriver, and opens a page in one of two ways: by handling an
 * Action as home does, or by putting one complete entity into GlobalConstants.innerDetailsPageList
 * and starting the page directly. Helpers wait for the page's loader and map snapshot, find rows
 * by their visible text and tap them. Assertions then read the started intents, toasts, dialogs,
 * favourites and map markers. Some tests write to the app's database or static fields before they
 * start a screen.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerBrowserHtml;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerMapActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import stubs.server.ContentServer;

/** The details page, its rows, gallery, map and share. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Runs before each test, ahead of anything a test does before home(); launchToHome calls
	 * allowAll again, which only sets the same values.
	 */
	@Before
	public void freshPrefs() {
		// also binds the app's static preferences to this test's application
		AppDriver.allowAll();
	}

	/**
	 * Runs after every test, failed ones included, because each test starts the server again
	 * through AppDriver.startServer.
	 */
	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** The home screen, against our own stand-in server (the port is shared with other runs: wait for it). */
	private static MainActivity home() throws Exception {
		// The server is started before the launch so that it is already running when the first
		// screen appears; startServer retries for about five minutes while the port is taken.
		AppDriver.startServer();
		return AppDriver.launchToHome();
	}

	/** Opens an entity's page the way a home action does. */
	private static InnerDetailsPage open(MainActivity home, String entId) {
		// A bare Action with only entId set, handled by an ActionHandler built with home and two
		// nulls, reaches the details page the way a home action does.
		Action a = new Action();
		a.entId = entId;
		ActionHandler h = new ActionHandler(a, home, null, null);
		h.handleAction(h);
		// Waits up to 10 s for the page's intent, then up to 15 s more in built() for the page to
		// finish loading.
		return built(AppDriver.waitFor(InnerDetailsPage.class, 10000));
	}

	/** Runs the app until the page's rows are in and its map snapshot is ready. */
	static InnerDetailsPage built(InnerDetailsPage p) {
		// The page counts as built when its main loader is no longer visible and its map snapshot,
		// if it has one, already takes taps. A missing snapshot is accepted because some pages
		// have none, like the one checked at the end of mapPinsMySpotAndDirections.
		until(() -> p.findViewById(R.id.details_main_loader).getVisibility() != View.VISIBLE
				&& (p.findViewById(R.id.template_map_view_snap) == null || p.findViewById(R.id.template_map_view_snap).hasOnClickListeners()));
		return p;
	}

	static void until(java.util.function.BooleanSupplier done) {
		// Polls every 100 ms of app time for up to 15 s (150 rounds). The final assertTrue checks
		// once more, so a condition that first holds after the last idle still passes, and one
		// that never holds fails the test.
		for (int t = 0; t < 15000 && !done.getAsBoolean(); t += 100)
			AppDriver.idle(100);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Joins every shown, non-empty text under v, one per line, so tests can check the page with
	 * contains.
	 */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The row showing text: the nearest view up from it that takes taps. */
	static View row(View root, String text) {
		// find returns the first shown TextView containing the text. The loop then climbs its
		// parents until one has a click listener, because rows take taps on a container rather
		// than on the label.
		View v = find(root, text);
		assertNotNull("no " + text, v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View find(View v, String text) {
		// Matches by substring, so a label that holds the text inside a longer string is found
		// too; the first match in depth-first child order wins.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void tap(View v) {
		// performClick returns true only when a click listener ran, so a tap on a view that does
		// nothing fails here. The 300 ms of app time lets the handler run on the next 250 ms
		// frame.
		assertTrue(v.performClick());
		AppDriver.idle(300);
	}

	@Test
	public void detailsPageShowsRowsAndActionBar() throws Exception {
		MainActivity home = home();
		InnerDetailsPage p = open(home, "1001");
		String shown = texts(p.getWindow().getDecorView());
		// Each expected string is checked by substring against all visible texts in the window,
		// and the string itself is the failure message.
		for (String t : new String[] {"Aegean View Hotel", "Open all year round", "Share", "Call", "Email", "Web",
				"Description", "Video", "Open map", "+30 22850 10002", "info@aegeanview.example", "Hotels"})
			assertTrue(t, shown.contains(t));
		ViewPager pager = p.findViewById(R.id.view_pager_details);
		// The gallery pager is filled after the page loads; this entity must end up with three
		// pages.
		until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		tap(p.findViewById(R.id.inner_details_buttons_web));
		// The Web button starts the app's own WebBrowser screen, which gets the address in the
		// urlString extra.
		Intent web = AppDriver.nextStarted();
		assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/aegean-view", web.getStringExtra("urlString"));
	}

	@Test
	public void favouriteToggleOnPageAndHtmlHeader() throws Exception {
		MainActivity home = home();
		// Removes any earlier favourite so that the first tap always adds it; the entity is
		// removed again at the end, so it is not left as a favourite.
		CacheConstants.deleteFavouriteEntity("1001");
		InnerDetailsPage p = open(home, "1001");
		View fav = p.findViewById(R.id.favourite_button);
		tap(fav);
		// Each tap is checked through both the latest toast and CacheConstants, so the message and
		// the stored state must agree.
		assertEquals(p.getString(R.string.innerdetails_screen_added_to_favourites), ShadowToast.getTextOfLatestToast());
		assertTrue(CacheConstants.isFavourite("1001"));
		tap(fav);
		assertEquals(p.getString(R.string.innerdetails_screen_removed_from_favourites), ShadowToast.getTextOfLatestToast());
		assertFalse(CacheConstants.isFavourite("1001"));
		// the HTML description opens with a header favourite button, also for a non-favourite
		tap(row(p.getWindow().getDecorView(), "Family-run boutique hotel"));
		// Tapping the description row starts InnerBrowserHtml; its intent is read right after the
		// tap and the screen is started by hand.
		Intent html = AppDriver.nextStarted();
		InnerBrowserHtml page = AppDriver.start(InnerBrowserHtml.class, html);
		View hfav = page.findViewById(R.id.header_favourite_button);
		assertEquals(View.VISIBLE, hfav.getVisibility());
		tap(hfav);
		// The header button adds the favourite from the HTML screen too.
		assertTrue(CacheConstants.isFavourite("1001"));
		CacheConstants.deleteFavouriteEntity("1001");
	}

	@Test
	public void rowTaps() throws Exception {
		MainActivity home = home();
		InnerDetailsPage p = open(home, "1001");
		View root = p.getWindow().getDecorView();
		tap(row(root, "+30 22850 10002"));
		// The phone row offers a list of two items; clicking index 1, the second item, must lead
		// to ACTION_DIAL with the number in the intent's data.
		AlertDialog pick = AppDriver.waitForDialog(1000);
		assertEquals(2, pick.getListView().getCount());
		pick.getListView().performItemClick(null, 1, 1);
		AppDriver.idle(200);
		Intent dial = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// trim allows whitespace around the number in the data's scheme-specific part.
		assertEquals("+30 22850 10002", dial.getData().getSchemeSpecificPart().trim());
		tap(row(root, "info@aegeanview.example"));
		// The email row's started intent carries the mail intent inside EXTRA_INTENT, as
		// Intent.createChooser builds it, so the test reads that inner intent.
		Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:info@aegeanview.example", mail.getDataString());
		tap(row(root, "http://www.example.com/aegean-view"));
		assertEquals("http://www.example.com/aegean-view", AppDriver.nextStarted().getStringExtra("urlString"));
		// an entity whose content is a web page opens it in the browser
		Action web = new Action();
		web.entId = "1014";
		ActionHandler h = new ActionHandler(web, home, null, null);
		h.handleAction(h);
		assertEquals("http://www.example.com/ferries/timetable",
				AppDriver.waitFor(WebBrowser.class, 5000).getIntent().getStringExtra("urlString"));
		// A row on entity 1010's page names a related entry; tapping it must open a new details
		// page for that entry, recognised by a text it shows.
		InnerDetailsPage beach = open(home, "1010");
		tap(row(beach.getWindow().getDecorView(), "Blue Bay Studios"));
		InnerDetailsPage studios = built(AppDriver.waitFor(InnerDetailsPage.class, 5000));
		assertTrue(texts(studios.getWindow().getDecorView()).contains("+30 22850 10003"));
		// a tram stop row opens the stop on the map, also when the page is opened again
		GlobalConstants.sqliteAdapter.getDatabase().execSQL("INSERT INTO Filter VALUES (3091, 309, 'Harbour stop@37.1060,25.3760', 'Tram Station>Harbour stop', 3, 2, '309#3091')");
		GlobalConstants.sqliteAdapter.getDatabase().execSQL("INSERT INTO Filter_Entity VALUES (3091, 1003)");
		// Runs twice; each pass builds a fresh page through listRow and taps the stop row, and
		// both passes must start an intent with the stop's latitude, 37.1060, as a string extra.
		for (int k = 0; k < 2; k++) {
			tap(row(listRow("1003", "43").getWindow().getDecorView(), "Harbour stop"));
			Intent stop = AppDriver.nextStarted();
			assertNotNull(stop);
			assertEquals("37.1060", stop.getStringExtra("stationLat"));
		}
	}

	@Test
	public void chainParentListsStoresAndChildLinksBack() throws Exception {
		MainActivity home = home();
		InnerDetailsPage parent = open(home, "1006");
		// 1006's page lists its stores. From one store's page the See all stores row must lead to
		// a page that lists both stores again.
		tap(row(parent.getWindow().getDecorView(), "Fournos Bakery Limnes"));
		InnerDetailsPage child = built(AppDriver.waitFor(InnerDetailsPage.class, 5000));
		String shown = texts(child.getWindow().getDecorView());
		assertTrue(shown.contains("Fournos Bakery Limnes"));
		tap(row(child.getWindow().getDecorView(), "See all stores"));
		InnerDetailsPage back = built(AppDriver.waitFor(InnerDetailsPage.class, 5000));
		String again = texts(back.getWindow().getDecorView());
		assertTrue(again.contains("Fournos Bakery Chora"));
		assertTrue(again.contains("Fournos Bakery Limnes"));
	}

	@Test
	public void gallery() throws Exception {
		MainActivity home = home();
		InnerDetailsPage p = open(home, "1001");
		ViewPager pager = p.findViewById(R.id.view_pager_details);
		// Waits until the pager holds more than one page view and the second one takes taps, so
		// the tap below lands on a live page.
		until(() -> pager.getChildCount() > 1 && pager.getChildAt(1).hasOnClickListeners());
		tap(p.findViewById(R.id.arrow_right));
		// The right arrow moves the pager by exactly one, from index 0 to 1.
		assertEquals(1, pager.getCurrentItem());
		tap(pager.getChildAt(1));
		Intent g = AppDriver.nextStarted();
		// The gallery screen gets the tapped index 1 in the position extra and shows it counting
		// from one, as (2 / 3), together with that image's caption.
		assertEquals(1, g.getIntExtra("position", -1));
		GalleryHandler gh = AppDriver.start(GalleryHandler.class, g);
		String shown = texts(gh.getWindow().getDecorView());
		assertTrue(shown, shown.contains("(2 / 3)") && shown.contains("A double room with sea view"));
		// Found by type in the gallery window; after a move to index 2 and 500 ms of app time, the
		// counter and caption must follow.
		ViewPager full = (ViewPager) find(gh.getWindow().getDecorView(), ViewPager.class);
		full.setCurrentItem(2);
		AppDriver.idle(500);
		shown = texts(gh.getWindow().getDecorView());
		assertTrue(shown, shown.contains("(3 / 3)") && shown.contains("Breakfast on the terrace"));
		// opened without extras: the first page's counter, no caption
		shown = texts(AppDriver.start(GalleryHandler.class, new Intent(p, GalleryHandler.class)).getWindow().getDecorView());
		assertTrue(shown, shown.contains("(1 / 3)") && !shown.contains("A double room"));
	}

	@Test
	public void bannersByTheirRulesAndGalleryAction() throws Exception {
		MainActivity home = home();
		// category 43: the main banner only for 1002 and 1003, the below banner for all but 1001 (black list)
		InnerDetailsPage studios = listRow("1002", "43");
		// The three values are the main promo, the above banner and the below banner, in that
		// order.
		assertBanners(studios, View.VISIBLE, View.GONE, View.VISIBLE);
		assertBanners(listRow("1001", "43"), View.GONE, View.GONE, View.GONE);
		assertBanners(listRow("1004", "4"), View.GONE, View.VISIBLE, View.GONE);
		// The main promo on 1002's page opens another details page, recognised by the advertised
		// entity's name.
		tap(studios.findViewById(R.id.inner_details_promo));
		InnerDetailsPage ad = built(AppDriver.waitFor(InnerDetailsPage.class, 5000));
		assertTrue(texts(ad.getWindow().getDecorView()).contains("Aegean View Hotel"));
		// For 1010 in category 160 the first gallery page acts as a link: tapping it must start an
		// intent whose urlString extra holds a web address.
		InnerDetailsPage beach = listRow("1010", "160");
		ViewPager pager = beach.findViewById(R.id.view_pager_details);
		until(() -> pager.getChildCount() > 0 && pager.getChildAt(0).hasOnClickListeners());
		tap(pager.getChildAt(0));
		assertEquals("http://www.example.com/limnes-camera", AppDriver.nextStarted().getStringExtra("urlString"));
	}

	private static void assertBanners(InnerDetailsPage p, int main, int above, int below) {
		// Waits only for the banners expected to be VISIBLE, since GONE can already hold before
		// loading ends; the asserts after the wait then check all three values exactly.
		until(() -> (main == View.GONE || p.findViewById(R.id.inner_details_promo).getVisibility() == main)
				&& (above == View.GONE || p.findViewById(R.id.above_banner).getVisibility() == above)
				&& (below == View.GONE || p.findViewById(R.id.below_promo).getVisibility() == below));
		assertEquals(main, p.findViewById(R.id.inner_details_promo).getVisibility());
		assertEquals(above, p.findViewById(R.id.above_banner).getVisibility());
		assertEquals(below, p.findViewById(R.id.below_promo).getVisibility());
	}

	/** The details page as a results-list row of category cat opens it. */
	private static InnerDetailsPage listRow(String id, String cat) {
		// Builds the page as a results list would: one complete entity for id and category cat is
		// read through CacheConstants, and the intent carries only the category and
		// showAdvertorial.
		Entity e = new Entity();
		e.id = id;
		// A new list on each call, so no entity from an earlier call stays in it.
		GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
		GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(AppDriver.app(), id, e, cat, null, 0, false));
		Intent i = new Intent(AppDriver.app(), InnerDetailsPage.class);
		i.putExtra("fltCatID", cat);
		i.putExtra("showAdvertorial", true);
		return built(AppDriver.start(InnerDetailsPage.class, i));
	}

	static View find(View v, Class<?> type) {
		// Returns the first view of the given type, checking v itself before its children in
		// depth-first order, or null when none matches.
		if (type.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void mapPinsMySpotAndDirections() throws Exception {
		MainActivity home = home();
		// The same fresh fix is set for both the GPS and network providers, so either provider the
		// app asks gives latitude 37.10 and longitude 25.38.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.10);
		here.setLongitude(25.38);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		InnerDetailsPage p = open(home, "1001");
		tap(p.findViewById(R.id.template_map_view_snap));
		InnerMapActivity screen = AppDriver.waitFor(InnerMapActivity.class, 3000);
		assertTrue(texts(screen.getWindow().getDecorView()).contains("Aegean View Hotel"));
		GoogleMap map = map(screen);
		// One marker for the single entity; clicking it selects that pin before Directions is
		// tapped.
		until(() -> map.getMarkers().size() == 1);
		map.clickMarker(map.getMarkers().get(0));
		AppDriver.idle(500);
		// Directions before any fix: the location is asked for, my spot is pinned, then the route opens
		tap(screen.findViewById(R.id.inner_map_directions));
		// A second marker appears once the fix is pinned. The route intent then uses the fix
		// printed as doubles, 37.10 becoming 37.1, as saddr=37.1,25.38, and the entity's latitude
		// as daddr.
		until(() -> map.getMarkers().size() == 2);
		Intent dir = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, dir.getAction());
		assertTrue(dir.getDataString(), dir.getDataString().startsWith("http://maps.google.com/?saddr=37.1,25.38&daddr=37.10"));
		// my spot tapped as the map opens, before the hotel's pin is placed: the fix just taken is pinned, then the hotel
		tap(p.findViewById(R.id.template_map_view_snap));
		InnerMapActivity again = AppDriver.waitFor(InnerMapActivity.class, 3000);
		// Called directly with null instead of a tap, so it runs right after the screen is
		// created.
		again.onMySpot(null);
		GoogleMap againMap = map(again);
		until(() -> againMap.getMarkers().size() == 2);
		// a chain whose stores have no coordinates opens with no pins; my spot still pins the fix
		Entity store = new Entity();
		store.name = "Store without address";
		Entity noCoords = new Entity();
		noCoords.name = "Chain without addresses";
		noCoords.isChainParent = true;
		noCoords.mainCategory = "43";
		noCoords.innerMapChildrenChainEntities = new ArrayList<Entity>(java.util.Arrays.asList(store));
		// The bare intent below carries no extras; this chain parent reaches the map screen only
		// through innerDetailsPageList.
		GlobalConstants.innerDetailsPageList = new ArrayList<Entity>(java.util.Arrays.asList(noCoords));
		InnerMapActivity bare = AppDriver.start(InnerMapActivity.class, new Intent(AppDriver.app(), InnerMapActivity.class));
		GoogleMap bareMap = map(bare);
		// 700 ms of app time passes before the count, so a pin placed late would still be caught.
		AppDriver.idle(700);
		assertEquals(0, bareMap.getMarkers().size());
		bare.onMySpot(null);
		// The fix set earlier is pinned at once, with no idle in between.
		assertEquals(1, bareMap.getMarkers().size());
		// a chain parent's map shows a pin per store, and directions wait for a chosen pin
		InnerDetailsPage chain = open(home, "1006");
		tap(chain.findViewById(R.id.template_map_view_snap));
		InnerMapActivity storesScreen = AppDriver.waitFor(InnerMapActivity.class, 3000);
		GoogleMap stores = map(storesScreen);
		until(() -> stores.getMarkers().size() == 2);
		tap(storesScreen.findViewById(R.id.inner_map_directions));
		// On a chain map, Directions without a selected pin only shows a toast. The text is read
		// through the first map screen, and any context resolves the same resource.
		assertEquals(screen.getString(R.string.inner_map_select_pin_for_directions), ShadowToast.getTextOfLatestToast());
		// a store's pin shows that store's own photo (fetched again from the server)
		File photo = new File(GlobalConstants.getDirInstance(2, AppDriver.app()), "entity_1007_fournos_bakery_chora_220_220.png");
		// Deleting the file first means it can exist again only if clicking the store's pin
		// fetched it anew.
		photo.delete();
		for (Marker m : stores.getMarkers())
			if (m.getTitle().equals("Fournos Bakery Chora"))
				stores.clickMarker(m);
		until(photo::exists);
		// my spot on a chain map: the fix is pinned beside the stores
		storesScreen.onMySpot(null);
		// Two store pins plus the fix make three markers.
		until(() -> stores.getMarkers().size() == 3);
		// a place whose coordinates can't be read (decimal commas) gets no map row
		GlobalConstants.sqliteAdapter.getDatabase().execSQL("INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C, GEOLAT_F, GEOLONG_F)"
				+ " VALUES (1015, 1, 'island_deli', 42, 'Island Deli', 'island_deli', '37,1061', '25,3766')");
		// assertNull rather than a visibility check: the page has no snapshot view at all, which
		// built() also allows.
		assertNull(listRow("1015", "4").findViewById(R.id.template_map_view_snap));
	}

	private static GoogleMap map(InnerMapActivity screen) {
		// A one-element array lets the lambda hand the map out. The callback is expected to run
		// during the 300 ms idle, and null is returned if it has not run by then.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.inner_map_view)).getMapAsync(m -> map[0] = m);
		AppDriver.idle(300);
		return map[0];
	}

	@Test
	public void shareFromDetails() throws Exception {
		MainActivity home = home();
		for (String pkg : new String[] {"com.google.android.gm", "com.android.mms", "com.example.notes"})
			WebTest.share(pkg);
		InnerDetailsPage p = open(home, "1001");
		tap(p.findViewById(R.id.inner_details_buttons_share));
		AlertDialog chooser = AppDriver.waitForDialog(1000);
		assertEquals(3, chooser.getListView().getCount());
		String[] bodies = new String[3];
		for (int k = 0; k < 3; k++) {
			chooser.getListView().performItemClick(null, k, k);
			AppDriver.idle(200);
			Intent sent = AppDriver.nextStarted();
			// Each item click starts one intent. Its package, subject and text are joined with |,
			// so a missing subject shows as the word null.
			bodies[k] = sent.getComponent().getPackageName() + "|" + sent.getStringExtra(Intent.EXTRA_SUBJECT) + "|"
					+ sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
		}
		// Mail gets the name as subject. The messaging app gets no subject and a text that starts
		// with the name and holds the entity's path. The last app gets only the share URL, made
		// from SHARE_ENTITY_URL with %@ replaced by 1001 and %lan by en.
		assertTrue(bodies[0], bodies[0].startsWith("com.google.android.gm|Aegean View Hotel|"));
		assertTrue(bodies[1], bodies[1].startsWith("com.android.mms|null|Aegean View Hotel") && bodies[1].contains("/en/entity/1001"));
		assertEquals("com.example.notes|null|" + GlobalConstants.SHARE_ENTITY_URL.replace("%@", "1001").replace("%lan", "en"), bodies[2]);
	}
}

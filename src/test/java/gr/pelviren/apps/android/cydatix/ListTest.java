/*
 * Tests the screens below home under Robolectric: category menus, sub-category and location lists,
 * the results list with its sort tabs and map, favourites, near me, search and promos. Most start
 * from filters(cid), which runs home(), opens the home item whose action cid matches and waits for
 * FiltersActivity; foodList goes one step further, to the Food list. Lists are read through texts
 * and rows, which render each adapter position with getView and join its visible, non-empty
 * TextView texts, so assertions compare exact row strings. deviceAt seeds a last-known location
 * for the near-me and nearest-sort checks.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.GeoLocation;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import stubs.server.ContentServer;

/** Category screens, results list, map and search. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	@Before
	public void freshPrefs() {
		// also binds the app's static preferences to this test's application
		AppDriver.allowAll();
	}

	/**
	 * Runs after every test; the server started in home() is stopped even when an assertion
	 * failed.
	 */
	@After
	public void stopServer() {
		ContentServer.stop();
	}

	static MainActivity home() throws Exception {
		// A BindException means the port is already served, and the running server is used as it
		// is.
		try {
			ContentServer.start(ContentServer.PORT);
		} catch (java.net.BindException busy) {
			// another run's stand-in serves the same data
		}
		MainActivity home = AppDriver.launchToHome();
		AppDriver.idle(1500);
		// Discards every intent queued during launch, so later nextStarted calls see only intents
		// the test caused.
		while (AppDriver.nextStarted() != null)
			;
		return home;
	}

	/**
	 * Calls onActionClick for the first non-null home item whose action cid equals cid, passing 0,
	 * 0 as its other arguments; the test fails if no item matches.
	 */
	static void openHomeItem(MainActivity home, String cid) {
		for (PromoItem item : GlobalConstants.homeItems)
			if (item != null && item.action != null && cid.equals(item.action.cid)) {
				home.onActionClick(item, 0, 0);
				return;
			}
		fail("no home item " + cid);
	}

	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	/**
	 * A subtree that is not VISIBLE is skipped whole, and empty TextViews add nothing; a row with
	 * one text "Cafes (4)" gives "Cafes (4)|".
	 */
	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * getView(i, null, list) builds a fresh view for every adapter position, including rows that
	 * would be off screen; rows with no text are left out, and each kept row ends with a newline.
	 */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = texts(list.getAdapter().getView(i, null, list));
			if (row.length() > 0)
				out.append(row).append('\n');
		}
		return out.toString();
	}

	/**
	 * Enables both GPS and network providers and gives each the same fix, timestamped now, as its
	 * last known location.
	 */
	static void deviceAt(double lat, double lon) {
		LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
	}

	static FiltersActivity filters(String cid) throws Exception {
		MainActivity home = home();
		openHomeItem(home, cid);
		return AppDriver.waitFor(FiltersActivity.class, 3000);
	}

	/**
	 * Row 1 of the category "4" menu opens its list; 1000 ms let the list fill before it is read.
	 */
	static ResultsList foodList() throws Exception {
		filters("4").findViewById(R.id.filters_row1).performClick();
		ResultsList r = AppDriver.waitFor(ResultsList.class, 3000);
		AppDriver.idle(1000);
		return r;
	}

	static ListView list(ResultsList r) {
		return (ListView) r.findViewById(R.id.results_list_listview);
	}

	/**
	 * Returns the first adapter position whose texts contain text; on failure the message lists
	 * every row.
	 */
	static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	/** The category menu shows its rows; By type lists sub-categories with counts, a leaf opens its list. */
	@Test
	public void filtersAndCategories() throws Exception {
		FiltersActivity f = filters("4");
		String menu = texts(f.getWindow().getDecorView());
		assertTrue(menu, menu.contains("Where to eat") && menu.contains("By type") && menu.contains("By location") && menu.contains("Recommended"));
		// For category "4", Recommended opens a single entity in InnerDetailsPage instead of a
		// list.
		f.findViewById(R.id.filters_row4).performClick();
		Intent rec = AppDriver.nextStarted();
		assertEquals(InnerDetailsPage.class.getName(), rec.getComponent().getClassName());
		// the menu opened without a category: its Recommended row opens a list
		FiltersActivity bare = AppDriver.start(FiltersActivity.class, new Intent(f, FiltersActivity.class));
		assertEquals(View.VISIBLE, bare.findViewById(R.id.filters_row4).getVisibility());
		bare.findViewById(R.id.filters_row4).performClick();
		assertEquals(ResultsList.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		f.findViewById(R.id.filters_row2).performClick();
		CategoriesActivity c = AppDriver.waitFor(CategoriesActivity.class, 2000);
		ListView cats = (ListView) c.findViewById(R.id.subFilters_list);
		// The rows show "All" first and then the sub-categories with their counts, each as one
		// line.
		assertEquals("All (6)|\nCafes (4)|\nCuisine (2)|\nTavernas (2)|\n", rows(cats));
		int tav = rowOf(cats, "Tavernas");
		cats.performItemClick(cats.getAdapter().getView(tav, null, cats), tav, tav);
		Intent next = AppDriver.nextStarted();
		// Choosing Tavernas passes its filterID "41" to the list, which then holds only the
		// tavernas.
		assertEquals("41", next.getStringExtra("filterID"));
		ResultsList r = AppDriver.start(ResultsList.class, next);
		AppDriver.idle(1000);
		String rows = rows(list(r));
		assertTrue(rows, rows.contains("Taverna To Limani") && rows.contains("Psarotaverna Ammos") && !rows.contains("Kafenio"));
	}

	/** By location lists locations with counts; a location with places opens its list or drills down. */
	@Test
	public void locations() throws Exception {
		FiltersActivity f = filters("4");
		f.findViewById(R.id.filters_row3).performClick();
		LocationsActivity l = AppDriver.waitFor(LocationsActivity.class, 2000);
		ListView locs = (ListView) l.findViewById(R.id.subFilters_list);
		// The location rows show "All" and each location with its count of places.
		assertEquals("All (6)|\nNorth (4)|\nSouth (2)|\n", rows(locs));
		int south = rowOf(locs, "South");
		locs.performItemClick(locs.getAdapter().getView(south, null, locs), south, south);
		// South holds places in more than one sub-location, so it opens another LocationsActivity
		// instead of a list.
		LocationsActivity sub = AppDriver.waitFor(LocationsActivity.class, 1000);
		ListView subs = (ListView) sub.findViewById(R.id.subFilters_list);
		assertEquals("All (2)|\nAmmos (1)|\nLimnes (1)|\n", rows(subs));
		// Position 1, "Ammos (1)", has a single place, which opens straight in InnerDetailsPage.
		subs.performItemClick(subs.getAdapter().getView(1, null, subs), 1, 1);
		Intent one = AppDriver.nextStarted();
		assertEquals("Psarotaverna Ammos", GlobalConstants.innerDetailsPageList.get(0).name);
		assertEquals(InnerDetailsPage.class.getName(), one.getComponent().getClassName());
		// Position 0, "All (2)", opens the list of both South places.
		subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
		ResultsList r = AppDriver.waitFor(ResultsList.class, 1000);
		AppDriver.idle(1000);
		String rows = rows(list(r));
		assertTrue(rows, rows.contains("Psarotaverna Ammos") && rows.contains("Fournos Bakery") && !rows.contains("Kafenio"));
	}

	/** The list of a category, chain children grouped, the three sort tabs. */
	@Test
	public void listChainsAndSortTabs() throws Exception {
		ResultsList r = foodList();
		ListView lv = list(r);
		// The header counts 4 entries while grouped, since both chain locations share one row.
		assertEquals("Where to eat|4 entries|", texts(r.findViewById(R.id.results_list_header_text_container)));
		String rows = rows(lv);
		// The chain parent row reads "2 locations", and its child "Fournos Bakery Chora" gets no
		// row of its own.
		assertTrue(rows, rows.contains("Fournos Bakery|Bread, pies and biscuits from the wood oven, in two villages.|2 locations|Cafes|"));
		assertTrue(rows, rows.contains("Taverna To Limani|Grilled fish and island dishes on the harbour front.|Chora harbour|Tavernas / Cuisine: Greek|"));
		assertFalse(rows, rows.contains("Fournos Bakery Chora"));
		r.onTabClick(r.findViewById(R.id.results_list_alpha));
		AppDriver.idle(1000);
		// Alphabetical order, checked by regex over the row sequence.
		assertTrue(rows(lv), rows(lv).matches("(?s)Fournos Bakery\\|.*Kafenio Plateia\\|.*Psarotaverna Ammos\\|.*Taverna To Limani\\|.*"));
		deviceAt(37.1055, 25.3772);
		// The nearest tab lists chain children separately, ordered by distance from the seeded
		// fix, so the header rises to 6 entries.
		r.onTabClick(r.findViewById(R.id.results_list_nearest));
		AppDriver.idle(3000);
		rows = rows(lv);
		assertTrue(rows, rows.matches("(?s)Taverna To Limani\\|.*\\|0 km\\|\nFournos Bakery\\|.*\\|0.1 km\\|\nFournos Bakery Chora\\|.*Psarotaverna Ammos\\|.*\\|6.1 km\\|\n.*"));
		assertEquals("Where to eat|6 entries|", texts(r.findViewById(R.id.results_list_header_text_container)));
		// Going back to alphabetical groups the chain again.
		r.onTabClick(r.findViewById(R.id.results_list_alpha));
		AppDriver.idle(1000);
		assertTrue(rows(lv).contains("2 locations") && !rows(lv).contains("Fournos Bakery Chora"));
	}

	/** Map mode, one pin per place (chain children too), info window, its tap, my location, back to the list. */
	@Test
	public void mapMode() throws Exception {
		ResultsList r = foodList();
		deviceAt(37.1055, 25.3772);
		// a guide centre with none of these places near it: the camera fits them all
		GeoLocation centre = GlobalConstants.CenterPoint;
		// The centre is replaced only while the map opens and is restored right after, so other
		// tests keep the original.
		GlobalConstants.CenterPoint = new GeoLocation(38.0, 23.7, 30000);
		r.onMapListClick(r.findViewById(R.id.results_list_header_topbt_container));
		AppDriver.idle(2000);
		GlobalConstants.CenterPoint = centre;
		assertEquals(View.VISIBLE, r.findViewById(R.id.results_list_map_container).getVisibility());
		GoogleMap map = ((SupportMapFragment) r.getSupportFragmentManager().findFragmentById(R.id.results_list_map)).getMap();
		// Six markers: one per place, chain children included.
		assertEquals(6, map.getMarkers().size());
		// Every marker lies within the camera bounds, so the camera fitted all of them.
		for (Marker m : map.getMarkers())
			assertTrue(m.getTitle(), map.getCameraBounds().contains(m.getPosition()));
		Marker taverna = null;
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals("Taverna To Limani")) taverna = m;
		map.clickMarker(taverna);
		AppDriver.idle(1000);
		assertEquals("Taverna To Limani|Harbour front, Chora|", texts(map.getInfoWindowView()));
		map.clickInfoWindow();
		AppDriver.idle(1000);
		Intent details = AppDriver.nextStarted();
		assertEquals(InnerDetailsPage.class.getName(), details.getComponent().getClassName());
		// The chain child's info window starts the details page flagged isComingFromChainChild.
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals("Fournos Bakery Chora")) {
				map.clickMarker(m);
				AppDriver.idle(1000);
				map.clickInfoWindow();
				AppDriver.idle(1000);
				assertTrue(AppDriver.nextStarted().getBooleanExtra("isComingFromChainChild", false));
			}
		r.onMyLocClick(r.findViewById(R.id.results_list_myloc));
		AppDriver.idle(2000);
		// My location adds a "You are here" marker as the last one in the list.
		assertEquals("You are here", map.getMarkers().get(map.getMarkers().size() - 1).getTitle());
		// The same header button toggles back, showing the list and hiding the map.
		r.onMapListClick(r.findViewById(R.id.results_list_header_topbt_container));
		AppDriver.idle(1000);
		assertEquals(View.VISIBLE, list(r).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.results_list_map_container).getVisibility());
	}

	/** Favourites (message when none), near me with radius tabs. */
	@Test
	public void favouritesAndNearMe() throws Exception {
		FiltersActivity f = filters("4");
		deviceAt(37.1055, 25.3772);
		f.findViewById(R.id.footer_favs).performClick();
		ResultsList fav = AppDriver.waitFor(ResultsList.class, 3000);
		AppDriver.idle(1000);
		String t = texts(fav.getWindow().getDecorView());
		// With no favourites the list screen shows the empty message instead of rows.
		assertTrue(t, t.contains("No favourites yet|Tap the star on a place to add it here."));
		f.findViewById(R.id.footer_nearme).performClick();
		ResultsList near = AppDriver.waitFor(ResultsList.class, 5000);
		AppDriver.idle(2000);
		ListView nl = (ListView) near.findViewById(R.id.results_list_near_me_listview);
		// The default radius lists four places, sorted by distance, each row beginning with its
		// distance.
		assertEquals("0 km|Taverna To Limani|Tavernas / Cuisine: Greek|\n0.1 km|Fournos Bakery|Cafes|\n0.2 km|Fournos Bakery Chora|Cafes|\n0.3 km|Aegean View Hotel|Hotels|\n", rows(nl));
		// The 5 km radius brings the count to 8 entries; the farthest, Kafenio Plateia, ends the
		// list.
		near.onClickRadius(near.findViewById(R.id.radius_5));
		AppDriver.idle(3000);
		assertEquals("Near me|8 entries|", texts(near.findViewById(R.id.results_list_header_text_container)));
		assertTrue(rows(nl).endsWith("5 km|Kafenio Plateia|Cafes|\n"));
		// The unit comes from the distance_unit preference; onResume redraws the radius label and
		// the row distances in miles.
		GlobalConstants.sharedPreferences.edit().putString("distance_unit", "Miles").commit();
		near.onResume();
		AppDriver.idle(3000);
		assertTrue(texts(near.findViewById(R.id.results_list_nearme_radius)).startsWith("Radius (miles)|"));
		assertTrue(rows(nl), rows(nl).contains("0.2 miles|Aegean View Hotel|Hotels|"));
	}

	/** A keyword with no hits in its category offers the categories that have hits; picking one lists them. */
	@Test
	public void searchEverywhere() throws Exception {
		FiltersActivity f = filters("4");
		// A keyword search limited to category "4", where "cove" has no hits.
		Intent i = new Intent(f, ResultsList.class).putExtra("search", true).putExtra("keyword", "cove")
				.putExtra("fltCatID", "4").putExtra("activity_title", "Food").putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
		ResultsList r = AppDriver.start(ResultsList.class, i);
		AppDriver.idle(2000);
		ListView cats = null;
		// Finds the shown dialog holding the searchAll list of other categories with hits; only
		// Beaches has any.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.searchAll) != null)
				cats = (ListView) d.findViewById(R.id.searchAll);
		assertEquals("Beaches|\n", rows(cats));
		int b = rowOf(cats, "Beaches");
		// Choosing Beaches reloads this same ResultsList with its single hit.
		cats.performItemClick(cats.getAdapter().getView(b, null, cats), b, b);
		AppDriver.idle(1000);
		assertEquals("Beaches|1 result|", texts(r.findViewById(R.id.results_list_header_text_container)));
		assertTrue(rows(list(r)).startsWith("Pyrgos Cove|"));
		// no hits anywhere: no categories to pick, the no-results view says so
		ResultsList none = AppDriver.start(ResultsList.class, new Intent(i).putExtra("keyword", "zzqx").putExtra("fltCatID", "43"));
		AppDriver.idle(2000);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.searchAll) != null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_results_view).getVisibility());
		assertEquals(none.getString(R.string.noresults_title) + "|" + none.getString(R.string.noresults_message) + "|", texts(none.findViewById(R.id.no_results_view)));
		// hits only in a category the guide does not list: nothing to pick either
		int at = 0;
		while (!GlobalConstants.categories.get(at).filterID.equals("160"))
			at++;
		Filter beaches = GlobalConstants.categories.remove(at);
		ResultsList unlisted = AppDriver.start(ResultsList.class, i);
		AppDriver.idle(2000);
		GlobalConstants.categories.add(at, beaches);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.searchAll) != null);
		assertEquals(View.VISIBLE, unlisted.findViewById(R.id.no_results_view).getVisibility());
	}

	/** Search picks a category, types keywords (clear button) and shows the results; the category is kept whole. */
	@Test
	public void searchScreen() throws Exception {
		FiltersActivity f = filters("4");
		SearchActivity sa = AppDriver.start(SearchActivity.class, new Intent(f, SearchActivity.class));
		// The search screen starts with the category that FiltersActivity chose, Food.
		assertEquals("Food", ((TextView) sa.findViewById(R.id.search_filter_name)).getText().toString());
		sa.onClick(sa.findViewById(R.id.search_interested_box));
		Intent pick = AppDriver.nextStarted();
		// a category whose places are not in the guide yet
		Filter walks = new Filter();
		// Walks is in the categories only while the picker is created and is removed right after,
		// so it becomes the picker's last row.
		walks.filterID = "170";
		walks.filterName = "Walks";
		GlobalConstants.categories.add(walks);
		SearchCategoriesActivity sc = AppDriver.start(SearchCategoriesActivity.class, pick);
		GlobalConstants.categories.remove(walks);
		ListView cats = (ListView) sc.findViewById(R.id.subFilters_list);
		int b = rowOf(cats, "Beaches");
		// its row, also when it reuses the Beaches row, shows its own name
		View reused = cats.getAdapter().getView(b, null, cats);
		assertEquals("Walks|", texts(cats.getAdapter().getView(cats.getAdapter().getCount() - 1, reused, cats)));
		cats.performItemClick(cats.getAdapter().getView(b, null, cats), b, b);
		// The picker's result is handed to the search screen by hand, the way the system would
		// return it.
		shadowOf(sa).receiveResult(pick, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
		assertEquals("Beaches", ((TextView) sa.findViewById(R.id.search_filter_name)).getText().toString());
		TextView keywords = (TextView) sa.findViewById(R.id.search_keywords_box);
		keywords.setText("xy");
		// Clear shows only while the keywords box has text; clearing empties it and hides the
		// button again.
		assertEquals(View.VISIBLE, sa.findViewById(R.id.search_keywords_clear).getVisibility());
		sa.onClearKeywords(sa.findViewById(R.id.search_keywords_clear));
		assertEquals("", keywords.getText().toString());
		assertEquals(View.GONE, sa.findViewById(R.id.search_keywords_clear).getVisibility());
		keywords.setText("sand");
		sa.onClick(sa.findViewById(R.id.search_showresults));
		Intent show = AppDriver.nextStarted();
		// The search carries the chosen category's id "160" and the typed keyword.
		assertEquals("160", show.getStringExtra("fltCatID"));
		assertEquals("sand", show.getStringExtra("keyword"));
		ResultsList r = AppDriver.start(ResultsList.class, show);
		AppDriver.idle(2000);
		assertEquals("Beaches|2 results|", texts(r.findViewById(R.id.results_list_header_text_container)));
		assertTrue(rows(list(r)).matches("Ammos Beach\\|.*\nLimnes Beach\\|.*\n"));
		// A new search screen still shows Beaches, so the pick is kept and not replaced by Food.
		SearchActivity again = AppDriver.start(SearchActivity.class, new Intent(f, SearchActivity.class));
		assertEquals("Beaches", ((TextView) again.findViewById(R.id.search_filter_name)).getText().toString());
	}

	/** Promo banners and the booking panel of an accommodation list. */
	@Test
	public void promosAndBooking() throws Exception {
		FiltersActivity f = filters("43");
		f.findViewById(R.id.filters_row2).performClick();
		CategoriesActivity c = AppDriver.waitFor(CategoriesActivity.class, 2000);
		ListView cats = (ListView) c.findViewById(R.id.subFilters_list);
		assertEquals("All (3)|\nHotels (1)|\nStudios (2)|\n", rows(cats));
		// Position 0, "All", opens the list for the whole category "43".
		cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
		Intent next = AppDriver.nextStarted();
		assertEquals("43", next.getStringExtra("fltCatID"));
		ResultsList r = AppDriver.start(ResultsList.class, next);
		AppDriver.idle(2000);
		// The booking panel shows on this list, along with a cover image that opens a details
		// page.
		assertTrue(texts(r.findViewById(R.id.booking_view)).contains("Book a room"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.booking_view).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.results_list_header_img).getVisibility());
		r.onCoverImage(r.findViewById(R.id.results_list_header_img));
		AppDriver.idle(1000);
		assertEquals(InnerDetailsPage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// The map hides the booking panel; going back to the list shows it again.
		r.onMapListClick(r.findViewById(R.id.results_list_header_topbt_container));
		AppDriver.idle(1500);
		assertEquals(View.GONE, r.findViewById(R.id.booking_view).getVisibility());
		r.onMapListClick(r.findViewById(R.id.results_list_header_topbt_container));
		AppDriver.idle(1500);
		assertEquals(View.VISIBLE, r.findViewById(R.id.booking_view).getVisibility());
		ResultsList food = AppDriver.start(ResultsList.class, new Intent(f, ResultsList.class).putExtra("fltCatID", "4").putExtra("all", true)
				.putExtra("activity_title", "Food").putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST));
		AppDriver.idle(1500);
		ListView lv = list(food);
		// Each PromoEntity row in the Food list opens a details page.
		for (int k = 0; k < lv.getAdapter().getCount(); k++)
			if (lv.getAdapter().getItem(k) instanceof gr.pelviren.apps.android.cydatix.entities.PromoEntity) {
				lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
				AppDriver.idle(1000);
				assertEquals(InnerDetailsPage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
			}
		// a picture-only home item comes first; Food opened from a banner becomes the category
		GlobalConstants.homeItems.add(0, new PromoItem());
		// With a picture-only PromoItem first in homeItems, opening Food by filterID still stores
		// "4" as the category.
		AppDriver.start(FiltersActivity.class, new Intent(f, FiltersActivity.class).putExtra("filterID", "4"));
		assertEquals("4", GlobalConstants.getCategoryInfo(1));
		// back on Accommodation's types, Hotels (1) has no Food place to open
		while (AppDriver.nextStarted() != null)
			;
		// Clicking Hotels in the earlier Accommodation types list, with the category now "4",
		// starts no screen.
		int hotels = rowOf(cats, "Hotels");
		cats.performItemClick(cats.getAdapter().getView(hotels, null, cats), hotels, hotels);
		assertNull(AppDriver.nextStarted());
	}
}

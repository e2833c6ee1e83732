/*
 * Robolectric tests of the home-screen widget, the Parse push receiver and the push-token upload,
 * run against the local content server. setUp starts the server, marks the process as not running
 * and clears the static WidgetFactory.widgetHandler, so each test begins like a cold start unless
 * it launches home itself. Widget tests drive WidgetProvider by explicit broadcasts and read rows
 * from WidgetService's factory. Push tests send RECEIVE or OPEN broadcasts whose com.parse.Data
 * extra holds JSON, then follow the intents that get started.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import gr.pelviren.apps.android.cydatix.parse.notifications.MyParseReceiver;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.widget.WidgetFactory;
import gr.pelviren.apps.android.cydatix.widget.WidgetProvider;
import gr.pelviren.apps.android.cydatix.widget.WidgetService;
import gr.pelviren.apps.android.cydatix.widget.WidgetSettings;
import stubs.server.ContentServer;

/** The home-screen widget, push through the Parse receiver, the push token. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPushTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		AppDriver.allowAll();
		// Without a running process, opens go to Splash rather than home, as the widget and
		// cold-start tests expect.
		GlobalConstants.processIsRunning = false;
		// The static handler is cleared so one test's widget items don't carry into the next.
		WidgetFactory.widgetHandler = null;
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	private static Context app() {
		return AppDriver.app();
	}

	private static void locateAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same recent location, so the result does not depend on which
		// provider the code asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The broadcast the widget list's template sends for a row (fill-in extras merged in). */
	private static void widgetTap(Intent fillIn) {
		// The explicit component makes only WidgetProvider receive the tap; the fill-in extras are
		// copied in as the list template's merge would do.
		Intent tap = new Intent(WidgetProvider.ACTION).setComponent(new ComponentName(app(), WidgetProvider.class));
		if (fillIn != null)
			tap.putExtras(fillIn);
		app().sendBroadcast(tap);
		// The idle lets the receiver run and start its intent.
		AppDriver.idle(300);
	}

	/** The widget added with a location set lists the nearest entities; a row opens that entity, the footer near-me, settings filter. */
	@Test
	public void widgetListsNearestAndOpensThem() {
		// With these coordinates the first row is expected to be the entity titled Limnes Beach.
		locateAt(37.0684, 25.353);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// Creating the widget runs WidgetProvider's update, and with no category chosen the label
		// shows the all-categories title.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(id);
		assertEquals(app().getString(R.string.widget_all_cats_title), text(widget, R.id.widget_label));

		Intent bind = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The factory is built from a bind intent carrying the widget id, as the system would
		// build it. onCreate starts the load, and the 3 s idle lets it finish.
		android.widget.RemoteViewsService.RemoteViewsFactory rows =
				Robolectric.setupService(WidgetService.class).onGetViewFactory(bind);
		rows.onCreate();
		AppDriver.idle(3000);
		assertTrue(rows.getCount() > 0);
		View first = rows.getViewAt(0).apply(app(), new ListView(app()));
		assertEquals("Limnes Beach", text(first, R.id.nearme_row_title));
		assertTrue(text(first, R.id.nearme_row_category).length() > 0);
		assertTrue(text(first, R.id.nearme_distance).endsWith(app().getString(R.string.settings_distance_km_name)));

		// A row tap carrying id 1010 starts Splash, since the process is not running, with search
		// eid=1010.
		widgetTap(new Intent().putExtra(WidgetProvider.EXTRA_ITEM_ID, "1010"));
		Intent open = AppDriver.nextStarted();
		assertEquals("eid=1010", open.getStringExtra("search"));
		assertEquals(Splash.class.getName(), open.getComponent().getClassName());
		// A footer tap asks for the near-me list instead of an entity.
		widgetTap(new Intent().putExtra(WidgetProvider.FOOTER_ITEM, true));
		assertEquals("OPEN_NEAR_ME_LIST", AppDriver.nextStarted().getStringExtra("search"));

		app().sendBroadcast(new Intent(WidgetProvider.OPEN_SETTINGS_WIDGET).setComponent(new ComponentName(app(), WidgetProvider.class)));
		WidgetSettings settings = AppDriver.waitFor(WidgetSettings.class, 1000);
		ListView cats = settings.findViewById(R.id.subFilters_list);
		int beaches = -1;
		// Finds the list position of category 160.
		for (int i = 0; i < settings.catList.size(); i++)
			if ("160".equals(settings.catList.get(i).filterID))
				beaches = i;
		// as a scrolled list does, the all-categories row's view is reused for Beaches, which shows its icon
		View reused = cats.getAdapter().getView(beaches, cats.getAdapter().getView(0, null, cats), cats);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.icon_placeholder).getVisibility());
		// Selecting stores widget_category as "id,name", for example "160,<name>", and the widget
		// label then shows the part after the comma.
		cats.performItemClick(null, beaches, 0);
		AppDriver.idle(500);
		assertTrue(GlobalConstants.sharedPreferences.getString("widget_category", "").startsWith("160,"));
		assertEquals(GlobalConstants.sharedPreferences.getString("widget_category", "").split(",")[1],
				text(widgets.getViewFor(id), R.id.widget_label));
		// Choosing a category also refills the factory's items.
		assertTrue(WidgetFactory.widgetHandler.mWidgetItems.size() > 0);
	}

	/** No location on the device → the no-location view. */
	@Test
	public void noLocationView() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so no location is available.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		// An intent with no widget id is enough here; onCreate finds no location, and the widget
		// shows the no-GPS text.
		Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent()).onCreate();
		AppDriver.idle(500);
		assertEquals(app().getString(R.string.widget_nogps), text(widgets.getViewFor(id), R.id.no_res_widget));
	}

	private static void push(String action, String json) {
		// The payload goes under com.parse.Data, and the explicit component delivers it straight
		// to MyParseReceiver.
		app().sendBroadcast(new Intent(action).setComponent(new ComponentName(app(), MyParseReceiver.class))
				.putExtra("com.parse.Data", json));
		AppDriver.idle(300);
	}

	/** A push shows a notification; opening it with the app running brings home with ggs → the entity. */
	@Test
	public void pushNotificationOpensEntity() {
		// Home is running, so OPEN is expected to route to MainActivity rather than Splash.
		MainActivity home = AppDriver.launchToHome();
		String data = "{\"alert\":\"Limnes Beach: sunset party\",\"ggs\":\"eid=1010\"}";
		push("com.parse.push.intent.RECEIVE", data);
		// RECEIVE only posts one notification, whose text is the alert.
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Limnes Beach: sunset party", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		push("com.parse.push.intent.OPEN", data);
		Intent toHome = AppDriver.nextStarted();
		assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
		assertEquals(data, toHome.getStringExtra("com.parse.Data"));
		while (AppDriver.nextStarted() != null);
		// Home reads eid=1010 from the payload's ggs field and opens that entity.
		home.onNewIntent(toHome);
		InnerDetailsPage page = AppDriver.waitFor(InnerDetailsPage.class, 3000);
		assertNotNull(page);
	}

	/** From a cold start the push opens the launcher with the payload; url → browser; p=1 → ParsePushActivity's alert, OK → home. */
	@Test
	public void coldStartUrlAndAlert() {
		String url = "{\"alert\":\"Ferries\",\"url\":\"http://localhost:8765/competition/\"}";
		// With no process running, OPEN launches Splash carrying the payload unchanged.
		push("com.parse.push.intent.OPEN", url);
		Intent launch = AppDriver.nextStarted();
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		assertEquals(url, launch.getStringExtra("com.parse.Data"));
		AppDriver.allowAll();
		AppDriver.start(Splash.class, launch);
		// The splash can take a while to reach home, so this waits up to 15 s.
		MainActivity home = AppDriver.waitFor(MainActivity.class, 15000);
		Intent browser = AppDriver.nextStarted();
		// Polls up to 30 × 100 ms for the browser that the payload's url asks for.
		for (int t = 0; t < 30 && browser == null; t++) {
			AppDriver.idle(100);
			browser = AppDriver.nextStarted();
		}
		assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
		assertFalse(home.isFinishing());

		// With p=1 the payload asks for the in-app alert screen instead of a page.
		String alert = "{\"alert\":\"Festival tonight\",\"p\":1}";
		push("com.parse.push.intent.OPEN", alert);
		ParsePushActivity screen = AppDriver.waitFor(ParsePushActivity.class, 1000);
		AlertDialog d = AppDriver.waitForDialog(1000);
		assertEquals("Festival tonight", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals(app().getString(R.string.generic_ok), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(alert, screen.getIntent().getStringExtra("com.parse.Data"));
		// OK with the app running brings home with the payload
		while (AppDriver.nextStarted() != null);
		AppDriver.tap(d, DialogInterface.BUTTON_POSITIVE);
		Intent toHome = AppDriver.nextStarted();
		assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
		assertEquals(alert, toHome.getStringExtra("com.parse.Data"));
		assertTrue(screen.isFinishing());
		// OK while the splash is in front (session status 2): nothing to open, the alert screen still closes
		GlobalConstants.processIsRunning = false;
		GlobalConstants.setSessionStatus(2, true, app());
		push("com.parse.push.intent.OPEN", alert);
		ParsePushActivity again = AppDriver.waitFor(ParsePushActivity.class, 1000);
		AppDriver.tap(AppDriver.waitForDialog(1000), DialogInterface.BUTTON_POSITIVE);
		// Here only the finish is checked; no intent to home is expected.
		assertTrue(again.isFinishing());
	}

	/** Home registers the push installation's token with the server once. */
	@Test
	public void pushTokenPosted() {
		AppDriver.launchToHome();
		AppDriver.idle(1000);
		List<Map<String, String>> posts = tokenPosts();
		// The first run sends one post with platform android and a non-empty token, and records it
		// in TOKEN_SEND.
		assertEquals(1, posts.size());
		assertEquals("android", posts.get(0).get("platform"));
		assertTrue(posts.get(0).get("token").length() > 0);
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("TOKEN_SEND", false));
		// The second launch finds TOKEN_SEND set and posts nothing more, so the count stays at 1.
		AppDriver.launchToHome();
		AppDriver.idle(1000);
		assertEquals(1, tokenPosts().size());
	}

	/** This run's posts (a post of an earlier test's app may arrive late). */
	private static List<Map<String, String>> tokenPosts() {
		List<Map<String, String>> mine = new java.util.ArrayList<Map<String, String>>();
		// Keeps only posts whose unique_id matches this install's UNIQUE_IDENTIFIER, so late posts
		// from other runs are not counted.
		for (Map<String, String> post : ContentServer.getTokenPosts())
			if (GlobalConstants.UNIQUE_IDENTIFIER.equals(post.get("unique_id")))
				mine.add(post);
		return mine;
	}
}

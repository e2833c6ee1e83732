/*
 * Robolectric tests that take the app from the splash screen to home against a local content
 * server, then exercise the in-app browser, the HTML info pages, link handling, deep links,
 * sharing, Facebook posting, rating and the all-apps screen. Each test starts with home(), which
 * starts the server, walks the splash to MainActivity while declining any update offer, and then
 * empties the queue of started intents. After that, later lookups see only intents the test itself
 * causes. Most checks read AppDriver's started-intent queue through nextStarted() or the polling
 * helper started(), so the order of taps and reads matters. The @After hook stops the server after
 * every test.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Competition;
import gr.pelviren.apps.android.cydatix.handlers.BrowserUrihandler;
import gr.pelviren.apps.android.cydatix.handlers.CompetitionHandler;
import gr.pelviren.apps.android.cydatix.handlers.FacebookHandler;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerBrowserHtml;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import stubs.server.ContentServer;

/** Browsers, content pages, links, sharing the app, rate, all apps. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * Runs after every test, pass or fail, so the next test's startServer can bind the port again.
	 */
	@After
	public void stopServer() throws Exception {
		ContentServer.stop();
	}

	/**
	 * Shared entry point for the tests: the server comes up, the splash is walked to home, then
	 * leftover dialogs and intents are cleared by drained.
	 */
	private static MainActivity home() throws Exception {
		startServer();
		return drained(toHome(AppDriver.launcherIntent()));
	}

	/** The stand-in server in its normal state; other test runs on this machine may hold the port for a while. */
	static void startServer() throws Exception {
		// Resets a static flag that an earlier test may have left set, so the content server
		// answers normally.
		ContentServer.failing = false;
		AppDriver.startServer();
	}

	/** From the splash started with this intent to home, as AppDriver.launchToHome, with time for the update check on a busy machine. */
	static MainActivity toHome(Intent splash) {
		AppDriver.allowAll();
		AppDriver.start(Splash.class, splash);
		MainActivity home = null;
		// Each round with no started intent idles 100 ms, so the wait is bounded by 1500 rounds
		// (about 150 s of looper time). Started intents for other screens are consumed and
		// ignored.
		for (int t = 0; t < 1500 && home == null; t++) {
			Intent next = AppDriver.nextStarted();
			// Only an intent aimed at MainActivity is started; any other started intent is dropped
			// here.
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()))
				home = AppDriver.start(MainActivity.class, next);
			else if (next == null) {
				// When nothing was started, a showing dialog with a negative button, such as an
				// update offer, is declined so the splash can go on.
				AlertDialog d = AppDriver.shownDialog();
				if (d != null && d.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
					AppDriver.tap(d, AlertDialog.BUTTON_NEGATIVE);
				AppDriver.idle(100);
			}
		}
		// On failure the message carries the text of any dialog still showing, which tells what
		// held the splash.
		assertNotNull("home was not reached: " + (AppDriver.shownDialog() != null ? shadowOf(AppDriver.shownDialog()).getMessage() : ""), home);
		return home;
	}

	private static MainActivity drained(MainActivity home) {
		// One more second lets work posted by home run before the queue is cleared.
		AppDriver.idle(1000);
		// an update offer answered late is declined too
		AlertDialog late = AppDriver.shownDialog();
		if (late != null && late.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
			AppDriver.tap(late, AlertDialog.BUTTON_NEGATIVE);
		// Empties the started-intent queue, so a test's assertions see only intents that come
		// after.
		while (AppDriver.nextStarted() != null)
			;
		return home;
	}

	/** Opens the home popover and taps one of its items. */
	private static void popover(MainActivity home, int item) {
		// The popover is opened first, and the idle gives it time to appear before the item view
		// is looked up and clicked.
		home.findViewById(R.id.home_screen_menu).performClick();
		AppDriver.idle(500);
		home.findViewById(item).performClick();
		AppDriver.idle(800);
	}

	/** The next started intent whose class or action is the given name, waiting up to ms. */
	private static Intent started(String name, long ms) {
		// Polls every 100 ms while t is at most ms, so ms 0 gives a single pass over the queue and
		// then one idle before failing. Non-matching intents are consumed on the way, so a later
		// call can't find them.
		for (long t = 0; t <= ms; t += 100) {
			Intent i;
			while ((i = AppDriver.nextStarted()) != null)
				if (name.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().equals(name)))
					return i;
			AppDriver.idle(100);
		}
		throw new AssertionError(name + " not started within " + ms + " ms");
	}

	private static WebViewClient client(Context a) {
		// Needs an activity holding a WebView with id browser_web. The client comes from its
		// Robolectric shadow, so tests can call page callbacks by hand.
		return shadowOf((WebView) ((android.app.Activity) a).findViewById(R.id.browser_web)).getWebViewClient();
	}

	/** A share target the package manager offers for plain text. */
	static void share(String pkg) {
		// Label and package are the same string and the activity name is pkg plus ".Send"; for
		// example, com.example.notes gets com.example.notes.Send.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Send";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = pkg;
		// Registered only for ACTION_SEND of type text/plain, so only choosers built for that
		// intent list this target.
		shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to code that asks
		// ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Robolectric loads no real pages, so load start, title, finish and error are driven by
	 * calling the WebViewClient and WebChromeClient callbacks directly.
	 */
	@Test
	public void webBrowser() throws Exception {
		home();
		Intent in = new Intent(AppDriver.app(), WebBrowser.class).putExtra("urlString", "http://localhost:8765/apps/")
				.putExtra("entityId", "1003").putExtra("isFavourite", false);
		WebBrowser wb = AppDriver.start(WebBrowser.class, in);
		WebView web = wb.findViewById(R.id.browser_web);
		// The urlString extra is loaded when the screen is created.
		assertEquals("http://localhost:8765/apps/", shadowOf(web).getLastLoadedUrl());
		WebViewClient c = client(wb);
		c.onPageStarted(web, "http://localhost:8765/apps/", null);
		assertEquals(View.VISIBLE, wb.findViewById(R.id.browser_small_loader).getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "All our apps");
		// Two history entries make a back step possible, which is why the back button is expected
		// to be clickable once the page finishes.
		shadowOf(web).pushEntryToHistory("http://localhost:8765/apps/");
		shadowOf(web).pushEntryToHistory("http://localhost:8765/apps/2");
		c.onPageFinished(web, "http://localhost:8765/apps/2");
		assertEquals("All our apps", ((TextView) wb.findViewById(R.id.header_title_browser)).getText().toString());
		assertEquals(View.GONE, wb.findViewById(R.id.browser_small_loader).getVisibility());
		assertTrue(wb.findViewById(R.id.browser_back).isClickable());
		wb.findViewById(R.id.browser_back).performClick();
		// Back and reload are expected to forward to the WebView exactly once each.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		wb.findViewById(R.id.browser_reload).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// share: the chooser of plain-text targets, the bare page URL to others
		share("com.example.notes");
		wb.findViewById(R.id.browser_share).performClick();
		AlertDialog chooser = AppDriver.shownDialog();
		assertNotNull(chooser);
		// Item 0 is com.example.notes, the only target this test registers.
		shadowOf(chooser).clickOnItem(0);
		Intent sent = AppDriver.nextStarted();
		assertEquals("com.example.notes", sent.getComponent().getPackageName());
		assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));
		// favourite in the header
		assertEquals(View.VISIBLE, wb.findViewById(R.id.header_favourite_button).getVisibility());
		// The entity starts out not favoured, so the first tap adds it and the second removes it
		// again.
		assertFalse(CacheConstants.isFavourite("1003"));
		wb.findViewById(R.id.header_favourite_button).performClick();
		assertTrue(CacheConstants.isFavourite("1003"));
		assertEquals(wb.getString(R.string.innerdetails_screen_added_to_favourites), ShadowToast.getTextOfLatestToast());
		wb.findViewById(R.id.header_favourite_button).performClick();
		assertFalse(CacheConstants.isFavourite("1003"));
		// offline view
		offline();
		// The network is cleared before the error callback; with no network, the error view is
		// expected to show the offline title.
		c.onReceivedError(web, -2, "offline", "http://localhost:8765/apps/3");
		assertEquals(View.VISIBLE, wb.findViewById(R.id.errorview_browser).getVisibility());
		assertEquals(wb.getString(R.string.urlwebview_internet_is_offline), ((TextView) wb.findViewById(R.id.error_view_title)).getText().toString());
	}

	/**
	 * In competition mode only the success URL stores the competition id, app-handled schemes
	 * leave the WebView as intents, and back closes the screen even with history.
	 */
	@Test
	public void webBrowserLinksAndCompetition() throws Exception {
		home();
		// The JSON gives the id, the start URL and the success URL; the id c7 is what a visit to
		// the success URL should store.
		CompetitionHandler.CompetitionObject = new Competition("{\"id\":\"c7\",\"url\":\"http://localhost:8765/competition/\","
				+ "\"success_url\":\"http://localhost:8765/competition/done\"}", AppDriver.app());
		// Clears any stored id, so the later value can only come from this run.
		GlobalConstants.editor.remove("competition_id").commit();
		WebBrowser wb = AppDriver.start(WebBrowser.class, new Intent(AppDriver.app(), WebBrowser.class)
				.putExtra("urlString", "http://localhost:8765/competition/").putExtra("isCompetition", true).putExtra("hideActionBar", true));
		WebView web = wb.findViewById(R.id.browser_web);
		WebViewClient c = client(wb);
		// A URL other than the success URL loads normally and stores nothing.
		assertFalse(c.shouldOverrideUrlLoading(web, "http://localhost:8765/competition/step"));
		assertNull(GlobalConstants.sharedPreferences.getString("competition_id", null));
		// The scheme is upper case here, yet the id is stored, so the success-URL match does not
		// depend on scheme case.
		c.shouldOverrideUrlLoading(web, "HTTP://localhost:8765/competition/done");
		assertEquals("c7", GlobalConstants.sharedPreferences.getString("competition_id", null));
		// links the app handles itself: store (here reached through a page that redirects to it), mailto, ggs
		c.onPageStarted(web, "http://localhost:8765/apps/get", null);
		assertTrue(c.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x.y"));
		// ms 0 is enough because the intent is already queued when shouldOverrideUrlLoading
		// returns.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=x.y"), started(Intent.ACTION_VIEW, 0).getData());
		assertTrue(c.shouldOverrideUrlLoading(web, "mailto:info@example.com"));
		// mailto goes out through a chooser; the wrapped intent sits in EXTRA_INTENT.
		Intent mail = started(Intent.ACTION_CHOOSER, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("mailto:info@example.com"), mail.getData());
		// no page load follows a handled link: the loader must not stay on and reload must work
		assertEquals(View.GONE, wb.findViewById(R.id.browser_small_loader).getVisibility());
		assertTrue(c.shouldOverrideUrlLoading(web, "ggs://eid=1001"));
		// The entity is looked up before its page starts, so this allows up to 5 s; afterwards
		// 1001 is first in innerDetailsPageList.
		Intent page = started(InnerDetailsPage.class.getName(), 5000);
		assertEquals("1001", GlobalConstants.innerDetailsPageList.get(0).id);
		assertNotNull(page);
		// back in competition mode leaves the screen
		shadowOf(web).pushEntryToHistory("a");
		shadowOf(web).pushEntryToHistory("b");
		wb.onBackPressed();
		assertTrue(wb.isFinishing());
	}

	/**
	 * The About item passes the page content in urlString. The test opens the page and reads the
	 * file the WebView actually loaded, checking the text is there and the BODY_HTML and
	 * CUSTOM_FONT markers were replaced.
	 */
	@Test
	public void aboutAndHelpFromPopover() throws Exception {
		MainActivity home = home();
		popover(home, R.id.dialog_about);
		Intent about = started(InnerBrowserHtml.class.getName(), 2000);
		assertTrue(about.getStringExtra("urlString").contains("About this guide"));
		InnerBrowserHtml page = AppDriver.start(InnerBrowserHtml.class, about);
		assertEquals(home.getString(R.string.about_us), ((TextView) page.findViewById(R.id.header_title_large)).getText().toString());
		String loaded = shadowOf((WebView) page.findViewById(R.id.browser_web)).getLastLoadedUrl();
		String html = new String(Files.readAllBytes(new File(loaded.replace("file:///", "/").replace("file://", "")).toPath()), "UTF-8");
		assertTrue(html.contains("About this guide"));
		assertFalse(html.contains("BODY_HTML"));
		assertFalse(html.contains("CUSTOM_FONT"));
		popover(home, R.id.dialog_legend);
		Intent help = started(InnerBrowserHtml.class.getName(), 2000);
		// The help item passes its title in titleString as well as its content in urlString.
		assertEquals(home.getString(R.string.global_footer_dialog_button_legend), help.getStringExtra("titleString"));
		assertTrue(help.getStringExtra("urlString").contains("How to use the guide"));
	}

	/**
	 * Each link kind the info page takes over yields one started intent. Each is read with ms 0,
	 * because it is queued during the call.
	 */
	@Test
	public void innerBrowserHtmlLinks() throws Exception {
		MainActivity home = home();
		InnerBrowserHtml page = AppDriver.start(InnerBrowserHtml.class, new Intent(home, InnerBrowserHtml.class)
				.putExtra("titleString", "About us").putExtra("urlString", CacheConstants.getContentAboutUs(home)));
		WebView web = page.findViewById(R.id.browser_web);
		WebViewClient c = client(page);
		assertTrue(c.shouldOverrideUrlLoading(web, "mailto:guide@example.com"));
		Intent mail = started(Intent.ACTION_CHOOSER, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:guide@example.com"), mail.getData());
		assertTrue(c.shouldOverrideUrlLoading(web, "tel:+302280000000"));
		assertEquals(Uri.parse("tel:+302280000000"), started(Intent.ACTION_VIEW, 0).getData());
		// This placeholder link opens the app's store URL constant.
		assertTrue(c.shouldOverrideUrlLoading(web, "@@TRAVEL_APPLICATIONS_APPS@@"));
		assertEquals(Uri.parse(GlobalConstants.CYDATIX_STORE_URL), started(Intent.ACTION_VIEW, 0).getData());
		// A bare host with no scheme still goes out as a VIEW intent, with its data string
		// unchanged.
		assertTrue(c.shouldOverrideUrlLoading(web, "www.example.com"));
		assertEquals("www.example.com", started(Intent.ACTION_VIEW, 0).getDataString());
		// ggs:// category link: category, location, keyword and type reach the list
		assertTrue(c.shouldOverrideUrlLoading(web, "ggs://cid=43&lid=511&k=view&t=r"));
		Intent list = started(ResultsList.class.getName(), 2000);
		assertEquals("43", list.getStringExtra("fltCatID"));
		assertEquals("511", list.getStringExtra("filterID"));
		assertEquals("view", list.getStringExtra("keyword"));
		// t=r arrives as the recommendation flag set to true.
		assertTrue(list.getBooleanExtra("recommendation", false));
		// Other file pages are not taken over; they load in the WebView.
		assertFalse(c.shouldOverrideUrlLoading(web, "file:///android_asset/other.html"));
	}

	@Test
	public void deepLinkRunningAndColdStart() throws Exception {
		MainActivity home = home();
		// app running: the query goes to home, which opens the entity
		Robolectric.buildActivity(BrowserUrihandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ggs://open?eid=1004"))).setup();
		Intent toHome = started(MainActivity.class.getName(), 0);
		// The handler sends guest action 6 with the text after "open?" as the search extra; home
		// gets it through a direct onNewIntent call.
		assertEquals(6, toHome.getIntExtra("GUEST_ACTION_NUM", 0));
		assertEquals("eid=1004", toHome.getStringExtra("search"));
		home.onNewIntent(toHome);
		started(InnerDetailsPage.class.getName(), 5000);
		assertEquals("1004", GlobalConstants.innerDetailsPageList.get(0).id);
		// OPEN_NEAR_ME_LIST: home looks up the location for the near-me list
		Robolectric.buildActivity(BrowserUrihandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ggs://open?OPEN_NEAR_ME_LIST"))).setup();
		home.onNewIntent(started(MainActivity.class.getName(), 0));
		// The latest progress dialog shows the location-lookup message, which proves home started
		// the lookup.
		assertEquals(home.getString(R.string.generic_retreiving_location),
				shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// cold start: no process, no session: the launcher intent carries the query to home
		GlobalConstants.processIsRunning = false;
		GlobalConstants.restartSessions(home);
		Robolectric.buildActivity(BrowserUrihandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ggs://open?cid=160"))).setup();
		Intent launch = started(Splash.class.getName(), 0);
		assertEquals("cid=160", launch.getStringExtra("search"));
		// The launch intent goes through the same splash walk as home() and carries cid=160 to
		// home.
		MainActivity home2 = toHome(launch);
		assertNotNull(home2);
		Intent list = started(ResultsList.class.getName(), 3000);
		assertEquals("160", list.getStringExtra("fltCatID"));
	}

	@Test
	public void shareAppFromPopover() throws Exception {
		MainActivity home = home();
		share("com.google.android.gm");
		share("com.android.mms");
		share("com.example.notes");
		String url = GlobalConstants.CYDATIX_SHARE_URL.replace("http://", "") + "en/download";
		String[] bodies = new String[3];
		for (int i = 0; i < 3; i++) {
			popover(home, R.id.dialog_share);
			AlertDialog chooser = AppDriver.shownDialog();
			shadowOf(chooser).clickOnItem(i);
			Intent sent = AppDriver.nextStarted();
			bodies[i] = sent.getComponent().getPackageName() + "|" + sent.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + sent.getStringExtra(Intent.EXTRA_TEXT);
			// The chooser is dismissed so it does not linger into the next round's popover.
			chooser.dismiss();
		}
		String all = String.join("\n", bodies);
		// The notes target gets no subject, and its text begins with the link.
		assertTrue(all, all.contains("com.example.notes|null|" + url));
		// The mail target needs a non-empty subject free of | and newlines, with the link
		// somewhere in its text. (?s) lets .* cross the newlines that join the three bodies.
		assertTrue(all, all.matches("(?s).*com.google.android.gm\\|[^|\n]+\\|[^\n]*" + java.util.regex.Pattern.quote(url) + ".*"));
		// The messaging target gets no subject but has the link in its text.
		assertTrue(all, all.matches("(?s).*com.android.mms\\|null\\|[^\n]*" + java.util.regex.Pattern.quote(url) + ".*"));
	}

	/**
	 * Covers the invite screen reached from the all-apps popover, its email and Facebook entries,
	 * the feed dialog's post and cancel paths, and closing by broadcast.
	 */
	@Test
	public void inviteScreenAndFacebook() throws Exception {
		MainActivity home = home();
		// the invite screen is the share item of the tab-bar popover
		AllAppsActivity screen = AppDriver.start(AllAppsActivity.class, new Intent(home, AllAppsActivity.class));
		// footer_menu opens the tab-bar popover; the idles let it show before its share item is
		// clicked.
		screen.findViewById(R.id.footer_menu).performClick();
		AppDriver.idle(500);
		screen.findViewById(R.id.dialog_share).performClick();
		AppDriver.idle(800);
		ShareActivity invite = AppDriver.start(ShareActivity.class, started(ShareActivity.class.getName(), 2000));
		assertEquals(home.getString(R.string.share_screen_title), ((TextView) invite.findViewById(R.id.header_title)).getText().toString());
		invite.findViewById(R.id.invite_email_box).performClick();
		Intent mail = started(Intent.ACTION_CHOOSER, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(GlobalConstants.CYDATIX_SHARE_URL.replace("http://", "")));
		invite.findViewById(R.id.invite_fb_box).performClick();
		Intent fb = started(FacebookHandler.class.getName(), 0);
		assertEquals(GlobalConstants.CYDATIX_SHARE_URL, fb.getStringExtra("shareUrlContent"));
		// the Facebook session opens and the feed dialog posts the link
		com.facebook.Session.setActiveSession(null);
		FacebookHandler post = AppDriver.start(FacebookHandler.class, fb);
		AppDriver.idle(500);
		Dialog feed = feed();
		assertEquals(GlobalConstants.CYDATIX_SHARE_URL, ((TextView) feed.findViewById(android.R.id.message)).getText().toString());
		// button1 is the positive button: it posts, and a success toast and finish follow.
		feed.findViewById(android.R.id.button1).performClick();
		AppDriver.idle(200);
		assertEquals(home.getString(R.string.facebook_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
		// cancel: closes with no message
		ShadowToast.reset();
		FacebookHandler cancel = AppDriver.start(FacebookHandler.class, fb);
		feed().findViewById(android.R.id.button2).performClick();
		AppDriver.idle(200);
		assertTrue(cancel.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		// the close broadcast closes the invite screen
		home.sendBroadcast(new Intent("SHARE_CLOSE_BROADCAST"));
		AppDriver.idle(200);
		assertTrue(invite.isFinishing());
	}

	/**
	 * Returns the first shown dialog that is a WebDialog and still showing, or null. A null result
	 * means no feed was opened.
	 */
	private static Dialog feed() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof com.facebook.widget.WebDialog && d.isShowing())
				return d;
		return null;
	}

	@Test
	public void facebookWithoutLinkPostsNothing() throws Exception {
		MainActivity home = home();
		// An empty shareUrlContent fails at once: a failure toast, a finish and no feed dialog.
		FacebookHandler fb = AppDriver.start(FacebookHandler.class, new Intent(home, FacebookHandler.class).putExtra("shareUrlContent", ""));
		assertEquals(home.getString(R.string.facebook_share_failed_message), ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
		assertNull(feed());
	}

	/**
	 * Rate opens the market scheme for this package and sets rating_never. When the market URI
	 * can't resolve, rate falls back to the store web page.
	 */
	@Test
	public void rateAndAllApps() throws Exception {
		MainActivity home = home();
		popover(home, R.id.dialog_rate);
		Intent rate = started(Intent.ACTION_VIEW, 1000);
		assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), rate.getData());
		assertTrue(GlobalConstants.sharedPreferences.getBoolean("rating_never", false));
		// no store app: the store web page
		shadowOf(AppDriver.app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
		shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		popover(home, R.id.dialog_rate);
		assertEquals(web.getData(), started(Intent.ACTION_VIEW, 1000).getData());
		// Checks are turned off again so the starts later in this test are not checked.
		shadowOf(AppDriver.app()).checkActivities(false);
		// All apps from the home button, its banner opens the apps page
		home.findViewById(R.id.home_screen_allapps).performClick();
		AllAppsActivity all = AppDriver.waitFor(AllAppsActivity.class, 1000);
		// On this screen the offline_view is the banner, and it opens WebBrowser with the all-apps
		// URL.
		all.findViewById(R.id.offline_view).performClick();
		assertEquals(GlobalConstants.All_APPS_URL, started(WebBrowser.class.getName(), 0).getStringExtra("urlString"));
	}
}

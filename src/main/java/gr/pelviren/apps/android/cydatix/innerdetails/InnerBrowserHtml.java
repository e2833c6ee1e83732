/*
 * Shows an HTML body in a WebView. It fills a bundled template asset with the body and a computed
 * font size, saves the result to a randomly named private file and loads that file. Intent extras
 * supply the body, title, category filter and an optional entity id; the id enables a favourite
 * toggle whose icon is refreshed from CacheConstants on every resume. Link taps go to the browser,
 * mail, dialer or ActionHandler, and the temporary file is deleted when the activity is destroyed.
 */
package gr.pelviren.apps.android.cydatix.innerdetails;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class InnerBrowserHtml extends TopActivity {

	TextView title;
	TextView titleNormal;
	WebView webView;

	// arguments from prev screen
	String urlString, titleString, catFilterID, entityId;
	// favourites
	ImageView hFavourites;
	boolean isFromDetails, isFavourite;

	/**
	 * Source screen code from the extras; only 1 triggers analytics in sendViewAnalytic, and the
	 * default 0 sends nothing.
	 */
	int comingFrom = 0;

	File file;

	Typeface arialR;
	Typeface ArialB;

	Action action;

	// ----------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base activity flags closing, all setup is skipped, so the views, webView and
		// file stay null for the rest of the lifecycle.
		if (closeActivity) {
			finish();
		} else {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				catFilterID = bundle.getString("fltCatID");
				urlString = bundle.getString("urlString");
				titleString = bundle.getString("titleString");
				isFromDetails = bundle.getBoolean("isFromDetails");
				comingFrom = bundle.getInt("comingFrom");
				isFavourite = bundle.getBoolean("isFavourite");
				entityId = bundle.getString("entityId");
			}

			titleNormal = (TextView) findViewById(R.id.header_title);
			titleNormal.setVisibility(View.GONE);

			title = (TextView) findViewById(R.id.header_title_large);
			title.setVisibility(View.VISIBLE);

			arialR = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			ArialB = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");

			webView = (WebView) findViewById(R.id.browser_web);

			// favourites
			title.setTypeface(ArialB);
			hFavourites = (ImageView) findViewById(R.id.header_favourite_button);
			// The favourite button appears only when an entity id was passed, since
			// onFavouriteAction and onResume both key the cache on that id.
			if (entityId != null) {
				hFavourites.setVisibility(View.VISIBLE);
			}

			if (titleString != null) {
				title.setText(titleString);
			}

			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setDomStorageEnabled(true);

			/*
			 * Pinch to zoom disabled
			 */
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);

			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the app handled the link and must not load
					// it itself; unrecognised schemes fall back to the default behaviour.
					boolean canBeTriggered = false;
					if (url.contains("@@TRAVEL_APPLICATIONS_APPS@@") || url.startsWith("www.")
							|| url.startsWith("http://") || url.startsWith("https://")) {
						// The marker is swapped for the store URL before opening, so marker links
						// and plain web links both leave the app through an external ACTION_VIEW
						// intent.
						if (url.contains("@@TRAVEL_APPLICATIONS_APPS@@")) {
							url = GlobalConstants.CYDATIX_STORE_URL;
						}

						GlobalConstants.AnalyticsSendEvent(view.getContext(), "ui_action", "market_apps_url", "Android",
								0, true, true);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(url));
						startActivity(browserIntent);
						canBeTriggered = true;
					} else if (url.startsWith("ggs://")) {
						ActionHandler actionHandler = new ActionHandler(null, InnerBrowserHtml.this, catFilterID, null);
						actionHandler.getEntityFromHRef(
								actionHandler,
								url,
								"gr.pelviren.apps.android.cydatix.handlers.ActionHandler",
								"onReceiveEntity",
								InnerBrowserHtml.this,
								catFilterID,
								true
						);
						canBeTriggered = true;
					} else if (url.startsWith("mailto:")) {
						// check for mail
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(url));
						startActivity(Intent.createChooser(emailIntent,
								"Send email"));
						canBeTriggered = true;
					} else if (url.startsWith("tel:")) {
						// check for telephone
						Intent dialer = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(dialer);
						canBeTriggered = true;
					}
					if (!canBeTriggered) {
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						return true;
					}
				}
			});

			String html = null;
			try {
				InputStream is = getAssets().open("html_css.html");
				int size = is.available();

				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				// string that will be given to a webview for rendering

				html = new String(buffer);

				// replacing font size
				int textSize = (int) (getResources().getDimension(R.dimen.inner_content) / getResources()
						.getDisplayMetrics().density);
				GlobalConstants.getPxfromDP(this, textSize);

				// here we replace font code with final font size
				html = html.replace("CUSTOM_FONT", String.valueOf(textSize) + "px");

				if (this.urlString != null) {
					html = html.replace("BODY_HTML", urlString);
				}

			} catch (IOException e) {
				if (GlobalConstants.LOGENABLE) {
					e.printStackTrace();
				}
			}

			ContextWrapper cw = new ContextWrapper(this);
			File directory = cw.getDir("TempFolder", Context.MODE_PRIVATE);

			// A random suffix in 10000-29999 gives each page its own file name in the private
			// TempFolder directory.
			file = new File(directory, "infoSources_" + randomFileNumber() + ".html");

			// writing HTML text to a temporary file in that directory
			BufferedWriter bw;
			try {
				bw = new BufferedWriter(new FileWriter(file));
				bw.write(html);
				bw.close();
			} catch (IOException e) {
				if (GlobalConstants.LOGENABLE) {
					e.printStackTrace();
				}
			}

			// load the file if written, otherwise the html directly
			if (file != null && file.exists()) {
				webView.loadUrl("file:///" + file.getAbsolutePath());
			} else {
				if (html != null) {
					webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				} else {
					webView.loadDataWithBaseURL(null, urlString, "text/html", "UTF-8", null);
				}

			}

		}
	}

	/**
	 * Runs on every resume, so returning to this screen from comingFrom 1 logs the event and view
	 * again each time.
	 */
	public void sendViewAnalytic() {
		switch (comingFrom) {
			case 1: {
				GlobalConstants.AnalyticsSendEvent(this, "screen_view", "market_apps_view", null, 0, true, true);
				GlobalConstants.AnalyticsSendView(this, "market_apps_view");
				break;
			}
			default: {
				break;
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Setup was skipped when closeActivity was set, so in that case there is no cache work or
		// file to remove.
		if (!closeActivity) {
			GlobalConstants.clearCache(this, 0); // cleaning entire cache
			deletefile();
		}

	}

	/**
	 * nextInt(2) yields 0 or 1, so the leading part is 10000 or 20000, plus 0-9999; e.g. draws of
	 * 1 and 345 give 20345.
	 */
	public int randomFileNumber() {
		Random r = new Random(System.currentTimeMillis());
		return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
	}

	/**
	 * Back first steps through the WebView's own history and leaves the screen, with a slide-in
	 * animation, only once there is no page to return to.
	 */
	public void onBackPressed() {
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reads the favourite state from the cache on each resume so a change made on another
		// screen shows here; the null check also covers the early-closing path where hFavourites
		// was never looked up.
		if (entityId != null) {
			// case updating favourite icon
			if (CacheConstants.isFavourite(entityId)) {
				isFavourite = true;
				hFavourites.setImageResource(R.drawable.add_fav_selected);
			} else {
				isFavourite = false;
				hFavourites.setImageResource(R.drawable.add_fav);
			}
		}

		sendViewAnalytic();
	}

	/**
	 * Does nothing when the file was never created or is already gone.
	 */
	private void deletefile() {
		ContextWrapper cw = new ContextWrapper(this);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return 	R.layout.inner_browser_html;

	}

	/************** onClick listeners *************/
	public void onFavouriteAction(View view) {
		// The icon changes right away, while isFavourite, the toast and the analytics event change
		// only when the cache add or delete reports success.
		if (isFavourite) {
			hFavourites.setImageResource(R.drawable.add_fav_click);
			hFavourites.setImageResource(R.drawable.add_fav);
			if (CacheConstants.deleteFavouriteEntity(entityId)) {
				isFavourite = false;
				Toast.makeText(this, getString(R.string.innerdetails_screen_removed_from_favourites),
						Toast.LENGTH_SHORT).show();
				// Analytics
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "entity_favorite_removed", entityId, 0, true, true);
			}
		} else {
			hFavourites.setImageResource(R.drawable.add_fav_click);
			hFavourites.setImageResource(R.drawable.add_fav_selected);
			if (CacheConstants.addFavouriteEntity(entityId)) {
				isFavourite = true;
				Toast.makeText(this, getString(R.string.innerdetails_screen_added_to_favourites), Toast.LENGTH_SHORT)
						.show();
				// Analytics
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "entity_favorite_added", entityId, 0, true, true);
			}
		}
	}
}

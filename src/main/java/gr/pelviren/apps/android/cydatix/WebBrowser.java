/*
 * An in-app browser screen that opens one URL, taken from the launching intent's extras, in a
 * WebView, with a footer for back, forward, reload and share and an optional favourite toggle in
 * the header. onCreate reads the flags, binds the views, sets up the WebView and installs two
 * clients: one copies page titles into the header, the other drives the loader, reload and arrow
 * state and routes special links before the WebView may load them. The isLoading flag is shared
 * between those page callbacks and the reload button. Footer and favourite clicks go through the
 * two View-taking handlers, and the lifecycle methods pause or resume the WebView and refresh the
 * favourite icon from CacheConstants.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.adapters.ShareIntentListAdapter;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.CompetitionHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.List;

public class WebBrowser extends TopActivity {
    String urlString;
    WebView webView;
    ImageView forward;
    ImageView reload;
    ImageView share;
    ImageView back;
    ProgressBar smallLoader;
    Typeface ArialB;
    Typeface arialR;
    View errorView;
    TextView errorText1;
    TextView errorText2;
    /**
     * Set true in onPageStarted and false in onPageFinished; while true, a reload tap is ignored.
     */
    boolean isLoading = false;
    /**
     * The three hide flags and isCompetition default to false when no extras arrive or a key is
     * absent, because getBoolean returns false for missing keys.
     */
    boolean hideActionBar = false;
    boolean hideSharebutton = false;
    boolean hideArrowButtons = false;
    Action action;
    RelativeLayout footer;
    ImageView hFavourites;
    String entityId;
    /**
     * Boxed, but it is only ever assigned from getBoolean or literals, so it is never null and the
     * check in onCreate depends on entityId alone.
     */
    Boolean isFavourite = false;
    TextView titleNormal;
    TextView title;
    /**
     * When set, a matching success URL is recorded in preferences and the back key leaves the
     * screen instead of walking the page history.
     */
    boolean isCompetition = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.web_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // closeActivity is inherited from TopActivity; when it is set, the screen finishes without
        // binding any view, so every view field stays null and onDestroy skips its teardown.
        if (closeActivity) {
            finish();
        } else {
            setContentView(R.layout.web_browser);

            // With no extras, urlString stays null and all flags keep their defaults.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                urlString = extras.getString("urlString");
                hideActionBar = extras.getBoolean("hideActionBar");
                hideSharebutton = extras.getBoolean("hideSharebutton");
                hideArrowButtons = extras.getBoolean("hideArrowButtons");
                isFavourite = extras.getBoolean("isFavourite");
                entityId = extras.getString("entityId");
                isCompetition = extras.getBoolean("isCompetition");
            }

            titleNormal = (TextView)findViewById(R.id.header_title);
            // The plain header title is swapped for the browser title, which the chrome client
            // fills with each page's title.
            titleNormal.setVisibility(View.GONE);
            title  = (TextView)findViewById(R.id.header_title_browser);
            title.setVisibility(View.VISIBLE);

            hFavourites = (ImageView) findViewById(R.id.header_favourite_button);

            // The favourite button is shown only when an entityId was passed.
            if (isFavourite != null && entityId != null) {
                hFavourites.setVisibility(View.VISIBLE);
            }

            arialR = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
            ArialB = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");

            webView = (WebView) findViewById(R.id.browser_web);
            forward = (ImageView) findViewById(R.id.browser_forward);
            reload = (ImageView) findViewById(R.id.browser_reload);
            share = (ImageView) findViewById(R.id.browser_share);
            back = (ImageView) findViewById(R.id.browser_back);
            smallLoader = (ProgressBar) findViewById(R.id.browser_small_loader);

            errorView = findViewById(R.id.errorview_browser);
            errorText1 = (TextView) findViewById(R.id.error_view_title);
            errorText2 = (TextView) findViewById(R.id.error_view_message);

            footer = (RelativeLayout) findViewById(R.id.browser_footer);

            errorText1.setTypeface(ArialB);
            errorText2.setTypeface(ArialB);
            title.setTypeface(ArialB);

            // Hiding the action bar removes the whole footer, so the share and arrow flags then
            // have no visible effect.
            if (hideActionBar) {
                footer.setVisibility(View.GONE);
            } else {
                if (hideSharebutton) {
                    share.setClickable(false);
                    // ImageView alpha here is on a 0 to 255 scale, so 150 dims the icon to about
                    // 59% opacity, and 255 elsewhere restores it fully.
                    share.setAlpha(150);
                }
                // Arrows disabled here stay disabled, because the page callbacks run buttonsCheck
                // only when hideArrowButtons is false.
                if (hideArrowButtons) {
                    back.setClickable(false);
                    forward.setClickable(false);
                    forward.setAlpha(150);
                    back.setAlpha(150);
                }
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Both branches enable pinch zoom; on Honeycomb and later the on-screen zoom buttons
            // are also hidden.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
            } else {
                webView.getSettings().setBuiltInZoomControls(true);
            }

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String sTitle) {
                    super.onReceivedTitle(view, sTitle);
                    // A null or empty title is ignored, so the header keeps the previous page's
                    // title.
                    if (sTitle != null && (sTitle.length() > 0)) {
                        title.setText(sTitle);
                    }

                }
            });

            /*Loading client. Monitoring all states. */
            webView.setWebViewClient(new WebViewClient() {

                /*
                 * Error handling.
                 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the reload button comes back, the loader goes away, and the
                    // error panel is shown with a message that depends on whether the device has a
                    // connection at all.
                    reload.setVisibility(View.VISIBLE);
                    smallLoader.setVisibility(View.GONE);
                    if (!hideArrowButtons) {
                        buttonsCheck();
                    }
                    if (GlobalConstants.LOGENABLE)
                        Log.i("Loading Client", "error code:" + errorCode);

                    if (!GlobalConstants.hasConnection(WebBrowser.this)) {
                        errorText1.setText(getString(R.string.urlwebview_internet_is_offline));
                        errorText2.setText(getString(R.string.urlwebview_internet_is_offline_try_reload));
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        errorText1.setText(getString(R.string.urlwebview_webpage_not_available));
                        errorText2.setText(getString(R.string.urlwebview_not_available_try_reload));
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // INVISIBLE keeps the reload button's layout space while the small loader
                    // takes its place; the arrows are locked until the page finishes.
                    reload.setVisibility(View.INVISIBLE);
                    smallLoader.setVisibility(View.VISIBLE);
                    isLoading = true;
                    if (!hideArrowButtons) {
                        back.setClickable(false);
                        forward.setClickable(false);
                        forward.setAlpha(150);
                        back.setAlpha(150);
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    reload.setVisibility(View.VISIBLE);
                    smallLoader.setVisibility(View.GONE);
                    // Share is brightened after each load unless it was hidden by an extra.
                    if(!hideSharebutton) {
                        share.setAlpha(255);
                    }
                    if(!hideArrowButtons) {
                        buttonsCheck();
                    }
                    isLoading = false;
                    smallLoader.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A true result tells the WebView not to load the URL itself; only the final
                    // else branch asks the base client, whose default of false lets ordinary links
                    // load in place.
                    boolean flagUrl = true;
                    // While the error panel is showing, any link tap only clears the view and
                    // hides the panel, and the navigation is cancelled.
                    if (errorView.isShown()) {
                        webView.clearView();
                        errorView.setVisibility(View.GONE);
                    } else {

                        // The success URL is compared ignoring case, and the competition id is
                        // saved before the link routing below, so the URL still passes through
                        // that routing afterwards.
                        if (isCompetition && CompetitionHandler.CompetitionObject != null && CompetitionHandler.CompetitionObject.successUrl != null && url.equalsIgnoreCase(CompetitionHandler.CompetitionObject.successUrl)) {
                            GlobalConstants.editor.putString("competition_id", CompetitionHandler.CompetitionObject.id);
                            GlobalConstants.editor.commit();
                        }

                        // Any URL containing the Play Store host is handed to an external viewer;
                        // if no app can handle it, the exception is swallowed and the link is
                        // simply consumed.
                        if (url.contains("play.google.com")) {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                if (GlobalConstants.LOGENABLE)
                                    e.printStackTrace();
                            }
                        } else if (url.startsWith("ggs://")) {
                            ActionHandler actionHandler = new ActionHandler(null, WebBrowser.this, GlobalConstants.getCategoryInfo(1), null);
                            actionHandler.getEntityFromHRef(actionHandler, url, "gr.pelviren.apps.android.cydatix.handlers.ActionHandler", "onReceiveEntity", WebBrowser.this, GlobalConstants.getCategoryInfo(1), true);
                        } else if (url.startsWith("mailto:")) {
                            String email = url.replace("mailto:", "");

                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                            startActivity(Intent.createChooser(intent, "Send email"));
                        } else {
                            flagUrl = super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                    // A link handled here loads no page and no onPageFinished follows, so its
                    // state (loader off, reload and arrows usable) is restored now.
                    if (flagUrl)
                        onPageFinished(view, view.getUrl());
                    return flagUrl;
                }
            });

            webView.loadUrl(urlString);
        }
    }

    /**
     * Mirrors the WebView history onto the arrows: an arrow is clickable at full alpha when that
     * direction exists, and otherwise it is unclickable at 150.
     */
    public void buttonsCheck() {

        if (webView.canGoBack()) {
            back.setClickable(true);
            back.setAlpha(255);
        } else {
            back.setClickable(false);
            back.setAlpha(150);
        }
        if (webView.canGoForward()) {
            forward.setClickable(true);
            forward.setAlpha(255);
        } else {
            forward.setClickable(false);
            forward.setAlpha(150);
        }
    }

    /**
     * Dispatches a footer tap by view id; back and forward act only when the WebView has history
     * in that direction, and reload only when no load is running.
     */
    public void onFooterClick(View clickedButton) {

        int id = clickedButton.getId();
        switch (id) {
            case R.id.browser_back:
                if (webView.canGoBack())
                    webView.goBack();

                break;
            case R.id.browser_forward:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.browser_reload:
                if (!isLoading)
                    webView.reload();
                break;
            case R.id.browser_share:

                // The shared text is the page currently shown, or the starting URL when the
                // WebView has none yet.
                final String url = returnFormattedUrl();
                AlertDialog.Builder builder;
                // From Lollipop on, the chooser dialog uses the Material alert theme.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(WebBrowser.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(WebBrowser.this);
                }

                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Every activity that accepts plain-text ACTION_SEND is listed in the dialog, and
                // the chosen one is then started explicitly by package and class name.
                final List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(sharingIntent, 0);
                final ShareIntentListAdapter shareAdapter = new ShareIntentListAdapter(
                        WebBrowser.this, activityList.toArray());

                builder.setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        ResolveInfo info = (ResolveInfo) shareAdapter.getItem(item);
                        Intent intent = new Intent(Intent.ACTION_SEND);

                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.setType("text/plain");

                        // Package names are matched by case-sensitive substring: mail-like apps
                        // get the URL directly, messaging-like apps get it only when a phone
                        // network is present and otherwise a generic dialog is shown, and all
                        // other apps get it directly.
                        if (info.activityInfo.packageName.contains("Email") || info.activityInfo.packageName.contains("gm") || info.activityInfo.packageName.contains("Y! Mail")) {
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            startActivity(intent);
                        } else if (info.activityInfo.packageName.contains("sms") || info.activityInfo.packageName.contains("mms") || info.activityInfo.packageName.contains("talk") || info.activityInfo.packageName.contains("viber")
                                || info.activityInfo.packageName.contains("whatsapp") || info.activityInfo.packageName.contains("skype")) {
                            if (GlobalConstants.hasPhoneNetwork(WebBrowser.this)) {
                                intent.putExtra(Intent.EXTRA_TEXT, url);
                                startActivity(intent);
                            } else {
                                GlobalConstants.GenericDialog(null, getString(R.string.device_does_not_support_email_or_sms_action), WebBrowser.this, 3);
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            startActivity(intent);
                        }
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();

                break;
        }
    }

    /**
     * Returns the WebView's current URL, falls back to the URL from the extras, and is null when
     * both are null.
     */
    public String returnFormattedUrl() {
        String url = "";

        if (webView.getUrl() != null) {
            url = webView.getUrl();
        } else {
            url = urlString;
        }

        return url;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs only when onCreate built the views; the WebView is switched to a blank
        // page before being destroyed.
        if (!closeActivity) {
            webView.loadUrl("about:blank");
            if (webView != null) {
                webView.destroy();
            }
            GlobalConstants.clearCache(this, 0);
        }
    }

    /**
     * Outside a competition, back walks the WebView history first and leaves only when there is
     * none; in a competition it always leaves, using the slide-in and fade-out transition.
     */
    public void onBackPressed() {

        if (!isCompetition) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
                super.onBackPressed();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From Honeycomb on, the WebView is paused along with the activity; on older versions the
        // page is reloaded instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        } else {
            webView.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        // The favourite state is read again from the cache on every resume, so a change made on
        // another screen shows up here.
        if (entityId != null) {
            if (CacheConstants.isFavourite(entityId)) {
                isFavourite = true;
                hFavourites.setImageResource(R.drawable.add_fav_selected);

            } else {
                isFavourite = false;
                hFavourites.setImageResource(R.drawable.add_fav);

            }
        }
    }

    /**
     * The icon is switched before the cache call, and back when it fails. isFavourite, the toast
     * and the analytics event change only when the cache reports success.
     */
    public void onFavouriteAction(View clickedButton) {

        // Without an entityId the tap does nothing, and the button is also left hidden in that
        // case.
        if (entityId != null) {
            if (isFavourite) {
                hFavourites.setImageResource(R.drawable.add_fav_click);
                hFavourites.setImageResource(R.drawable.add_fav);
                if (CacheConstants.deleteFavouriteEntity(entityId)) {
                    isFavourite = false;
                    Toast.makeText(WebBrowser.this, getString(R.string.innerdetails_screen_removed_from_favourites), Toast.LENGTH_SHORT).show();
                    GlobalConstants.AnalyticsSendEvent(WebBrowser.this, "ui_action", "entity_favorite_removed", entityId, 0L, true, true);
                } else
                    hFavourites.setImageResource(R.drawable.add_fav_selected);
            } else {
                hFavourites.setImageResource(R.drawable.add_fav_click);
                hFavourites.setImageResource(R.drawable.add_fav_selected);
                if (CacheConstants.addFavouriteEntity(entityId)) {
                    isFavourite = true;
                    Toast.makeText(WebBrowser.this, getString(R.string.innerdetails_screen_added_to_favourites), Toast.LENGTH_SHORT).show();
                    GlobalConstants.AnalyticsSendEvent(WebBrowser.this, "ui_action", "entity_favorite_added", entityId, 0L, true, true);
                } else
                    hFavourites.setImageResource(R.drawable.add_fav);
            }
        }
    }
}

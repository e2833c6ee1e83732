/*
 * Connects a screen's bottom tab bar and its pop-over menu to navigation, sharing, rating, help
 * and update actions. The constructor finds the root view, and when it is found, init() binds the
 * buttons, applies the bold font, marks the current screen's pop-over item and hides disabled
 * items. Two layouts are handled: a full footer, where footerIsAvailable is true, and a home
 * screen that has only a menu button and the pop-over. Clicks enter through onFooterClick() and
 * onDialogClick(). isPopOverShowing is the shared state that Open(), Close() and closeWithDelay()
 * toggle, and stopAllActions makes both click handlers ignore input.
 */
package gr.pelviren.apps.android.cydatix.parentviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import gr.pelviren.apps.android.cydatix.AllAppsActivity;
import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.ResultsList;
import gr.pelviren.apps.android.cydatix.SearchActivity;
import gr.pelviren.apps.android.cydatix.SettingsActivity;
import gr.pelviren.apps.android.cydatix.ShareActivity;
import gr.pelviren.apps.android.cydatix.adapters.ShareIntentListAdapter;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerBrowserHtml;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

import java.util.List;

/**
 * Manages the footer tab bar and the popover menu of a screen.
 */
public class FooterManager {
    /**
     * Activity's root_view, which every later button lookup searches under. init() needs it
     * non-null, and only the constructor sets it.
     */
    private View mainView;
    /**
     * Footer container. Whether it is found decides which of the two layouts gets bound.
     */
    private RelativeLayout footerView;
    /**
     * Pop-over root, shown and hidden by Open(), Close() and closeWithDelay().
     */
    private View popOver;
    /**
     * Tab bar buttons and pop-over items. On the home layout only menu and the pop-over items are
     * looked up, so home, favs, allApps and nearme stay null there.
     */
    private Button home, favs, allApps, nearme, menu, popSettings, popShare, popLanguage, popMoreAbout, popUpdates, popSearch,
            popRate, popLegend;

    /**
     * Pop-over container. Only the home layout changes its background.
     */
    private LinearLayout popover_layout;

    /**
     * True while the pop-over counts as shown. Open() sets it, Close() and closeWithDelay() clear
     * it, and the menu tab reads it to choose between them.
     */
    private boolean isPopOverShowing = false;

    /**
     * Host activity, used as the context for lookups, intents, transitions and analytics, and as
     * the type test for highlighting.
     */
    private Activity mActivity;
    // Fonts
    private Typeface bold;

    /**
     * Set true only when the footer container is found. It guards the methods that touch tab bar
     * buttons, since those stay null otherwise.
     */
    public boolean footerIsAvailable;

    // location listener class
    NetLoc myLocation;
    /**
     * True for the home screen layout. It picks the "home" or "tabbar" analytics label and the
     * home branches of initViewLoader() and Close().
     */
    boolean comingFromHome = false;

    /**
     * When true, onDialogClick() and onFooterClick() return without acting. It is set directly or
     * through stopAllActions(boolean).
     */
    public boolean stopAllActions = false;


    /**
     * Constructor
     */
    public FooterManager(Activity act, int resId, boolean isHome) {
        mActivity = act;

        comingFromHome = isHome;

        // Binding happens only for a positive resId and an existing root_view; resId is only
        // tested for being positive. With resId 0 or no root_view, every view field stays unset
        // and footerIsAvailable stays false.
        if (resId > 0 && (mainView = mActivity.findViewById(R.id.root_view)) != null)
            init();
    }

    /**
     * Setter for the flag that both click handlers check first.
     */
    public void stopAllActions(boolean act) {
        stopAllActions = act;
    }

    /**
     * Order matters: initViewLoader() must bind the buttons before the highlight and visibility
     * steps read them.
     */
    public void init() {
        initViewLoader();

        setFooterButtonsHover();

        // Hide disabled buttons
        checkButtons();
    }

    /**
     * Loads the bold font, then picks a layout by whether the footer container exists. The full
     * footer binds tab bar and pop-over items. Otherwise, only when comingFromHome is true, it
     * binds the home menu button and the pop-over items. If neither applies, nothing but the font
     * is loaded.
     */
    private void initViewLoader() {
        // Initialize fonts
        bold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/arialbd.ttf");

        footerView = (RelativeLayout) mainView.findViewById(R.id.inner_details_footer);
        if (footerView != null) {
            footerIsAvailable = true;
            // General buttons
            home = (Button) mainView.findViewById(R.id.footer_home);
            favs = (Button) mainView.findViewById(R.id.footer_favs);
            allApps = (Button) mainView.findViewById(R.id.footer_allapps);
            nearme = (Button) mainView.findViewById(R.id.footer_nearme);
            menu = (Button) mainView.findViewById(R.id.footer_menu);

            // Popover buttons, etc
            popOver = mainView.findViewById(R.id.results_list_popover);
            popSettings = (Button) mainView.findViewById(R.id.dialog_settings);
            popShare = (Button) mainView.findViewById(R.id.dialog_share);
            popLanguage = (Button) mainView.findViewById(R.id.dialog_language);
            popMoreAbout = (Button) mainView.findViewById(R.id.dialog_about);
            popUpdates = (Button) mainView.findViewById(R.id.dialog_updates);
            popSearch = (Button) mainView.findViewById(R.id.dialog_search);
            popRate = (Button) mainView.findViewById(R.id.dialog_rate);
            popLegend = (Button) mainView.findViewById(R.id.dialog_legend);

            popover_layout = (LinearLayout) mainView.findViewById(R.id.popover_layout);

            // font
            home.setTypeface(bold);
            favs.setTypeface(bold);
            allApps.setTypeface(bold);
            nearme.setTypeface(bold);
            menu.setTypeface(bold);

            popSettings.setTypeface(bold);
            popShare.setTypeface(bold);
            popLanguage.setTypeface(bold);
            popMoreAbout.setTypeface(bold);
            popUpdates.setTypeface(bold);
            popSearch.setTypeface(bold);
            popRate.setTypeface(bold);
            popLegend.setTypeface(bold);

        } else if (comingFromHome) {
            // The home layout has its own menu button id, stored in the same field; Close()
            // restyles it with home screen resources.
            menu = (Button) mainView.findViewById(R.id.home_screen_menu);

            popOver = mainView.findViewById(R.id.results_list_popover);
            popSettings = (Button) mainView.findViewById(R.id.dialog_settings);
            popShare = (Button) mainView.findViewById(R.id.dialog_share);
            popLanguage = (Button) mainView.findViewById(R.id.dialog_language);
            popMoreAbout = (Button) mainView.findViewById(R.id.dialog_about);
            popUpdates = (Button) mainView.findViewById(R.id.dialog_updates);
            popSearch = (Button) mainView.findViewById(R.id.dialog_search);
            popRate = (Button) mainView.findViewById(R.id.dialog_rate);
            popLegend = (Button) mainView.findViewById(R.id.dialog_legend);

            popover_layout = (LinearLayout) mainView.findViewById(R.id.popover_layout);

            // font
            popSettings.setTypeface(bold);
            popShare.setTypeface(bold);
            popLanguage.setTypeface(bold);
            popMoreAbout.setTypeface(bold);
            popUpdates.setTypeface(bold);
            popSearch.setTypeface(bold);
            popRate.setTypeface(bold);
            popLegend.setTypeface(bold);

            // Background set only on the home layout's pop-over container.
            popover_layout.setBackgroundResource(R.drawable.back);
        }
    }

    /**
     * Check the buttons
     */
    public void checkButtons() {
        // Runs only on the footer layout, so on the home layout the share item stays visible
        // whatever the setting is.
        if (footerIsAvailable) {
            // Hide share?
            if (!GlobalConstants.SHARE_APP_ENABLED)
                popShare.setVisibility(View.GONE);
        }
    }

    /**
     * Set hover states
     */
    private void setFooterButtonsHover() {
        // Marks the pop-over item of the screen already open. For example, inside ShareActivity
        // the share item gets the active text color and the share_on drawable. Other activities
        // leave every item unmarked, and the home layout is skipped.
        if (footerIsAvailable) {
            if (mActivity instanceof ShareActivity) {
                popShare.setTextColor(Color.parseColor("#56a8e1"));
                popShare.setBackgroundResource(R.drawable.share_on);
            } else if (mActivity instanceof SettingsActivity) {
                popSettings.setTextColor(Color.parseColor("#56a8e1"));
                popSettings.setBackgroundResource(R.drawable.settings_on);
            }
        }
    }

    /**
     * Set All Apps button hover
     */
    public void setAllAppsButtonHover() {
        // Marks the current screen's tab with the on drawable and the active color, and makes it
        // unclickable so tapping it cannot start the same screen again.
        if (footerIsAvailable) {
            allApps.setClickable(false);
            allApps.setBackgroundResource(R.drawable.allapps_on);
            allApps.setTextColor(Color.parseColor("#56a8e1"));
        }
    }

    /**
     * Set Favs button hover
     */
    public void setFavsButtonHover() {
        // Same marking as setAllAppsButtonHover(), applied to the favorites tab.
        if (footerIsAvailable) {
            favs.setClickable(false);
            favs.setTextColor(Color.parseColor("#56a8e1"));
            favs.setBackgroundResource(R.drawable.favs_on);
        }
    }

    /**
     * Set Nearme button hover
     */
    public void setNearMeButtonHover() {
        // Same marking applied to the near-me tab.
        if (footerIsAvailable) {
            nearme.setClickable(false);
            nearme.setBackgroundResource(R.drawable.nearme_on);
            nearme.setTextColor(Color.parseColor("#56a8e1"));
        }
    }

    // Events & Actions
    public void onDialogClick(final View v) {
        // Dispatches on the clicked view's id. Each branch sends an analytics event labelled home
        // or tabbar by comingFromHome, then closes the pop-over. Most branches then wait 500 ms
        // before acting, so the disappear animation plays before the next screen appears.
        if (!stopAllActions) {
            // Settings
            if (v.getId() == R.id.dialog_settings) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Settings", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Settings", 0, true, true);

                // Inside SettingsActivity itself, only the pop-over is closed and no new screen
                // starts.
                if (!(mActivity instanceof SettingsActivity)) {

                    // The broadcast goes out right away; SettingsActivity starts 500 ms later from
                    // the posted task.
                    GlobalConstants.broadCast("SETTINGS_CLOSE_BROADCAST", mActivity);
                    Close();

                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(mActivity, SettingsActivity.class);
                            mActivity.startActivity(i);
                            // Transition
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                        }
                    }, 500);

                } else
                    Close();
            }
            // Share application dialog
            else if (v.getId() == R.id.dialog_share) {

                // Forcing the flag true makes Close() run its hide branch even if the pop-over was
                // not marked as showing.
                isPopOverShowing = true;
                Close();

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Share", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Share", 0, true, true);

                // From the tab bar the item opens the invite screen, as Settings opens its screen.
                if (footerIsAvailable) {
                    // On the footer layout this branch always returns here, after opening
                    // ShareActivity unless it is already the host. The chooser dialog below is
                    // reached only when no footer was bound.
                    if (!(mActivity instanceof ShareActivity)) {
                        GlobalConstants.broadCast("SHARE_CLOSE_BROADCAST", mActivity);
                        mActivity.startActivity(new Intent(mActivity, ShareActivity.class));
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                    }
                    return;
                }

                // url
                String shareUrl = GlobalConstants.CYDATIX_SHARE_URL.replace("http://", "");
                String lang = GlobalConstants.getSelectedLanguage();
                final String url = shareUrl + lang + "/download";

                // The plain-text ACTION_SEND intent is used only as a query that lists every
                // activity able to receive shared text. That list feeds the adapter of a custom
                // chooser dialog.
                Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                targetShareIntent.setType("text/plain");
                final PackageManager pm = mActivity.getPackageManager();
                final List<ResolveInfo> activityList = pm.queryIntentActivities(targetShareIntent, 0);

                // Share intents list Alert dialog
                final ShareIntentListAdapter shareAdapter = new ShareIntentListAdapter(mActivity, activityList.toArray());

                AlertDialog.Builder builder;
                // Uses the Material alert theme on API 21 and later; older devices get the default
                // dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(v.getContext());
                }

                builder.setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The adapter was built from activityList, so the item at position which
                        // is the ResolveInfo the user picked.
                        ResolveInfo objResolveInfo = (ResolveInfo) shareAdapter.getItem(which);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setClassName(objResolveInfo.activityInfo.packageName, objResolveInfo.activityInfo.name);
                        // An explicit component sends the intent straight to the picked app. Then
                        // substring checks on the package name choose the payload: mail-like names
                        // get a subject and a formatted email body; sms, mms, talk and other
                        // messaging names get the SMS body; any other app gets only the bare link.
                        intent.setType("text/plain");

                        // if its the email app
                        if (objResolveInfo.activityInfo.packageName.contains("mail") || objResolveInfo.activityInfo.packageName.contains("gm") || objResolveInfo.activityInfo.packageName.contains("Y! Mail")) {

                            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(mActivity.getString(R.string.share_screen_email_subject), mActivity.getString(GlobalConstants.getString(mActivity, GlobalConstants.APP_LOCATION_NAME))));
                            intent.putExtra(Intent.EXTRA_TEXT, String.format(mActivity.getString(R.string.share_screen_email_body), mActivity.getString(GlobalConstants.getString(mActivity, GlobalConstants.APP_NAME)), mActivity.getString(GlobalConstants.getString(mActivity, GlobalConstants.APP_LOCATION_NAME)), url));
                            mActivity.startActivity(intent);

                        } else if (objResolveInfo.activityInfo.packageName.contains("sms") || objResolveInfo.activityInfo.packageName.contains("mms") || objResolveInfo.activityInfo.packageName.contains("talk") || objResolveInfo.activityInfo.packageName.contains("viber") || objResolveInfo.activityInfo.packageName.contains("whatsapp") || objResolveInfo.activityInfo.packageName.contains("skype")) {

                            // For messaging targets, when hasPhoneNetwork() is false a generic
                            // dialog is shown and nothing is sent.
                            if (!GlobalConstants.hasPhoneNetwork(mActivity))
                                GlobalConstants.GenericDialog(null, mActivity.getString(R.string.device_does_not_support_email_or_sms_action), mActivity, 3);
                            else {
                                intent.putExtra(Intent.EXTRA_TEXT, String.format(mActivity.getString(R.string.share_screen_sms_body), mActivity.getString(GlobalConstants.getString(mActivity, GlobalConstants.APP_NAME)), mActivity.getString(GlobalConstants.getString(mActivity, GlobalConstants.APP_LOCATION_NAME)), url));
                                mActivity.startActivity(intent);
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            mActivity.startActivity(intent);
                        }
                    }
                });

                // The dialog appears after the pop-over was already closed above.
                builder.create().show();
            }
            // Search
            else if (v.getId() == R.id.dialog_search) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Search", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Search", 0, true, true);

                Close();

                // The SearchActivity check runs when the delayed task fires, so a click from the
                // search screen itself only closes the pop-over.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(mActivity instanceof SearchActivity)) {
                            Intent i = new Intent(mActivity, SearchActivity.class);
                            mActivity.startActivity(i);
                            // Transition
                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                        }
                    }
                }, 500);

            }
            // Rate
            else if (v.getId() == R.id.dialog_rate) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Rate", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Rate", 0, true, true);

                Close();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Records the rate action, then stores rating_never true,
                        // rating_remindme_later false and rating_initital_num 1 before leaving the
                        // app.
                        GlobalConstants.AnalyticsSendEvent(mActivity.getApplicationContext(), "ui_action", "app_rate_android", "ok", 0L, false, true);

                        GlobalConstants.editor.putBoolean("rating_never", true);
                        GlobalConstants.editor.putBoolean("rating_remindme_later", false);
                        GlobalConstants.editor.putInt("rating_initital_num", 1);
                        GlobalConstants.editor.commit();

                        String appPackageName = mActivity.getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
                        // With a null rate URL, the tap does nothing beyond the analytics event
                        // and the preference update.
                        if (GlobalConstants.CYDATIX_RATE_URL != null) {
                            String failUrl;
                            // Each "%@" in the rate URL is replaced by this app's package name.
                            String launchUrl = GlobalConstants.CYDATIX_RATE_URL.replace("%@", appPackageName);
                            // The fallback is the web store page for the same package, chosen by
                            // the build flag. It is opened only if no activity handles launchUrl.
                            if (GlobalConstants.IS_AMAZON_BUILD)
                                failUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
                            else
                                failUrl = "http://play.google.com/store/apps/details?id=" + appPackageName;

                            try {
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)));
                            } catch (ActivityNotFoundException anfe) {
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(failUrl)));
                            }
                        }
                    }
                }, 500);
            }
            // About
            else if (v.getId() == R.id.dialog_about) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=About Us", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=About Us", 0, true, true);

                Close();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, InnerBrowserHtml.class);
                        intent.putExtra("titleString", mActivity.getString(R.string.about_us));
                        // About and Help both open InnerBrowserHtml and differ only in the title
                        // string and the CacheConstants content passed as extras.
                        intent.putExtra("urlString", CacheConstants.getContentAboutUs(mActivity));
                        mActivity.startActivity(intent);

                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                    }
                }, 500);
            }
            // Content updates
            else if (v.getId() == R.id.dialog_updates) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Content Update", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Content Update", 0, true, true);

                Close();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Close() runs again after the delay; it has no effect if the pop-over is
                        // already hidden.
                        Close();
                        // With storage permission granted, the update manager starts at once.
                        // Otherwise permission is requested, and the same value 2 is passed in
                        // both cases.
                        if (PermissionsHandler.checkPermissionStorage(mActivity)) {
                            // Permissions are in, start update app
                            GlobalConstants.startUpdateManager(2, mActivity);
                        } else {
                            // Request permissions from the user
                            PermissionsHandler.askForPermissionStorage(mActivity, 2);
                        }
                    }
                }, 500);
            }
            // Help / Legend
            else if (v.getId() == R.id.dialog_legend) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Help", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Help", 0, true, true);

                Close();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, InnerBrowserHtml.class);
                        intent.putExtra("titleString", mActivity.getString(R.string.global_footer_dialog_button_legend));
                        intent.putExtra("urlString", CacheConstants.getContentForHelp(mActivity));
                        mActivity.startActivity(intent);

                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                    }
                }, 500);
            }
            // Language
            else if (v.getId() == R.id.dialog_language) {

                if (comingFromHome)
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "home&item=Change Language", 0, true, true);
                else
                    GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "popover_action", "tabbar&item=Change Language", 0, true, true);

                Close();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the pop-over view directly, without touching the menu button or
                        // isPopOverShowing, before the language selector appears.
                        popOver.setVisibility(View.GONE);
                        GlobalConstants.initLanguageSelector(mActivity);
                    }
                }, 500);
            }
        }
    }

    /**
     * Handles tab bar taps by resource id. locationResult is used only by the near-me tab, which
     * hands it to a new NetLoc lookup.
     */
    public void onFooterClick(int resourceId, NetLoc.LocationResult locationResult) {

        if (!stopAllActions) {

            // Home
            if (resourceId == R.id.footer_home) {

                // Opens MainActivity with NEW_TASK and SINGLE_TOP and finishes the current screen.
                // The analytics call after finish() still runs, because finish() does not end this
                // method.
                Intent home = new Intent(mActivity, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(home);

                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);

                mActivity.finish();

                GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "tabbar_home_pressed", null, 0, true, true);
            }
            // Favorites
            else if (resourceId == R.id.footer_favs) {

                // Favorites reuse ResultsList, which is told by the comingFrom extra to open the
                // favorites list.
                Intent i = new Intent(mActivity, ResultsList.class);
                i.putExtra("activity_title", mActivity.getString(R.string.favorites_screen_title));
                i.putExtra("comingFrom", GlobalConstants.OPEN_FAVORITES_LIST);
                mActivity.startActivity(i);
                // Transitions
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "tabbar_favs_pressed", null, 0, true, true);

            }
            // All Apps
            else if (resourceId == R.id.footer_allapps) {

                Intent intent = new Intent(mActivity, AllAppsActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "tabbar_all_apps_pressed", null, 0, true, true);
            }
            // Near me
            else if (resourceId == R.id.footer_nearme) {

                // A new local NetLoc is made on each tap; the myLocation field is not used.
                NetLoc myLocation = new NetLoc();
                myLocation.getLocation(mActivity, locationResult);

                GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "tabbar_near_me_pressed", null, 0, true, true);
            }
            // Menu
            else if (resourceId == R.id.footer_menu) {

                GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "tabbar_menu_pressed", null, 0, true, true);

                // The menu tab toggles the pop-over based on isPopOverShowing.
                if (isPopOverShowing)
                    Close();
                else
                    Open();
            }
        }
    }

    /**
     * Hides the pop-over and resets the menu button. The footer layout uses footer styling and the
     * disappear animation; the home layout uses home styling and its own animation. It does
     * nothing while the pop-over is not marked as showing, or when neither layout was bound.
     */
    public void Close() {

        if (footerIsAvailable) {
            if (isPopOverShowing) {
                menu.setBackgroundResource(R.drawable.menu_off);
                menu.setTextColor(Color.parseColor("#999999"));
                isPopOverShowing = false;
                popOver.setVisibility(View.GONE);
                popOver.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.disappear));
            }
        } else {
            if (isPopOverShowing && comingFromHome) {
                menu.setBackgroundResource(R.drawable.home_menu);
                menu.setTextColor(Color.parseColor("#ffffff"));
                isPopOverShowing = false;
                popOver.setVisibility(View.GONE);
                popOver.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.home_menu_dissapear));
            }
        }
    }


    /**
     * Shows the pop-over with the menu_on styling and the appear animation, but only on the footer
     * layout; on the home layout this method does nothing.
     */
    public void Open() {

        if (footerIsAvailable) {
            if (!isPopOverShowing) {
                menu.setBackgroundResource(R.drawable.menu_on);
                menu.setTextColor(Color.parseColor("#56a8e1"));
                isPopOverShowing = true;
                popOver.setVisibility(View.VISIBLE);
                popOver.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.appear));
            }
        }
    }


    /**
     * Schedules the same reset as Close() after time milliseconds. The layout and showing checks
     * are made now, when the call is made, not when the delayed task runs.
     */
    public void closeWithDelay(int time) {

        if (footerIsAvailable) {

            if (isPopOverShowing) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menu.setBackgroundResource(R.drawable.menu_off);
                        menu.setTextColor(Color.parseColor("#999999"));
                        isPopOverShowing = false;
                        popOver.setVisibility(View.GONE);
                        popOver.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.disappear));
                    }
                }, time);
            }
        }
    }
}

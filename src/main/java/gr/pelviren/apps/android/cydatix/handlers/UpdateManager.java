/*
 * Checks a remote service for newer app, database and config versions and sends the user to a
 * store update, a data download screen or onward. The constructor shows a progress dialog in mode
 * 2 or arms a startup timeout in mode 1, then runs getJsonConfig. That task fetches four JSON
 * documents off the main thread, stores advertorial and settings data in shared preferences and
 * reports a pending campaign URL. Its onPostExecute compares remote versions with local ones and
 * calls UpdateAppDialog, checkUpdateStatus or moveOn. The dialogs share CaseMode, the progress
 * dialog and the remote version globals in GlobalConstants, and the context passed in must be an
 * Activity because it is cast to one throughout.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.UpdateActivity;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.services.RMServices;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.Version;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one check. The constructor starts the task itself, so creating the object is
 * the only call a caller makes. Mode 1 ends by moving to the next screen or finishing the
 * activity; mode 2 reports through toasts and dialogs on the current screen.
 */
public class UpdateManager {

    int CaseMode = 0; //1 is for Start Activity, 2 is for Main Activity
    /**
     * Created only in mode 2 and dismissed before any dialog or toast reports the result. Each
     * dismissal checks for null and isShowing because several paths can reach it, and some of them
     * reach it more than once.
     */
    ProgressDialog myProgressDialog;
    /**
     * Localized server texts picked in onPostExecute from the app_version_min_msg and
     * inapp_version_min_msg arrays. They stay null when an array is absent or empty, and the
     * generic update message is used instead.
     */
    String appUpdateMessage, inAppUpdateMessage;
    Context context;
    /**
     * globalTimeout and handler are set only by initGlobalTimeout, which only mode 1 calls, so
     * onPostExecute checks both for null before removing the callback.
     */
    Runnable globalTimeout;
    Handler handler;
    /**
     * Set on the main thread when the startup timeout fires. doInBackground and onPostExecute read
     * it so that a late result does not navigate a second time.
     */
    boolean globalTimeoutTriggered = false;

    /**
     * The progress dialog or the timeout is set up before the task starts, because onPostExecute
     * and the dialogs expect to find them already in place.
     */
    public UpdateManager(int caseMode, Context context) {
        this.CaseMode = caseMode;
        this.context = context;

        if (CaseMode == 2) {
            myProgressDialog = ProgressDialog
                    .show(context, null,
                            context.getString(R.string.data_update_checking), true);
        }
        if (CaseMode == 1) {
            initGlobalTimeout();
        }
        // Runs asynchronously. The result is handled later in getJsonConfig.onPostExecute on the
        // main thread, after the constructor has returned.
        new getJsonConfig().execute();

    }

    /**
     * Posts a one-shot callback that moves on after STARTUP_TIMEOUT_MILLIS when the network work
     * has not finished by then. onPostExecute removes the callback when it completes first.
     */
    public void initGlobalTimeout() {
        // The no-argument Handler binds to the looper of the calling thread, so this has to run on
        // the main thread for the callback to arrive there.
        handler = new Handler();
        globalTimeout = new Runnable() {
            @Override
            public void run() {
                // The flag is set before navigating so that a late onPostExecute in mode 1 returns
                // early instead of showing prompts on a closing screen.
                globalTimeoutTriggered = true;
                onNextActivity(500);
            }
        };
        handler.postDelayed(globalTimeout,
                GlobalConstants.STARTUP_TIMEOUT_MILLIS);
    }

    /**
     * Waits time milliseconds, then opens MainActivity only when
     * GlobalConstants.getSessionStatus(2, context) returns true. The current activity is finished
     * in both cases, so with the status false the screen simply closes.
     */
    public void onNextActivity(int time) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent;
                if (GlobalConstants.getSessionStatus(2, context)) {
                    intent = new Intent(context, MainActivity.class);
                    // NEW_TASK together with SINGLE_TOP reuses a MainActivity already at the top
                    // of the stack instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fadein,
                            R.anim.fadeout);
                }
                ((Activity) context).finish();
            }
        }, time);
    }

    /**
     * Used when no update decision can be made, or when a reminder in mode 1 postpones the prompt.
     * Mode 1 continues to the next screen after 500 ms; mode 2 hides the progress dialog and shows
     * an error toast.
     */
    public void moveOn() {
        if (CaseMode == 1) {
            onNextActivity(500);
        } else if (CaseMode == 2) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            Toast.makeText(context,
                    context.getString(R.string.settings_screen_error_on_checking_updates),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when no storage directory is available. OK continues in mode 1 and clears the remote
     * DB and config versions held in GlobalConstants in every mode.
     */
    public void noStorageDialog(String title, String message, Context context) {

        // Nothing is shown when the activity is already finishing, since a dialog attached to a
        // closing window can fail to display. In that case no button handler runs either.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder;
            // The Material alert theme exists only from Lollipop onward, so older devices get the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            // Not cancelable, so back presses and outside taps cannot close it. The user must pick
            // a button, and the buttons are where mode 1 continues or ends.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(
                    context.getString(R.string.generic_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (CaseMode == 1) {
                                onNextActivity(500);
                            }
                            GlobalConstants.REMOTE_DB_VERSION = null;
                            GlobalConstants.REMOTE_CONFIG_VERSION = null;
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Offers the data download. The positive button checks storage first and then Wi-Fi. With both
     * available it starts the download at once; without Wi-Fi it shows noWIFIDialog with the same
     * flags; without storage it shows noStorageDialog.
     */
    public void updateDialog(String title, String message, Context context,
                             final boolean updateDB, final boolean updateConfig,
                             final boolean imagesLeft, final int imagesSize, final boolean PromoImagesFailed,
                             final boolean forceUpdate) {

        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(null);
            builder.setCancelable(false);

            builder.setMessage(message);
            builder.setPositiveButton(
                    context.getString(R.string.data_update_popup_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A null result from getDirInstance(1, context) is treated as no
                            // usable storage, and this check comes before the Wi-Fi check.
                            if (GlobalConstants.getDirInstance(1, context) != null) {
                                if (GlobalConstants.isUsingWIFI(context)) {
                                    goToDownloadActions(updateDB, updateConfig, imagesLeft, PromoImagesFailed);
                                } else {
                                    /*************** Send this to G for stats **********************/
                                    GlobalConstants.AnalyticsSendEvent(context, "ui_action", "in_app_update_android", "no_wifi", 0L, true, true);
                                    // The retry dialog receives the same flags so that a later
                                    // successful retry starts exactly the download that was
                                    // offered here.
                                    noWIFIDialog(updateDB, updateConfig, imagesLeft, imagesSize, PromoImagesFailed);
                                }
                            } else {
                                noStorageDialog(
                                        context.getString(R.string.data_update_popup_title),
                                        context.getString(R.string.update_no_storage), context);
                            }
                        }
                    });

            // forceUpdate decides what declining means. Later keeps going to the next screen in
            // mode 1; Cancel finishes the activity in mode 1 without opening the next screen. Both
            // buttons clear the remote DB and config versions.
            if (!forceUpdate) {
                builder.setNegativeButton(
                        context.getString(R.string.data_update_popup_later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (CaseMode == 1) {
                                    onNextActivity(500);
                                }
                                GlobalConstants.REMOTE_DB_VERSION = null;
                                GlobalConstants.REMOTE_CONFIG_VERSION = null;
                            }
                        });
            } else {
                builder.setNegativeButton(
                        context.getString(R.string.generic_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (CaseMode == 1) {
                                    ((Activity) context).finish();
                                }
                                GlobalConstants.REMOTE_DB_VERSION = null;
                                GlobalConstants.REMOTE_CONFIG_VERSION = null;
                            }
                        });
            }

            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Opens the download screen for the current mode and finishes the current activity. Mode 1
     * opens UpdateActivity with extras; mode 2 returns to MainActivity with a GUEST_ACTION_NUM
     * code. The retry button of noWIFIDialog repeats these same steps.
     */
    public void goToDownloadActions(boolean updateDB, boolean updateConfig, boolean imagesLeft, boolean PromoImagesFailed) {

        if (CaseMode == 1) {
            /*************** Send this to G for stats **********************/
            GlobalConstants.AnalyticsSendEvent(context,
                    "ui_action",
                    "in_app_update_android",
                    "start",
                    0L, true, true);
            Intent intent = new Intent(context, UpdateActivity.class);
            // The images-only and promos-only extras are added only when neither the database nor
            // the config needs an update. Example: both update flags false, with imagesLeft and
            // PromoImagesFailed both true, sends both extras; with updateDB true, neither extra is
            // sent.
            if (!updateDB && !updateConfig) {
                if (imagesLeft) {
                    intent.putExtra("downloadOnlyImages", true);
                }
                if (PromoImagesFailed) {
                    intent.putExtra("downloadOnlyPromos", true);
                }
            }

            // needsConfig and needsDatabase are always sent, false values included, so the
            // download screen never has to rely on defaults for them.
            intent.putExtra("comingFrom", 0);
            intent.putExtra("needsConfig", updateConfig);
            intent.putExtra("needsDatabase", updateDB);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fadein,
                    R.anim.fadeout);
            ((Activity) context).finish();
        } else if (CaseMode == 2) {
            /*************** Send this to G for stats **********************/
            GlobalConstants.AnalyticsSendEvent(context,
                    "ui_action",
                    "in_app_update_android",
                    "start",
                    100L, true, true);
            // Example: both update flags false with only PromoImagesFailed true picks code 4. With
            // updateDB true and the rest false, code 2 is sent with DBUpdate true and ConfigUpdate
            // false.
            Intent intentHome = new Intent(context, MainActivity.class);
            // With no database or config update, pending images alone give 3, failed promos alone
            // give 4, and both give 5. Any database or config update gives 2, along with both flags.
            if (!updateDB && !updateConfig && imagesLeft && !PromoImagesFailed) {
                intentHome.putExtra("GUEST_ACTION_NUM", 3);
            } else if (!updateDB && !updateConfig && !imagesLeft && PromoImagesFailed) {
                intentHome.putExtra("GUEST_ACTION_NUM", 4);
            } else if (!updateDB && !updateConfig && imagesLeft && PromoImagesFailed) {
                intentHome.putExtra("GUEST_ACTION_NUM", 5);
            } else {
                intentHome.putExtra("GUEST_ACTION_NUM", 2);
                intentHome.putExtra("DBUpdate", updateDB);
                intentHome.putExtra("ConfigUpdate", updateConfig);
            }
            intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) context).startActivity(intentHome);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
            ((Activity) context).finish();
        }
    }

    /**
     * Prompts for an app update from the store. The positive button resets the reminder state,
     * opens CYDATIX_UPDATE_URL when it is set or else the store page for this package, and
     * finishes the activity in mode 1. isForced swaps the Later button for Cancel.
     */
    public void UpdateAppDialog(String title, String message,
                                final boolean updateDB, final boolean updateConfig,
                                final boolean ImagesLeft, final boolean PromoImagesFailed, final int imagesSize, final boolean isForced) {

        // The progress dialog is hidden first so that it does not stay on screen underneath the
        // prompt.
        if (CaseMode == 2 && myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }

        // When the activity is already finishing, nothing is shown and no button handler will run,
        // so the flow stops here.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setCancelable(false);

            builder.setMessage(message);
            builder.setPositiveButton(
                    context.getString(R.string.update_popup_update_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /*************** Send this to G for stats **********************/
                            GlobalConstants.AnalyticsSendEvent(context,
                                    "ui_action",
                                    "app_update_android",
                                    "ok",
                                    0L, true, true);

                            // Accepting clears the reminder and resets the launch counter to 1.
                            // The next startup that still finds a newer version therefore prompts
                            // at once instead of counting launches.
                            GlobalConstants.editor.putBoolean("update_remindme_later", false);
                            GlobalConstants.editor.putInt("update_initital_num", 1);
                            // commit writes synchronously. editor is shared in GlobalConstants, so
                            // any other edits still pending on it are written at the same time.
                            GlobalConstants.editor.commit();
                            // Open the store page of the app
                            if (GlobalConstants.CYDATIX_UPDATE_URL != null) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(GlobalConstants.CYDATIX_UPDATE_URL)));
                            } else {
                                // The market scheme needs a store app to handle it. When none
                                // does, ActivityNotFoundException falls back to the web store page
                                // for the same package name.
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id="
                                                    + context.getApplicationContext()
                                                    .getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + context.getApplicationContext()
                                                    .getPackageName())));
                                }
                            }
                            // In mode 1 the startup activity closes instead of moving on to the
                            // next screen.
                            if (CaseMode == 1) {
                                ((Activity) context).finish();
                            }
                        }
                    });

            if (!isForced) {
                builder.setNegativeButton(
                        context.getString(R.string.data_update_popup_later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                /*************** Send this to G for stats **********************/
                                GlobalConstants.AnalyticsSendEvent(context,
                                        "ui_action",
                                        "app_update_android",
                                        "remind_me_later",
                                        0L, true, true);

                                // update_remindme_later makes later startups in mode 1 count
                                // launches in update_initital_num before showing this prompt
                                // again.
                                GlobalConstants.editor.putBoolean("update_remindme_later", true);
                                GlobalConstants.editor.commit();
                                // The remote DB and config versions are cleared here as well, as
                                // in the other decline paths, but only when the dialog is not
                                // forced.
                                GlobalConstants.REMOTE_DB_VERSION = null;
                                GlobalConstants.REMOTE_CONFIG_VERSION = null;
                                if (CaseMode == 1) {
                                    onNextActivity(500);

                                }
                            }
                        });
            } else {
                builder.setNegativeButton(
                        context.getString(R.string.generic_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // With a forced update, cancelling in mode 1 closes the startup
                                // activity without opening the next screen. In mode 2 the dialog
                                // just closes.
                                if (CaseMode == 1) {
                                    ((Activity) context).finish();
                                }
                            }
                        });
            }

            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Decides what to do when no newer app version is pending. With all four flags false, mode 1
     * continues and mode 2 reports no updates. Otherwise the data update dialog is shown, after
     * the progress dialog is dismissed in mode 2.
     */
    public void checkUpdateStatus(boolean updateDB, boolean updateConfig, boolean ImagesLeft, boolean PromoImagesFailed, int imagesSize, boolean forceUpdate) {
        if (!updateDB && !updateConfig && !ImagesLeft && !PromoImagesFailed) {
            if (CaseMode == 1) {
                onNextActivity(500);
            } else if (CaseMode == 2) {
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                Toast.makeText(context,
                        context.getString(R.string.settings_screen_toast_no_updates),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // forceUpdate is passed through to updateDialog, where a database or config minimum
            // above the stored version turns Later into Cancel.
            if (CaseMode == 2) {
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                updateDialog(context.getString(R.string.data_update_popup_title),
                        context.getString(R.string.data_update_popup_text), context,
                        updateDB, updateConfig, ImagesLeft, imagesSize, PromoImagesFailed, forceUpdate);
            } else if (CaseMode == 1) {

                // ImagesLeft can only be true in mode 2. So in mode 1, a run with no database or
                // config update moves on, unless promo images failed: then their download is
                // offered.
                if (!updateDB && !updateConfig && ImagesLeft) {
                    updateDialog(context.getString(R.string.data_update_popup_title),
                            context.getString(R.string.data_update_popup_text), context,
                            updateDB, updateConfig, ImagesLeft, imagesSize, PromoImagesFailed, forceUpdate);
                } else if (!updateDB && !updateConfig && !ImagesLeft && !PromoImagesFailed) {
                    onNextActivity(500);
                } else if (!updateDB && !updateConfig && !ImagesLeft && PromoImagesFailed) {
                    updateDialog(context.getString(R.string.data_update_popup_title),
                            context.getString(R.string.data_update_popup_text), context,
                            updateDB, updateConfig, ImagesLeft, imagesSize, PromoImagesFailed, forceUpdate);
                } else {
                    // Any database or config update arrives here and gets the same dialog,
                    // whatever the image flags hold.
                    updateDialog(context.getString(R.string.data_update_popup_title),
                            context.getString(R.string.data_update_popup_text), context,
                            updateDB, updateConfig, ImagesLeft, imagesSize, PromoImagesFailed, forceUpdate);
                }
            }
        }
    }

    /**
     * doInBackground fetches the remote documents and stores their side effects off the main
     * thread. onPostExecute then chooses a prompt on the main thread. The results pass between the
     * two through the JSON fields below, each left null when its fetch failed.
     */
    public class getJsonConfig extends AsyncTask<Void, Void, Void> {
        JSONObject jsonObject, jsonObjectAdvertorial, jsonObjectSettings, jsonObjectCompetitions;
        /**
         * Set only when the advertorial fetch throws; it triggers the fallback to the bundled
         * copy.
         */
        boolean advFailed;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The database patch is requested only at startup and only when patches are enabled.
            // It runs before any of the fetches below.
            if (GlobalConstants.USE_DATABASE_PATCHES && CaseMode == 1) {
                new RMServices(null).getDatabasePatch(false);
            }

            /* Run the RM service */
            try {
                jsonObject = RMServices
                        .readJsonFromUrl(GlobalConstants.UPDATE_VERSION_URL);
            } catch (Exception e) {
                if (GlobalConstants.LOGENABLE) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObjectCompetitions = RMServices
                        .readJsonFromUrl(GlobalConstants.COMPETITIONS_URL + "?");
            } catch (Exception e) {
                if (GlobalConstants.LOGENABLE) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObjectAdvertorial = RMServices
                        .readJsonFromUrl(GlobalConstants.ADVERTORIAL_SERVICE_URL);
            } catch (Exception e) {
                advFailed = true;
                if (GlobalConstants.LOGENABLE) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObjectSettings = RMServices
                        .readJsonFromUrl(GlobalConstants.SETTINGS_SERVICE_URL);
            } catch (Exception e) {
                if (GlobalConstants.LOGENABLE) {
                    e.printStackTrace();
                }
            }

            // null is passed on when the competitions fetch failed or returned nothing.
            String competitionsJson = null;
            if (jsonObjectCompetitions != null) {
                competitionsJson = jsonObjectCompetitions.toString();
            }
            CompetitionHandler.getCompetitions(competitionsJson, context);

            String previousAppVersion = GlobalConstants.sharedPreferences.getString("app_version", null);
            Version previous_app_version = null;
            if (previousAppVersion != null) {
                previous_app_version = new Version(GlobalConstants.sharedPreferences.getString("app_version", null));
            }
            Version current_version = new Version(GlobalConstants.getAppVersion(context));

            if (previous_app_version != null && previous_app_version.get() != null) {
                if (previous_app_version.compareTo(current_version) < 0) {
                    // no action is taken after an app upgrade
                }
            }

            // When the advertorial service threw, a copy bundled as advertorial.txt is stored
            // instead, provided it can be read.
            if (advFailed) {  //network error
                String localAdvertorialJson = GlobalConstants.getAdvertorialJSONFromBundle("advertorial.txt", context);
                if (localAdvertorialJson != null) {
                    GlobalConstants.editor.putString("advertorial_json", localAdvertorialJson);
                    GlobalConstants.editor.commit();
                }
            }

            // A server copy replaces whatever was stored before, including the bundled fallback.
            // getAdvHash is called only when the startup timeout has already fired.
            if (jsonObjectAdvertorial != null) {
                GlobalConstants.editor.putString("advertorial_json", jsonObjectAdvertorial.toString());
                GlobalConstants.editor.commit();

                if(globalTimeoutTriggered) {
                    CacheConstants.getAdvHash(context);
                }
            }

            // A non-empty pending URL is requested once. An init event is logged before the
            // request, then a success event for HTTP 200, or a fail event for any other code or
            // for any exception. getResponseCode is what sends the request.
            String pendingBranch = GlobalConstants.checkPendingBranchObject();
            if (pendingBranch != null && pendingBranch.length() > 0) {

                String campaignEventLabel = pendingBranch + " - campaign_name=" +
                        GlobalConstants.campaignName + "&user_id=" +
                        GlobalConstants.UNIQUE_IDENTIFIER + "&click_action=" +
                        GlobalConstants.clickAction;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(pendingBranch);
                    GlobalConstants.AnalyticsSendEvent(context,
                            "promo_events",
                            "branch_campaign_action_init",
                            campaignEventLabel,
                            0L, true, true);
                    connection = (HttpURLConnection) url
                            .openConnection();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        GlobalConstants.AnalyticsSendEvent(context,
                                "promo_events",
                                "branch_campaign_action_success",
                                campaignEventLabel,
                                0L, true, true);
                    } else {
                        GlobalConstants.AnalyticsSendEvent(context,
                                "promo_events",
                                "branch_campaign_action_fail",
                                campaignEventLabel,
                                0L, true, true);
                    }
                } catch (Exception e) {
                    GlobalConstants.AnalyticsSendEvent(context,
                            "promo_events",
                            "branch_campaign_action_fail",
                            campaignEventLabel,
                            0L, true, true);
                } finally {
                    // The connection is released in the finally block, so this happens on success
                    // and on failure alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            // Cleared on every run, whether or not anything was pending and whether or not the
            // request succeeded, so the stored value is not carried into the next run.
            GlobalConstants.editor.putString("pendingBranch", null);
            GlobalConstants.editor.commit();

            // The settings document is stored as a string and replaces the previous one only when
            // the fetch succeeded.
            if (jsonObjectSettings != null) {
                /* Object sets and saves json on SharedPreferences */
                GlobalConstants.editor.putString("settings", jsonObjectSettings.toString());
                GlobalConstants.editor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // If the task finished before the timeout, the timeout is cancelled. If the timeout
            // already fired in mode 1, that path has already navigated, so the rest is skipped.
            // Mode 2 never arms the timeout and always continues.
            if (!globalTimeoutTriggered) {
                if (handler != null && globalTimeout != null) {
                    handler.removeCallbacks(globalTimeout);
                }
            } else {
                if (globalTimeoutTriggered && CaseMode == 1) {
                    return;
                }
            }

            // imageSize starts at 0 and ImagesLeft at false. checkConfig, checkDB and checkV stay
            // 0, which means no update, whenever a version is missing or does not parse.
            boolean ImagesLeft = false;
            boolean PromoImagesFailed;
            String configV, DBV, message, min, min_db, min_config;
            String version = GlobalConstants.getAppVersion(context);
            int checkConfig = 0, checkDB = 0, checkV = 0, imageSize = 0;
            min = min_db = min_config = null;
            boolean forceUpdate = false;

            // A failed version fetch skips every check and goes straight to moveOn.
            if (jsonObject != null) {
                try {
                    String rmVersion = GlobalConstants.getSecuredJSONString(jsonObject, "app_version");
                    String rmdbVersion = GlobalConstants.getSecuredJSONString(jsonObject, "db_version");
                    String rmcVersion = GlobalConstants.getSecuredJSONString(jsonObject, "config_version");

                    // All three remote versions must pass checkVersionIntegrity before any of them
                    // is stored in GlobalConstants. Otherwise the check ends as an error: mode 1
                    // continues and mode 2 shows a toast.
                    if (Version.checkVersionIntegrity(rmVersion) &&
                            Version.checkVersionIntegrity(rmdbVersion) &&
                            Version.checkVersionIntegrity(rmcVersion)) {

                        GlobalConstants.REMOTE_APP_VERSION = rmVersion;
                        GlobalConstants.REMOTE_DB_VERSION = rmdbVersion;
                        GlobalConstants.REMOTE_CONFIG_VERSION = rmcVersion;
                    } else {
                        if (CaseMode == 1) {
                            onNextActivity(500);
                        } else if (CaseMode == 2) {
                            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                myProgressDialog.dismiss();
                            }
                            Toast.makeText(context,
                                    context.getString(R.string.settings_screen_error_on_checking_updates),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // Minimum versions may be missing from the response, which leaves them null
                    // and skips their checks below.
                    min = GlobalConstants.getSecuredJSONString(jsonObject, "app_version_min");
                    min_db = GlobalConstants.getSecuredJSONString(jsonObject, "db_version_min");
                    min_config = GlobalConstants.getSecuredJSONString(jsonObject, "config_version_min");

                    JSONArray jsonUpdateArray = jsonObject.optJSONArray("app_version_min_msg");
                    JSONArray jsonInAppUpdateArray = jsonObject.optJSONArray("inapp_version_min_msg");

                    if (jsonUpdateArray != null && jsonUpdateArray.length() > 0) {
                        // Messages are picked by language index, falling back to the first entry.
                        // Example: with two messages and index 2, index 2 is out of range, so
                        // entry 0 is used; with index 1, entry 1 is used.
                        if (GlobalConstants.getIndexForSelectedLanguage() >= jsonUpdateArray.length()) {
                            appUpdateMessage = jsonUpdateArray.getString(0);
                        } else {
                            appUpdateMessage = jsonUpdateArray.getString(GlobalConstants.getIndexForSelectedLanguage());
                        }
                    }

                    if (jsonInAppUpdateArray != null && jsonInAppUpdateArray.length() > 0) {
                        if (GlobalConstants.getIndexForSelectedLanguage() >= jsonInAppUpdateArray.length()) {
                            inAppUpdateMessage = jsonInAppUpdateArray.getString(0);
                        } else {
                            inAppUpdateMessage = jsonInAppUpdateArray.getString(GlobalConstants.getIndexForSelectedLanguage());
                        }
                    }


                } catch (JSONException e) {
                    // A JSON error here keeps the remote versions already stored and any values
                    // read before it. The checks below go on with the remaining values still null.
                    if (GlobalConstants.LOGENABLE) {
                        e.printStackTrace();
                    }
                }

                // Stored versions come from preferences and fall back to the versions bundled with
                // the app when nothing has been saved yet.
                message = context.getString(R.string.update_popup_message);
                configV = GlobalConstants.sharedPreferences.getString(
                        "config_version",
                        GlobalConstants.LOCAL_CONFIG_VERSION);
                DBV = GlobalConstants.sharedPreferences.getString(
                        "db_versions", GlobalConstants.LOCAL_DB_VERSION);

                /** Check for minimum update */
                if (min != null) {

                    // When compareTo reports app_version_min above the installed version, a forced
                    // app update dialog is shown, with the server message if there is one, and no
                    // further checks run.
                    Version minVersion = new Version(min);
                    Version finalVersion = new Version(version);

                    if (minVersion.get() != null && finalVersion.get() != null) {
                        if (minVersion.compareTo(finalVersion) > 0) {
                            forceUpdate = true;
                            if (appUpdateMessage != null) {
                                message = appUpdateMessage;
                            }
                            UpdateAppDialog(
                                    String.format(context
                                                    .getString(R.string.update_popup_title),
                                            context.getString(GlobalConstants.getString(context, GlobalConstants.APP_LOCATION_NAME))),
                                    message, false, false, false, false, imageSize,
                                    forceUpdate);
                            return;
                        }
                    }
                }

                if (min_db != null) {
                    // db_version_min holds a version, optionally followed by a comma and a flag.
                    // Example: "3.0,A" splits into "3.0" and "A". If 3.0 is above the stored
                    // database version, the A flag turns this into a forced app update and the
                    // method returns.
                    String[] minDBData = min_db.split("\\,");
                    if (minDBData != null && minDBData.length > 0) {
                        Version minDBVersion = new Version(minDBData[0]);
                        Version finalDBVersion = new Version(DBV);

                        if (minDBVersion.get() != null && finalDBVersion.get() != null) {
                            if (minDBVersion.compareTo(finalDBVersion) > 0) {
                                // forceUpdate stays true for the rest of this pass, so a later
                                // data update dialog shows Cancel instead of Later. Without the A
                                // flag only this and the in-app message change, and the checks go
                                // on.
                                forceUpdate = true;
                                if (inAppUpdateMessage != null) {
                                    message = inAppUpdateMessage;
                                }
                                if (minDBData.length > 1 && minDBData[1].equalsIgnoreCase("A")) {
                                    if (appUpdateMessage != null) {
                                        message = appUpdateMessage;
                                    }
                                    UpdateAppDialog(
                                            String.format(context
                                                            .getString(R.string.update_popup_title),
                                                    context.getString(GlobalConstants.getString(context, GlobalConstants.APP_LOCATION_NAME))),
                                            message, false, false, false, false, imageSize,
                                            forceUpdate);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Same format and rules as db_version_min, compared against the stored config
                // version instead.
                if (min_config != null) {
                    String[] minConfigData = min_config.split("\\,");
                    if (minConfigData != null && minConfigData.length > 0) {
                        Version minConfigVersion = new Version(minConfigData[0]);
                        Version finalConfigVersion = new Version(configV);

                        if (minConfigVersion.get() != null && finalConfigVersion.get() != null) {
                            if (minConfigVersion.compareTo(finalConfigVersion) > 0) {
                                forceUpdate = true;
                                if (inAppUpdateMessage != null) {
                                    message = inAppUpdateMessage;
                                }
                                if (minConfigData.length > 1 && minConfigData[1].equalsIgnoreCase("A")) {
                                    if (appUpdateMessage != null) {
                                        message = appUpdateMessage;
                                    }
                                    UpdateAppDialog(
                                            String.format(context
                                                            .getString(R.string.update_popup_title),
                                                    context.getString(GlobalConstants.getString(context, GlobalConstants.APP_LOCATION_NAME))),
                                            message, false, false, false, false, imageSize,
                                            forceUpdate);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Missing images are counted only when getDrawablesState is false.
                // insertIntoTempEntity runs before the missing photos are listed.
                if (!GlobalConstants.getDrawablesState()) {
                    CacheConstants.insertIntoTempEntity(context);
                    HashMap<String, String> imagesToBeDownloaded = GlobalConstants.getNotAvailablePhotos(context);

                    Version localV = new Version(GlobalConstants.LOCAL_DB_VERSION);
                    Version remoteV = new Version(DBV);

                    if (localV.get() != null && remoteV.get() != null) {
                        int compareForImages = localV.compareTo(remoteV);
                        // ImagesLeft needs mode 2, cache_all_images on, at least one missing photo
                        // and a bundled database version not above the stored one. Example: 12
                        // missing photos set ImagesLeft true and imageSize 12.
                        if (CaseMode == 2 && GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false) &&
                                imagesToBeDownloaded != null && imagesToBeDownloaded.size() > 0 &&
                                compareForImages <= 0) {

                            ImagesLeft = true;
                            imageSize = imagesToBeDownloaded.size();
                        }
                    }

                }

                if (GlobalConstants.REMOTE_CONFIG_VERSION != null) {
                    Version rconfig = new Version(GlobalConstants.REMOTE_CONFIG_VERSION);
                    Version lconfig = new Version(configV);

                    // A positive compareTo means the remote config is newer than the stored one.
                    // When either side does not parse, 0 is left in place, meaning no update.
                    if (rconfig.get() != null && lconfig.get() != null)
                        checkConfig = rconfig.compareTo(lconfig);
                }

                if (GlobalConstants.REMOTE_DB_VERSION != null) {
                    Version rdb = new Version(GlobalConstants.REMOTE_DB_VERSION);
                    Version ldb = new Version(DBV);

                    if (rdb.get() != null && ldb.get() != null)
                        checkDB = rdb.compareTo(ldb);
                }

                // promo_images_failed is read from preferences and defaults to false when it has
                // never been written.
                if (GlobalConstants.sharedPreferences.getBoolean("promo_images_failed", false)) {
                    PromoImagesFailed = true;
                } else {
                    PromoImagesFailed = false;
                }

                // Only a strictly higher remote version asks for a download. Equal or lower remote
                // versions give false.
                boolean updateDB = checkDB > 0;
                boolean updateConfig = checkConfig > 0;

                if (version != null && GlobalConstants.REMOTE_APP_VERSION != null) {
                    Version rApp = new Version(GlobalConstants.REMOTE_APP_VERSION);
                    Version app = new Version(version);

                    if (rApp.get() != null && app.get() != null)
                        checkV = rApp.compareTo(app);

                }

                // A newer app version takes priority over data updates, so checkUpdateStatus is
                // not called in that case. Mode 2 always shows the app prompt and carries the data
                // flags along.
                if (checkV > 0) {
                    int updateInitital = GlobalConstants.sharedPreferences.getInt("update_initital_num", 1);
                    boolean updateRemindme = GlobalConstants.sharedPreferences.getBoolean("update_remindme_later", false);
                    if (CaseMode == 2) {
                        UpdateAppDialog(
                                String.format(context
                                                .getString(R.string.update_popup_title),
                                        context.getString(GlobalConstants.getString(context, GlobalConstants.APP_LOCATION_NAME))),
                                message, updateDB, updateConfig, ImagesLeft,
                                PromoImagesFailed, imageSize, forceUpdate);
                    } else {
                        // Mode 1 prompts when no reminder is pending, or once the counter reaches
                        // UPDATE_POPUP_FROM_REMINDME_LATER, and resets the counter to 1. Example
                        // with a limit of 3: counts 1 and 2 move on and become 2 and 3, and the
                        // next launch prompts.
                        if (!updateRemindme ||
                                (updateRemindme && updateInitital >= GlobalConstants.UPDATE_POPUP_FROM_REMINDME_LATER)) {
                            GlobalConstants.editor.putInt("update_initital_num", 1);
                            GlobalConstants.editor.commit();

                            UpdateAppDialog(
                                    String.format(context
                                                    .getString(R.string.update_popup_title),
                                            context.getString(GlobalConstants.getString(context, GlobalConstants.APP_LOCATION_NAME))),
                                    message, updateDB, updateConfig, ImagesLeft,
                                    PromoImagesFailed, imageSize, forceUpdate);
                        } else {
                            updateInitital = updateInitital + 1;
                            GlobalConstants.editor.putInt("update_initital_num", updateInitital);
                            GlobalConstants.editor.commit();
                            moveOn();
                        }
                    }

                } else {
                    // No newer app version, so the data flags alone decide between moving on, a
                    // toast and the data update dialog.
                    checkUpdateStatus(updateDB, updateConfig, ImagesLeft, PromoImagesFailed, imageSize, forceUpdate);
                }

            } else {
                // The version document could not be fetched, so the check ends as an error.
                moveOn();
            }
        }

    }

    /**
     * Shown when a download is requested off Wi-Fi. Retry checks Wi-Fi again. If connected, it
     * repeats the goToDownloadActions steps for the current mode; if not, it shows this dialog
     * again with the same flags, so it repeats until Wi-Fi is found or the user cancels.
     */
    public void noWIFIDialog(boolean updateDB, boolean updateConfig, boolean imagesLeft, int imagesSize, boolean PromoImagesFailed) {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setCancelable(false);

            builder.setMessage(context.getString(R.string.generic_option_notavailable_wifi));
            builder.setPositiveButton(
                    context.getString(R.string.update_fail_retry_bt),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (GlobalConstants
                                    .isUsingWIFI(context)) {
                                if (CaseMode == 1) {
                                    /*************** Send this to G for stats **********************/
                                    GlobalConstants.AnalyticsSendEvent(context,
                                            "ui_action",
                                            "in_app_update_android",
                                            "start",
                                            0L, true, true);
                                    Intent intent = new Intent(context, UpdateActivity.class);
                                    if (!updateDB && !updateConfig) {
                                        if (imagesLeft) {
                                            intent.putExtra("downloadOnlyImages", true);
                                        }
                                        if (PromoImagesFailed) {
                                            intent.putExtra("downloadOnlyPromos", true);
                                        }
                                    }
                                    intent.putExtra("comingFrom", 0);
                                    intent.putExtra("needsConfig", updateConfig);
                                    intent.putExtra("needsDatabase", updateDB);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.fadein,
                                            R.anim.fadeout);
                                    ((Activity) context).finish();
                                } else if (CaseMode == 2) {
                                    /*************** Send this to G for stats **********************/
                                    GlobalConstants.AnalyticsSendEvent(context,
                                            "ui_action",
                                            "in_app_update_android",
                                            "start",
                                            100L, true, true);
                                    Intent intentHome = new Intent(context, MainActivity.class);
                                    if (!updateDB && !updateConfig && imagesLeft && !PromoImagesFailed) {
                                        intentHome.putExtra("GUEST_ACTION_NUM", 3);
                                    } else if (!updateDB && !updateConfig && !imagesLeft && PromoImagesFailed) {
                                        intentHome.putExtra("GUEST_ACTION_NUM", 4);
                                    } else if (!updateDB && !updateConfig && imagesLeft && PromoImagesFailed) {
                                        intentHome.putExtra("GUEST_ACTION_NUM", 5);
                                    } else {
                                        intentHome.putExtra("GUEST_ACTION_NUM", 2);
                                        intentHome.putExtra("DBUpdate", updateDB);
                                        intentHome.putExtra("ConfigUpdate", updateConfig);
                                    }
                                    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    ((Activity) context).startActivity(intentHome);
                                    ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
                                    ((Activity) context).finish();
                                }
                            } else {
                                noWIFIDialog(updateDB, updateConfig, imagesLeft, imagesSize, PromoImagesFailed);
                            }

                        }
                    });
            builder.setNegativeButton(
                    context.getString(R.string.generic_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel continues to the next screen in mode 1. In mode 2 it hides
                            // the progress dialog if it is still showing, and the user stays on
                            // the current screen.
                            if (CaseMode == 1) {
                                onNextActivity(500);
                            } else if (CaseMode == 2) {
                                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                                    myProgressDialog.dismiss();
                                }
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}

/*
 * Handles a tapped Parse push: it records the open with Parse analytics, reads the push's JSON
 * payload and opens one screen based on it. A payload with "p" equal to 1 opens ParsePushActivity.
 * Otherwise MainActivity is brought forward when the process is running with session status 1, or
 * the launch activity is started when the process isn't running and the session checks allow it.
 * Each started intent carries the push's extras.
 */
package gr.pelviren.apps.android.cydatix.parse.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.ParsePushActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyParseReceiver extends ParsePushBroadcastReceiver {
    String data;

    @Override
    public void onPushOpen(final Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);
        final Bundle bundle = intent.getExtras();
        getActivity(context, intent);
        if (bundle != null) {
            // "com.parse.Data" holds the push's JSON payload as a string.
            data = bundle.getString("com.parse.Data");
        }
        if (data != null) {
            try {
                final JSONObject json = new JSONObject(data);
                // optInt gives 0 when "p" is absent or not numeric, so only an explicit 1 opens
                // the alert; for example {"p":2} falls through to the else branch.
                int popup = json.optInt("p");
                if (popup != 0 && popup == 1) {
                    // A receiver has no window for a dialog: ParsePushActivity shows the alert.
                    Intent intentAlert = new Intent(context, ParsePushActivity.class);
                    intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The target activity gets the same extras, so it can read the payload itself.
                    intentAlert.putExtras(bundle);
                    context.startActivity(intentAlert);
                } else {
                    if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context)) {
                        Intent intentHome = new Intent(context, MainActivity.class);
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With SINGLE_TOP, a MainActivity already on top gets this intent through
                        // onNewIntent instead of a second instance being created.
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentHome.putExtras(bundle);
                        context.startActivity(intentHome);
                    } else if ((!GlobalConstants.processIsRunning && !GlobalConstants.getSessionStatus(1, context) && !GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", context)
                            && !GlobalConstants.getSessionStatus(2, context))
                            || (!GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context) && !GlobalConstants.getSessionStatus(2, context)))
                    {
                        Intent intentStart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentStart.putExtras(bundle);
                        context.startActivity(intentStart);
                    }
                }
            } catch (JSONException e) {
                // When the payload isn't valid JSON, no activity is started, although the open was
                // already tracked.
                e.printStackTrace();
            }
        }
    }
}

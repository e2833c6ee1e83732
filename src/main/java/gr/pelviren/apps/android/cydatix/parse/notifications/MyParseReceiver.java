package gr.pelviren.apps.android.cydatix.parse.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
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
            data = bundle.getString("com.parse.Data");
        }
        if (data != null) {
            try {
                final JSONObject json = new JSONObject(data);
                int popup = json.optInt("p");
                if (popup != 0 && popup == 1) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    }else{
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setMessage(json.getString("alert"));
                    builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context)) {
                                Intent intentHome = new Intent(context, MainActivity.class);
                                intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentHome.putExtras(bundle);
                                context.startActivity(intentHome);
                                dialog.cancel();
                            } else if ((!GlobalConstants.processIsRunning && !GlobalConstants.getSessionStatus(1, context) && !GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", context)
                                    && !GlobalConstants.getSessionStatus(2, context))
                                    || (!GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context) && !GlobalConstants.getSessionStatus(2, context)))
                            {
                                Intent intentStart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentStart.putExtras(bundle);
                                context.startActivity(intentStart);
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context)) {
                        Intent intentHome = new Intent(context, MainActivity.class);
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                e.printStackTrace();
            }
        }
    }
}

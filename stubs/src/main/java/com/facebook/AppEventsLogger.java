package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: the events service is not available here; an
 * app activation is logged instead of sent.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId + " " + context.getPackageName());
    }
}

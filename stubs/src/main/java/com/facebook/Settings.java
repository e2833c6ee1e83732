package com.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's Settings: the sign-in service is not available here; keeps the
 * logging behaviours switched on, and reads the attribution id from the Facebook app's provider,
 * which is absent unless that app is installed.
 */
public final class Settings {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static final Uri ATTRIBUTION_ID_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }

    public static String getAttributionId(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(ATTRIBUTION_ID_URI, new String[]{"aid"}, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}

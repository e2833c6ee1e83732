package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Branch (1.x API): the deep-link attribution service is not available here; a
 * singleton that answers a session start from the link the activity was opened with, without a
 * server: the link's query parameters become the referring params ("+clicked_branch_link" true
 * when it has any, "~campaign" from "campaign" or "~campaign", "+is_first_session" true for the
 * first session after install), delivered on the main looper.
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private final SharedPreferences prefs;
    private JSONObject latestReferringParams = new JSONObject();
    private boolean sessionOpen;
    private String identity;

    private Branch(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("branch_referral", Context.MODE_PRIVATE);
    }

    public static Branch getAutoInstance(Context context, boolean isReferrable) {
        return getInstance(context);
    }

    public static Branch getInstance(Context context) {
        if (instance == null) instance = new Branch(context);
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    public void initSession() {
        initSession(null, null, null);
    }

    public void initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        try {
            boolean clicked = false;
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    String value = data.getQueryParameter(name);
                    params.put(name, value);
                    if (name.equals("campaign")) params.put("~campaign", value);
                    clicked = true;
                }
                if (clicked) params.put("~referring_link", data.toString());
            }
            params.put("+clicked_branch_link", clicked);
            params.put("+is_first_session", !prefs.getBoolean("installed", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putBoolean("installed", true).apply();
        latestReferringParams = params;
        sessionOpen = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(params, null);
                }
            });
        }
    }

    public JSONObject getLatestReferringParams() {
        return latestReferringParams;
    }

    /** True once an identity is set for the user; nothing sets one here. */
    public boolean isUserIdentified() {
        return identity != null;
    }

    public void closeSession() {
        sessionOpen = false;
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }
}

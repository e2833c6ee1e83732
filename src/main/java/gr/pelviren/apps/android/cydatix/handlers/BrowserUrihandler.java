/*
 * Receives a browser URI, forwards its query string as the "search" extra and then closes itself.
 * If the process is running and session status 1 holds, MainActivity is brought up. If neither
 * holds and no update or splash screen is on top, the app's launch intent is started instead. Any
 * other combination drops the query.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import io.branch.referral.Branch;

public class BrowserUrihandler extends Activity {
	
	String bURI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		if (data != null && data.getQuery() != null){
			// Both conditions must agree. A running process without an active session, or the
			// reverse, opens nothing.
			if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, BrowserUrihandler.this)){
	        	Intent intentHome = new Intent(BrowserUrihandler.this, MainActivity.class);
	        	intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intentHome.putExtra("GUEST_ACTION_NUM",6);
	    		intentHome.putExtra("search", data.getQuery());
	        	startActivity(intentHome);
	        } else if (!GlobalConstants.processIsRunning && !GlobalConstants.getSessionStatus(1, BrowserUrihandler.this)
	        		&& ! GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", BrowserUrihandler.this)
	        		&& ! GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.Splash", BrowserUrihandler.this)){
	        	// Starts the app through its launch intent, carrying the search query along.
	        	Intent intentStart = getPackageManager().getLaunchIntentForPackage(getPackageName());
	        	intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	intentStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	intentStart.putExtra("search", data.getQuery());
	        	startActivity(intentStart);
	        }
		}
		// Runs whether or not anything was started, so this activity never stays on screen.
		finish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Branch session is opened on start and closed on stop
		Branch.getInstance(getApplicationContext()).initSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Branch.getInstance(getApplicationContext()).closeSession();
	}
}

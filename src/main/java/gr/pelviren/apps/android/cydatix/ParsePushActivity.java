package gr.pelviren.apps.android.cydatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushActivity extends Activity {

	String data;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras or a "com.parse.Data" string, nothing below runs.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			data = bundle.getString("com.parse.Data");
		}
		// A malformed payload, or a type-1 payload without "alert", throws JSONException, which is
		// logged, and the screen closes.
		try {
			if(data != null) {
				JSONObject jObject = new JSONObject(data);

				int customType = jObject.optInt("p"); // the custom field is not always set, so optInt is used
				// Any value other than 1, including 0 for a missing field, takes the default
				// branch.
				if (customType == 1)
				{ // news update with inapp message
					AlertDialog.Builder builder;
					// Theme_Material_Dialog_Alert exists only from API 21.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
					else builder = new AlertDialog.Builder(this);
					// create dialog
					builder.setMessage(jObject.getString("alert"));
					builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
							// The process is running and session status 1 is set, so MainActivity
							// is reused and receives the push extras.
							if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, ParsePushActivity.this)) 
							{
								Intent mainActivity = new Intent(ParsePushActivity.this, MainActivity.class);
								mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// The whole push bundle, including "com.parse.Data", is forwarded.
								mainActivity.putExtras(bundle);
								startActivity(mainActivity);
								dialog.cancel();
								ParsePushActivity.this.finish();
							}
							// check if app is running normally or update and load
							else if ( (!GlobalConstants.processIsRunning && !GlobalConstants.getSessionStatus(1, ParsePushActivity.this) && !GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", ParsePushActivity.this) && !GlobalConstants.getSessionStatus(2, ParsePushActivity.this)) || ( !GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, ParsePushActivity.this) && !GlobalConstants.getSessionStatus(2, ParsePushActivity.this)))
							{
								// Reached when the process is not running, session status 2 is
								// off, and either status 1 is on or UpdateActivity is not on top.
								// Otherwise the button launches nothing and only closes this screen.
								Intent launchIntentActivity = ParsePushActivity.this.getPackageManager().getLaunchIntentForPackage(ParsePushActivity.this.getPackageName());
								launchIntentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								launchIntentActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								launchIntentActivity.putExtras(bundle);
								startActivity(launchIntentActivity);
								dialog.cancel();
								ParsePushActivity.this.finish();
							}
							ParsePushActivity.this.finish();
						}
					});
					// This activity finishes from the OK handler, whether or not it launches.
					AlertDialog dialog = builder.create();
					dialog.show();
				} else // open app - default
				{
					// check if app is running normally
					if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, this))
					{
						// app is running - bring to top and pass the notification data
						Intent mainActivity = new Intent(ParsePushActivity.this, MainActivity.class);
						mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mainActivity.putExtras(bundle);
						startActivity(mainActivity);
					} else if ( (!GlobalConstants.processIsRunning && !GlobalConstants.getSessionStatus(1, this) && !GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", this) && !GlobalConstants.getSessionStatus(2, this)) || ( !GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, this) && !GlobalConstants.getSessionStatus(2, this))) 
					{ // app is not running or not the home activity
						// app is not running - start from scratch
						Intent launchIntentActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
						// These are the same conditions as the dialog button, but here the
						// activity finishes even when neither branch launches.
						launchIntentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launchIntentActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						launchIntentActivity.putExtras(bundle);
						startActivity(launchIntentActivity);
					} 
					// close activity
					ParsePushActivity.this.finish();

				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
			// Nothing can be shown or opened for such a payload.
			finish();
		}
	}

	@Override
	protected void onStart() {
		// The Branch session is opened in onStart and closed in onStop, spanning the visible
		// period.
		super.onStart();
		Branch branch = Branch.getInstance(getApplicationContext());
		branch.initSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Branch.getInstance(getApplicationContext()).closeSession();
	}
}

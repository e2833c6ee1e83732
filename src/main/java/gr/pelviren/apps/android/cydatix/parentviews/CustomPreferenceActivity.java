package gr.pelviren.apps.android.cydatix.parentviews;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.ResultsList;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

/**
 * Base of the preference screens, doing for them what TopActivity does for the others: the
 * session guard, the layout with its footer and popover, the near-me location callback and the
 * "<package>_KILL_APP_PROCESS" broadcast that finishes the screen.
 */
public abstract class CustomPreferenceActivity extends PreferenceActivity {

	protected abstract int getLayoutResourceId();
	protected ProgressDialog myProgressDialog;
	public FooterManager footerManager;
	public boolean closeActivity = false;
	public NetLoc.LocationResult locationResult;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * A fix opens the near-me list; an error code or no fix closes the "retrieving location"
	 * dialog and tells the user.
	 */
	public void initLocationResult()
	{
		locationResult = new NetLoc.LocationResult(){
			@Override
			public void gotLocation(Location location, int code) {
				dismissDialog();
				if(code == 500 || code == 400 || code == 600)
					GlobalConstants.alertLocationErrors(CustomPreferenceActivity.this, code, false);
				else if(location != null)
				{
					Intent listIntent = new Intent(CustomPreferenceActivity.this, ResultsList.class);
					listIntent.putExtra("activity_title", getString(R.string.nearme_screen_title));
					listIntent.putExtra("comingFrom", GlobalConstants.OPEN_NEARME_LIST);
					listIntent.putExtra("latitude", location.getLatitude());
					listIntent.putExtra("longitude", location.getLongitude());
					startActivity(listIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
				}
				else
					Toast.makeText(getApplicationContext(), getString(R.string.location_not_determined), Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		// As in TopActivity: when the process died, the screen only relaunches MainActivity and
		// closeActivity tells the subclass and onDestroy that nothing was set up.
		if(GlobalConstants.processIsRunning==false && GlobalConstants.getSessionStatus(1, CustomPreferenceActivity.this))
		{
			closeActivity = true;
			Intent intentHome = new Intent(this, MainActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentHome);
		}
		else
		{
			GlobalConstants.setLocale(this);
			// The layout replaces the default one of PreferenceActivity, so it must hold the
			// android:id/list ListView.
			setContentView(getLayoutResourceId());
			initLocationResult();
			footerManager = new FooterManager(this, getLayoutResourceId(), false);
			registerReceiver(receiver, new IntentFilter(getPackageName() + "_KILL_APP_PROCESS"));
		}
	}

	public void onFooterClick(View view)
	{
		if(view.getId() == R.id.footer_nearme)
			myProgressDialog = ProgressDialog.show(CustomPreferenceActivity.this, "", getString(R.string.generic_retreiving_location), true);
		footerManager.onFooterClick(view.getId(), locationResult);
	}

	public void onDialogClick(View view)
	{
		footerManager.onDialogClick(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		footerManager.closeWithDelay(500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		if(!closeActivity)
		{
			unregisterReceiver(receiver);
			GlobalConstants.unbindDrawables(findViewById(R.id.root_view));
		}
	}

	public void dismissDialog()
	{
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}
}

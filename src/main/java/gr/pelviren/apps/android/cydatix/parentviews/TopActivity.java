/*
 * Base screen for the app's activities. Each subclass supplies a layout id, or -1 for none, and
 * onCreate either relaunches the app or sets up locale, layout, footer manager, progress dialog,
 * the near-me location callback and a receiver that finishes the screen on a package-specific
 * broadcast. A near-me footer tap shows a progress dialog and passes the shared locationResult to
 * the footer manager; the callback closes the dialog and then stores the coordinates or opens a
 * results list. On four screen types a full-screen ad image is laid over the window after it
 * loads, limited per session and by a minimum interval kept in shared preferences. Storage
 * permission answers lead to a rationale or settings dialog.
 */
package gr.pelviren.apps.android.cydatix.parentviews;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import gr.pelviren.apps.android.cydatix.CategoriesActivity;
import gr.pelviren.apps.android.cydatix.FiltersActivity;
import gr.pelviren.apps.android.cydatix.LocationsActivity;
import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.ResultsList;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Advertorial;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;
import gr.pelviren.apps.android.cydatix.handlers.UpdateManager;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

public abstract class TopActivity extends FragmentActivity {
	
	/**
	 * onCreate calls this up to three times, for the -1 check, setContentView and the
	 * FooterManager constructor, so it must return the same value each time.
	 */
	protected abstract int getLayoutResourceId();
	/**
	 * Starts as an unshown dialog from initProgressDialog and is replaced by a shown one on a
	 * near-me footer tap; dismissDialog guards both null and not-showing.
	 */
	protected ProgressDialog myProgressDialog;
	public FooterManager footerManager;
	public CheckBox nearmeCheckBox;
	public boolean isLocTabNearest;
	public Double LatitudeInner;
	public Double LongitudeInner;
	public LatLng myPoint;
	/**
	 * True only when onCreate took the relaunch branch; onDestroy then skips unregistering the
	 * receiver and unbinding drawables, since neither was set up.
	 */
	public boolean closeActivity = false;
	public boolean noLayoutActivity;
	/**
	 * When true, the next good location fix is only stored in LatitudeInner, LongitudeInner and
	 * myPoint instead of opening the near-me list, and the flag is cleared so later fixes navigate
	 * again.
	 */
	public boolean isfromSearch=false;
	public boolean isLocForNearMe;
	public NetLoc.LocationResult locationResult;
	private View interstitialView;
	/**
	 * Tracks whether interstitialView is currently added to the window manager, so that back,
	 * escape, a tap and onDestroy remove it at most once.
	 */
	private boolean interstitialAttached;
	private WindowManager manager;
	private WindowManager.LayoutParams mWindowParams;
	private boolean displayInterstitial;
	private ImageView interstitialImage;
	/**
	 * Must run before any footer tap, because onFooterClick hands this callback to the footer
	 * manager.
	 */
	public void initLocationResult()
    {
    	locationResult = new NetLoc.LocationResult(){
    		@Override
    		public void gotLocation(Location location, int code) {
    			// location error codes
    			if(code == 500 ||
    					code == 400 ||
    					code == 600)
    			{
    				// With an error code the progress dialog is closed and a visible near-me
    				// checkbox is unticked, so the screen does not show near-me as active without
    				// a location.
    				dismissDialog();
    				if(nearmeCheckBox!=null)
    					if(nearmeCheckBox.isShown())
    						nearmeCheckBox.setChecked(false);
    				GlobalConstants.alertLocationErrors(TopActivity.this, code, false);
    			}
    			else
    			{
    				 if (location != null)
    		            {
    	            	// Search flow: keeps the fix for the caller without leaving the screen.
    	            	if(isfromSearch)
    	            	{
  	            		   isfromSearch=false;
    	            		   LatitudeInner=location.getLatitude();
    	            		
    	            		   LongitudeInner=location.getLongitude();
    	            		   
    	            		   myPoint = new LatLng(LatitudeInner, LongitudeInner);
    	            			
    	            	}
    	            	else
    	            	{
    		               LatitudeInner=location.getLatitude();
    		               LongitudeInner=location.getLongitude();
    		               // Normal flow: opens ResultsList as the near-me list, passing the
    		               // title, the OPEN_NEARME_LIST origin and both coordinates as extras.
    		               Intent listIntent = new Intent(TopActivity.this, ResultsList.class);
    		               listIntent.putExtra("activity_title", getString(R.string.nearme_screen_title));
    		       		   listIntent.putExtra("comingFrom",GlobalConstants.OPEN_NEARME_LIST);
    		       		   listIntent.putExtra("latitude", LatitudeInner);
    		       		   listIntent.putExtra("longitude", LongitudeInner);    		       		  
    		       		   startActivity(listIntent);
    		       		   overridePendingTransition(R.anim.push_left_in, R.anim.fadeout); 
    	            	}
    	            	dismissDialog();
    				}
    				else
    				{
    					// A null location with a non-error code is reported by a short toast, and
    					// the checkbox is unticked as in the error case.
    					dismissDialog(); 
    					if(nearmeCheckBox!=null)
    						if(nearmeCheckBox.isShown())
    							nearmeCheckBox.setChecked(false);
    					Toast.makeText(getApplicationContext(), getString(R.string.location_not_determined), Toast.LENGTH_SHORT).show();
    				}
    			}
    		}
    	};
    }
    
    /**
     * Finishes this screen when a broadcast named after the package plus "_KILL_APP_PROCESS"
     * arrives; onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
	@Override
	protected void onCreate(Bundle inState) {		
		super.onCreate(inState);
		// In this branch the screen only relaunches the app through Splash, which resets the
		// sessions and sets up the constants before MainActivity. Layout, footer, dialog and
		// receiver are not set up, and closeActivity tells onDestroy that nothing was registered.
		if(GlobalConstants.processIsRunning==false && GlobalConstants.getSessionStatus(1, TopActivity.this))
		{
			closeActivity = true;
			// The package's launch intent with NEW_TASK and SINGLE_TOP restarts the app from its
			// entry screen.
			Intent intentHome = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentHome);
		}
		else
		{
			// The interstitial is tried only on these four screen types, and only once the
			// interstitial_downloaded preference is true.
			if((this instanceof FiltersActivity
					|| this instanceof CategoriesActivity 
					|| this instanceof LocationsActivity 
					|| this instanceof ResultsList)
					 && GlobalConstants.sharedPreferences.getBoolean("interstitial_downloaded", false)){
						displayInterstitial();
					}
		GlobalConstants.setLocale(this);
		if(getLayoutResourceId()!=-1) // activities without a layout return -1
		{
			setContentView(getLayoutResourceId());
		}
		else
		{
			noLayoutActivity=true;
		}
		// The location callback and the progress dialog are created before the footer manager,
		// which receives the callback on footer taps.
		initLocationResult();
		initProgressDialog(); 
		// The last constructor argument is true only on MainActivity.
		if(this instanceof MainActivity)
			footerManager = new FooterManager(this,getLayoutResourceId(), true);
		else
			footerManager = new FooterManager(this,getLayoutResourceId(), false);
		// Stays null when the layout has no such checkbox; the location callback checks for null
		// before unticking it.
		nearmeCheckBox = (CheckBox) findViewById(R.id.search_nearme_checkbox);
		registerReceiver(receiver, new IntentFilter(getPackageName() + "_KILL_APP_PROCESS"));
		}
	}

	public void initProgressDialog()
	{
		myProgressDialog = new ProgressDialog(TopActivity.this);
	}

	/**
	 * For the near-me item, ProgressDialog.show replaces myProgressDialog with a visible
	 * indeterminate dialog that the location callback later dismisses; every item, near-me
	 * included, is then passed to the footer manager.
	 */
	public void onFooterClick(View view)
	{
		// special case for Nearme case - Notify user that location retrieval has started
		if(view.getId() == R.id.footer_nearme)
		{
			if(this instanceof ResultsList)
			{
				isLocTabNearest = false;
			    isLocForNearMe = true;

			}
			myProgressDialog = ProgressDialog.show(TopActivity.this, "", getString(R.string.generic_retreiving_location), true);
		}
		footerManager.onFooterClick(view.getId(),locationResult);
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
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// closed first.
		dismissDialog();
		// An overlay still attached when the screen closes goes with it.
		if(interstitialView != null && interstitialAttached){
			manager.removeView(interstitialView);
			interstitialAttached = false;
		}
		// In the relaunch branch the receiver was never registered, and unregistering it would
		// throw IllegalArgumentException.
		if(!closeActivity)
		{
			unregisterReceiver(receiver);

			if(!noLayoutActivity)
			{
				// Layout-less screens have no root_view to unbind, so this runs only when a layout
				// was set.
				GlobalConstants.unbindDrawables(findViewById(R.id.root_view));

				System.gc();
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it can be called from any
	 * path more than once.
	 */
	public void dismissDialog()
	{
		if (myProgressDialog != null && myProgressDialog.isShowing())
		{
			myProgressDialog.dismiss();
		}
	}

	public void onBackClick(View v)
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}

	@Override
	public void onBackPressed() {
		// While the interstitial is shown, back only closes it and records the time; the screen
		// finishes on a later press.
		if(interstitialView != null && interstitialAttached){
			manager.removeView(interstitialView);
			interstitialAttached = false;
			// This millisecond timestamp is what the image-load callback compares with
			// intervalInSeconds before showing the ad again.
			GlobalConstants.editor.putLong("interstitialShowTime", System.currentTimeMillis());
			GlobalConstants.editor.commit();
		}
		else{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onLowMemory() {
		GlobalConstants.evictCaches();
	}
	
	/**
	 * Looks up the interstitial of the current top category in mainfilters, inflates the full_ad
	 * view and starts loading its image; the view is attached to the window only from the load
	 * callback.
	 */
	private void displayInterstitial(){
		Advertorial interstitialAd = null;
		boolean display = false;
		final String topCategory = GlobalConstants.getCategoryInfo(1);
		// With no top category, or no interstitial for it in mainfilters, nothing is inflated and
		// interstitialView stays null.
		if(topCategory != null){
			if(GlobalConstants.mainfilters.containsKey(topCategory)
					&& GlobalConstants.mainfilters.get(topCategory).interstitial != null){
				interstitialAd = GlobalConstants.mainfilters.get(topCategory).interstitial;
				manager = this.getWindowManager();
				mWindowParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
				mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				// Assigning flags replaces the constructor's FLAG_LAYOUT_IN_SCREEN, so the window
				// watches outside touches and does not take focus.
				mWindowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				display = true;
			}
			if(display){
				final Advertorial interstitialAdd = interstitialAd;
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, because the window manager adds it directly as its own
				// window.
				interstitialView = inflater.inflate(R.layout.full_ad, null);
				interstitialImage = (ImageView)interstitialView.findViewById(R.id.interstitial);
				new ImagesHandler(this).LoadWebAdAsync(interstitialImage, interstitialAd.ImagePath, interstitialAd.bgName, new ImagesHandler.OnImageLoading() {
					
					@Override
					public void onResult(boolean status) {
						// Shown only if the image loaded and this session's count is below
						// maxTimesShownPerSession. Example: interval 60 s, last shown 90,000 ms
						// ago gives difference 90, so it shows; 30,000 ms ago gives 30, so it is
						// skipped. A stored -1 means never shown and shows at once.
						if(status && GlobalConstants.interstitialTimes < interstitialAdd.maxTimesShownPerSession){
							long lastTime = GlobalConstants.sharedPreferences.getLong("interstitialShowTime", -1);
							long difference = 0;
							if(lastTime != -1){
								difference = (System.currentTimeMillis() - lastTime)/1000;
							}
							// The isActivityRunning check keeps the view from being added to a
							// screen that has already gone.
							if((difference >= interstitialAdd.intervalInSeconds || lastTime == -1) && CacheConstants.isActivityRunning(TopActivity.this)){
								manager.addView(interstitialView, mWindowParams);
								interstitialAttached = true;
								// A process-wide counter, raised once per display and checked
								// against the per-session maximum.
								GlobalConstants.interstitialTimes++;
								GlobalConstants.AnalyticsSendEvent(TopActivity.this, "promo_events", "interstitial_view", "top_category="+topCategory+"&background_image="+GlobalConstants.DEVICE_DPI_NAME+"_"+interstitialAdd.bgName, 0L, true, true);
							}
						}
						
					}
				}, manager);
				// A tap runs the ad's action, if any, after logging the click, then always removes
				// the overlay and records the time, which restarts the interval.
				interstitialImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(interstitialAdd.action != null){
							GlobalConstants.AnalyticsSendEvent(TopActivity.this, "promo_events", "interstitial_click", "top_category="+topCategory+"&background_image="+GlobalConstants.DEVICE_DPI_NAME+"_"+interstitialAdd.bgName+"&"+interstitialAdd.action.constructAnalyticsString(-1, -1), 0L, true, true);
							ActionHandler handler = new ActionHandler(interstitialAdd.action, TopActivity.this, topCategory, "");
							handler.handleAction(handler);
						}
						manager.removeView(interstitialView);
						interstitialAttached = false;
						GlobalConstants.editor.putLong("interstitialShowTime", System.currentTimeMillis());
						GlobalConstants.editor.commit();
					}
				});
			}
		}
	}
	
	/**
	 * Closes the overlay without running its action and records the time; does nothing if it is
	 * not attached.
	 */
	public void escape(View v){
		if(interstitialView != null && interstitialAttached){
			manager.removeView(interstitialView);
			interstitialAttached = false;
			GlobalConstants.editor.putLong("interstitialShowTime", System.currentTimeMillis());
			GlobalConstants.editor.commit();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_STORAGE:

				// Set before the empty-result check, so a cancelled request also sets it.
				PermissionsHandler.freePermissionStorage = true;
				// Only the first entry of the request is checked. An interrupted request brings
				// empty arrays and counts as cancelled.
				if (grantResults.length == 0)
					break;
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					GlobalConstants.editor.putBoolean("hasStoragePermission", true);
					GlobalConstants.editor.commit();
					new UpdateManager(2,this);
				}
				else
				{
					// After a denial, a false rationale flag means the system will no longer show
					// the prompt, so the user is sent to the app settings instead.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
					if (!showRationale) {
						showGoForSettingsDialog(R.string.permission_never_ask_storage);
					}
					else
					{
						// Only a denied WRITE_EXTERNAL_STORAGE gets the rationale dialog; other
						// permissions in this request get nothing.
						if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
							showRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,R.string.permission_denied_storage);
						}
					}
				}
				break;
			// Location results are consumed here without further handling and are not passed to
			// super.
			case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_LOCATION:
				break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}


	/**
	 * Non-cancelable dialog explaining a denied permission; it uses the Material alert theme from
	 * Lollipop on. Its positive button repeats the storage request, whose answer comes back to
	 * onRequestPermissionsResult.
	 */
	public void showRationale(String permission, int message) {
		AlertDialog.Builder adb;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			adb = new AlertDialog.Builder(TopActivity.this, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			adb = new AlertDialog.Builder(TopActivity.this);
		}
		adb.setCancelable(false);
		adb.setMessage(message);
		adb.setPositiveButton(getApplicationContext().getString(R.string.change_settings), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Mode 2 always asks; the answer comes back with request code 3.
				PermissionsHandler.askForPermissionStorage(TopActivity.this,2);
			}

		});

		adb.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	/**
	 * Non-cancelable dialog whose positive button opens this package's application details screen
	 * in system settings, where the permission can be granted by hand.
	 */
	public void showGoForSettingsDialog(int message) {
		AlertDialog.Builder adb;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			adb = new AlertDialog.Builder(TopActivity.this, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			adb = new AlertDialog.Builder(TopActivity.this);
		}
		adb.setCancelable(false);
		adb.setMessage(message);
		adb.setPositiveButton(getApplicationContext().getString(R.string.settings), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				dialog.dismiss();
			}

		});

		adb.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}
}

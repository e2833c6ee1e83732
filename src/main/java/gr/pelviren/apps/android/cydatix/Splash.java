/*
 * Runs the startup screen: it shows the logo, reads notification extras, and after a short delay
 * or a "_CONTINUE_OPERATION_AFTERLOADING" broadcast calls InitBasic. InitBasic sets up global
 * constants, Facebook activation and startup analytics, then InitPromoAndUpdate chains timed
 * Handler posts. These end either in the storage-permission and update check or in
 * launchMainActivity. onStart and onStop open and close a Branch session that records deep-link
 * campaign data. onResume and onPause toggle session status 2, which launchMainActivity checks
 * before starting MainActivity.
 */
package gr.pelviren.apps.android.cydatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetworkConnectionMonitor;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity{
	
	/**
	 * Shows the splash logo first, then the promo bitmap once animate runs.
	 */
	ImageView bgMain;
	/**
	 * Set from a notification's extras; when either is non-null the update check is skipped and
	 * the value is forwarded to MainActivity.
	 */
	public String search, searchParse;
	/**
	 * When true, sendInitAnalytic sends nothing.
	 */
	public boolean fromRestart=false;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        
        bgMain = (ImageView) findViewById(R.id.splash_bg_main);
        
        bgMain.setImageResource(GlobalConstants.getDrawable(this, GlobalConstants.SPLASH_IMAGE_LOGO));
        
        Bundle extras;
		/*CHECK IF USER OPENED THE APP FROM NOTIFICATION*/
        extras = getIntent().getExtras();
        // getExtras returns null for a launch without extras, so all three fields keep their
        // defaults.
        if (extras != null) { 
        	search = extras.getString("search");
   		 	searchParse = extras.getString("com.parse.Data");
   		 	fromRestart = extras.getBoolean("fromRestart");
   	    }
        
        // The action is prefixed with the package name. Registration is unconditional here so that
        // it pairs with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(getPackageName() + "_CONTINUE_OPERATION_AFTERLOADING");
		registerReceiver(receiver, filter);
		
		GlobalConstants.restartSessions(this);
		// If the Play services check fails, nothing is scheduled here and only the broadcast
		// receiver can start InitBasic.
		if (GlobalConstants.checkPlayServices(this, 1, true)) {
			initHandlerNextSteps();
		}
	}
    
    public void initHandlerNextSteps(){
    	// Created on the main thread, so the Runnable runs there 500 ms later.
    	Handler handler = new Handler();
  	    handler.postDelayed(new Runnable() {

  		     @Override
  		     public void run() {
  		    	 InitBasic();
  		    }        
  		 }, 500);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	 
   	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A second route into InitBasic besides the delayed post in onCreate.
			InitBasic();
		}		
   	};
   	
   	/**
   	 * The action name is built from the package name, so only filters using the same
   	 * "<package>_KILL_APP_PROCESS" pattern match it.
   	 */
   	public void sendBrClose(){
		/***********SEND BROADCAST TO CLOSE PROCESSES*********/
		Intent i = new Intent();
		i.setAction(getPackageName() + "_KILL_APP_PROCESS");
		sendBroadcast(i);
   	}
   	
   	/**
   	 * Sends three events: startup, a unique launch tied to UNIQUE_IDENTIFIER, and the connection
   	 * type.
   	 */
   	public void sendInitAnalytic(){
		if (!fromRestart) {
			
			GlobalConstants.AnalyticsSendEvent(getApplicationContext(),
					"ui_action", "startup",
					GlobalConstants.SYSINFO_APPINFO, 0, true, true);
			GlobalConstants.AnalyticsSendEvent(
					getApplicationContext(),
					"ui_action",
					"unique_user_app_launch_android", GlobalConstants.UNIQUE_IDENTIFIER, 0, true, true);
			
			NetworkConnectionMonitor connectionMonitor = new NetworkConnectionMonitor(this);
			if(connectionMonitor.hasConnection()){
				// Any connected type other than TYPE_WIFI, such as ethernet, is reported as "3G".
				if (connectionMonitor.status == ConnectivityManager.TYPE_WIFI)
					GlobalConstants.AnalyticsSendEvent(
							getApplicationContext(),
							"ui_action",
							"internet_status", "WiFi", 0, true, true);
				else
					GlobalConstants.AnalyticsSendEvent(
							getApplicationContext(),
							"ui_action",
							"internet_status", "3G", 0, true, true);
			}else{
				GlobalConstants.AnalyticsSendEvent(
						getApplicationContext(),
						"ui_action",
						"internet_status", "offline", 0, true, true);
			}
		}
   	}
   	
   	public void activateApp(){
		try {
			// Activation runs only when the SDK returns a non-null attribution id. An
			// IllegalStateException is swallowed and printed only when LOGENABLE is set.
			if(Settings.getAttributionId(getContentResolver())!=null){
				AppEventsLogger.activateApp(this,getString(GlobalConstants.getString(this, GlobalConstants.APP_FACEBOOK_ID)));
			}
		}catch (IllegalStateException e) {
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		} 
   	}
  
   	
   	/**
   	 * With no promo bitmap cached, the bundled SPLASH_EXTRA_LOGO drawable is decoded into
   	 * PROMO_IMAGE_FILE. Otherwise, if a promo name is set, a view event is logged. A null decode
   	 * result falls through to the second branch below.
   	 */
   	public void InitPromoAndUpdate(){
   		
   	if(GlobalConstants.PROMO_IMAGE_FILE == null){
   		GlobalConstants.PROMO_IMAGE_FILE = BitmapFactory.decodeResource(getResources(),GlobalConstants.getDrawable(this,GlobalConstants.SPLASH_EXTRA_LOGO));
	   		
	   	}else if(GlobalConstants.PROMO_SPLASH_IMAGE_NAME!=null){
	   		GlobalConstants.AnalyticsSendEvent(Splash.this, "promo_events", "splash_view", "splash_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+GlobalConstants.PROMO_SPLASH_IMAGE_NAME, 0, true, true);
	   	}

		if (GlobalConstants.PROMO_IMAGE_FILE != null) {
			
			 
			//Set value of how many seconds to display the default promo image
			Handler handler = new Handler();
	  	    // Timing example, assuming DEFAULT is 2000 and PROMO is 3000. The promo fades in at
	  	    // 2000 ms. With a connection and no notification extras, the update check runs at 2000
	  	    // + 2000 = 4000 ms. Otherwise MainActivity launches at 2000 + 3000 = 5000 ms.
	  	    handler.postDelayed(new Runnable() {
	
	  		     @Override
	  		     public void run() {
		  			animate(bgMain,GlobalConstants.PROMO_IMAGE_FILE);
		  			// The update check needs a connection and must not come from a notification. A
		  			// notification launch goes straight to MainActivity so its extras are
		  			// delivered.
		  			if ((GlobalConstants.hasConnection(Splash.this)) && (search == null) && (searchParse == null)) {
						Handler updateHandler = new Handler();	  	 	
						updateHandler.postDelayed(new Runnable() {
							 
						     @Override
						     public void run() {
						    	 // With storage permission, the update manager takes over. A false
						    	 // return from askForPermissionStorage launches MainActivity at
						    	 // once. Otherwise nothing more is scheduled here, and the flow
						    	 // continues in onRequestPermissionsResult or its dialogs.
						    	 if(PermissionsHandler.checkPermissionStorage(Splash.this)){
									 GlobalConstants.startUpdateManager(1,Splash.this);
								 }else{
									 if(!PermissionsHandler.askForPermissionStorage(Splash.this, 1)){
										 launchMainActivity();
									 }
								 }
						      }        
						      }, GlobalConstants.PROMO_IMAGE_SPLASH_TIME_MILLS-1000);

					} else {
						Handler handler = new Handler();
				  	    handler.postDelayed(new Runnable() {
				  		    	@Override
				  		    	public void run() {
				  		    		launchMainActivity();
				  		    	}        
				  		 }, GlobalConstants.PROMO_IMAGE_SPLASH_TIME_MILLS);
					}
	  		    }        
	  		 }, GlobalConstants.DEFAULT_IMAGE_SPLASH_TIME_MILLS);

		} else {
			// Same decision as the promo path but without the promo step, so the update check
			// fires at DEFAULT - 1000 ms and the launch at DEFAULT ms.
			if ((GlobalConstants.hasConnection(Splash.this)) && (search == null) && (searchParse == null)) {
				Handler updateHandler = new Handler();	  	 	
				updateHandler.postDelayed(new Runnable() {
					 
				     @Override
				     public void run() {
				    	 if(PermissionsHandler.checkPermissionStorage(Splash.this)){
							 GlobalConstants.startUpdateManager(1,Splash.this);
						 }else{
							 if(!PermissionsHandler.askForPermissionStorage(Splash.this, 1)){
								 launchMainActivity();
							 }
						 }
				      }        
				      }, GlobalConstants.DEFAULT_IMAGE_SPLASH_TIME_MILLS-1000);

			} else {
				Handler handler = new Handler();
		  	    handler.postDelayed(new Runnable() {
		  		    	@Override
		  		    	public void run() {
		  		    		launchMainActivity();
		  		    	}        
		  		 }, GlobalConstants.DEFAULT_IMAGE_SPLASH_TIME_MILLS);
			}
		}

   	}
   	
   	/**
   	 * setupConstants and initPreLoadingConstants run before activateApp, the analytics and the
   	 * promo step, which all read GlobalConstants values. The close broadcast goes out first.
   	 */
   	public void InitBasic(){
   		
   		sendBrClose();
   		
   		//constants initialization - database and other variables
   		GlobalConstants.setupConstants(this);
   		GlobalConstants.initCrittercism();
   		GlobalConstants.initPreLoadingConstants(this);
   		
		activateApp();
   		//Init analytics and send startup
   		sendInitAnalytic();
  		
  		InitPromoAndUpdate();
   	}
   	
   	/**
   	 * Session status 2 is true only between this activity's onResume and onPause. A launch that
   	 * fires while the splash is not in the foreground therefore just finishes without starting
   	 * MainActivity.
   	 */
   	public void launchMainActivity(){
   		if (GlobalConstants.getSessionStatus(
				2, this)) {
			
			// Fills the "advertorial_json" preference once from the bundled "advertorial.txt".
			// getAdvHash runs even when that read returns null.
			if(GlobalConstants.sharedPreferences.getString("advertorial_json", null) == null)
			{
				final String advertorialJson = GlobalConstants.getAdvertorialJSONFromBundle("advertorial.txt", this);
				if (advertorialJson != null) {
					GlobalConstants.editor.putString("advertorial_json", advertorialJson);
		    	    GlobalConstants.editor.commit();
				}
				CacheConstants.getAdvHash(this);
			}
	   		
	   		Intent myIntent = new Intent(this, MainActivity.class);
	   		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// A Parse notification forwards every extra from the current intent; a plain search
			// forwards only that key.
			if (searchParse != null)
				myIntent.putExtras(getIntent().getExtras());
			if (search != null)
				myIntent.putExtra("search", search);
			startActivity(myIntent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		// Runs in both cases, so the splash never stays on the back stack.
		finish();
   	}
   	
	/**
	 * One cycle is a 500 ms decelerating fade-in, a 600000 ms hold and a 1000 ms accelerating
	 * fade-out starting at 600500 ms. onAnimationEnd calls animate again, which restarts the
	 * cycle.
	 */
	public static void animate(final ImageView imageView, final Bitmap bmp) {
		int fadeInDuration = 500; // Configure time values here
		int fadeOutDuration = 1000;
		int timeBetween = 600000;

		imageView.setImageBitmap(bmp);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeInDuration);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(fadeInDuration + timeBetween);
		fadeOut.setDuration(fadeOutDuration);

		// false lets each child keep its own interpolator.
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				animate(imageView, bmp);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	/**
	 * Left empty so Back cannot leave the splash during startup.
	 */
	@Override
	public void onBackPressed() {
	}

	
	@Override
	public void onStart() {
	  super.onStart();

	  // Branch init
	  Branch branch = Branch.getInstance();
	  
	  // Uses the launching intent's data URI. When the callback's params are null or empty, it
	  // falls back to getLatestReferringParams.
	  branch.initSession(new Branch.BranchReferralInitListener(){
	    @Override
	    public void onInitFinished(JSONObject referringParams, BranchError error) {
	        if (error == null) {
	        	JSONObject params = referringParams;
	        	if(referringParams==null || referringParams.length()==0){
	        		params = branch.getLatestReferringParams();
	        	}
	        	
	            // params are the deep linked params associated with the link that the user clicked before showing up
	            if(params!=null && params.length()>0){
	            	try {
	            		
	            		// getBoolean and getString throw JSONException when a key is missing. That
	            		// skips the rest of the block, and the catch logs the params.
	            		boolean branchUrlClicked = params.getBoolean("+clicked_branch_link");
	            		if(branchUrlClicked){
	            			String campaign_name = params.getString("~campaign");
		            		String clickAction = "open";
		            		// A first session counts as an install and always stores a pending
		            		// Branch object. A later session stores one only if the user is not
		            		// identified yet.
		            		if(params.getBoolean("+is_first_session")){
		            			GlobalConstants.createPendingBranchObject(params,Splash.this);
		            			clickAction = "install";
		            		}else{
		            			if(!GlobalConstants.isUserIdentified(getPackageName(),Splash.this)){
		            				GlobalConstants.createPendingBranchObject(params,Splash.this);
		            			}
		            		}
		            		
		            		// Stored globally before the analytics event, which carries the same
		            		// campaign and action.
		            		GlobalConstants.campaignName = campaign_name;
	    	            	GlobalConstants.clickAction = clickAction;
		            		GlobalConstants.AnalyticsSendEvent(Splash.this, "promo_events", "branch_link_clicked", "campaign_name="+campaign_name+"&user_id="+GlobalConstants.UNIQUE_IDENTIFIER+"&click_action="+clickAction, 0, true, true);
	            		}

	    	           Log.v("PARAMS:", params.toString());
	    	        } catch (JSONException e) {
	    	            e.printStackTrace();
	    	            Log.v("PARAMS:", params.toString());
	    	            Log.v("IDENTIFIED:"," "+branch.isUserIdentified());
	    	        }
	            }
	        }else{
	        	Log.v("ERRORRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR PARAMS:", "");
	        }
	        
	        
	    }}, this.getIntent().getData(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
	   // Replaces the stored intent, so the next onStart's Branch session and launchMainActivity's
	   // getIntent().getExtras() see the new one. The search fields read in onCreate are not
	   // refreshed.
	   setIntent(intent);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	    Branch branch = Branch.getInstance();
	    // Pairs with initSession in onStart.
	    branch.closeSession();
	}
	
	/*OVERRIDES*/
	public void onResume() {
		super.onResume();
		GlobalConstants
				.setSessionStatus(2,
						true, this);
    }
   
    public void onPause() {
    	super.onPause();
        GlobalConstants.setSessionStatus(
				2,
				false, this);
    }
    
  //Handling callback
   	@Override
   	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   	    switch (requestCode) {
   	    	case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_LOCATION: {
   	            break;
   	        }
   	 		// Marks the storage request as no longer pending. On a grant, "hasStoragePermission"
   	 		// is saved and the update check resumes.
   	 		case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_STORAGE: {
   	 			PermissionsHandler.freePermissionStorage = true;
            	if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		
					GlobalConstants.editor.putBoolean("hasStoragePermission", true);
					GlobalConstants.editor.commit();
            		GlobalConstants.startUpdateManager(1,this);
            	}else{
            		boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            		// A denial with no rationale to show is treated as "don't ask again" and
            		// offers the settings page. Otherwise a rationale is shown, but only when the
            		// first permission is WRITE_EXTERNAL_STORAGE.
            		if (!showRationale){
            			showGoForSettingsDialog(R.string.permission_never_ask_storage);
            		}else{
            			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            				showRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_denied_storage);
            			}
            		}
            	}
            	
            	break;
		 	}
   	        default: {
   	            super.onRequestPermissionsResult(requestCode, permissions,
   	                    grantResults);
   	
   	        }
   	    }
   	}
   	
   // Handle permission rationale
    public void showRationale(String permission, int text) {
    	// Lollipop and later get the Material alert theme explicitly. The dialog cannot be
    	// cancelled, so the user must pick a button.
    	AlertDialog.Builder builder;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton(getApplicationContext().getString(R.string.change_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Mode 2 always asks; the answer comes back with request code 3.
            	PermissionsHandler.askForPermissionStorage(Splash.this,2);
            }
        });
        builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
                // Declining the rationale skips the update check and goes on to MainActivity.
                launchMainActivity();
            }
        });

		AlertDialog alert = builder.create();
        alert.show();
    }
    
    public void showGoForSettingsDialog(int text){
    	AlertDialog.Builder builder;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton(getApplicationContext().getString(R.string.settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Goes on to MainActivity and opens this app's details page over it.
            	launchMainActivity();
            	Intent myAppSettings = new Intent();
            	myAppSettings.setAction ( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );  
            	// A "package:" URI with this app's package name is the form
            	// ACTION_APPLICATION_DETAILS_SETTINGS expects.
            	Uri uri = Uri.fromParts( "package", getPackageName(), null );
                myAppSettings.setData(uri);
                startActivity(myAppSettings);  
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
                launchMainActivity();
            }
        });

		AlertDialog alert = builder.create();
        alert.show();
    }
}

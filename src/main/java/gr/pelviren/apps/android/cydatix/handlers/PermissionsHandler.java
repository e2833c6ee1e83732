/*
 * Helpers for Android runtime permissions for coarse location and external storage.
 * checkPermissionLocation requests location access when it is missing. checkPermissionStorage only
 * reports the storage grant, and askForPermissionStorage requests it, gated by a first-time
 * preference flag in mode 1. createPermissionDialog shows a yes/no prompt while the
 * isFirstTimeForPermission preference is true, and Yes requests storage with mode 2. Results
 * arrive in the calling activity's permission callback under the request codes declared here.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

public class PermissionsHandler {

	/**
	 * Request codes that identify which permission a result callback belongs to.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSION_PHONE = 1;
	public static final int REQUEST_CODE_ASK_PERMISSION_LOCATION = 2;
	public static final int REQUEST_CODE_ASK_PERMISSION_STORAGE = 3;
	/**
	 * Set to false once a storage request is made; nothing in this class sets it back to true.
	 */
	public static boolean freePermissionStorage = true;

	public static void checkPermissionLocation(Context c){
	int permissionCheck = PackageManager.PERMISSION_GRANTED;
			// The request is made only when coarse location is not yet granted; the cast below
			// requires an Activity context.
			permissionCheck = ActivityCompat.checkSelfPermission(c,Manifest.permission.ACCESS_COARSE_LOCATION);
			if( permissionCheck != PackageManager.PERMISSION_GRANTED){
		        String[] permissions = new String[]{
		                Manifest.permission.ACCESS_COARSE_LOCATION
		        };
	          ActivityCompat.requestPermissions( (Activity) c,permissions, REQUEST_CODE_ASK_PERMISSION_LOCATION);
			}
	}

	public static boolean checkPermissionStorage(Context c){
	boolean permitted = false;
	int permissionCheck = PackageManager.PERMISSION_GRANTED;
		// Below API 23 permissions are granted at install time, so storage counts as permitted.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			permitted = true;
		}else{
			permissionCheck = ActivityCompat.checkSelfPermission(c,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if( permissionCheck == PackageManager.PERMISSION_GRANTED){
				permitted = true;
			}
		}
		return permitted;
	}

	// Mode 1 asks only the first time; any other mode always asks. Returns whether the request was made.
	public static boolean askForPermissionStorage(Context c , int mode ){
	boolean permitted = true;
		// && binds tighter than ||, so this reads (mode == 1 && first time) || mode != 1.
		if(mode == 1 && (GlobalConstants.sharedPreferences.getBoolean("first_time_permission", true)) || mode != 1 ){
			String[] permissions = new String[]{
			        Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
		    ActivityCompat.requestPermissions( (Activity) c,permissions, REQUEST_CODE_ASK_PERMISSION_STORAGE);
		    // Clearing first_time_permission means a later mode 1 call returns false without
		    // asking; for example, mode 1 asks on the first call and returns false on the second.
		    freePermissionStorage  = false;
		    GlobalConstants.editor.putBoolean("first_time_permission" , false);
	        // commit writes the preference synchronously before returning.
	        GlobalConstants.editor.commit();
		}else{
			permitted = false;
		}
		return permitted;
	}

	public static void createPermissionDialog(final Context context, String title, String message, String StorageLocID) {
		if(GlobalConstants.sharedPreferences == null){
    		// Shared preferences are initialized on demand before the flag is read.
    		GlobalConstants.initSharedPreferences(context );
    	}
		// This class only reads isFirstTimeForPermission, so while it stays true the dialog
		// appears on every call.
		if( (GlobalConstants.sharedPreferences.getBoolean("isFirstTimeForPermission", true)) ){
	        AlertDialog.Builder builder;
	        // From Lollipop on, the dialog uses the Material alert theme.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
	        } else {
	            builder = new AlertDialog.Builder(context);
	        }
	        
	        // The dialog cannot be dismissed without choosing Yes or No.
	        builder.setCancelable(false);
	        builder.setMessage(message);
	        builder.setTitle(title);
	        builder.setPositiveButton(context.getApplicationContext().getString(R.string.generic_yes), new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	                // Mode 2 requests storage whatever the first-time flag holds.
	                PermissionsHandler.askForPermissionStorage(context,2);
	            }
	        });
	        
	        builder.setNegativeButton(context.getString(R.string.generic_no), new DialogInterface.OnClickListener()
	        {
	            // No only closes the dialog, and no request is made.
	            public void onClick(DialogInterface dialog, int which)
	            {
	            }
	        });
	        
	        AlertDialog alert = builder.create();
	        alert.show();
		} 
	}
}

/*
 * Resolves the device position for each getLocation call and reports it through a LocationResult
 * callback with a status code. The codes are 200 with a location, 400 on timeout, 500 when Play
 * services is unavailable or the connection fails, and 600 when neither the GPS nor the network
 * provider is enabled. After the client connects, onConnected schedules a timeout and a poll that
 * asks the fused API for the last known location every second until one arrives. A fix cancels
 * both runnables and is cached in static fields until a timed expiry clears it. While the cache is
 * set, a later call on any instance answers from it with 200.
 */
package gr.pelviren.apps.android.cydatix.utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;

public class NetLoc implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Shared by all instances: while this is true and cachedLocation is non-null, getLocation
	 * answers at once instead of connecting; initTimer's runnable resets both.
	 */
	public static boolean useCachedlocation = false;
	public static Location cachedLocation;
	public static Runnable mRunnable;
	public static Handler handler;
	private Handler timoutHandler, getLocationHandler;

	private LocationResult locationResult;
	private Context c;
	private Runnable timeoutRunnable, getLocationRunnable;
	private GoogleApiClient locationClient;

	/**
	 * Returns true when the result came from the cache or a connection was started, and false when
	 * a failure status was already reported. The handlers are created before any posting because
	 * onConnected posts to them; new Handler() binds to the calling thread's Looper, so the
	 * runnables run there.
	 */
	public boolean getLocation(Context context, LocationResult result) {

		this.c = context;
		PermissionsHandler.checkPermissionLocation(c);

		// The LocationResult callback passes the location value to the caller.
		initTimeoutSystem();
		initLocationSystem();
		locationResult = result;
		if (useCachedlocation && cachedLocation != null) {
			// Delivered synchronously; no client is built and nothing is posted to the handlers
			// just created.
			locationResult.gotLocation(cachedLocation, 200);

		} else {

			LocationManager mgr = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Checked before Play services, so a device with location turned off gets 600 without
			// any connection attempt.
			if (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationResult.gotLocation(null, 600);
				return false;
			}

			int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (resp == ConnectionResult.SUCCESS) {

				locationClient = new GoogleApiClient.Builder(context)
                                    .addApi(LocationServices.API)
                                    .addConnectionCallbacks(this)
                                    .addOnConnectionFailedListener(this)
                                    .build();

				// Connecting is asynchronous; the outcome arrives in onConnected or
				// onConnectionFailed.
				locationClient.connect();

			} else {
				// This only disconnects if this instance still holds a client from an earlier
				// call.
				stopManager();

				locationResult.gotLocation(null, 500);
				return false;
			}
		}
		return true;

	}

	private void initTimeoutSystem() {
		timoutHandler = new Handler();
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {

				// The pending poll is cancelled first, so a fix cannot be reported after the 400
				// failure.
				getLocationHandler.removeCallbacks(getLocationRunnable);

				stopManager();

				locationResult.gotLocation(null, 400);
			}
		};

	}

	private void stopManager() {

		if (locationClient != null) {
			locationClient.disconnect();
		}
	}

	public abstract static class LocationResult {
		public abstract void gotLocation(Location location, int statusCode);
	}

	// timer to check if need to use cachedlocations
	public void initTimer() {

		// The constant is in seconds; for example, 60 gives 60000 ms before the cache is cleared.
		int delayMillis = GlobalConstants.useCachedLocationTime * 1000;

		handler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {

				useCachedlocation = false;
				cachedLocation = null;

			}
		};
		// Each fix calls this again and overwrites the static handler and runnable; an expiry that
		// was already posted still runs at its own time.
		handler.postDelayed(mRunnable, delayMillis);
	}

	private void onLocationChanged(Location location) {

		// Both runnables are cancelled before reporting, so the timeout cannot also send a 400
		// after this 200.
		timoutHandler.removeCallbacks(timeoutRunnable);
		getLocationHandler.removeCallbacks(getLocationRunnable);
		Location currentLoc = location;

		// In test mode the fix is replaced by the configured center point, and that substitute is
		// what gets reported and cached.
		if (GlobalConstants.TEST_LOCATION_MODE
				&& GlobalConstants.CenterPoint != null) {
			currentLoc = GlobalConstants.CenterPoint.getCenterLocation();
		} else {
			currentLoc = location;
		}

		locationResult.gotLocation(currentLoc,200);

		//save value
		cachedLocation = currentLoc;
		useCachedlocation = true;
		initTimer();
 
		stopManager();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// nothing to do
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

		if (locationClient != null) {
			locationClient.disconnect();
		}
		locationResult.gotLocation(null, 500);
	}

	@Override
	public void onConnected(Bundle arg0) {
		// The timeout starts only after the connection succeeds, so it bounds the polling, not the
		// connecting.
		timoutHandler.postDelayed(timeoutRunnable,
				GlobalConstants.LOCATION_PROVIDER_TIMEOUT);
		getLocationHandler.postDelayed(getLocationRunnable, 1000);
	}

    private void initLocationSystem() {
        getLocationHandler = new Handler();
        getLocationRunnable = new Runnable () {
            @Override
            public void run() {
                Location loc = null;
                boolean getLocation = true;
                // Every branch performs the same lookup; a null last location leaves getLocation
                // false, so the poll is reposted.
                if (c instanceof Activity){
                    Activity activity = (Activity)c;
                    if(!activity.isFinishing()){
                        loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                        if (loc != null) {
                            onLocationChanged(loc);
                        }
                        else {
                            getLocation = false;
                        }
                    }
                    else {
                        loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                        if (loc != null) {
                            onLocationChanged(loc);
                        }
                        else {
                            getLocation = false;
                        }
                    }
                }
                else {
                    loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                    if (loc != null) {
                        onLocationChanged(loc);
                    }
                    else {
                        getLocation = false;
                    }
                }

                // After a fix, onLocationChanged has already removed the timeout. Without a fix,
                // the runnable reposts itself every 1000 ms until a fix arrives or the timeout
                // removes it.
                if (getLocation) {
                    timoutHandler.removeCallbacks(timeoutRunnable);
                }
                else {
                    getLocationHandler.postDelayed(this, 1000);
                }
            }
        };
    }

}

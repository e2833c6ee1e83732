/*
 * Reports whether an active network is available and connected or connecting, fetching the
 * ConnectivityManager and network info afresh on each hasConnection call.
 */
package gr.pelviren.apps.android.cydatix.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionMonitor {

	Context context;
	ConnectivityManager conmanager;
	boolean hasInternet=false;
	public int status;

	public NetworkConnectionMonitor(Context ctx){
		this.context = ctx;
	}

	public boolean hasConnection(){

	    this.conmanager = (ConnectivityManager) this.context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo activenetwork = this.conmanager.getActiveNetworkInfo();

	    if (activenetwork != null && activenetwork.isAvailable()
		    && activenetwork.isConnectedOrConnecting()) {
		hasInternet = true;
	    }
	    else {
		hasInternet = false;
		return false;
	    }
	    // status keeps its previous value when no connection is found.
	    status=activenetwork.getType();

	    return true;
	}

}

/*
 * Process-wide application object. On creation it starts Branch's automatic session handling and
 * stores itself as the singleton that getInstance returns, which is null until then. It then reads
 * the app_push_id and app_push_client_id string resources by name and passes them to
 * Parse.initialize.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.Application;

import com.parse.Parse;

import io.branch.referral.Branch;

public class GGApplication extends Application {

	String app_id, client_id;
	static private GGApplication singleton;
	       
	   public static GGApplication getInstance()
	   {
	        return singleton;
	   }
	   
	@Override
	public void onCreate() {
		 super.onCreate();
		 Branch.getAutoInstance(this, true);
		 singleton = this;
		 app_id = getResources().getText(getResources().getIdentifier("app_push_id", "string", getPackageName())).toString();
		 client_id = getResources().getText(getResources().getIdentifier("app_push_client_id", "string", getPackageName())).toString();
		 Parse.initialize(getApplicationContext(), app_id, client_id);
	}
	
}

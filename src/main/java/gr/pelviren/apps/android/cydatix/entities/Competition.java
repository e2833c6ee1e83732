package gr.pelviren.apps.android.cydatix.entities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Competition {
	public String url;
	public String successUrl;
	public String minimumVersion;
	public String timeStampStartDate;
	public String timeStampEndDate;
	public String id;
	public boolean webViewHideFooterActionBar;
	public boolean webViewHideShareButton;
	public boolean webViewHideArrows;
	public boolean openInExternalBrowser;
	public boolean cacheCompetition;
	public boolean dropDownHiddenOnPostSuccess;
	public String homeNotificationLargeContent;
	public String homeNotificationSmallContent;
	public String homeNotificationButton;
	
	public boolean errorOnDeserialization;
	public String jsonStringHolder;
	
	/**
	 * A null jsonString leaves every field at its default and errorOnDeserialization false. Only a
	 * failed parse sets that flag.
	 */
	public Competition(String jsonString, Context context){
		
		//Competition's Initialization Parsed from JSONObject
		if(jsonString!=null){
			jsonStringHolder = jsonString;
			try {
				// The id is read before url on purpose, because constructUrl appends this.id.
				JSONObject json = new JSONObject(jsonString);
				
				// Get Competition ID
				this.id = GlobalConstants.getSecuredJSONString(json, "id");
				
				// Get Competition Url
				url = constructUrl(GlobalConstants.getSecuredJSONString(json, "url"));
				
				// Get Url Which verifies successful running of Competition
				successUrl = GlobalConstants.getSecuredJSONString(json, "success_url");
				
				// Get App Minimum Version to use Competition
				minimumVersion = GlobalConstants.getSecuredJSONString(json, "app_version_min");
				
				// Get Competition start date
				timeStampStartDate = GlobalConstants.getSecuredJSONString(json, "timestamp_start_date");
				
				// Get Competition end date
				timeStampEndDate = GlobalConstants.getSecuredJSONString(json, "timestamp_end_date");	
				
				// Decide if to hide default footer view or not
				this.webViewHideFooterActionBar = json.optBoolean("webview_hide_footer_actionbar");

				// Decide if to hide default share Button or not
				this.webViewHideShareButton = json.optBoolean("webview_hide_share_button");	

				// Decide if to hide default forward and back arrows or not
				this.webViewHideArrows = json.optBoolean("webview_hide_arrow_buttons");	
			
				// Decide if to open in external browser
				this.openInExternalBrowser = json.optBoolean("open_in_external_browser");	
				
				// Decide if json object holding config file for competition has to be cached
				this.cacheCompetition = json.optBoolean("is_competition_config_cached");
								
				
				// Decide if dropdow menu has to be set as "gone" : visibility hidden, view is not being visualised at all
				this.dropDownHiddenOnPostSuccess = json.optBoolean("is_drop_down_hidden_post_success");
				
				//get competition notification for home screen	
				//get notification based on localization			
				JSONArray jsonNotificationLargetextArray = json.optJSONArray("home_notification_large");
				if(jsonNotificationLargetextArray!=null && jsonNotificationLargetextArray.length()>0){
					// An index at or beyond the array length falls back to the first entry instead
					// of throwing. The same rule applies to the small text and the button.
					if(GlobalConstants.getIndexForSelectedLanguage()>=jsonNotificationLargetextArray.length()){
						this.homeNotificationLargeContent  = jsonNotificationLargetextArray.getString(0);
					}else{
						this.homeNotificationLargeContent = jsonNotificationLargetextArray.getString(GlobalConstants.getIndexForSelectedLanguage());
					}					
				}
				
				//get notification small based on localization
				JSONArray jsonNotificationSmalltextArray = json.optJSONArray("home_notification_small");
				if(jsonNotificationSmalltextArray!=null && jsonNotificationSmalltextArray.length()>0){
					if(GlobalConstants.getIndexForSelectedLanguage()>=jsonNotificationSmalltextArray.length()){
						this.homeNotificationSmallContent  = jsonNotificationSmalltextArray.getString(0);
					}else{
						this.homeNotificationSmallContent = jsonNotificationSmalltextArray.getString(GlobalConstants.getIndexForSelectedLanguage());
					}					
				}
				
				//get notification button based on localization	
				JSONArray jsonNotificationButton = json.optJSONArray("home_notification_button");
				if(jsonNotificationButton!=null && jsonNotificationButton.length()>0){
					if( GlobalConstants.getIndexForSelectedLanguage()>=jsonNotificationButton.length() ){
						this.homeNotificationButton  = jsonNotificationButton.getString(0);
					}else{
						this.homeNotificationButton = jsonNotificationButton.getString(GlobalConstants.getIndexForSelectedLanguage());
					}					
				}
					
			} catch (JSONException e) {
				this.errorOnDeserialization = true;
				if(GlobalConstants.LOGENABLE)
					e.printStackTrace();
				// Returning here skips the cache step below, so a previously cached json is
				// neither replaced nor removed.
				return;
			}
			
			// Runs only after a successful parse. When caching is off, any copy stored earlier is
			// removed so it cannot be reused.
			if (this.cacheCompetition){ //save json file to sharePreferences
				cacheJsonString(jsonString);
			}else { // remove sharedPreferences cached json
				GlobalConstants.editor.remove("cached_json");
				GlobalConstants.editor.commit();
			}
		}
			
	}
	
	public void cacheJsonString(String jsonString){		
		GlobalConstants.editor.putString("cached_json", jsonString);
		GlobalConstants.editor.commit();
	}
	
	public String constructUrl(String url){
		StringBuilder params = new StringBuilder();
		if(url!=null){
			Uri uri = Uri.parse(url);
			if(uri.getQuery()!=null ){
				if(this.id!=null){
					params.append("&contestID=" + this.id);
				}				
			}else{
				params.append("?contestID=" + this.id);
			}
			if(GlobalConstants.UNIQUE_IDENTIFIER!=null)
				params.append("&token=" +  constructUniqueId(GlobalConstants.UNIQUE_IDENTIFIER) );
			
			if(GlobalConstants.location_ID!=null)
				params.append("&appID=" +  GlobalConstants.location_ID);
			
			if(GlobalConstants.getIndexForSelectedLanguage()==1)
				params.append("&lang=el");
			
			params.append("&platform=android");
		}
		return url + params.toString();
	}
	
	/**
	 * uID needs at least 4 characters, and the two picked pairs must be digits, or substring or
	 * parseInt throws. This happens before parts is checked. For example "12ab5678" gives "12" +
	 * "56" = 1256, and 1256 + 1348 = 2604.
	 */
	public String constructUniqueId(String uID){
		StringBuilder finalID = new StringBuilder();
		String firstPartId = uID.substring(0, 2) +  uID.substring(uID.length()-4, uID.length()-2);
		
		ArrayList<String> parts = GlobalConstants.splitUniqueId(4, uID);
		
		if(parts==null || parts.size()==0)
			return null;
		
		int result = Integer.parseInt(firstPartId) + 1348;
	
		finalID.append(parts.get(0));
		
		// insert the computed part once, before the third part
		boolean partAdded=false;
		// At i == 2 the computed number is appended and i is stepped back, so the same part is
		// appended on the next pass. Parts A, B, C, D give "A-B-2604-C-D". With fewer than three
		// parts the number is never inserted.
		for(int i=1;i<parts.size();i++){
			if( (partAdded? false:true) & (i==2?true:false) ){
				finalID.append("-" + result);
				i=i-1;
				partAdded=true;
			}else{
				finalID.append("-" + parts.get(i));
			}			
		}
		if(GlobalConstants.LOGENABLE)
			Log.d("COMPETITION ENTITY","Competition user's id: " + finalID.toString() );		
		return finalID.toString();
	}

}

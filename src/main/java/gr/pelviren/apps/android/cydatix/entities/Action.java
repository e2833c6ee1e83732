/*
 * Models a navigation action parsed from JSON. setAction reads ids, flags and the per-language
 * url, title and subtitle, then derives ggsAction and, when a category id is present, the top
 * category from the shared database. constructAnalyticsString rebuilds the same query-like string
 * with optional positions, and getParametersNumber counts which target fields are set.
 */
package gr.pelviren.apps.android.cydatix.entities;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {
	
	//action tag constants

	public String		cid				= null, entId = null,locId= null ,keyword = null;
	
	public boolean		results_screen_directly	= false;
	
	public boolean		has_sort_tab_bar= false, sort_by_date = false;
	
	public int results_level;
				
	//external action tag constants
	
	public String		url				= null;
	
	public String		title = null,subtitle = null;
				
	public String		app_external_launch	= null;
	public String		app_external_launch_parameters	= null;
	
	//open external browser constant
	
	//if true open through the external browser else open through the app screen
	
	public boolean openInExternalBrowser;
	
	public String entitiesType;
	/**
	 * Kept when neither an entity id nor a category id is set, and constructGGSString then appends
	 * to it; a keyword "pizza" alone gives "ggs =&k=pizza".
	 */
	public String ggsAction = "ggs =";
	
	//computed
	
	public String topCategory	= null;

	public Action() {
		super();
	}
	
	/**
	 * Copies field by field and does not call constructGGSString, so ggsAction starts from its
	 * initial value.
	 */
	public Action(Action action) {
		super();
		
				topCategory = action.topCategory;			
				app_external_launch=action.app_external_launch;
				app_external_launch_parameters = action.app_external_launch_parameters;
				
				 cid = action.cid;
				 entId = action.entId;
				 locId = action.locId;
				 keyword = action.keyword;
					
					
					results_screen_directly = action.results_screen_directly;					
					has_sort_tab_bar = action.has_sort_tab_bar;
					results_level = action.results_level;
					sort_by_date = action.sort_by_date;
					
					//external action
					url = action.url;
					
					entitiesType = action.entitiesType;
					openInExternalBrowser = action.openInExternalBrowser;
	}
	
	public void setAction(JSONObject objectAction) {

		// All reads share one try block, so a JSONException, such as a language object lacking the
		// selected language key, leaves the later fields unset; constructGGSString and the
		// top-category lookup still run afterwards.
		try {
			cid = GlobalConstants.getSecuredJSONString(objectAction, "cid");
			entId = GlobalConstants.getSecuredJSONString(objectAction, "eid");
			locId = GlobalConstants.getSecuredJSONString(objectAction, "lid");
			keyword = GlobalConstants.getSecuredJSONString(objectAction, "keyword");
			
			results_screen_directly = objectAction.optBoolean("results_screen_directly", false);				
				
			// Unlike the other flags, the sort tab bar defaults to shown when the key is absent.
			has_sort_tab_bar = objectAction.optBoolean("has_sort_tab_bar", true);
			
			results_level = objectAction.optInt("results_level", 0);
			
			sort_by_date = objectAction.optBoolean("sort_by_date", false);
				
				entitiesType = GlobalConstants.getSecuredJSONString(objectAction, "type");
				
				openInExternalBrowser = objectAction.optBoolean("open_in_external_browser");
				
				String selectedLanguage = GlobalConstants.getSelectedLanguage();
				// url, title and subtitle are objects keyed by language code; only the entry for
				// the current language is kept, and nothing is read when no language is selected.
				JSONObject urlObject = objectAction.optJSONObject("url");
				
				//external action
				if (urlObject != null && selectedLanguage != null) {					
					url = urlObject.getString(selectedLanguage);					
				}
				
				JSONObject titleObject = objectAction.optJSONObject("title");
				JSONObject subTileObject = objectAction.optJSONObject("subtitle");
				
				if (titleObject != null && selectedLanguage != null) {					
					title = titleObject.getString(selectedLanguage);					
				}
				if (subTileObject != null && selectedLanguage != null) {					
					subtitle = subTileObject.getString(selectedLanguage);					
				}
				
				app_external_launch = GlobalConstants.getSecuredJSONString(objectAction, "app_launch");
				app_external_launch_parameters = GlobalConstants.getSecuredJSONString(objectAction, "app_launch_parameters");
								
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Runs after url and app_external_launch are read, because either of them replaces the
		// whole derived string.
		constructGGSString();
				
		//mark top category
		if (cid!=null) {
			// Needs GlobalConstants.sqliteAdapter to be initialised before any action carrying a
			// cid is parsed.
			topCategory = CacheConstants.getMainCategory(cid, GlobalConstants.sqliteAdapter.getDatabase());
		}
		
		return;
	}
	
	/**
	 * Builds ggsAction in precedence order: eid alone, else cid with an optional lid, then keyword
	 * and type appended; a url or app launch target replaces everything. Example: cid "12", lid
	 * "3", keyword "pizza", type "x" gives "cid=12&lid=3&k=pizza&t=x".
	 */
	private void constructGGSString() {

		if (entId != null && entId.length() > 0) {
			ggsAction = "eid=" + entId;
		} else if (cid != null && cid.length() > 0) {
			ggsAction = "cid=" + cid;
			if (locId != null && locId.length() > 0) {
				ggsAction += "&lid=" + locId;
			}
		}
		if (keyword != null && keyword.length() > 0) {
			ggsAction += "&k=" + keyword;
		}
		
		// Only null is checked, so an empty type still appends "&t=".
		if (entitiesType != null) {
			ggsAction += "&t=" + entitiesType;
		}
		
		if (url != null && url.length() > 0) {		
			ggsAction = "url=" + url;
		} else if (app_external_launch != null && app_external_launch.length() > 0) {
			ggsAction = "app_external_launch=" + app_external_launch;
		}
				
	}
	
	/**
	 * Uses the same precedence as constructGGSString but starts from an empty string. Positions
	 * are appended after any url override, and -1 or below leaves them out. Example: eid "5" with
	 * positions 2 and -1 gives "eid=5&index=2".
	 */
	public String constructAnalyticsString(int organisationPosition, int promotionPosition) {

		String result = "";
		if (entId != null && entId.length() > 0) {
			result = "eid=" + entId;
		} else if (cid != null && cid.length() > 0) {
			result = "cid=" + cid;
			if (locId != null && locId.length() > 0) {
				result += "&lid=" + locId;
			}
		}
		if (keyword != null && keyword.length() > 0) {
			result += "&k=" + keyword;
		}
		
		if (entitiesType != null) {
			result += "&t=" + entitiesType;
		}
		
		if (url != null && url.length() > 0) {		
			result = "url=" + url;
		} else if (app_external_launch != null && app_external_launch.length() > 0) {
			result = "app_external_launch=" + app_external_launch;
		}
		
		if (organisationPosition > -1) {
			result += "&index=" + organisationPosition;
		}
		
		if (promotionPosition > -1) {
			result += "&parent_index=" + promotionPosition;
		}
		
		return result;
	}
	
	/**
	 * Counts the seven target fields that are non-null, empty strings included; title, subtitle
	 * and launch parameters are not counted.
	 */
	public int getParametersNumber() {
		int parameters = 0;
		
		if (cid != null) {
			parameters++;
		}
		if (entId != null) {
			parameters++;
		}
		if (locId != null) {
			parameters++;
		}
		if (entitiesType != null) {
			parameters++;
		}
		if (keyword != null) {
			parameters++;
		}
		if (url != null) {
			parameters++;
		}
		if (app_external_launch != null) {
			parameters++;
		}
		
		return parameters;
		
	}
}

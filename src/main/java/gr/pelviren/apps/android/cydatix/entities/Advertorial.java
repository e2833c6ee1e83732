/*
 * Parses a promotional item from JSON into public fields: a remote image path chosen by screen
 * density, click urls, app launch data, entity ids, an optional nested Action and display limits.
 * The placement flags come from the constructor, and setAdvertorial fills in the rest.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.content.Context;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertorial {
	public String title;

	public String bgName;

	public String ImagePath;

	public boolean OpenInExternalbrowser;

	public String EntityId;

	public ArrayList<String> entities;


	public String[] OnClickUrl;
	
	public String cid, lid = null, keyword;
	
	public String app_external_launch, app_external_launch_parameters;
	
	public File imageFile;

	public boolean isAbove = false;

	public boolean isBelow = false;
	
	public boolean only_free;
	
	public int maxTimesShownPerSession;
	public int intervalInSeconds;
	
	public Action action;

	public Advertorial(boolean isAbove, boolean isBelow) {
		this.isAbove = isAbove;
		this.isBelow = isBelow;
	}

	/**
	 * Does nothing for a null object. Only cid, lid, keyword, title and bgName are read unless
	 * bgName is non-empty and the device density name is known; every other field depends on that
	 * image.
	 */
	public void setAdvertorial(JSONObject advObject, Context context) {
		try {
			if (advObject != null) {
				cid = GlobalConstants.getSecuredJSONString(advObject, "cid");
				lid = GlobalConstants.getSecuredJSONString(advObject, "lid");
				keyword = GlobalConstants.getSecuredJSONString(advObject, "keyword");
								
				title = GlobalConstants.getSecuredJSONString(advObject, "title");

				// "filename" is the fallback key when "background_image" is missing
				bgName = advObject.optString("background_image",
						 advObject.optString("filename", null));  

				// Example: on an xhdpi device, bgName "promo.png" gives PROMO_REMOTEPATH_URL +
				// "xhdpi_promo.png"; mdpi and hdpi devices get the next larger density.
				if (bgName != null && bgName.length() > 0 && GlobalConstants.DEVICE_DPI_NAME != null) {

					if (GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("mdpi")) {// mdpi device takes files
																					// from
																					// hdpi
						ImagePath = GlobalConstants.PROMO_REMOTEPATH_URL + "hdpi" + "_" + bgName;
					} else if (GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("hdpi")) {// hdpi device takes
																							// files from xhdpi
						ImagePath = GlobalConstants.PROMO_REMOTEPATH_URL + "xhdpi" + "_" + bgName;						
					} else {
						ImagePath = GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + bgName;
					}
					
					JSONArray jsonOnClickUrl = advObject.optJSONArray("url");
					if (jsonOnClickUrl != null && jsonOnClickUrl.length() > 0) {
						OnClickUrl = new String[jsonOnClickUrl.length()];
						for (int i = 0; i < jsonOnClickUrl.length(); i++) {
							OnClickUrl[i] = jsonOnClickUrl.getString(i);
						}
					}

					
					app_external_launch = GlobalConstants.getSecuredJSONString(advObject, "app_launch");
					app_external_launch_parameters = GlobalConstants.getSecuredJSONString(advObject, "app_launch_parameters");
										
					OpenInExternalbrowser = advObject.optBoolean("open_in_external_browser");

					EntityId=GlobalConstants.getSecuredJSONString(advObject, "entity_id");
					
					only_free = advObject.optBoolean("only_free",false);
 
					// entities
					JSONArray entitiesTable = advObject.optJSONArray("entities");
					if (entitiesTable != null && entitiesTable.length() > 0) {

						entities = new ArrayList<String>();

						for (int i = 0; i < entitiesTable.length(); i++) {
							entities.add(entitiesTable.getString(i));
						}
						
						// A single listed entity overrides entity_id; with several, EntityId keeps
						// the entity_id value.
						if (entities.size() == 1) {
							EntityId = entities.get(0);
						}
					}
					
					//action
					if (advObject.has("action")) {
						action = new Action();
						// Action.setAction looks up the top category in the database when the
						// action has a cid.
						action.setAction(advObject.getJSONObject("action"));
					}
					
					// -1 is stored when a limit is missing.
					maxTimesShownPerSession = advObject.optInt("max_times_shown_per_session", -1);
					intervalInSeconds = advObject.optInt("interval_in_seconds", -1);
				}
				
			}
		} catch (JSONException e) {
			// A JSONException stops parsing at that point; fields already read keep their values,
			// and the error is printed only when logging is enabled.
			if (GlobalConstants.LOGENABLE) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Builds a promotional entry from JSON. It picks a background image name, derives the remote image
 * URL from the device density, and reads links, external-launch data, offsets and an optional
 * action. The constructor marks the entity as a promo and stores an int type.
 */
package gr.pelviren.apps.android.cydatix.entities;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoEntity extends Entity{
	public String[] url;
	public String app_external_launch;
	public String app_external_launch_parameters;
	public String bgName;
	public String imagePath;	
	public boolean allowNearMe;
	public Integer defaultEntityPosition;
	public Integer basicRelatedOffset;
	public Integer premiumRelatedOffset;
	
	public boolean open_in_external_browser;	
	
	public Action action;
	
	public int type;
	
	public PromoEntity(int type){
		isPromoEntity = true;
		this.type = type;
	}
	
	public void setEntityFromJson(JSONObject json){
		try {
			if(json!=null){				
				// Uses "background_image" if present, else "filename", else null.
				this.bgName = json.optString("background_image", json.optString("filename", null));				
				
				// Get Entity Id
				this.id = GlobalConstants.getSecuredJSONString(json, "entity_id");
				
				// Everything inside this block, including the URLs and the action, is read only
				// when a non-empty bgName and a density name exist. Otherwise only bgName and id
				// are set.
				if(this.bgName!=null && bgName.length()>0 && GlobalConstants.DEVICE_DPI_NAME!=null){
					// Asks for one density step higher: mdpi maps to hdpi_, hdpi to xhdpi_, and
					// xhdpi to xxhdpi_. Any other name uses its own prefix, for example
					// xxhdpi_banner.png.
					if(GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("mdpi")){
						this.imagePath = GlobalConstants.PROMO_REMOTEPATH_URL + "hdpi_" + this.bgName;
					}else if(GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("hdpi")){
						this.imagePath = GlobalConstants.PROMO_REMOTEPATH_URL + "xhdpi_" + this.bgName;
					}else if(GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("xhdpi")){
						this.imagePath = GlobalConstants.PROMO_REMOTEPATH_URL + "xxhdpi_" + this.bgName;
					}else{
						this.imagePath = GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + this.bgName;
					}
					

					//get promo urls
					JSONArray jsonUrl =json.optJSONArray("url"); 
					if(jsonUrl!=null && jsonUrl.length()>0){
						url= new String[jsonUrl.length()];
						for(int i=0;i<jsonUrl.length();i++){						
							url[i]=jsonUrl.getString(i);					
						}											
					}
					
					allowNearMe = json.optBoolean("show_nearme");
					
					app_external_launch = GlobalConstants.getSecuredJSONString(json, "app_launch");
					app_external_launch_parameters = GlobalConstants.getSecuredJSONString(json, "app_launch_parameters");
					
					open_in_external_browser = json.optBoolean("open_in_external_browser");	
					
					// The has() checks keep these Integer fields null when the key is absent,
					// where optInt alone would give 0.
					if(json.has("entity_position")){
						defaultEntityPosition = json.optInt("entity_position");
					}
					
					if(json.has("basic_related_offset")){
						basicRelatedOffset = json.optInt("basic_related_offset");
					}
					
					if(json.has("premium_related_offset")){
						premiumRelatedOffset = json.optInt("premium_related_offset");
					}					
					
					// getJSONObject throws when "action" is not an object; the catch then leaves
					// action null.
					if(json.has("action")){
						JSONObject jsonAction = json.getJSONObject("action");
						this.action = new Action();
						this.action.setAction(jsonAction);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

}

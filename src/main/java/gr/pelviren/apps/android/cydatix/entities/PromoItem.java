/*
 * Builds a tree of promo tiles from JSON: setItem reads a per-language index, image names,
 * colours, a localized title and subtitle and an optional action, then works out remote image URLs
 * and recurses into the children array. The selected language, the remote path base and the device
 * density name all come from GlobalConstants. Each child is built with isChild true, inherits the
 * parent's showDefaultImage and is placed in childer by its own index.
 */
package gr.pelviren.apps.android.cydatix.entities;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoItem {
	
	public ArrayList<PromoItem> childer;
	public String iconName, backgroundColor, bgName, title, subtitle, titleColor, subtitleColor;
	public Action action;
	/**
	 * Stays null when the per-language index exists but is not an integer, and becomes -1 when no
	 * index is given at all.
	 */
	public Integer index;
	public boolean showDefaultImage;
	public String iconRemotePath;
	public String bgRemotePath;
	
	public void setItem(JSONObject json, boolean isChild, boolean showDefaultImage) {
		try {
			String choice = GlobalConstants.getSelectedLanguage();
			JSONObject localizedIndexObject = json.optJSONObject("index_localized");
			// The per-language index is used only when index_localized is an object, a language is
			// selected and the object has that language's key. In that case -2 marks a value that
			// is not an integer.
			if (localizedIndexObject != null && choice != null){
				if (localizedIndexObject.has(choice)){
					this.index = localizedIndexObject.optInt(choice, -2);
					if (this.index == -2)
						this.index = null;
				}else {
					this.index = json.optInt("index", -1);
				}
			}else {
				this.index = json.optInt("index", -1);
			}
			
			this.iconName =  GlobalConstants.getSecuredJSONString(json, "icon_image");
			this.bgName =  GlobalConstants.getSecuredJSONString(json, "background_image");
			this.backgroundColor =  GlobalConstants.getSecuredJSONString(json, "background_colour");
			this.titleColor =  GlobalConstants.getSecuredJSONString(json, "title_colour");
			this.subtitleColor =  GlobalConstants.getSecuredJSONString(json, "subtitle_colour");
			
			JSONObject title = json.optJSONObject("title");
			JSONObject subtitle = json.optJSONObject("subtitle");
			
			// title and subtitle must be objects keyed by language. A missing key, a value that is
			// not an object or no selected language leaves the field null.
			if (title != null && choice != null)
				this.title =  title.optString(choice, null);
			if (subtitle != null && choice != null)
				this.subtitle =  subtitle.optString(choice, null);
			
			// isNull is true both for a missing key and for a JSON null. An action that is not an
			// object throws here, leaving an Action on which setAction was never called.
			if (! json.isNull("action")) {
				this.action =  new Action();
				this.action.setAction(json.getJSONObject("action"));
			}
			
		} catch (JSONException e) {
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		}
		// These calls sit outside the try, so a JSON error above still yields image paths and
		// children from whatever was read before it.
		this.showDefaultImage = showDefaultImage;
		handleIcons(isChild);
		getChildren(json);
	}
	
	private void getChildren(JSONObject json){
		JSONArray childArray= null;
		try {
			 childArray = json.optJSONArray("children");
			 if (childArray != null && childArray.length() > 0) {
				 this.childer = new ArrayList<PromoItem>();
				 for (int i = 0; i < childArray.length(); i++) {
					 PromoItem child = new PromoItem();
					 child.setItem(childArray.getJSONObject(i), true, this.showDefaultImage);
					 // A null or negative index means the child has no fixed slot, so it is
					 // appended in file order.
					 if (child.index == null || child.index < 0){
						 this.childer.add(child);
					 } else {
						 if(child.index < 0){
							 this.childer.add(child);
						 }else {
							 // Example: children with indexes 2, 0 and -1, in that order, give
							 // [first], then [second, first], then [second, first, third].
							 if (child.index >= this.childer.size()){
								 this.childer.add(child);
							 } else {
								 // Inserting at the index shifts later children right. An index
								 // past the children read so far appends.
								 this.childer.add(child.index, child);
							 }
						 }
					 }
				 }
			 }
		} catch (Exception e){
			// An element that is not an object ends the loop here, and the children added before
			// it are kept.
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		}
	}
	
	private void handleIcons(boolean isChild){
		
		if (iconName != null)
			this.iconRemotePath =  GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + this.iconName;
		// A background needs a density name. Top-level items on mdpi, hdpi or xhdpi fetch the next
		// density up, so hdpi with bg.png gives the base plus xhdpi_bg.png. Children and other
		// densities use the device's own density.
		if (bgName != null && GlobalConstants.DEVICE_DPI_NAME != null){
			if (! isChild) {
				if(GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("mdpi")){
					this.bgRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL+ "hdpi_" + this.bgName;
				} else if (GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("hdpi")){
					this.bgRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL+ "xhdpi_" + this.bgName;
				} else if (GlobalConstants.DEVICE_DPI_NAME.equalsIgnoreCase("xhdpi")){
					this.bgRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL+ "xxhdpi_" + this.bgName;
				} else {
					this.bgRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + this.bgName;
				}
			} else {
				this.bgRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + this.bgName;
			}
		}
	}
}

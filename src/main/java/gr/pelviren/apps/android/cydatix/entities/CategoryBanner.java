/*
 * Parses a category banner from JSON: background, per-language url, title and subtitle, their
 * normal and selected colours, back-arrow colours, an icon and an optional nested Action. Remote
 * image paths are built from the shared promo base url.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.content.Context;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBanner {
	public String bgName, bgColor, url, title, subtitle, app_external_launch, app_external_launch_parameters, entityId;

	public String backArrowColor;
	public String backArrowColorSelected;
	public String titleColour;
	public String titleColourSelected;
	public String subtitleColour;
	public String subtitleColourSelected;

	public boolean openExternalBrowser = false;

	Context ctx;

	public String iconName, iconRemotePath;

	public Action action;

	public String promoTopRemotePath; // always built from the xxhdpi file

	public Boolean showBannerInWebView; // if true show categoryBanner under webView place else don't show it

	public CategoryBanner(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * One try block covers every read. If the url object lacks the selected language key,
	 * getString throws and everything after it, including paths, colours, titles, icon and action,
	 * stays unset.
	 */
	public void deserializeDataFromJSON(JSONObject jsonAttribute) {
		try {
			// isNull is true for a missing key or a JSON null, so showBannerInWebView stays null
			// unless an explicit value is given, letting callers tell "no override" from false.
			if (jsonAttribute.isNull("show_banner_in_web_view_overwrite") == false)
				showBannerInWebView = jsonAttribute.getBoolean("show_banner_in_web_view_overwrite");

			bgName = GlobalConstants.getSecuredJSONString(jsonAttribute, "background_image");
			bgColor = GlobalConstants.getSecuredJSONString(jsonAttribute, "background_color");

			app_external_launch = GlobalConstants.getSecuredJSONString(jsonAttribute, "app_launch");
			app_external_launch_parameters = GlobalConstants.getSecuredJSONString(jsonAttribute, "app_launch_parameters");

			entityId = GlobalConstants.getSecuredJSONString(jsonAttribute, "eid");

			// url tag per language
			JSONObject jsonObjectUrl = jsonAttribute.optJSONObject("url");
			String selectedLanguage = GlobalConstants.getSelectedLanguage();
			if (jsonObjectUrl != null && selectedLanguage != null) {
				url = jsonObjectUrl.getString(selectedLanguage);
			}

			if (bgName != null) {
				promoTopRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL + "xxhdpi" + "_" + bgName;
			}

			// titles
			titleColour = GlobalConstants.getSecuredJSONString(jsonAttribute, "title_color");
			titleColourSelected = GlobalConstants.getSecuredJSONString(jsonAttribute, "title_color_selected");
			subtitleColour = GlobalConstants.getSecuredJSONString(jsonAttribute, "subtitle_color");
			subtitleColourSelected = GlobalConstants.getSecuredJSONString(jsonAttribute, "subtitle_color_selected");

			JSONObject titleObject = jsonAttribute.optJSONObject("title");
			JSONObject subTileObject = jsonAttribute.optJSONObject("subtitle");

			if (titleObject != null && selectedLanguage != null) {
				title = titleObject.getString(selectedLanguage);
			}
			if (subTileObject != null && selectedLanguage != null) {
				subtitle = subTileObject.getString(selectedLanguage);
			}

			// arrow back colors
			backArrowColor = GlobalConstants.getSecuredJSONString(jsonAttribute, "background_arrow_color");
			backArrowColorSelected = GlobalConstants.getSecuredJSONString(jsonAttribute, "background_arrow_color_selected");

			openExternalBrowser = jsonAttribute.optBoolean("open_in_external_browser");

			iconName = GlobalConstants.getSecuredJSONString(jsonAttribute, "icon_image");

			if (iconName != null) {
				// Unlike promoTopRemotePath, this path follows the device density: on hdpi, icon
				// "star.png" gives PROMO_REMOTEPATH_URL + "hdpi_star.png".
				iconRemotePath = GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME + "_" + iconName;
			}

			if (jsonAttribute.optJSONObject("action") != null) {
				// Action.setAction queries the database for the top category when the action has a
				// cid.
				action = new Action();
				action.setAction(jsonAttribute.optJSONObject("action"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

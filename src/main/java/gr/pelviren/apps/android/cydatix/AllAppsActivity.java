/*
 * Shows one promotional image for the full apps listing and opens the listing URL in the in-app
 * browser when the image is tapped. onCreate wires the views, onResume downloads the image each
 * time the screen returns, using paths from the saved settings JSON, and onClick handles the image
 * and the back area.
 */
package gr.pelviren.apps.android.cydatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AllAppsActivity extends TopActivity implements View.OnClickListener{
	
	private RelativeLayout relative1;
	private TextView back;
	private ImageView map;
	private ImageView backStep;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TopActivity may flag the screen for closing; returning here skips every view lookup.
		if (closeActivity) {
			finish();
			return;
		}
		
		map = (ImageView) findViewById(R.id.offline_view);
		back = (TextView)findViewById(R.id.back_title);		
		backStep = (ImageView)findViewById(R.id.back_step);
		relative1 = (RelativeLayout)findViewById(R.id.relative1);
		map.setOnClickListener(this);
		relative1.setOnClickListener(this);
		
	}
	


	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.all_apps_view;
	}
	
	protected void onResume(){
		super.onResume();
		// Without saved settings no image is requested. A settings object missing any of the three
		// keys throws JSONException, which is printed and also skips the load.
		if(GlobalConstants.sharedPreferences.getString("settings", null)!=null){
			JSONObject json;
			String settingsSaved = GlobalConstants.sharedPreferences.getString("settings", null);
			try {
				json = new JSONObject(settingsSaved);
				String remoteImagePath = json.getString("all_apps_image_path");
				String imagePrefix = json.getString("all_apps_image_file_prefix");
				String imageExt = json.getString("all_apps_image_file_extension");
				ImagesHandler imageHandler = new ImagesHandler(AllAppsActivity.this);
				// The remote URL is path/locale/dpi_prefix.ext and the image name is prefix.ext.
				// For example, path P, locale en, density hdpi, prefix all and extension png give
				// P/en/hdpi_all.png and all.png. The result callback ignores the outcome.
				imageHandler.LoadWebAdAsync(map, 
						remoteImagePath+"/"
						+ GlobalConstants.getLocale(this)
						+ "/"
						+ GlobalConstants.DEVICE_DPI_NAME
						+ "_"
						+ imagePrefix
						+ "."
						+ imageExt,imagePrefix+"."+imageExt, new ImagesHandler.OnImageLoading() {
							
							@Override
							public void onResult(boolean success) {
							}
						},null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}




	@Override
	public void onClick(View v) {
		if(v == map){
			Intent offlineMapIntent = new Intent(AllAppsActivity.this,WebBrowser.class);
			offlineMapIntent.putExtra("urlString",GlobalConstants.All_APPS_URL);
			startActivity(offlineMapIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		}
		else if(v == relative1){
			// Back-area taps dim the title and arrow to half opacity before finishing; onBackClick
			// finishes without dimming.
			GlobalConstants.setAlpha(back, 0.5f);
		    GlobalConstants.setAlpha(backStep, 0.5f);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
		}
		
	}

	@Override
	public void onBackClick(View v) {
		finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}

}

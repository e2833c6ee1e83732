/*
 * Search screen that collects a keyword, a category, and either a location filter or a near-me
 * radius, then opens ResultsList with those choices as extras. onCreate picks the starting
 * category from GlobalConstants, falling back to the first category, wires the views and calls
 * checkNearMeBox. checkNearMeBox enables or greys out the near-me and location controls, depending
 * on the category's resultsDirectly flag and on counts from CacheConstants. The category and
 * location pickers are started for result with request codes 1 and 2, and onActivityResult stores
 * their IDs in catID and locID before running that check again. While near-me is on, the location
 * box opens a radius dialog instead, which writes the chosen value to shared preferences.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

public class SearchActivity extends TopActivity {

	private EditText keywords ;

	/**
	 * Selected category, set in onCreate and from the category picker; it is sent as fltCatID to
	 * both the location picker and the results list.
	 */
	private String catID;
	private String catName ;
	private String shortName ;
	/**
	 * Selected location filter ID. It is null until a location is picked and is reset to null when
	 * the category changes; "-1" is treated like no location when the results extras are built.
	 */
	private String locID	;
	private String locationName;

	private Button showResults;
	TextView title, radiusText ;
	Typeface bold;
	Typeface arialR;

	TextView categoryLabel ;
	TextView locLabel ;

	private TextView interstedLabel ;

	ImageView clearButton ;

	private TextView locationLabel ;
	private TextView nearmeLabel ;

	/**
	 * Tracks the near-me checkbox, but only its change listener updates it, so it starts out
	 * false.
	 */
	boolean isBoxChecked;

	RelativeLayout locationContainer ;

	ImageView Locationarrow;

	TextView radiusResult ;

	/**
	 * True while radius mode is on; it makes a click on the location box open the radius dialog
	 * instead of the location picker.
	 */
	boolean isUsingRadius = false ;

	// For radius Alert Dialog
	String radius ;
	/**
	 * Both are read from shared preferences; radius holds an entry of the values arrays, not its
	 * display name.
	 */
	String distanceUnit ;

	InputMethodManager imm; // The instance of the InputMethodManager


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// closeActivity is inherited; when it is set the screen finishes at once and none of the
		// views are set up.
		if(closeActivity) this.finish();
		else {
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				
				catName = extras.getString("categoryName");
				catID =extras.getString("catID"); 
			}
			// Slots 1, 2 and 3 of the saved category info hold the ID, name and short name, the
			// same slots the results button fills with setCategoryInfo.
			catID = GlobalConstants.getCategoryInfo(1); //getting from constants if it exists
			catName = GlobalConstants.getCategoryInfo(2);
			shortName = GlobalConstants.getCategoryInfo(3);
			
			// With no saved category, or a saved ID of "-1", the first entry of
			// GlobalConstants.categories is used.
			if(catID == null  || catID.equalsIgnoreCase("-1")) {
				catID = GlobalConstants.categories.get(0).filterID;
				catName = GlobalConstants.categories.get(0).filterName;
				shortName = GlobalConstants.categories.get(0).shortName;
			}

			// The short name, when there is one, is what the category label shows.
			if(shortName!=null)
				catName = shortName;
			
			title = (TextView) findViewById(R.id.header_title);
			keywords = ((EditText) findViewById(R.id.search_keywords_box));
			showResults = ((Button) findViewById(R.id.search_showresults));
			interstedLabel = ((TextView) findViewById(R.id.search_interested_label));
			locationLabel = ((TextView) findViewById(R.id.search_location_label));
			nearmeLabel = ((TextView) findViewById(R.id.search_nearme_label));
			categoryLabel = ((TextView) findViewById(R.id.search_filter_name));
			locLabel = ((TextView) findViewById(R.id.search_loc_name));
			locationContainer=((RelativeLayout) findViewById(R.id.search_location_box));
			Locationarrow = ((ImageView) findViewById(R.id.search_location_arrow));
			clearButton = ((ImageView) findViewById(R.id.search_keywords_clear));
			radiusText =  ((TextView) findViewById(R.id.search_radius_label));
			radiusResult = ((TextView) findViewById(R.id.search_radius_name));



			//Fonts
			bold = Typeface
					.createFromAsset(getAssets(), "fonts/arialbd.ttf");
			arialR = Typeface
					.createFromAsset(getAssets(), "fonts/arial.ttf");
			keywords.setTypeface(arialR);
			categoryLabel.setTypeface(arialR);
			locLabel.setTypeface(arialR);
			radiusResult.setTypeface(arialR);
			showResults.setTypeface(bold);
			interstedLabel.setTypeface(arialR);
			locationLabel.setTypeface(arialR);
			nearmeLabel.setTypeface(arialR);
			radiusText.setTypeface(arialR);

			title.setTypeface(bold);
			title.setText(getString(R.string.search_screen_title));

			setLocationLabel();
			
			// isBoxChecked is still false here, so this first call lays out location mode or the
			// disabled state, never radius mode.
			checkNearMeBox();

			nearmeCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isBoxChecked = isChecked;
							checkNearMeBox();
						}

					});
			keywords.addTextChangedListener(keywordsWatcher);

			categoryLabel.setText(catName);

			// Used only by onClearKeywords to hide the soft keyboard.
			imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE ); 
		}
	}


	/**
	 * Only afterTextChanged acts: the clear icon is visible exactly while the box holds text, and
	 * the other two callbacks are empty.
	 */
	private TextWatcher keywordsWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			}else if(s.length() <= 0){			
				clearButton.setVisibility(View.GONE);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	/**
	 * Near-me is offered only when mainfilters has an entry for catID whose resultsDirectly is
	 * false and the cache count for catID and locID is above zero; every other case calls
	 * disableEverything. Example: a category with resultsDirectly true always ends disabled. With
	 * the box checked it switches the location box to radius mode; unchecked, it shows the
	 * location label again.
	 */
	public void checkNearMeBox(){

		if(GlobalConstants.mainfilters !=null && GlobalConstants.mainfilters.get(catID)!=null 
				&& GlobalConstants.mainfilters.get(catID).resultsDirectly==false) {			

			if( CacheConstants.getCountEntitiesFromLocationFilter(catID,locID,this) >0) {

				if(isBoxChecked){
					isUsingRadius= true;
					locationContainer.setClickable(true);
					locationLabel.setVisibility(View.INVISIBLE);
					locLabel.setVisibility(View.INVISIBLE);
					radiusText.setVisibility(View.VISIBLE);
					radiusResult.setVisibility(View.VISIBLE);
					radiusText.setText(getString(R.string.settings_screen_search_radius_title));
					radiusText.setTextColor(getResources().getColorStateList(R.color.search_text_color));
					radiusResult.setTextColor(getResources().getColorStateList(R.color.search_location_label_color));
					Locationarrow.setVisibility(View.VISIBLE);

					distanceUnit= GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT); 
					radius= GlobalConstants.sharedPreferences.getString("search_radius", GlobalConstants.DEFAULT_DISTANCE_ARRAY_UNIT); 

					// The stored radius is matched against the values array for the unit, and its
					// index picks the display name from the parallel names array. With no match,
					// position stays 0 and the first name is shown.
					if(distanceUnit.equalsIgnoreCase("Km")) {
						//if units are km
						int position =0;
						for(int i=0; i< GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++) {
							if(GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString().equalsIgnoreCase(radius)) {
								position = i;
								break;
							}
						}
						radiusResult.setText(GlobalConstants.DISTANCE_ARRAY_NAMES_KM[position].toString());
					} else {
						int position =0;
						for(int i=0; i< GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++) {
							if(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString().equalsIgnoreCase(radius)) {
								position = i;
								break;
							}
						}
						radiusResult.setText(GlobalConstants.DISTANCE_ARRAY_NAMES_MILES[position].toString());
					}
					//if point is null

					if(myPoint == null) {
						isfromSearch = true;
						myProgressDialog = ProgressDialog.show(this,
								"", getString(R.string.generic_retreiving_location), true);
						NetLoc myLocation = new NetLoc();
						myLocation.getLocation(this, locationResult);
					}


				}
				else {
					// Location mode: the checkbox stays usable and a click on the location box
					// opens the location picker again.
					isUsingRadius = false;
					nearmeCheckBox.setClickable(true);
					nearmeLabel.setTextColor(getResources().getColorStateList(R.color.search_text_color));
					locationContainer.setClickable(true);
					locationLabel.setVisibility(View.VISIBLE);
					locLabel.setVisibility(View.VISIBLE);
					radiusText.setVisibility(View.INVISIBLE);
					radiusResult.setVisibility(View.INVISIBLE);
					locationLabel.setTextColor(getResources().getColorStateList(R.color.search_text_color));
					locLabel.setTextColor(getResources().getColorStateList(R.color.search_location_label_color));
					Locationarrow.setVisibility(View.VISIBLE);
				}
			}
			else  disableEverything();
		}else  disableEverything();


	}

	/*
	 * Method for disabling everything
	 */
	public void disableEverything(){

		// Made unclickable first, so near-me cannot be switched back on while it is unavailable.
		nearmeCheckBox.setClickable(false);

		// Unchecking a checked box fires the listener set in onCreate, which sets isBoxChecked to
		// false and calls checkNearMeBox. The same conditions still fail, so that nested call
		// reaches disableEverything with the box now unchecked and does the greying in the else
		// branch.
		if(nearmeCheckBox.isChecked())
			nearmeCheckBox.setChecked(false);

		else {

			// Greys the labels, hides the arrow and the radius views, and stops the location box
			// from taking clicks.
			nearmeLabel.setTextColor(Color.parseColor("#cccccc"));
			locationContainer.setClickable(false);
			locationLabel.setVisibility(View.VISIBLE);
			locLabel.setVisibility(View.VISIBLE);
			radiusText.setVisibility(View.INVISIBLE);
			radiusResult.setVisibility(View.INVISIBLE);
			locationLabel.setTextColor(Color.parseColor("#cccccc"));
			locLabel.setTextColor(Color.parseColor("#cccccc"));
			Locationarrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same lookup as in checkNearMeBox, run from onResume so that a radius or unit changed while
	 * this screen was hidden shows on return. It also refreshes distanceUnit, which the radius
	 * dialog reads.
	 */
	public void checkDistanceOnResume(){
		distanceUnit= GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT); 
		radius= GlobalConstants.sharedPreferences.getString("search_radius", GlobalConstants.DEFAULT_DISTANCE_ARRAY_UNIT); 

		if(distanceUnit.equalsIgnoreCase("Km")) {
			//if units are km
			int position =0;
			for(int i=0; i< GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++) {
				if(GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString().equalsIgnoreCase(radius)) {
					position = i;
					break;
				}
			}
			radiusResult.setText(GlobalConstants.DISTANCE_ARRAY_NAMES_KM[position].toString());
		} else {
			int position =0;
			for(int i=0; i< GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++) {
				if(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString().equalsIgnoreCase(radius)) {
					position = i;
					break;
				}
			}
			radiusResult.setText(GlobalConstants.DISTANCE_ARRAY_NAMES_MILES[position].toString());
		}


	}

	/*on resume */
	@Override
	public void onResume(){    
		super.onResume();
		checkDistanceOnResume();
	}

	public void onClearKeywords(View v) {
		// Clearing the text also makes keywordsWatcher hide the icon; the keyboard is then hidden
		// through the focused view's window token when the input method is active.
		keywords.setText(null);
		clearButton.setVisibility(View.GONE);
		if (imm.isActive()){  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);  
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 comes from SearchCategoriesActivity, which returns categoryName and
		// catID.
		if (requestCode == 1) { //Categories list
			if (data != null) {
				Bundle extras = data.getExtras();

				if (extras != null) {
					catName = extras.getString("categoryName");
					catID =extras.getString("catID"); 
				}

				//If both are not null
				if(catID!=null && catName!=null)
				{

					categoryLabel.setText(catName);

					// A location belongs to the previous category, so it is cleared and the label
					// is reset to the new category's "all" text.
					locationName = null;
					locID = null;
					setLocationLabel();
				}
				// Runs even when extras were missing, because the category and location decide
				// whether near-me is offered.
				checkNearMeBox();
			}

		}else if (requestCode == 2) { //loc list
			if (data != null) {
				Bundle extras = data.getExtras();
				
				if (extras != null) {
					locationName = extras.getString("locationName");
					locID =extras.getString("locID"); 
				}
				
				//If both are not null
				if(locationName!=null && locID!=null){
					locLabel.setText(locationName);
				}
				// Near-me availability depends on locID as well.
				checkNearMeBox();
			}
		}
	}


	/**
	 * Handles the interest box, the location box and the results button, chosen by view ID; any
	 * other ID does nothing.
	 */
	public void onClick(View v){
		final int id = v.getId();
		if(id==R.id.search_interested_box) {
			Intent i = new Intent(this, SearchCategoriesActivity.class);
			i.putExtra("activity_title",this.getString(R.string.search_screen_interestedin_label));
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.push_left_in,R.anim.fadeout);

		}
		else if(id==R.id.search_location_box) {
			// In location mode the picker starts at level 1 of the current category and takes the
			// category label as its title; in radius mode a list dialog picks the search radius.
			if(!isUsingRadius){

				Intent i = new Intent(this, LocationsActivity.class);
				i.putExtra("fltCatID", catID);
				i.putExtra("subfilters_title", getLocationSubfilterTitle());
				i.putExtra("fltLevel", 1);
				i.putExtra("search", true);
				i.putExtra("activity_title", categoryLabel.getText().toString());

				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.push_left_in,R.anim.fadeout);
			}
			else{
				AlertDialog.Builder builder;

				// Material alert theme on API 21 and later, the default dialog theme below that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
				} else {
					builder = new AlertDialog.Builder(this);
				}	    			

				//list of items
				final CharSequence[] items = distanceUnit.equalsIgnoreCase("Km")?GlobalConstants.DISTANCE_ARRAY_NAMES_KM: GlobalConstants.DISTANCE_ARRAY_NAMES_MILES;

				// distanceUnit is already set here, because onResume runs checkDistanceOnResume before
				// any click arrives. Item indexes match the values arrays, so one index picks both
				// the label and the stored value. commit writes synchronously, so the next read of
				// "search_radius" sees it.
				builder.setTitle(getString(R.string.settings_screen_search_radius_title))

				.setItems(items,  
						new DialogInterface.OnClickListener() {
							//item click listener
							public void onClick(DialogInterface dialog, int item) {

								if(distanceUnit.equalsIgnoreCase("Km")) radius = GlobalConstants.DISTANCE_ARRAY_VALUES[item].toString();
								else radius= GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[item].toString();
								// The value is stored rather than the display name, so the lookup
								// in checkDistanceOnResume can find it again.
								GlobalConstants.editor.putString("search_radius",radius);
								GlobalConstants.editor.commit();
								radiusResult.setText(items[item].toString());
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 

		else if(id==R.id.search_showresults) {
			Intent i = new Intent(this, ResultsList.class);

			// Keywords shorter than two characters are not sent, so a one-letter entry searches by
			// category alone.
			if(keywords.getText().toString()!=null && keywords.getText().toString().length()>=2)
				i.putExtra("keyword", keywords.getText().toString());
			if(catID!=null)
			{
				i.putExtra("fltCatID", catID);
				// The chosen category goes into GlobalConstants slots 1 to 3, which onCreate reads
				// the next time this screen opens.
				GlobalConstants.setCategoryInfo(catID, 1);
				GlobalConstants.setCategoryInfo(GlobalConstants.mainfilters.get(catID).filterName, 2);
				GlobalConstants.setCategoryInfo(GlobalConstants.mainfilters.get(catID).shortName, 3);
			}

			String pageTitle;

			// Precedence: near-me with a known point sends the coordinates and radius; otherwise a
			// picked location other than "-1" sends filterID; otherwise only the category applies
			// and also titles the page. Example: with the box checked but myPoint still null, the
			// location or category branch is taken.
			if(nearmeCheckBox.isChecked()&&myPoint!=null){
				//latitude, longitude , radius
				i.putExtra("sort_by_nearest", true);
				i.putExtra("latitude", LatitudeInner);
				i.putExtra("longitude", LongitudeInner);
				i.putExtra("searchradius",radius);
				pageTitle = getString(R.string.nearme_screen_title);

			}
			else if(locID!=null &&!locID.equals("-1")){
				i.putExtra("filterID", locID);
				i.putExtra("hasLocation", true);

				pageTitle = locationName;
			}
			else pageTitle = catName;  

			i.putExtra("search",true);
			i.putExtra("activity_title", pageTitle);
			i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);

			startActivity(i);
			overridePendingTransition(R.anim.push_left_in,R.anim.fadeout);
		}		
	}

	@Override 
	public void onBackClick(View v) {
		finish();
		// The right-in animation mirrors the push-left-in used when screens open.
		overridePendingTransition(R.anim.push_right_in,
				R.anim.fadeout);
	}

	@Override
	protected int getLayoutResourceId() {
		// Layout of this screen; every view looked up in onCreate comes from it.
		return R.layout.search_activity;
	}
//===========================================================
    private void setLocationLabel() {
    	// Label text precedence: the category's allClassificationName, then the stored
    	// ALL_DEFAULT_LABEL_NAME preference (empty if unset), and with no category the all_label
    	// string. Preferences are initialised first if GlobalConstants has none yet.
    	if(catID!= null){
			Filter f = GlobalConstants.mainfilters.get(catID);
			if(f!=null && f.allClassificationName!=null) 
				locLabel.setText(f.allClassificationName);
			else {
				if(GlobalConstants.sharedPreferences==null)
					GlobalConstants.initSharedPreferences(this);

				locLabel.setText(GlobalConstants.sharedPreferences.getString("ALL_DEFAULT_LABEL_NAME", ""));
			}	
		}
		else {
			locLabel.setText(R.string.all_label);
		}
    }

    /**
     * Title passed to the location picker: the category's locClassificationName, else the stored
     * LOC_DEFAULT_CLASSIFICATION_NAME (empty if unset), and null when no category is selected.
     */
    private String getLocationSubfilterTitle() {
    	String locationTitle = null;
		if(catID!= null){
			Filter f = GlobalConstants.mainfilters.get(catID);

			if(f.locClassificationName!=null) 
				locationTitle = f.locClassificationName;
			else {
				if(GlobalConstants.sharedPreferences==null)
					GlobalConstants.initSharedPreferences(this);

				locationTitle = GlobalConstants.sharedPreferences.getString("LOC_DEFAULT_CLASSIFICATION_NAME", "");
			}	
		}
		else{
			locationTitle = null;
		}
		return locationTitle;
    }
}

/*
 * Shows one level of a location tree for a category and turns the user's pick into either a next
 * screen or a result for the caller. onCreate reads the category and parent location from the
 * intent extras, loads the child locations from CacheConstants into locList, which LocationAdapter
 * reads on every call, and starts promo image loading through SetPromo. A pick opens ResultsList,
 * an entity page or another LocationsActivity, or, when the screen was opened from search, ends it
 * with a RESULT_OK bundle holding locationName and locID. Nested screens are started with request
 * code 2, and onActivityResult passes their bundle up, so a chain of these screens unwinds back to
 * the first caller. Banner data comes from GlobalConstants.mainfilters, and hasBgImage, set by an
 * async load callback, gates a promo analytics event in onResume.
 */
package gr.pelviren.apps.android.cydatix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.CategoryBanner;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the back arrow, the back title and the category logo, and all
 * three route to onClick.
 */
public class LocationsActivity extends TopActivity implements View.OnClickListener{

	/**
	 * Child locations shown by the list; it starts empty, is replaced in onCreate with the cache
	 * result, and LocationAdapter indexes the field directly without a copy.
	 */
	private List<Filter> locList = new ArrayList<Filter>();
	private ListView subFilters_list;
	private TextView subfilters_title;
	private TextView category_title;
	private ImageView category_logo;
	private ImageView menu_back_arrow;
	private TextView backTitle;

	private String catFilterCode;
	private String subfilter_title;
	/**
	 * Parent location whose children are listed; when it is null, a search pick of a self-parented
	 * row returns locID "-1".
	 */
	private String filterId;
	/**
	 * Category id; many lookups fall back to GlobalConstants.getCategoryInfo(1) when it is null,
	 * but the image names built in onCreate use it as is.
	 */
	private String catfilterId;
	private String activity_title;
	/**
	 * When true, picks end this screen with a result instead of opening new screens, and the
	 * single-location shortcut in onCreate is skipped.
	 */
	private boolean isFromSearch = false;
	private RelativeLayout mainLayout;
	private CategoryBanner catBanner;
	private int fltLevel;
	/**
	 * Set only by the banner background load callback in SetPromo on success; onResume reads it to
	 * decide whether to send the promo event.
	 */
	private boolean hasBgImage = false;
	/**
	 * Shared loader for the default-image paths in SetPromo; the banner icon and background loads
	 * each create their own ImagesHandler.
	 */
	private ImagesHandler imageHandler = new ImagesHandler(LocationsActivity.this);

	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// When the parent class flags the activity to close, it finishes at once and skips all
		// view setup below.
		if(closeActivity){
			LocationsActivity.this.finish();

		}else{

			Bundle bundle = getIntent().getExtras();
			// Without extras all ids stay null, fltLevel stays 0 and isFromSearch stays false.
			if (bundle!= null){
				filterId = bundle.getString("filterID");
				catfilterId = bundle.getString("fltCatID");
				catFilterCode = bundle.getString("filterCode");
				isFromSearch = bundle.getBoolean("search");
				subfilter_title  = bundle.getString("subfilters_title");
				activity_title = bundle.getString("activity_title");
				fltLevel = bundle.getInt("fltLevel");
			}

			mainLayout=(RelativeLayout)findViewById(R.id.root_view);

			subFilters_list = (ListView) findViewById(R.id.subFilters_list);
			subfilters_title = (TextView)findViewById(R.id.subtitle);
			category_title = (TextView)findViewById(R.id.title);
			category_logo =(ImageView)findViewById(R.id.filters_logo);
			menu_back_arrow =(ImageView)findViewById(R.id.menu_back_arrow);
			backTitle =(TextView)findViewById(R.id.back_title);

			subfilters_title.setText(subfilter_title);
			category_title.setText(activity_title);

			menu_back_arrow.setOnClickListener(this);
			backTitle.setOnClickListener(this);

			category_logo.setOnClickListener(this);

			// The banner is cached once here for onResume and onClick; it stays null when
			// mainfilters, the category entry or its cat_banner is missing.
			if(GlobalConstants.mainfilters!= null && GlobalConstants.mainfilters.get(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1))!= null 
					&& GlobalConstants.mainfilters.get(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner!= null){

				catBanner =GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner;

			}


			// A bundled drawable looked up by name, for example filterPrefix + "7" + "_image.jpg"
			// after replaceImgTags, is shown first; SetPromo may then load a remote banner over it
			// and tint the back arrow.
			int resid = GlobalConstants.getDrawable(GGApplication.getInstance(),GlobalConstants.replaceImgTags(GlobalConstants.filterPrefix+catfilterId+"_image.jpg"));

			category_logo.setImageResource(resid );
			category_logo.setVisibility(View.VISIBLE);
			SetPromo(category_logo,true,false,(GlobalConstants.filterPrefix+catfilterId+"_image.jpg"));

			// The adapter holds no list of its own, so the locList assignment below is what it
			// reads.
			LocationAdapter adapter = new LocationAdapter(LocationsActivity.this);
			subFilters_list.setAdapter(adapter);


			// Children of filterId within category catfilterId, taken from the cache layer.
			locList = CacheConstants.getLocationsFromFilterID(catfilterId, filterId,  LocationsActivity.this);

			// A single location goes straight to its results.
			if(locList !=null && locList.size()==1 && !isFromSearch){
				// The single row's own id is passed on, and finish() drops this screen so that
				// back from the results returns to whoever opened it; the setup below still runs
				// on the finishing activity.
				String fltID = locList.get(0).filterID;
				Intent myIntent = new Intent(LocationsActivity.this,ResultsList.class);
				myIntent.putExtra("fltCatID", catfilterId);
				myIntent.putExtra("filterID", fltID);
				myIntent.putExtra("location", true);
				myIntent.putExtra("activity_title", activity_title);
				myIntent.putExtra("hasLocation", true);
				myIntent.putExtra("comingFrom",GlobalConstants.OPEN_RESULTS_LIST);
				this.startActivity(myIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
				finish();
			}

			// Each branch re-reads the row with parent.getItemAtPosition, which returns
			// locList.get(position) through LocationAdapter.getItem.
			subFilters_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {


					// Rows whose filterParentID equals their own filterID skip the child lookup;
					// filterParentID must be non-null, since equalsIgnoreCase is called on it.
					if(((Filter)parent.getItemAtPosition(position)).filterParentID.equalsIgnoreCase(((Filter)parent.getItemAtPosition(position)).filterID)){

						if(!isFromSearch){
							GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=home_filter_by_location_selection&origin_main_category=" +catfilterId
									+ "&parent_location_id=" + filterId
									+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
									,0,true,true); 

							// Results open for this screen's filterId rather than the row's id,
							// with the same extras as the single-location shortcut.
							Intent myIntent = new Intent(LocationsActivity.this,ResultsList.class);
							myIntent.putExtra("fltCatID", catfilterId);
							myIntent.putExtra("filterID", filterId);
							myIntent.putExtra("location", true);
							myIntent.putExtra("activity_title", activity_title);
							myIntent.putExtra("hasLocation", true);
							myIntent.putExtra("comingFrom",GlobalConstants.OPEN_RESULTS_LIST);
							LocationsActivity.this.startActivity(myIntent);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

						}else{
							GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=search_filter_by_location_selection&origin_main_category=" +catfilterId
									+ "&parent_location_id=" + filterId
									+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
									,0,true,true); 
							// Search flow: the pick goes back to the caller as a RESULT_OK bundle
							// instead of opening a screen.
							Bundle bundle = new Bundle();

							// With a known parent, the screen's own title and id are returned; at
							// the top level, the row's name is returned with locID "-1".
							if(filterId!=null){
								bundle.putString("locationName", subfilter_title); 
								bundle.putString("locID", filterId);
							}
							else{
								bundle.putString("locationName", ((Filter)parent.getItemAtPosition(position)).filterName); 
								bundle.putString("locID", "-1");
							}


							Intent i = new Intent(); 
							i.putExtras(bundle);
							setResult(RESULT_OK, i);
							LocationsActivity.this.finish();
						}



					}else{
						// Other rows: their children are fetched from the cache to choose between
						// another level and a direct open.
						ArrayList<Filter> tempList = CacheConstants.getLocationsFromFilterID(catfilterId, ((Filter)parent.getItemAtPosition(position)).filterID,LocationsActivity.this);
						// More than two children, for example 3, opens a deeper level; with 0, 1
						// or 2 children the row is opened or returned directly.
						if(tempList!=null && tempList.size() >2){

							if(!isFromSearch)
								GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=home_filter_by_location_selection&origin_main_category=" +catfilterId 
										+ "&parent_location_id=" + filterId
										+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
										,0,true,true);
							else
								GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=search_filter_by_location_selection&origin_main_category=" +catfilterId 
										+ "&parent_location_id=" + filterId
										+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
										,0,true,true);

							// The nested screen gets the row as its parent and keeps the category,
							// search flag and category code, so its own picks follow the same
							// rules.
							Intent myIntent = new Intent(LocationsActivity.this,LocationsActivity.class);
							myIntent.putExtra("fltCatID", catfilterId);
							myIntent.putExtra("filterID", ((Filter)parent.getItemAtPosition(position)).filterID);
							myIntent.putExtra("parentId", ((Filter)parent.getItemAtPosition(position)).filterParentID);
							myIntent.putExtra("search", isFromSearch);
							myIntent.putExtra("filterCode", catFilterCode);
							myIntent.putExtra("locationName", ((Filter)parent.getItemAtPosition(position)).filterName);
							myIntent.putExtra("activity_title", activity_title);
							myIntent.putExtra("subfilters_title", ((Filter)parent.getItemAtPosition(position)).filterName);
							myIntent.putExtra("fltLevel", ((Filter)parent.getItemAtPosition(position)).filterLevel);
							// Request code 2 is the one onActivityResult forwards, which lets a
							// search pick made deeper travel back up through this screen.
							LocationsActivity.this.startActivityForResult(myIntent, 2);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);


						}else{
							if(!isFromSearch){


								// This event falls back to getCategoryInfo(1) for the category
								// when catfilterId is null, unlike the other selection events.
								GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=home_filter_by_location_selection&origin_main_category=" +(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1))+ "&parent_location_id=" + filterId
										+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
										,0,true,true); 
								// With exactly one child the entity is opened directly. A non-null
								// url_content opens it in WebBrowser; otherwise it opens
								// InnerDetailsPage, which is handed the entity through
								// innerDetailsPageList. When the lookup finds none, nothing opens.
								if(((Filter)parent.getItemAtPosition(position)).childrenNumber ==1){
									// Reset before the lookup, so the list holds at most this one
									// entity.
									GlobalConstants.innerDetailsPageList  = new ArrayList<Entity>();

									Entity e = CacheConstants.getCompleteEntity(LocationsActivity.this, null, null, catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1),((Filter)parent.getItemAtPosition(position)).filterID, ((Filter)parent.getItemAtPosition(position)).filterTypeID,false);
									if(e!=null && e.url_content!=null){
										Intent myIntent = new Intent(LocationsActivity.this,WebBrowser.class);
										myIntent.putExtra("urlString", GlobalConstants.replaceUrlUnits(e.url_content));
										myIntent.putExtra("isFavourite", e.is_favourite);
										myIntent.putExtra("entityId", e.id);
										LocationsActivity.this.startActivity(myIntent);
										overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
									}else if(e!=null){
										GlobalConstants.innerDetailsPageList.add(e);
										Intent myIntent 	= new Intent(LocationsActivity.this,InnerDetailsPage.class);
										myIntent.putExtra("fltCatID", catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1));
										// An entity marked as both chain child and chain parent
										// only gets the isComingFromChainChild flag.
										if(e.isChainChild)
											myIntent.putExtra("isComingFromChainChild", true);
										else if (e.isChainParent)
											myIntent.putExtra("isComingFromChainParent", true);
										myIntent.putExtra("showAdvertorial", true);
										LocationsActivity.this.startActivity(myIntent);
										overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
									}

								}else{

									// Any childrenNumber other than 1 lists the results for the
									// row's own id.
									Intent myIntent = new Intent(LocationsActivity.this,ResultsList.class);
									myIntent.putExtra("fltCatID", catfilterId);
									myIntent.putExtra("filterID", ((Filter)parent.getItemAtPosition(position)).filterID);
									myIntent.putExtra("location", true);
									myIntent.putExtra("hasLocation", true);
									myIntent.putExtra("activity_title", activity_title);
									myIntent.putExtra("comingFrom",GlobalConstants.OPEN_RESULTS_LIST);
									LocationsActivity.this.startActivity(myIntent);
									overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
								}
								

							}else{ 
								GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "ui_action", "sublocation_selection", "origin=search_filter_by_location_selection&origin_main_category=" +catfilterId 
										+ "&parent_location_id=" + filterId
										+ "&selected_location=" + ((Filter)parent.getItemAtPosition(position)).filterID
										,0,true,true); 
								// Unlike the self-parented case, the row's own name and id are
								// returned, together with activity_title.
								Bundle bundle = new Bundle();
								bundle.putString("locationName", ((Filter)parent.getItemAtPosition(position)).filterName); 
								bundle.putString("locID", ((Filter)parent.getItemAtPosition(position)).filterID);
								bundle.putString("activity_title", activity_title);

								Intent i = new Intent(); 
								i.putExtras(bundle);
								setResult(RESULT_OK, i);
								LocationsActivity.this.finish();
							}
						}
					}




				}
			});
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent with extras is copied into this screen's result regardless of
		// resultCode, and the screen finishes, so a pick made several levels deep closes every
		// level above it. A child closed with back sets no result, so data is null and this screen
		// stays open.
		if (requestCode == 2) { 
			if(data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					Intent i = new Intent(); 
					i.putExtras(bundle);
					setResult(RESULT_OK, i);	
					LocationsActivity.this.finish();
				}
			}

		}
	}

	/**
	 * Holds a row's views; getView still looks each view up on every call, so reuse only saves the
	 * inflation.
	 */
	public static class viewHolder {
		ImageView image,arrow_image;
		RelativeLayout subfilters_row;
		TextView loc_name;
	}
	/**
	 * Reads the enclosing activity's locList field on each call, so that field must be non-null
	 * whenever the list asks for rows.
	 */
	private class LocationAdapter extends BaseAdapter {
		public Context context;
		public LayoutInflater inflater;


		public LocationAdapter(Context ctx){  
			context = ctx;  
			inflater = LayoutInflater.from(context);  
		} 

		@Override
		public int getCount() {
			return locList.size();
		}

		@Override
		public Object getItem(int position) {
			return locList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are parsed as decimal longs, so "42" gives 42 and a null id gives 0; a
			// non-numeric id throws NumberFormatException.
			return locList.get(position).filterID!=null?Long.parseLong(locList.get(position).filterID):0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final viewHolder holder;

			if(convertView == null){  
				// Inflated without a parent view, so the inflater does not apply the row root's
				// layout params.
				convertView = inflater.inflate(R.layout.loc_filter_row, null);  
				holder = new viewHolder();

				convertView.setTag(holder);
			}else{  
				holder = (viewHolder) convertView.getTag();  
			}


			holder.image = (ImageView) convertView
					.findViewById(R.id.subfilter_item_image);
			holder.subfilters_row =(RelativeLayout) convertView.findViewById(R.id.subfilters_row);
			holder.loc_name =(TextView) convertView.findViewById(R.id.subfilter_item_name);
			holder.arrow_image = (ImageView) convertView
					.findViewById(R.id.imageView5);
			// The placeholder icon name always uses getCategoryInfo(1), while the remote fallback
			// name passed to SetPromo uses catfilterId when present.
			int resid = GlobalConstants.getDrawable(GGApplication.getInstance(),GlobalConstants.replaceImgTags(GlobalConstants.filterIconPrefix+GlobalConstants.getCategoryInfo(1)+"_icon.png"));
			holder.image.setImageResource(resid);
			// With checkArrow false and checkIcon true, SetPromo loads the banner icon or the
			// default icon, and does nothing when catfilterId is null.
			SetPromo(holder.image,false, true,(GlobalConstants.filterIconPrefix +  (catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1)) + "_icon.png"));

			// Rows with children show their count, so name "Centre" with 5 children reads "Centre
			// (5)".
			if(locList.get(position).childrenNumber >0){
				holder.loc_name.setText(locList.get(position).filterName +" ("+locList.get(position).childrenNumber +")");
			}
			else{
				holder.loc_name.setText(locList.get(position).filterName);
			}

			return convertView;
		}

	}

	protected int getLayoutResourceId() {
		return R.layout.categories_list;
	}
	

	/**
	 * Runs after onCreate and on every return to this screen. Because hasBgImage is set by an
	 * async callback, the promo event may be skipped on the first resume and sent on later ones
	 * once the background has loaded.
	 */
	protected void onResume() {
		super.onResume();
		GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "screen_view", "sublocations_view", "top_category=" +catfilterId
				+ "&parent_location=" + filterId
				, 0,true,true);
		GlobalConstants.AnalyticsSendView(LocationsActivity.this, "sublocations_view");		
		if(catBanner!=null && hasBgImage){
			GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "promo_events", "sublocation_menu_click", "top_category=" +catfilterId
					+ "&parent_location=" + filterId
					+ "&background_image=" + GlobalConstants.DEVICE_DPI_NAME + "_" +catBanner.bgName
					, 0,true,true);
		}
	}

	/**
	 * Loads a remote image into view, choosing the source from the category's cat_banner:
	 * checkIcon selects the banner icon, otherwise the banner background. A missing banner or
	 * banner name falls back to PROMO_REMOTEPATH_URL + DEVICE_DPI_NAME + "_" + defaultImage, with
	 * defaultImage as the cache name. Only a successful banner background load sets hasBgImage and
	 * the screen background colour. With checkArrow, the back arrow and back title are tinted with
	 * backArrowColor. Nothing happens when catfilterId is null.
	 */
	public void SetPromo(final ImageView view,boolean checkArrow,final boolean checkIcon,String defaultImage){

		// Inside this block catfilterId is non-null, so each getCategoryInfo(1) fallback below
		// resolves to catfilterId.
		if(catfilterId!=null){


			if(GlobalConstants.mainfilters!= null && GlobalConstants.mainfilters.get(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1))!= null 
					&& GlobalConstants.mainfilters.get(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner!= null){

				if(checkIcon){
					if(GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.iconName!=null){
						new ImagesHandler(LocationsActivity.this).LoadWebAdAsync(view,
								GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.iconRemotePath,
								GlobalConstants.mainfilters.get(catfilterId !=null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.iconName, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if(status)
											view.setVisibility(View.VISIBLE);
									}
								}, null);
					}else{
						imageHandler.LoadWebAdAsync(view,
								GlobalConstants.PROMO_REMOTEPATH_URL +GlobalConstants.DEVICE_DPI_NAME+"_" + defaultImage,
								defaultImage, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if(status)
											view.setVisibility(View.VISIBLE);
									}
								}// OnImageLoading
								, null);
					}
				}else{
					if(GlobalConstants.mainfilters.get(catfilterId!= null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.bgName!=null){
						new ImagesHandler(LocationsActivity.this).LoadWebAdAsync(view, 
								GlobalConstants.mainfilters.get(catfilterId !=null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.promoTopRemotePath
								,GlobalConstants.mainfilters.get(catfilterId !=null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.bgName,
								new ImagesHandler.OnImageLoading() {

							@Override
							public void onResult(boolean status) {
								if(status){
									// The callback runs once the load completes, possibly after
									// onResume; bgColor must be a string Color.parseColor accepts,
									// such as "#RRGGBB", or it throws IllegalArgumentException.
									hasBgImage = true;
									view.setVisibility(View.VISIBLE);
									if(GlobalConstants.mainfilters.get( catfilterId !=null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.bgColor!=null)
										mainLayout.setBackgroundColor(Color.parseColor(GlobalConstants.mainfilters.get( catfilterId!=null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.bgColor));
								}
							}
						},null);
					}else{
						imageHandler.LoadWebAdAsync(view,
								GlobalConstants.PROMO_REMOTEPATH_URL + GlobalConstants.DEVICE_DPI_NAME+"_"+defaultImage
								, defaultImage, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if(status)
											view.setVisibility(View.VISIBLE);
									}
								},null);
					}
				}
			}else{//Default Image Loading.
				imageHandler.LoadWebAdAsync(view,
						GlobalConstants.PROMO_REMOTEPATH_URL +GlobalConstants.DEVICE_DPI_NAME+ "_"+defaultImage
						, defaultImage, new ImagesHandler.OnImageLoading() {

							@Override
							public void onResult(boolean status) {
								if(status)
									view.setVisibility(View.VISIBLE);

							}
						},null);
			}



			// Tinting runs whichever image path was taken above, and needs only a non-null
			// backArrowColor.
			if (checkArrow && GlobalConstants.mainfilters!= null && GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1))!= null 
					&& GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner!= null 
					&& GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor!=null){
				// backArrowColor must also be a string Color.parseColor accepts.
				BitmapDrawable colouredArrow = getColoredBitmap(Color.parseColor(GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor),this,R.drawable.back_arrow);
				Bitmap bitmap = colouredArrow.getBitmap();
				menu_back_arrow.setImageBitmap(bitmap);
				backTitle.setTextColor(Color.parseColor(GlobalConstants.mainfilters.get(catfilterId != null?catfilterId:GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor));
			}
		}





	}

	/**
	 * Recolours a drawable resource: every pixel whose ARGB value is non-zero keeps its alpha but
	 * takes the RGB of color, and zero pixels stay fully transparent. For example, pixel
	 * 0x80112233 with color 0xFFFF0000 becomes 0x80FF0000. The work goes pixel by pixel through
	 * getPixel and setPixel, so its cost grows with width times height.
	 */
	private BitmapDrawable getColoredBitmap(int color,Context context,int resDrawable) {
		Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(),resDrawable);
		// setPixel needs a mutable bitmap and decodeResource returns an immutable one by default,
		// so the output goes to a fresh ARGB_8888 bitmap of the same size.
		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		int pixel=0;

		for (int i = 0; i < srcBitmap.getWidth(); i++) {
			
			for (int j = 0; j < srcBitmap.getHeight(); j++) {
				pixel = srcBitmap.getPixel(i, j);
				if(pixel!= 0)
					pixel = Color.argb(Color.alpha(pixel), Color.red(color), Color.green(color), Color.blue(color));

				dstBitmap.setPixel(i, j, pixel);

			}
		}

		return new BitmapDrawable(context.getResources(), dstBitmap);
	}

	/*
	 * ACTIONS:
	 */
	public void onClick(View v) {
		// Both back controls are dimmed to half alpha, then the screen finishes without setting a
		// result, so a parent LocationsActivity stays open.
		if(v==menu_back_arrow || v == backTitle){
			GlobalConstants.setAlpha(menu_back_arrow, 0.5f);
			GlobalConstants.setAlpha(backTitle, 0.5f);
			LocationsActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
		}else if(v==category_logo){
			// The logo does something only when the cached banner has an action; the event string
			// then appends the action's own analytics string built with -1, -1.
			if(catBanner!=null && catBanner.action!=null){
				ActionHandler actionHandler = new ActionHandler(catBanner.action, this, catfilterId !=null?catfilterId:GlobalConstants.getCategoryInfo(1),null);
				actionHandler.handleAction(actionHandler);
				GlobalConstants.AnalyticsSendEvent(LocationsActivity.this, "promo_events", "sublocation_menu_click", "top_category=" +catfilterId
						+ "&parent_location=" + filterId+"&background_image=" + GlobalConstants.DEVICE_DPI_NAME +"_"+ catBanner.bgName+"&" +catBanner.action.constructAnalyticsString(-1, -1), 0, true, true);
			}
		}
	}


	@Override
	public void onBackClick(View view) {
		LocationsActivity.this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);

	}

}

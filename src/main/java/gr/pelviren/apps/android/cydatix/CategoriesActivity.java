/*
 * Shows the subcategories of one filter as a list and routes each tap to a deeper copy of itself,
 * a results list, a web page or a details page. The choice depends on the tapped filter's ID and
 * child counts. onCreate reads the filter ID and titles from the intent and loads the child
 * filters from CacheConstants into catList, which SubcategoryAdapter renders; with exactly one
 * child it skips straight to that child's results list. SetPromo loads remote banner images for
 * the category from GlobalConstants.getCategoryInfo(1), and its background callback sets
 * hasBgImage, which onResume reads before sending a promo analytics event.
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

public class CategoriesActivity extends TopActivity implements View.OnClickListener{
	private ListView subFilters_list;
	public ArrayList<Entity> entitiesList;
	/**
	 * getCount reads this list's size, so an empty list shows no rows.
	 */
	public List<Filter> catList = new ArrayList<Filter>();
	boolean callFilterActivity = false;
	boolean hasChildren = false;
	/**
	 * Shared handler for the default-path image loads; the banner-specific loads create a fresh
	 * ImagesHandler each time.
	 */
	private ImagesHandler imageHandler = new ImagesHandler(this);
	private RelativeLayout backLayout;
	private RelativeLayout mainLayout;
	private TextView backTitle;
	private ImageView menu_back_arrow;
	private ImageView category_logo;
	private TextView category_title;
	private TextView subfilters_title;
	private String filterId;
	private String activity_title;
	
	private String subfilter_title;
	private String filterCode;
	private boolean comingFromCategories;
	/**
	 * Banner of the current top category, captured once in onCreate. onResume and the logo click
	 * use this copy, while SetPromo reads GlobalConstants.mainfilters again on each call.
	 */
	private CategoryBanner catBanner;
	private boolean hasBgImage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When TopActivity flags the activity to close, it finishes without touching any views.
		if(closeActivity){
	   		finish();
	   	}else{
	   		Bundle extras = getIntent().getExtras();
			// Missing extras leave the IDs and titles null, and setText(null) then shows an empty
			// title.
			if(extras!=null){
				filterId = extras.getString("filterID");
				activity_title = extras.getString("activity_title");
				filterCode = extras.getString("filterCode");
				subfilter_title = extras.getString("subfilter_title");
				// getBoolean yields false when the key is absent; the deeper-level launch in
				// onItemClick sets it to true.
				comingFromCategories = extras.getBoolean("comingFromCategories");
			}
	        mainLayout = (RelativeLayout) findViewById(R.id.root_view);
	        subFilters_list = (ListView) findViewById(R.id.subFilters_list);
	        subfilters_title = (TextView) findViewById(R.id.subtitle);
	        category_title = (TextView) findViewById(R.id.title);	
	        category_logo = (ImageView) findViewById(R.id.filters_logo);
	        menu_back_arrow = (ImageView) findViewById(R.id.menu_back_arrow);
			backTitle = (TextView) findViewById(R.id.back_title);
			backLayout = (RelativeLayout) findViewById(R.id.back_layout);
	        
	        subfilters_title.setText(subfilter_title);
	        category_title.setText(activity_title);
	        category_logo.setOnClickListener(this);
	        backLayout.setOnClickListener(this);
	        // The banner is read only when the map, its entry for the current category and the
	        // banner all exist. Otherwise catBanner stays null, and the logo click and the promo
	        // analytics event do nothing.
	        if(GlobalConstants.mainfilters!=null && GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1))!= null && GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner!=null){
	        	catBanner = GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner;
	        }
	        // The bundled logo is picked by name from filterPrefix + filterId + "_image.jpg" after
	        // replaceImgTags and shown at once. SetPromo then starts a remote load for the same
	        // view, named after the top category rather than filterId.
	        int drawableResourceId = GlobalConstants.getDrawable(GGApplication.getInstance(),
					GlobalConstants.replaceImgTags(GlobalConstants.filterPrefix+filterId+"_image.jpg"));
	        category_logo.setImageResource(drawableResourceId);
	        category_logo.setVisibility(View.VISIBLE);
	        // checkBackArrow true and checkIcon false: the logo takes the banner background path,
	        // and the back arrow and title may be recoloured.
	        SetPromo(category_logo,true,false,GlobalConstants.filterPrefix+GlobalConstants.getCategoryInfo(1)+"_image.jpg");
	        catList = gr.pelviren.apps.android.cydatix.database.tools.CacheConstants.getCategoriesFromFilterParentID(filterId,this);
	        
	        // Exactly one child makes this screen a pass-through: that child's results list opens
	        // and this activity finishes. For example, a filter whose cache lookup yields only
	        // Hotels goes straight to the Hotels results.
	        if(catList!=null && catList.size()==1){
	        	Intent intent = new Intent(CategoriesActivity.this,ResultsList.class);
				intent.putExtra("filterID", catList.get(0).filterID);
				intent.putExtra("activity_title", catList.get(0).filterName);
				intent.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
				startActivity(intent);
				finish();
	        	overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
	        }
	        
	        SubcategoryAdapter adapter = new SubcategoryAdapter(this);
			subFilters_list.setAdapter(adapter);
			
			
			// Each tap first logs a subcategory_selection event, for example
			// parent_category=12&selected_category=34 followed by the tapped filter's code as
			// subcategory_path, then opens one of four destinations.
			subFilters_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					GlobalConstants.AnalyticsSendEvent(CategoriesActivity.this, "ui_action", "subcategory_selection", "parent_category="+filterId+"&selected_category="+((Filter)parent.getItemAtPosition(position)).filterID+"&subcategory_path="+((Filter)parent.getItemAtPosition(position)).filterCode, 0, true, true);
					
					// A row whose ID equals this screen's own filter ID, ignoring case, stands for
					// the whole category and opens ResultsList with all set to true.
					if(((Filter)parent.getItemAtPosition(position)).filterID.equalsIgnoreCase(filterId)){
						Intent intent = new Intent(CategoriesActivity.this,ResultsList.class);
						// A parentless row passes filterId as fltCatID; otherwise filterId goes as
						// filterID and the top category as fltCatID.
						if(((Filter)parent.getItemAtPosition(position)).filterParentID == null){
							     intent.putExtra("fltCatID",filterId);
							 }
							 else{
							      intent.putExtra("filterID",filterId);
							      intent.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
							 }
							
							// On a deeper level the subcategory name becomes the title; on the
							// first level the activity title is used.
							if(comingFromCategories){
								intent.putExtra("activity_title",subfilter_title);
							}else{
								intent.putExtra("activity_title",activity_title);
							}
							
							intent.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
							intent.putExtra("all", true);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					}else{
						
						// The tapped filter's children are looked up again in the cache. Three or
						// more open another CategoriesActivity one level down, while one or two
						// fall through to the childrenNumber check; for example, two cached
						// children with childrenNumber 2 open a results list.
						if(gr.pelviren.apps.android.cydatix.database.tools.CacheConstants.getCategoriesFromFilterParentID(((Filter)parent.getItemAtPosition(position)).filterID, CategoriesActivity.this).size()>2){
							Intent intent = new Intent(CategoriesActivity.this,CategoriesActivity.class);
							intent.putExtra("filterParentId",((Filter)parent.getItemAtPosition(position)).filterParentID);
							intent.putExtra("filterID",((Filter)parent.getItemAtPosition(position)).filterID);
							intent.putExtra("filterCode",((Filter)parent.getItemAtPosition(position)).filterCode);
							intent.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
							intent.putExtra("activity_title",activity_title);
							intent.putExtra("subfilter_title",((Filter)parent.getItemAtPosition(position)).filterName);
							// Marks the new screen as a deeper level, so its whole-category row
							// uses the subcategory name as title.
							intent.putExtra("comingFromCategories", true);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
						}else{
							// Exactly one child: its entity opens directly. It opens as a web page
							// when it has url_content, otherwise as a details page; when the lookup
							// finds none, nothing opens.
							if(((Filter)parent.getItemAtPosition(position)).childrenNumber==1)
							{
								
							           // The shared details list is replaced before the lookup, so
							           // when the details page opens it holds only the entity
							           // found here.
							           GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
							           Entity entity = CacheConstants.getCompleteEntity(CategoriesActivity.this, null, null, 
							        		   GlobalConstants.getCategoryInfo(1), ((Filter)parent.getItemAtPosition(position)).filterID, 
							        		   ((Filter)parent.getItemAtPosition(position)).filterTypeID, false);
							           // url_content takes priority over the details page. The URL
							           // passes through replaceUrlUnits, and the favourite flag
							           // and entity ID travel with it.
							           if(entity!=null && entity.url_content!=null){
							    			Intent webIntent = new Intent(CategoriesActivity.this,WebBrowser.class);
													webIntent.putExtra("urlString",GlobalConstants.replaceUrlUnits(entity.url_content));
													webIntent.putExtra("isFavourite",entity.is_favourite);
													webIntent.putExtra("entityId",entity.id);
													startActivity(webIntent);
													overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
							           }else if(entity!=null){
							        	   GlobalConstants.innerDetailsPageList.add(entity);
										   Intent intent = new Intent(CategoriesActivity.this,InnerDetailsPage.class);
										   intent.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
										   // A chain child wins over a chain parent; an entity
										   // that is neither sets neither flag.
										   if(entity.isChainChild){
												intent.putExtra("isComingFromChainChild",true);
												}else if(entity.isChainParent){
													intent.putExtra("isComingFromChainParent",true);
												}
										   intent.putExtra("showAdvertorial",true);
										   startActivity(intent);
										   overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
							            }
							}else{
								// Any other childrenNumber, including zero, opens the tapped
								// filter's results list titled with its name.
								Intent intent = new Intent(CategoriesActivity.this,ResultsList.class);
							intent.putExtra("filterParentId",((Filter)parent.getItemAtPosition(position)).filterParentID);
							intent.putExtra("filterID",((Filter)parent.getItemAtPosition(position)).filterID);
							intent.putExtra("activity_title",((Filter)parent.getItemAtPosition(position)).filterName);
							intent.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
							intent.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);

							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
							}
						}
						
					}
					
				}
				
			});
	   	}
	    
	    
        
        
	}
	
	   @Override
	   protected void onResume(){
	        super.onResume();
	        // Screen and view analytics are sent on every resume, so returning from a pushed
	        // screen logs the view again.
	        GlobalConstants.AnalyticsSendEvent(CategoriesActivity.this, "screen_view", "subcategories_view", "parent_category="+filterId+"&subcategory_path="+filterCode, 0, true, true);
	   		GlobalConstants.AnalyticsSendView(this, "subcategories_view");
	   		// hasBgImage becomes true only when the banner background loads. A load that finishes
	   		// after this resume is counted only on the next resume.
	   		if(catBanner!=null && catBanner.bgName!=null && hasBgImage){
				GlobalConstants.AnalyticsSendEvent(CategoriesActivity.this, "promo_events", "subcategory_menu_view", "top_category="+filterId+"&background_image="+GlobalConstants.DEVICE_DPI_NAME+"_"+catBanner.bgName, 0, true, true);
	   		}
    }

	/**
	 * Renders rows straight from the activity's catList field, so the rows reflect whatever list
	 * onCreate stored.
	 */
	private class SubcategoryAdapter extends BaseAdapter {
		public Context context;
		public LayoutInflater inflater;

		public SubcategoryAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return catList.size();
		}

		@Override
		public Object getItem(int position) {

			return catList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Non-null filter IDs are parsed as decimal longs, for example "34" gives 34; a null
			// ID maps to 0.
			return ((catList.get(position).filterID != null) ? Long.parseLong(catList
					.get(position).filterID) : 0);
		}

		@Override
		public View getView(int position, View view, ViewGroup parentView) {
			viewHolder holder = null;
			
			// Recycled rows reuse the viewHolder stored in their tag; a new row is inflated and
			// tagged once.
			if (view == null) {

				view = inflater.inflate(R.layout.loc_filter_row, null);
				holder = new viewHolder();
				view.setTag(holder);
		
			} else {

				holder = (viewHolder) view.getTag();
			
			}

			// The holder's views are looked up again on every bind, whether the row is recycled or
			// not.
			holder.image = (ImageView) view
					.findViewById(R.id.subfilter_item_image);
			holder.name = (TextView) view.findViewById(R.id.subfilter_item_name);
			holder.arrow_image = (ImageView) view.findViewById(R.id.imageView5);
			// The label shows the name followed by the child count, for example Beaches (4).
			holder.name.setText(catList.get(position).filterName
						+ " (" + catList.get(position).childrenNumber +")");
			
			// Every row gets the same icon, chosen by the top category rather than the row's own
			// filter. For example, category 7 gives filterIconPrefix + "7_icon.png" after
			// replaceImgTags.
			int drawableResourceId = GlobalConstants.getDrawable(GGApplication.getInstance(),
					GlobalConstants.replaceImgTags(GlobalConstants.filterIconPrefix+GlobalConstants.getCategoryInfo(1)+"_icon.png"));
		    holder.image.setImageResource(drawableResourceId);
		    
		    // checkIcon true: the row icon may be replaced by the banner's icon or by a default
		    // promo icon fetched for this density.
		    SetPromo(holder.image,false,true,GlobalConstants.filterIconPrefix+GlobalConstants.getCategoryInfo(1)+"_icon.png");

			return view;
		}

	}

	private static class viewHolder {
		ImageView image;
		TextView name;
		ImageView arrow_image;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.categories_list;
	}
	/**
	 * Starts one async image load into v, choosing the source from the top category's banner, then
	 * optionally recolours the back arrow and back title; with no top category nothing happens.
	 * checkIcon selects the banner icon, otherwise the banner background. A missing banner,
	 * iconName or bgName falls back to PROMO_REMOTEPATH_URL + DEVICE_DPI_NAME + "_" +
	 * defaultImage; for example, X_icon.png on an xhdpi device fetches PROMO_REMOTEPATH_URL +
	 * "xhdpi_X_icon.png" with X_icon.png as the image name. In every case v becomes visible only
	 * after a successful load.
	 */
	public  void SetPromo(final ImageView v,boolean checkBackArrow,boolean checkIcon,String defaultImage){
		if(GlobalConstants.getCategoryInfo(1)!=null){
			
		         if(GlobalConstants.mainfilters !=null &&  GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)) != null && GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner != null){

			    	   if(checkIcon){
			    		   if(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.iconName!=null){
			    			   new ImagesHandler(CategoriesActivity.this).LoadWebAdAsync(v, GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.iconRemotePath,
							           GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.iconName, new ImagesHandler.OnImageLoading() {

										@Override
										public void onResult(boolean success) {
											if (success) {
												v.setVisibility(View.VISIBLE);
											}
										}
									}, null);
			    		   }else{
			    			   imageHandler.LoadWebAdAsync(v,
									GlobalConstants.PROMO_REMOTEPATH_URL
											+ GlobalConstants.DEVICE_DPI_NAME + "_" + defaultImage ,
									
									defaultImage, new ImagesHandler.OnImageLoading() {

										@Override
										public void onResult(boolean success) {
											if (success) {
												v.setVisibility(View.VISIBLE);
												
											}
										}
									}, null);
			    		   }
			    	   }else{
			    		   
				     if(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.bgName!=null){
				    	   new ImagesHandler(CategoriesActivity.this).LoadWebAdAsync(v, GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.promoTopRemotePath,
				           GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.bgName, new ImagesHandler.OnImageLoading() {
				    		   
							@Override
							public void onResult(boolean success) {
								if(success){
									// Only a loaded background sets hasBgImage, which gates the
									// background analytics event in onResume.
									hasBgImage = true;
									v.setVisibility(View.VISIBLE);
									// The background colour is applied only after a successful
									// background load, and bgColor must be a string
									// Color.parseColor accepts, such as #RRGGBB.
									if(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner!=null && GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.bgColor!=null){
										mainLayout.setBackgroundColor(Color.parseColor(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.bgColor));
									}
								}
								
							}
				    		   
				       },null);
				    	   
			       }else{
							imageHandler.LoadWebAdAsync(v,
									GlobalConstants.PROMO_REMOTEPATH_URL
											+ GlobalConstants.DEVICE_DPI_NAME + "_" + defaultImage ,
								
									defaultImage, new ImagesHandler.OnImageLoading() {

										@Override
										public void onResult(boolean success) {
											if (success) {
												v.setVisibility(View.VISIBLE);
											}
										}
									}, null);
			       }
			    	   }
		         }else{
		        	 imageHandler.LoadWebAdAsync(v,
		        			 GlobalConstants.PROMO_REMOTEPATH_URL
		        			 		+ GlobalConstants.DEVICE_DPI_NAME + "_" + defaultImage ,

		        			 defaultImage, new ImagesHandler.OnImageLoading() {

		        		 		@Override
		        		 		public void onResult(boolean success) {
		        		 			if (success) {
		        		 				v.setVisibility(View.VISIBLE);
		        		 			}
		        		 		}
		        	 		}, null);
		         }
			    	   
			    	   // This runs once the load has been started, so the arrow and title are
			    	   // recoloured at once, whether or not the image arrives.
			    	   if(checkBackArrow){//------------------CHECK ARROW COLOR------------------
			    		   if(GlobalConstants.mainfilters != null && GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)) != null
			    						&& GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner != null
			    						&& GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor!= null){
			    			           // The arrow bitmap is rebuilt in the banner colour, and the
			    			           // back title text gets the same colour so both match.
			    			           BitmapDrawable colouredArrow = getColoredBitmap(Color.parseColor(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor), this, R.drawable.back_arrow);
			    	    
			    		        Bitmap bitmap = colouredArrow.getBitmap(); // The drawable is now tinted same as textview
			    		        menu_back_arrow.setImageBitmap(bitmap);
			    		        backTitle.setTextColor(Color.parseColor(GlobalConstants.mainfilters.get(GlobalConstants.getCategoryInfo(1)).cat_banner.backArrowColor));
			    						
		                 
			    		   }
		     }
			    	   
		   
		}
		
	}
		
	/**
	 * Recolours a drawable resource pixel by pixel into a new ARGB_8888 bitmap; the decoded source
	 * is only read. Each pixel whose ARGB value is non-zero keeps its own alpha and takes
	 * newColor's red, green and blue, while pixels equal to 0 (transparent black) stay 0. For
	 * example, source 0x80FFFFFF with newColor 0xFF112233 gives 0x80112233.
	 */
	private BitmapDrawable getColoredBitmap(int newColor, Context context, int backArrow) {
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(),
                backArrow);
        Bitmap dstBitmap = Bitmap.createBitmap(
                srcBitmap.getWidth(),
                srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        int rgb;
        for (int x = 0; x < srcBitmap.getWidth(); x++) {
            for (int y = 0; y < srcBitmap.getHeight(); y++) {
                rgb = srcBitmap.getPixel(x, y);
                // The test is on the whole ARGB value, so a pixel with alpha 0 but a non-zero
                // colour is recoloured yet stays invisible.
                if (rgb != 0) {
                    rgb = Color.argb(Color.alpha(rgb),
                            Color.red(newColor),
                            Color.green(newColor),
                            Color.blue(newColor));
                }
                dstBitmap.setPixel(x, y, rgb);
            }
        }
        return new BitmapDrawable(context.getResources(), dstBitmap);
    }

	@Override
	public void onClick(View v) {
		// The back controls are dimmed to half opacity, then the activity finishes with the
		// slide-right transition.
		if(v==backLayout){
			GlobalConstants.setAlpha(menu_back_arrow, 0.5f);
			GlobalConstants.setAlpha(backTitle, 0.5f);
		    finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
		}else if(v==category_logo){
			// The logo acts only when the captured banner has an action. The click event reports
			// the background name and the action's analytics string, built with -1, -1.
			if(catBanner!=null && catBanner.action!=null){
				 ActionHandler actionHandler= new ActionHandler(catBanner.action ,CategoriesActivity.this,GlobalConstants.getCategoryInfo(1), null);
				 actionHandler.handleAction(actionHandler);
				 GlobalConstants.AnalyticsSendEvent(CategoriesActivity.this, "promo_events", "subcategory_menu_click", "top_category="+filterId+"&background_image="+GlobalConstants.DEVICE_DPI_NAME+"_"+catBanner.bgName+"&"+catBanner.action.constructAnalyticsString(-1, -1), 0, true, true);	
			}
		}
		
	}

	@Override
	public void onBackClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);	
	}
	
}

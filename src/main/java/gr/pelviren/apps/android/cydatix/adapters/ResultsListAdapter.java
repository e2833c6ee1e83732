/*
 * Binds a list of Entity objects to ListView rows in one of two layouts, chosen once per adapter
 * by the coming-from mode. The results and favorites layout shows either a promo banner or a full
 * row with price, location or chain text and a category path. The near-me layout shows the name,
 * category path, distance and a category icon. getView reuses inflated rows through ViewHolder
 * tags and loads images through an ImagesHandler tied to the list. A promo row is reported once
 * per position: an analytics event is sent and an AnalyticsInfo is queued. The category path is
 * rebuilt on every bind and stored back into the entity, and setDistance formats distances using
 * the distance_unit preference.
 */
package gr.pelviren.apps.android.cydatix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.entities.AnalyticsInfo;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.PromoEntity;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every row shares the adapter's fonts, inflater and image loader, which are created once in the
 * constructor instead of once per row.
 */
public class ResultsListAdapter extends ArrayAdapter<Entity> {
	
	private ListView list;
	/**
	 * Starts at -1 before any position has been set; getSelectedPosition returns whatever was last
	 * stored.
	 */
	private int selectedPos = -1;
	
	public void setSelectedPosition(int pos){
	  selectedPos = pos;
	  // Asks the attached list to re-bind its rows after the stored position changes.
	  notifyDataSetChanged();
	}
	
	/**
	 * Fixed by the constructor; getView only fills a row for the results, favorites and near-me
	 * modes, and for any other value it returns convertView as it was passed in.
	 */
	int ComingFrom = GlobalConstants.OPEN_RESULTS_LIST;
	/**
	 * The same list reference that was handed to the ArrayAdapter superclass, so it reflects the
	 * adapter's items.
	 */
	public ArrayList<Entity> objectsHolder;
	
	/**
	 * Maps a chain parent's id to its hidden child entities; chain rows use the size of an entry
	 * as the location count.
	 */
	public HashMap<String, ArrayList<Entity>> hiddenChainEntities;
	
	Context Mcontext;
	/**
	 * Positions of promo rows whose banner view has already been reported, so scrolling back to a
	 * banner does not report it again.
	 */
	public ArrayList<Integer> promoViewed;
	/**
	 * Gets one entry for each first-time promo view, with the same category, action and label as
	 * the event that was sent.
	 */
	public ArrayList<AnalyticsInfo> promoAnalyticsList;
	
	public int getSelectedPosition(){
	  return this.selectedPos;
	}
	String catFilterID;
	int tabnum;
	
	/**
	 * The list argument may be null, in which case the image loader is not linked to a scrollable
	 * list.
	 */
	public ResultsListAdapter(Context context, int textViewResourceId, ArrayList<Entity> objects, int comingFrom, String catID, int tabNum, HashMap<String, ArrayList<Entity>> hiddenChainChildrenEntities, ListView list) {
		super(context, textViewResourceId, objects);
		Mcontext = context;
		ComingFrom = comingFrom;
		this.list = list;
		vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Regular = Typeface.createFromAsset(Mcontext.getAssets(), "fonts/arial.ttf");
		Bold = Typeface.createFromAsset(Mcontext.getAssets(), "fonts/arialbd.ttf");
		catFilterID = catID;
		tabnum = tabNum;
		objectsHolder = objects;
		
		hiddenChainEntities = hiddenChainChildrenEntities;
		// Writes to the global cache only when the map has entries, so an empty or missing map
		// leaves an earlier cache in place.
		if(hiddenChainEntities != null && hiddenChainEntities.size() > 0){
			GlobalConstants.hiddenChainChildrencache = hiddenChainEntities;
		}
		
		promoViewed = new ArrayList<Integer>();
		promoAnalyticsList =  new ArrayList<AnalyticsInfo>();
		
		imagesHandler = new ImagesHandler(Mcontext);
		if(list != null)
			imagesHandler.setScrollableList(list);
	}
	
	/**
	 * Each layout fills only its own subset of fields: near-me rows set title, info, logo,
	 * location and nearmeArrow, and the rest stay null.
	 */
	static class ViewHolder {
		public RelativeLayout mainLayout;
	    public TextView title;
	    public TextView tour_price;
	    public TextView tour_price_from;
	    public RelativeLayout tour_price_container;
	    public TextView location;
	    public TextView category;
	    public TextView info;
	    public TextView nearMe;
	    public ImageView rec;
	    public ImageView locIcon;
	    public ImageView catIcon;
	    public ImageView adsImage;
	    public View ads;
	    public FrameLayout seperator;
	    public ImageView logo;
	    public RelativeLayout container;
	    
	    public ImageView nearmeArrow;
	}
	
	LayoutInflater vi;

	ImagesHandler imagesHandler;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View v = convertView;

		if(ComingFrom == GlobalConstants.OPEN_RESULTS_LIST  || ComingFrom == GlobalConstants.OPEN_FAVORITES_LIST){

			// Inflates and looks up views only for a new row; a recycled row gets its holder back
			// from the view tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();

				v = vi.inflate(R.layout.results_list_row, parent, false);
				
				viewHolder.mainLayout = (RelativeLayout)v.findViewById(R.id.results_list_row_layout);
				viewHolder.title = (TextView)v.findViewById(R.id.results_list_row_title);
				viewHolder.tour_price = (TextView)v.findViewById(R.id.price_tour);
				viewHolder.tour_price_from = (TextView)v.findViewById(R.id.price_tour_from);
				viewHolder.tour_price_container = (RelativeLayout)v.findViewById(R.id.price_tour_container);
				viewHolder.info = (TextView)v.findViewById(R.id.results_list_row_info);
				viewHolder.logo = (ImageView)v.findViewById(R.id.results_list_row_logo);
				viewHolder.location = (TextView) v.findViewById(R.id.results_list_row_loc_text);
				viewHolder.category = (TextView) v.findViewById(R.id.results_list_row_cat_text);
				viewHolder.nearMe = (TextView) v.findViewById(R.id.results_list_nearme_distance);
				viewHolder.rec = (ImageView) v.findViewById(R.id.results_list_row_recomment);
				viewHolder.locIcon = (ImageView) v.findViewById(R.id.results_list_row_loc_icon);
				viewHolder.catIcon = (ImageView) v.findViewById(R.id.results_list_row_cat_icon);
				viewHolder.container = (RelativeLayout) v.findViewById(R.id.results_list_row_container);
				viewHolder.ads = v.findViewById(R.id.results_list_banner_promo);
				viewHolder.adsImage = (ImageView) v.findViewById(R.id.results_list_row_ads_image);
				viewHolder.seperator = (FrameLayout) v.findViewById(R.id.results_list_row_seperator);
				 
				v.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.title.setTypeface(Bold);
			viewHolder.info.setTypeface(Regular);
			viewHolder.location.setTypeface(Regular);
			viewHolder.category.setTypeface(Regular);
			viewHolder.nearMe.setTypeface(Regular);
			
			
			// A promo row hides the normal content and separator and shows the banner area while
			// the image loads.
			if(getItem(position).isPromoEntity){
				viewHolder.mainLayout.setBackgroundColor(Mcontext.getResources().getColor(R.color.list_bg));
				viewHolder.seperator.setVisibility(View.GONE);
				viewHolder.container.setVisibility(View.GONE);
				viewHolder.ads.setVisibility(View.VISIBLE);
				
				// Final copies are captured by the load callback, so pos is the row position at
				// the time the request was made.
				final ViewHolder holder = viewHolder;
				final int pos = position;
				imagesHandler.LoadWebAdAsync(viewHolder.adsImage, 
									((PromoEntity)getItem(position)).imagePath, 
									((PromoEntity)getItem(position)).bgName, 
									new ImagesHandler.OnImageLoading(){

										@Override
										public void onResult(boolean status) {
											// On success, the separator appears on every row
											// except the first, as it does for normal rows.
											if(status){
												
												
												if(pos > 0)
													holder.seperator.setVisibility(View.VISIBLE);
												else
													holder.seperator.setVisibility(View.GONE);
												
												holder.adsImage.setVisibility(View.VISIBLE);
												holder.ads.setVisibility(View.VISIBLE);
												
												// pos is boxed, so contains compares by value; for
												// example, a banner at position 4 is reported only
												// the first time it loads.
												if(promoViewed != null && !promoViewed.contains(pos)){
													if(Mcontext != null){
														GlobalConstants.AnalyticsSendEvent(
																Mcontext, 
																"promo_events", 
																"list_banner_view",
																"main_category=" + catFilterID
																+ "&list_banner_position=" + pos
																+ "&list_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME+"_"+((PromoEntity)getItem(pos)).imagePath, 
																0L, true, true);
													}
													
													promoViewed.add(pos);
													AnalyticsInfo anInfo = new AnalyticsInfo(
															"promo_events", 
															"list_banner_view", 
															"main_category=" + catFilterID
															+ "&list_banner_position=" + pos
															+ "&list_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME+"_"+((PromoEntity)getItem(pos)).imagePath, 
															0L);
													
													promoAnalyticsList.add(anInfo);
												}
												
											}else{
												// On a failed load only the image is hidden, and the
												// banner container stays visible.
												holder.adsImage.setVisibility(View.GONE);
											}
										}
									}, 
									null);

			}else if(! getItem(position).isPromoEntity){
				// A normal row restores the row background and content area and hides the banner
				// area.
				viewHolder.mainLayout.setBackgroundResource(R.drawable.list_row_bg);
				
				// Row 0 has no separator, so no line is drawn above the first item.
				if(position > 0)
					viewHolder.seperator.setVisibility(View.VISIBLE);
				else
					viewHolder.seperator.setVisibility(View.GONE);
				
				
				viewHolder.container.setVisibility(View.VISIBLE);
				viewHolder.ads.setVisibility(View.GONE);
				
				viewHolder.title.setTypeface(Bold);
				viewHolder.info.setTypeface(Regular);
				viewHolder.location.setTypeface(Regular);
				viewHolder.category.setTypeface(Regular);
				viewHolder.nearMe.setTypeface(Regular);
				
				imagesHandler.AdapterLazyLoading(null, viewHolder.logo, 
						getItem(position).resultListFile, 
						getItem(position).resultListImage, 
						getItem(position).resultListImageName, 
						false, 3, true, true, null, position);

				if(getItem(position).is_featured)
					viewHolder.rec.setVisibility(View.VISIBLE);
				else if(!getItem(position).is_featured)
					viewHolder.rec.setVisibility(View.GONE);
				
				// An empty or null name clears the title rather than leaving a recycled row's text
				// in place.
				if(getItem(position).name != null && getItem(position).name.length() > 0)
					viewHolder.title.setText(getItem(position).name);
				else
					viewHolder.title.setText(null);
				
				// price
				if(getItem(position).tour_price != null){
					if(getItem(position).tour_price > 0){
						viewHolder.tour_price_from.setText(Mcontext.getString(R.string.price_from_label));
						viewHolder.tour_price_from.setVisibility(View.VISIBLE);
						viewHolder.tour_price.setText(" €" + getItem(position).tour_price);
						
						viewHolder.tour_price_container.setVisibility(View.VISIBLE);
						
					}if(getItem(position).tour_price == 0){
						viewHolder.tour_price.setText(Mcontext.getString(R.string.price_free_label));
						viewHolder.tour_price_from.setVisibility(View.GONE);
						viewHolder.tour_price_container.setVisibility(View.VISIBLE);
						
					}
					
				}else{
					viewHolder.tour_price_container.setVisibility(View.GONE);
				}
				
				
				// The layout's two-line limit; a top-location row below raises it to three.
				viewHolder.info.setMaxLines(2);
				if(getItem(position).shortDescription != null && getItem(position).shortDescription.length() > 0){
					// Tabs and line breaks become spaces so the description flows within the line
					// limit; for example, "a\r\nb" becomes "a b".
					String desc = getItem(position).shortDescription.replaceAll("(\\t|\\r?\\n)", " ");
					viewHolder.info.setText(desc);
				}else
					viewHolder.info.setText(null);
				
				
				// A chain parent shows a count of its locations: the hidden-children entry is used
				// when present, otherwise chainChildrenIds; a count of exactly 1 uses the singular
				// string.
				if(getItem(position).isChainParent){
					String chainText;
					if(hiddenChainEntities != null && hiddenChainEntities.get(getItem(position).id) != null){
						if(hiddenChainEntities.get(getItem(position).id).size() == 1){
							chainText = String.format(Mcontext.getString(R.string.results_list_chain_loc_row_singular), hiddenChainEntities.get(getItem(position).id).size());
						}else{
							chainText = String.format(Mcontext.getString(R.string.results_list_chain_loc_row), hiddenChainEntities.get(getItem(position).id).size());
						}
						
					}else{
						if(getItem(position).chainChildrenIds.size() == 1){
							chainText = String.format(Mcontext.getString(R.string.results_list_chain_loc_row_singular), getItem(position).chainChildrenIds.size());
						}else{
							chainText = String.format(Mcontext.getString(R.string.results_list_chain_loc_row), getItem(position).chainChildrenIds.size());
						}
					}
					viewHolder.location.setText(chainText);
					viewHolder.locIcon.setImageResource(R.drawable.list_chain_tag);
					viewHolder.locIcon.setVisibility(View.VISIBLE);
				}else{
					// A null locality falls back to the location filter's name, except for a top
					// location, which clears the location line and lets the description take three
					// lines; an empty locality clears the line.
					if(getItem(position).locality == null){
						if(getItem(position).location != null && getItem(position).location.filterName != null && getItem(position).location.filterName.length() > 0){
							if(!getItem(position).location.isTopLocation(getItem(position).location.filterParentID)){
								viewHolder.location.setText(getItem(position).location.filterName);
								viewHolder.locIcon.setImageResource(R.drawable.list_loc_tag);
								viewHolder.locIcon.setVisibility(View.VISIBLE);
							}else{
								viewHolder.location.setText(null);
								viewHolder.locIcon.setVisibility(View.INVISIBLE);
								//Limit information line
								viewHolder.info.setMaxLines(3);
								viewHolder.info.setEllipsize(TextUtils.TruncateAt.END);
							}
						}else{
							viewHolder.location.setText(null);
							viewHolder.locIcon.setVisibility(View.INVISIBLE);
						}
					}else if(getItem(position).locality.length() == 0){
						viewHolder.location.setText(null);
						viewHolder.locIcon.setVisibility(View.INVISIBLE);
					}else{
						viewHolder.location.setText(getItem(position).locality);
						viewHolder.locIcon.setImageResource(R.drawable.list_loc_tag);
						viewHolder.locIcon.setVisibility(View.VISIBLE);
					}
					
				}
				
				
				// The path is reset to empty on every bind, so the test below reduces to a
				// non-empty categoryTree and the path is always rebuilt from scratch.
				getItem(position).catTreePath ="";
				//Build a short category path from the category tree
				if(
						(getItem(position).catTreePath == null || getItem(position).catTreePath.length() == 0)
						&& getItem(position).categoryTree != null && 
						getItem(position).categoryTree.size() > 0){

					// Works on a copy so that removing matched filters never changes the entity's
					// own categoryTree.
					ArrayList<Filter> temp = new ArrayList<Filter>();
					for (Filter cat : getItem(position).categoryTree) {
						temp.add(cat);
					}
					Iterator<Filter> itr = temp.iterator();
					while (itr.hasNext()){
						Filter element = itr.next();
						// First pass: filters directly under catFilterID, by parent id or by a
						// code starting with the id plus "#", are joined with ", "; for example,
						// with id "12" the code "12#5" matches.
						if((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(catFilterID)) ||
								element.filterCode.regionMatches(0, catFilterID+"#", 0, (catFilterID+"#").length()))
						{
							
							if(getItem(position).catTreePath != null && getItem(position).catTreePath.length() > 0)
								getItem(position).catTreePath += ", ";
							
							// When the entity's main category equals the "1-2-3 days" filter
							// value, the text after the first ">" of filterPath is used; for
							// example, "Tours>Boat" gives "Boat", and a path with no ">" is used
							// whole.
							if(GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(getItem(position).mainCategory)){
								if(element.filterPath != null && element.filterPath.length() > 0)
									getItem(position).catTreePath += element.filterPath.substring(element.filterPath.indexOf(">")+1, element.filterPath.length());
								
							}else{
								
								
								// Codes starting with "46#" get the cuisine label in front, only
								// while the path does not already contain it, with a leading space
								// when the path is not empty.
								if(
										element.filterCode.regionMatches(0, "46#", 0, "46#".length())
										&& getItem(position).catTreePath != null && !getItem(position).catTreePath.contains(Mcontext.getString(R.string.cuisine))){
									if(getItem(position).catTreePath != null && !getItem(position).catTreePath.equals("")){
										
										getItem(position).catTreePath += " "+Mcontext.getString(R.string.cuisine)+": ";
									}else{
										getItem(position).catTreePath += Mcontext.getString(R.string.cuisine)+": ";
									}
								}
								
								getItem(position).catTreePath += element.filterName;
							}
							// Each matched filter is removed so that the grouping pass below
							// cannot add it a second time.
							itr.remove();
							
						}
					}
					// Second pass: for each filter in the tree, the remaining filters that share
					// its parent id, have a code prefixed by that parent, or have the same code
					// are joined into one group; each filter lands in one group at most because
					// matches are removed.
					for (Filter filter : getItem(position).categoryTree) {
						String str ="";
						itr = temp.iterator();
						while (itr.hasNext()){
							Filter element = itr.next();
							if((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(filter.filterParentID)) ||
									element.filterCode.regionMatches(0, filter.filterParentID+"#", 0, (filter.filterParentID+"#").length()) ||
									element.filterCode.equalsIgnoreCase(filter.filterCode))
							{
								if(str != null && str.length() > 0)
									str += ", ";
								
								if(GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(getItem(position).mainCategory)){
									if(element.filterPath != null && element.filterPath.length() > 0)
										str += element.filterPath.substring(element.filterPath.indexOf(">")+1, element.filterPath.length());
								}else{
									if(
											element.filterCode.regionMatches(0, "46#", 0, "46#".length())
											&& getItem(position).catTreePath != null && !getItem(position).catTreePath.contains(Mcontext.getString(R.string.cuisine)))
										str += Mcontext.getString(R.string.cuisine)+": ";
									
									str += element.filterName;
									
								}
								itr.remove();
							}
						}
						// A non-empty group is appended after " / "; for example, "Greek" and
						// "Bars, Cafes" give "Greek / Bars, Cafes".
						if(str.length() > 1){
							if(getItem(position).catTreePath.length() > 0){
								getItem(position).catTreePath += " / "+str;
							}else{
								getItem(position).catTreePath = str;
							}
						}
						
					}
					
					
				}
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift when there is no category.
				if(getItem(position).catTreePath != null && getItem(position).catTreePath.length() > 0){
					viewHolder.category.setText(getItem(position).catTreePath.trim());
					viewHolder.catIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.category.setText(null);
					viewHolder.catIcon.setVisibility(View.INVISIBLE);
				}
				
				//end of parsing 
				
				//set distance when available
				if(getItem(position).distance >= 0.0 && tabnum ==2){
					setDistance(viewHolder.nearMe, position);
					
				}else{
					viewHolder.nearMe.setVisibility(View.GONE);
				}
			}

		}else if(ComingFrom == GlobalConstants.OPEN_NEARME_LIST){
			// Near-me rows use a smaller layout in which the info view holds the category path and
			// the location view holds the distance.
			if (convertView == null) {

				viewHolder = new ViewHolder();

				v = vi.inflate(R.layout.nearme_row, parent, false);
				
				viewHolder.title = (TextView)v.findViewById(R.id.nearme_row_title);
				viewHolder.info = (TextView)v.findViewById(R.id.nearme_row_category);
				viewHolder.logo = (ImageView)v.findViewById(R.id.nearme_row_logo);
				viewHolder.location = (TextView) v.findViewById(R.id.nearme_distance);
				viewHolder.nearmeArrow = (ImageView)v.findViewById(R.id.nearme_row_arrow);

				v.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.title.setTypeface(Bold);
			viewHolder.info.setTypeface(Regular);
			viewHolder.location.setTypeface(Bold);
			// The title is set only when the name is non-null.
			if(getItem(position).name != null)
				viewHolder.title.setText(getItem(position).name);
			
			// The same rebuild as in the results branch, except that the first pass is keyed by
			// the entity's mainCategory instead of catFilterID, and the grouping pass does not
			// match on an equal code.
			getItem(position).catTreePath ="";
			//Build a short category path from the category tree
			if((getItem(position).catTreePath == null || getItem(position).catTreePath.length() == 0)
					&& getItem(position).categoryTree != null && getItem(position).categoryTree.size() > 0){

				ArrayList<Filter> temp = new ArrayList<Filter>();
				for (Filter cat : getItem(position).categoryTree) {
					temp.add(cat);
				}
				Iterator<Filter> itr = temp.iterator();
				while (itr.hasNext()){
					Filter element = itr.next();
					if((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(getItem(position).mainCategory)) ||
							element.filterCode.regionMatches(0, getItem(position).mainCategory+"#", 0, (getItem(position).mainCategory+"#").length()))
					{
						
						if(getItem(position).catTreePath != null && getItem(position).catTreePath.length() > 0)
							getItem(position).catTreePath += ", ";
						
						if(GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(getItem(position).mainCategory)){
							if(element.filterPath != null && element.filterPath.length() > 0)
								getItem(position).catTreePath += element.filterPath.substring(element.filterPath.indexOf(">")+1, element.filterPath.length());
							
						}else{
							
							
							if(
									element.filterCode.regionMatches(0, "46#", 0, "46#".length())
									&& getItem(position).catTreePath != null && !getItem(position).catTreePath.contains(Mcontext.getString(R.string.cuisine))){
								if(getItem(position).catTreePath != null && !getItem(position).catTreePath.equals("")){
									getItem(position).catTreePath += " "+Mcontext.getString(R.string.cuisine)+": ";
								}else{
									getItem(position).catTreePath += Mcontext.getString(R.string.cuisine)+": ";
								}
							}
							
							getItem(position).catTreePath += element.filterName;
						}
						itr.remove();
						
					}
				}
				for (Filter filter : getItem(position).categoryTree) {
					String str ="";
					itr = temp.iterator();
					while (itr.hasNext()){
						Filter element = itr.next();
						if((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(filter.filterParentID)) ||
								element.filterCode.regionMatches(0, filter.filterParentID+"#", 0, (filter.filterParentID+"#").length()))
						{
							if(str != null && str.length() > 0)
								str += ", ";
							
							if(GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(getItem(position).mainCategory)){
								if(element.filterPath != null && element.filterPath.length() > 0)
									str += element.filterPath.substring(element.filterPath.indexOf(">")+1, element.filterPath.length());
							}else{
								if(
										element.filterCode.regionMatches(0, "46#", 0, "46#".length())
										&& getItem(position).catTreePath != null && !getItem(position).catTreePath.contains(Mcontext.getString(R.string.cuisine)))
									str += Mcontext.getString(R.string.cuisine)+": ";
								
								str += element.filterName;
								
							}
							itr.remove();
						}
					}
					if(str.length() > 1){
						if(getItem(position).catTreePath.length() > 0){
							getItem(position).catTreePath += " / "+str;
						}else{
							getItem(position).catTreePath = str;
						}
					}
					
				}
				
				
			}
			// The info line shows the trimmed path whenever it is non-null, so an empty path gives
			// an empty line.
			if(getItem(position).catTreePath != null)
				viewHolder.info.setText(getItem(position).catTreePath.trim());
			
			//end of parsing 
			
			//set distance when available
			if(getItem(position).distance >= 0.0){
				setDistance(viewHolder.location, position);
				
			}
			
			// The row icon is looked up by the name homePrefix followed by the main category, then
			// set from the resulting resource id.
			String path = GlobalConstants.homePrefix+getItem(position).mainCategory;
			int res = GlobalConstants.getDrawable(Mcontext, path);
			viewHolder.logo.setImageResource(res);
		}

		return v;
	}
	
	/**
	 * Reads the unit from shared preferences and formats with the default locale to at most one
	 * decimal place; for example, 3.46 km shows as "3.5".
	 */
	private void setDistance(TextView text, int position){
		String distance ="";
		String preference = GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT);
		String unitName="";
		if (preference.equalsIgnoreCase("Km")){
			
				// An exact zero skips formatting here because the "< 0.1" text below replaces it.
				if(getItem(position).distance > 0.0){
					Double dis = getItem(position).distance;
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					distance = nf.format(dis);
				}
					unitName = Mcontext.getString(R.string.settings_distance_km_name);
		} 
		
		else if (preference.equalsIgnoreCase("Miles")){
			
				if(getItem(position).distance > 0.0){
					// Kilometres are converted with the factor 0.621; for example, 5 km gives
					// 3.105, which shows as "3.1".
					Double value = getItem(position).distance * 0.621;
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					distance = nf.format(value);
				}
					// The singular unit is chosen only when the formatted text is exactly "1"; for
					// example, 1.6 km gives 0.9936, which rounds to "1" mile.
					if(distance.equals("1"))
						unitName = Mcontext.getString(R.string.settings_distance_mile_name);
					else
						unitName = Mcontext.getString(R.string.settings_distance_miles_name);
		}
		String dist = distance+" "+unitName;
		
		// A distance of exactly zero is shown as "< 0.1" followed by the unit name instead of a
		// number.
		if(getItem(position).distance == 0.0 ){
			dist = "< 0.1 "+unitName;
		}
	
		text.setVisibility(View.VISIBLE);
		text.setText(dist);
	}
	
	/**
	 * Both typefaces are loaded from assets in the constructor and shared by every row.
	 */
	Typeface Regular;
	Typeface Bold;

}

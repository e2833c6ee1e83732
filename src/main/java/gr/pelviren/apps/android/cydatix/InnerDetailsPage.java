/*
 * Shows the detail screen for one entity that a caller first places in
 * GlobalConstants.innerDetailsPageList. onCreate reads the intent extras, binds the views, sets up
 * booking and the chain-related attribute groups, then starts buildModel. buildModel flattens the
 * entity's attribute groups into ModelObject entries on a worker thread, and onPostExecute passes
 * them to applyModel, which turns each entry into a row through DetailsModelBuilder. Back
 * navigation stays blocked until finishedLoading is set half a second after the rows are applied.
 * onResume refreshes the favourite icon and sends analytics each time the screen returns;
 * detailsEntity, modelList and the GlobalConstants caches are the state these steps share.
 */
package gr.pelviren.apps.android.cydatix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Attribute;
import gr.pelviren.apps.android.cydatix.entities.AttributesGroup;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.handlers.DetailsModelBuilder;
import gr.pelviren.apps.android.cydatix.handlers.InnerChainEntitiesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.BookingManager;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InnerDetailsPage extends TopActivity  {
	
	ScrollView ScrollContainer;
	LinearLayout container, loader; 
	
	RelativeLayout header;
	TextView title;
	Typeface bold;
	
	ImageView favourites;
	/**
	 * Filled by buildModel on the worker thread and read by applyModel on the UI thread, only
	 * after onPostExecute hands control back.
	 */
	ArrayList<ModelObject> modelList;
	private String catFilterID;
	/**
	 * Holds at most one entity, and every method reads index 0, so each call assumes onCreate has
	 * already added it.
	 */
	public ArrayList<Entity> detailsEntity;
	DetailsModelBuilder modelBuilder;
	
	/**
	 * finishedLoading stays false until 500 ms after applyModel runs, and both back handlers check
	 * it.
	 */
	boolean isComingFromChild, isComingFromParent, useMainCategory, finishedLoading, showAdvertorial;
	/**
	 * Stays null unless checkBookingDisplay created a manager for an accommodation entity.
	 */
	BookingManager bookingManager;
	View bookingView;
	private String locFilterID;


	/**
	 * Only assigns the map to the global hidden-children cache and does not launch any screen
	 * itself.
	 */
	public static void startInnerDetailsPage(HashMap<String, ArrayList<Entity>> hiddenEntities){

		GlobalConstants.hiddenChainChildrencache = hiddenEntities;

	}

	/**
	 * Acts only when the list has exactly one entity; an empty list, null or two or more entries
	 * do nothing. The global list must be replaced before startActivity, because the new page's
	 * onCreate reads its first entry.
	 */
	public void OnResponseExternalLaunch(ArrayList<Entity> listArray) {

		if (listArray != null && listArray.size() > 0 && listArray.size() == 1) {

			GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
			GlobalConstants.innerDetailsPageList.add(
					CacheConstants.getCompleteEntity(
							this,
							listArray.get(0).id,
							listArray.get(0),
							listArray.get(0).mainCategory,
							null,
							0,
							false));

			Intent intent = new Intent(InnerDetailsPage.this,
					InnerDetailsPage.class);
			// The entity's main category becomes fltCatID, the category filter the new page uses
			// for booking, statistics and the category path.
			intent.putExtra("fltCatID", listArray.get(0).mainCategory);
			intent.putExtra("showAdvertorial", false);
			startActivity(intent);


			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		}
	}




	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		// When the inherited closeActivity flag is set, the page finishes at once without reading
		// extras or binding views.
		if(closeActivity){				
			finish();

		}else{
			Bundle bund = getIntent().getExtras();		
			// Without extras the flags stay false and both filter IDs stay null, so the statistics
			// step and the first booking branch are skipped.
			if(bund!=null){				
				catFilterID = bund.getString("fltCatID");
				locFilterID = bund.getString("fltLocID");
				isComingFromChild = bund.getBoolean("isComingFromChainChild");
				isComingFromParent = bund.getBoolean("isComingFromChainParent");
				useMainCategory = bund.getBoolean("useMainCategory");
				showAdvertorial = bund.getBoolean("showAdvertorial");
			}
			bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"); 
			header = (RelativeLayout) findViewById(R.id.header);
			title = (TextView) findViewById(R.id.header_title_large);
			ScrollContainer = (ScrollView) findViewById(R.id.details_scroll_container);
			container = (LinearLayout) findViewById(R.id.details_main_container);
			favourites = (ImageView) findViewById(R.id.favourite_button);
			loader = (LinearLayout) findViewById(R.id.details_main_loader);
			bookingView = findViewById(R.id.details_booking_view);
			
			ScrollContainer.setVerticalScrollBarEnabled(false);
			ScrollContainer.setHorizontalScrollBarEnabled(false);
			
			title.setTypeface(bold);

			detailsEntity = new ArrayList<Entity>();
		

			// The page is built only from a list a caller prepared globally, and only its first
			// entry is used. Without it, detailsEntity stays empty, and onResume skips its work.
			if(GlobalConstants.innerDetailsPageList!=null){
				
				detailsEntity.add(GlobalConstants.innerDetailsPageList.get(0));

				// set title
				if(detailsEntity.get(0).name != null && detailsEntity.get(0).name.length()>0)
					title.setText(detailsEntity.get(0).name);

				// Runs before the chain steps and the model build, so bookingManager and the
				// booking view are ready when applyModel lays the scroll container above that
				// view.
				checkBookingDisplay();

				//===>>>Chain Entities

				//set All children of a Chain parent one right after the other
				checkAndSetInnerListChainChildren();

				//set a link with a single option (all stores) for the chain parent
				checkAndSetChainLink();

				// Built after the chain steps, so the builder gets the entity with its chain link
				// group already added or removed.
				modelBuilder = new DetailsModelBuilder(container, this, detailsEntity.get(0), catFilterID, useMainCategory, showAdvertorial);

				// The task runs in the background while the next call builds the gallery and
				// seasonality rows at once on the UI thread, without waiting for it.
				new buildModel().execute();
				
				//===>build some of the modules which don't exist in the model builder
				BuildStaticDesignModules();
				//store category visit statistics for the details page
				if(GlobalConstants.CATEGORY_STATS){
					if (catFilterID!=null){
						// The second ID comes from getSecondMainCategoryID and may be null when
						// the entity has no other main category.
						GlobalConstants.storeCategoryVisitTimes(catFilterID,getSecondMainCategoryID(),GlobalConstants.DETAILS_PAGE, this);
					}
				}				
			}		
		}
	}
		
	
	/**
	 * Calls stopAllActions(true) on the footer here; onPostExecute later calls
	 * stopAllActions(false) once loading has finished.
	 */
	private void BuildStaticDesignModules() {
		
		//==>gallery
		modelBuilder.buildGalleryRow(this);
		//==>seasonality
		modelBuilder.buildSeasonalityRow(this);
		
		footerManager.stopAllActions(true);
	}

	



	@Override
	protected int getLayoutResourceId() {
		return R.layout.inner_details_main;
	}
	
	@Override
	public void onBackClick(View v) {
		// Ignores back clicks until finishedLoading is set.
		if(finishedLoading)
			super.onBackClick(v);
	}
	@Override
	public void onBackPressed() {
		// An open calendar selector is closed first. Otherwise the page closes only once loading
		// has finished, whether or not a booking manager exists.
		if(bookingManager != null){
			if(bookingManager.calendarSelectorisOpened)
				bookingManager.closeCalendarSelector();
			else if(finishedLoading)
				super.onBackPressed();
		}
		else if(finishedLoading)
			super.onBackPressed();
	}

	@Override
	public void onResume() {		
		super.onResume();
		
		// Skipped when onCreate added no entity. The favourite state is read from the cache again
		// on every resume, so a change made on another screen shows here.
		if(detailsEntity!=null && detailsEntity.size()>0){
			//set favourite structure
			if (detailsEntity.get(0).entName.startsWith("__HIDDEN__")){
				favourites.setVisibility(View.GONE);
			}else{
				if(CacheConstants.isFavourite(detailsEntity.get(0).id)){

					detailsEntity.get(0).is_favourite = true;
					favourites.setImageResource(R.drawable.add_fav_selected);
				}
				else{
					detailsEntity.get(0).is_favourite = false;
					favourites.setImageResource(R.drawable.add_fav);
				}
			}
				
			
			//set advertorial stats
			if(modelBuilder != null && modelBuilder.hasAdvertorialImage && GlobalConstants.mainfilters!=null && GlobalConstants.mainfilters.get(catFilterID)!=null){
				modelBuilder.sendAnalyticsForAdvertorial(GlobalConstants.mainfilters.get(catFilterID).advertorial, catFilterID);
				modelBuilder.sendAnalyticsForAdvertorial(GlobalConstants.mainfilters.get(catFilterID).advertorialAbove, catFilterID);
				modelBuilder.sendAnalyticsForAdvertorial(GlobalConstants.mainfilters.get(catFilterID).advertorialBelow, catFilterID);
			}
			// Analytics entity view
			GlobalConstants.AnalyticsSendEvent(this, "screen_view", "entity_details",detailsEntity.get(0).id, 0, true, true);

			// Analytics screen view
			GlobalConstants.AnalyticsSendView(this, "entity_details");

			if (GlobalConstants.LOGENABLE)
				Log.d("DetailsActivity", "OnResume");
		}		
	}

	public void onFavouriteAction(View v){		

		// Uses is_favourite, as refreshed by onResume, to choose between removing and adding.
		if(detailsEntity.get(0).is_favourite){
			favourites.setImageResource(R.drawable.add_fav_click);
			favourites.setImageResource(R.drawable.add_fav);
			// The icon changes before the cache call, and back when the call fails. is_favourite
			// and the toast change only when the call returns true.
			if(CacheConstants.deleteFavouriteEntity(detailsEntity.get(0).id)){				
				
				detailsEntity.get(0).is_favourite = false;
				Toast.makeText(this, getString(R.string.innerdetails_screen_removed_from_favourites), Toast.LENGTH_SHORT).show();
				// Analytics
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "entity_favorite_removed",detailsEntity.get(0).id, 0, true, true);
			}
			else favourites.setImageResource(R.drawable.add_fav_selected);
		}		
		else{
			favourites.setImageResource(R.drawable.add_fav_click);
			// The click icon is replaced at once by the selected icon, which shows the expected
			// result while the cache call runs.
			favourites.setImageResource(R.drawable.add_fav_selected);
			if(CacheConstants.addFavouriteEntity(detailsEntity.get(0).id)){
				
				detailsEntity.get(0).is_favourite = true;
				Toast.makeText(this, getString(R.string.innerdetails_screen_added_to_favourites), Toast.LENGTH_SHORT).show();
				// Analytics
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "entity_favorite_added",detailsEntity.get(0).id, 0, true, true);
			}
			else favourites.setImageResource(R.drawable.add_fav);
		}
	}
	
	/**
	 * One pending row. tmlName selects the builder method in applyModel, groupName is used only by
	 * "section" entries, and attr is null for "section", "video" and "end".
	 */
	class ModelObject{
		
		String tmlName, groupName;
		Attribute attr;
		
		public ModelObject(String template, String groupName, Attribute attibute) {
			tmlName = template;
			attr = attibute;
			this.groupName = groupName;
		}
	}
	
	
	/**
	 * Rebuilds modelList on each run. Groups with no attributes add nothing, and attributes with
	 * an unmatched templateId are dropped. For example, group A holding a SINGLE_ROW and a VIDEO
	 * attribute plus an empty group B give section A, single_row, video, end.
	 */
	private class buildModel extends AsyncTask<Void, Void, Void>{		

		@Override
		protected Void doInBackground(Void... params) {
			modelList = new ArrayList<InnerDetailsPage.ModelObject>();
			if(detailsEntity.get(0).attrGroupList!=null && detailsEntity.get(0).attrGroupList.size()>0){
				
				for (int i = 0; i < detailsEntity.get(0).attrGroupList.size(); i++) {					
					
					AttributesGroup group = detailsEntity.get(0).attrGroupList.get(i);
					ArrayList<Attribute> attrList = group.attributes;	
					
					if(attrList!=null && attrList.size()>0){						
						modelList.add(new ModelObject("section", detailsEntity.get(0).attrGroupList.get(i).name, null));
						for (int x = 0; x < attrList.size(); x++) {
							Attribute attr = attrList.get(x);
							if(attr.templateId.equals(Enumerations.TemplateID.SINGLE_ROW.name())){
									
									//==========================ONLY FOR INNER DETAILS PAGE========

									if(attr.title.equalsIgnoreCase(getString(R.string.innerdetails_screen_learn_more_type))){
										if(detailsEntity.get(0).catTreePath!=null){
											// Clearing the path means the rebuild below runs on
											// every pass through this attribute instead of reusing
											// an earlier result.
											detailsEntity.get(0).catTreePath = "";			 



											if (detailsEntity.get(0).catTreePath == null || detailsEntity.get(0).catTreePath.length()==0 ){
												if (detailsEntity.get(0).categoryTree != null && detailsEntity.get(0).categoryTree.size() > 0) {
													// Works on a copy so the two passes can remove
													// matched items without changing the entity's
													// categoryTree.
													ArrayList<Filter> remainingFilters = new ArrayList<Filter>();
													for (Filter cat : detailsEntity.get(0).categoryTree) {
														remainingFilters.add(cat);
													}

													// First pass: print all main
													// categories related to this
													// entity
													// for tour types the main
													// category is at 1st level,
													// tour type is at second
													// level
													Iterator<Filter> itr = remainingFilters.iterator();
													while (itr.hasNext()) {
														Filter element = itr.next();

														// First pass: this takes categories whose parent is
														// catFilterID or whose code starts with catFilterID
														// plus "#". For example, catFilterID "12" matches
														// code "12#5". Matched items are removed from remainingFilters
														// so the second pass cannot list them again.
														if ((element.filterParentID != null
																&& element.filterParentID
																.equalsIgnoreCase(catFilterID)) ||
																(element.filterCode.regionMatches(0, catFilterID + "#", 0,
																		(catFilterID + "#").length()))) {									 

															// Separates first-pass items with ", " once the path
															// already has text.
															if (detailsEntity.get(0).catTreePath != null
																	&& detailsEntity.get(0).catTreePath
																	.length() > 0) {
																detailsEntity.get(0).catTreePath = detailsEntity.get(0).catTreePath
																		+ ", ";
															}

															// When the entity's main category equals the value
															// stored under "1-2-3 days", the path uses the text
															// after the first ">" of filterPath instead of
															// filterName. For example, "Tours>Walking" gives
															// "Walking", and a path with no ">" is taken whole
															// because indexOf returns -1.
															if (GlobalConstants.filters
																	.containsKey("1-2-3 days")
																	&& GlobalConstants.filters
																	.get("1-2-3 days")
																	.equalsIgnoreCase(
																			detailsEntity.get(0).mainCategory)) {
																if (element.filterPath != null
																		&& element.filterPath.length() > 0) {
																	detailsEntity.get(0).catTreePath = detailsEntity.get(0).catTreePath
																			+ element.filterPath
																			.substring(
																					element.filterPath
																					.indexOf(">") + 1,
																					element.filterPath.length());
																}
															} else {
																// A code starting with "46#" gets the cuisine label
																// once, and only if the path does not contain it
																// yet. The label is preceded by a space when the
																// path already has text.
																if (element.filterCode
																		.regionMatches(0, "46#", 0,
																				"46#".length())
																		&& detailsEntity.get(0).catTreePath != null
																		&& !detailsEntity.get(0).catTreePath
																		.contains(getString(R.string.cuisine))) {
																	// if it is
																	// first
																	// cuisine
																	if (detailsEntity.get(0).catTreePath != null
																			&& !detailsEntity.get(0).catTreePath
																			.equals("")) {
																		detailsEntity.get(0).catTreePath = detailsEntity
																				.get(0).catTreePath
																				+ " "
																				+ getString(R.string.cuisine)
																				+ ": ";
																	} else {
																		// add
																		// cuisine
																		detailsEntity.get(0).catTreePath = detailsEntity
																				.get(0).catTreePath
																				+ getString(R.string.cuisine)
																				+ ": ";

																	}
																}
																detailsEntity.get(0).catTreePath = detailsEntity
																		.get(0).catTreePath
																		+ element.filterName;

															}
															// Removing the matched item keeps the second pass
															// from listing it again.
															itr.remove();
														}
													}

													// secondary
													for (Filter filter : detailsEntity
															.get(0).categoryTree) {
														// Second pass: for each category, this collects the
														// remainingFilters entries that share its parent,
														// whose code starts with that parent plus "#", or
														// that have the same code. They are joined with ",
														// ". Removal keeps each entry in at most one group.
														String groupText = "";
														// A fresh iterator is taken for each category
														// because earlier groups have already removed their
														// items.
														itr = remainingFilters.iterator();
														while (itr.hasNext()) {
															Filter element = itr.next();

															if ((element.filterParentID != null && element.filterParentID
																	.equalsIgnoreCase(filter.filterParentID))
																	|| (element.filterCode
																	.regionMatches(
																			0,
																			filter.filterParentID
																			+ "#",
																			0,
																			(filter.filterParentID + "#")
																			.length()))
																			|| element.filterCode
																			.equalsIgnoreCase(
																					filter.filterCode)
																					) {
																if (groupText != null && groupText.length() > 0) {
																	groupText = groupText + ", ";
																}

																if (GlobalConstants.filters
																		.containsKey("1-2-3 days")
																		&& GlobalConstants.filters
																		.get("1-2-3 days")
																		.equalsIgnoreCase(
																				detailsEntity.get(0).mainCategory)) {
																	if (element.filterPath != null
																			&& element.filterPath.length() > 0) {
																		groupText = groupText
																				+ element.filterPath
																				.substring(
																						element.filterPath
																						.indexOf(">") + 1,
																						element.filterPath.length());
																	}
																} else {
																	// Here the cuisine label is added once per group,
																	// since the check looks at groupText and not at the
																	// whole path.
																	if (element.filterCode
																			.regionMatches(0, "46#", 0,
																					"46#".length())
																			&& detailsEntity.get(0).catTreePath != null
																			&& !groupText.contains(getString(R.string.cuisine))) {
																		// if it is first cuisine
																		groupText = groupText + getString(R.string.cuisine) + ": ";
																	}
																	groupText = groupText + element.filterName;

																}
																itr.remove();
															}
														}

														// Empty and single-character groups are dropped; the
														// rest are joined with " / ". For example, path
														// "Hotels" and group "Pool, Spa" give "Hotels /
														// Pool, Spa".
														if (groupText.length() > 1) {
															if (detailsEntity.get(0).catTreePath
																	.length() > 0) {
																detailsEntity.get(0).catTreePath = detailsEntity
																		.get(0).catTreePath
																		+ " / " + groupText;
															} else {
																detailsEntity.get(0).catTreePath = groupText;
															}
														}

													}
												}

											} 

											// Only the ends are trimmed, and the text set on the
											// attribute may be an empty string when no category
											// matched.
											if(detailsEntity.get(0).catTreePath != null && detailsEntity.get(0).catTreePath.length()>0)
												detailsEntity.get(0).catTreePath = detailsEntity.get(0).catTreePath.trim();
											attr.text = detailsEntity.get(0).catTreePath;
										}
									}
									
									//=============================
									modelList.add(new ModelObject("single_row", null, attr));
							}
							else if(attr.templateId.equals(Enumerations.TemplateID.MAP.name())){
								//Map retrieves address lat long from filter fields
								if(attr.extraAttirbuteFields.containsKey("lat") 
										&& attr.extraAttirbuteFields.containsKey("long")){
									
									// Both keys must exist before the values are read. A chain
									// parent gets a map row even with empty coordinates.
									String lat = attr.extraAttirbuteFields.get("lat");
									String longi= attr.extraAttirbuteFields.get("long");
									
									if((lat!=null && lat.length()>0 
										&& longi!=null && longi.length()>0) 
										|| detailsEntity.get(0).isChainParent)
										modelList.add(new ModelObject("map", null, attr));
								}
							}
							else if(attr.templateId.equals(Enumerations.TemplateID.VIDEO.name())){
								// The video entry carries no attribute; buildVideoRow takes no
								// arguments.
								modelList.add(new ModelObject("video", null, null));
							}
							else if(attr.templateId.equals(Enumerations.TemplateID.DOUBLE_ROW.name())){
								modelList.add(new ModelObject("double_row", null, attr));
							}
							else if(attr.templateId.equals(Enumerations.TemplateID.ENTITY.name())){
								modelList.add(new ModelObject("entity", null, attr));
							}
							else if(attr.templateId.equals(Enumerations.TemplateID.SINGLE_OPTION_LINK.name())){
								modelList.add(new ModelObject("link", null, attr));
							}
						}
					}
				}
				modelList.add(new ModelObject("end", null, null));
			}
			try {
				// Holds the worker for 500 ms, which delays onPostExecute and keeps the loader
				// visible at least that long.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
			// Hides the loader before the rows are added to the container.
			loader.setVisibility(View.GONE);
			
			
			applyModel();
			
			// The Handler is created on the UI thread, so the delayed run also executes there.
			// Until it fires, both back handlers ignore input.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finishedLoading = true;
					footerManager.stopAllActions(false);
				}
			}, 500);
		}
	}
	
	/**
	 * Entries are applied in list order, so sections come before their attributes and the end row
	 * comes last. Unknown names fall to default and add nothing.
	 */
	public void applyModel(){

		if(modelList!=null && modelList.size()>0){
			for (ModelObject obj : modelList) {
				switch (obj.tmlName) {

				case "end":
					modelBuilder.buildEndRow();
					break;
				case "entity":
					modelBuilder.buildEntityRow(obj.attr);
					break;
				case "double_row":
					modelBuilder.buildDoubleRow(obj.attr);
					break;
				case "single_row":
					modelBuilder.buildSingleRow(obj.attr);
					break;
				case "section":
					modelBuilder.buildSectionRow(obj.groupName);
					break;
				case "video":
					modelBuilder.buildVideoRow();
					break;
				case "link":
					modelBuilder.buildSingleOptionLinkRow(obj.attr);
					break;
				case "map":
					modelBuilder.buildMapRow(obj.attr);
					break;
				default:
					break;
				}
			}
			
			// Runs only when modelList has entries. It lays the scroll area out between the header
			// and the booking view, so an entity with no attribute groups keeps its original
			// layout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScrollContainer.getLayoutParams());		  
			params.addRule(RelativeLayout.BELOW, header.getId());
			params.addRule(RelativeLayout.ABOVE, bookingView.getId());
			ScrollContainer.setLayoutParams(params);
		}
	}
		
	public void checkAndSetInnerListChainChildren(){
		// Only chain parents are handled. CriteriaON is used only when the page was opened neither
		// from a chain child nor from a chain parent; both of those cases use CriteriaOFF.
		if(detailsEntity.get(0).isChainParent && !isComingFromChild ){	

			if(isComingFromParent){
				InnerChainEntitiesHandler chEntHandler = new InnerChainEntitiesHandler(this, catFilterID);
				chEntHandler.setChainEntitiesForDetailsPage(detailsEntity.get(0), Enumerations.ChainCaseID.CriteriaOFF.getValue());
			}else{ //called first
				InnerChainEntitiesHandler chEntHandler = new InnerChainEntitiesHandler(this,catFilterID);
				chEntHandler.setChainEntitiesForDetailsPage(detailsEntity.get(0), Enumerations.ChainCaseID.CriteriaON.getValue());
			}
		}
		else if (detailsEntity.get(0).isChainParent && isComingFromChild) {
			InnerChainEntitiesHandler chEntHandler = new InnerChainEntitiesHandler(this,catFilterID);
			chEntHandler.setChainEntitiesForDetailsPage(detailsEntity.get(0), Enumerations.ChainCaseID.CriteriaOFF.getValue());
		}
	}
	
	//Adds a chain link for the chain parent when not all of its children are cached,
	//or removes it when they all are

	public void checkAndSetChainLink(){
		// The index starts at 0 but is used only when a matching group is found.
		boolean hasChainLinkForParent = false;
		int ChainLinkForParentIndex = 0;

		if(detailsEntity.get(0).isChainParent){

			if (detailsEntity.get(0).attrGroupList != null
					&& detailsEntity.get(0).attrGroupList.size() > 0) {

				//Search for a chain link
				for(int i=0; i<detailsEntity.get(0).attrGroupList.size(); i++ ){
					if(detailsEntity.get(0).attrGroupList.get(i).GroupRankID == Enumerations.AttrGroupID.ChainLinkForParent.getValue()){
						hasChainLinkForParent = true;
						ChainLinkForParentIndex = i;
						break;
					}
				}

				//if number of chains is equal to number of chain childs 
				if (detailsEntity.get(0).innerMapChildrenChainEntities.size() == detailsEntity.get(0).chainChildrenIds.size()){
					if (hasChainLinkForParent){
						//delete chain link because all childs are in cache

						synchronized(this){
							// The removal happens under the activity's lock, and it shifts the
							// positions of the groups that follow.
							detailsEntity.get(0).attrGroupList.remove(ChainLinkForParentIndex);
						}
					}
				}else{
					if (!hasChainLinkForParent){
						// Adds the link only when none exists yet, so a second call does not add a
						// duplicate. Nothing happens when the entity has no attribute groups.
						detailsEntity.get(0).setParentChainLinkForChild(this);
					}
				}
			}
		}
	}



	/**
	 * Returns the first main category, looked up in the SQLite database for each tree ID in order,
	 * that differs from catFilterID ignoring case. For example, IDs mapping to 5, 5 and 9 with
	 * catFilterID "5" give "9". It returns null when there are no IDs or no different category.
	 */
	public String getSecondMainCategoryID(){

		String mainCatID=null;
		if (detailsEntity.get(0).categoryTreeIds!=null){
			String flt;
			String parent;
			//search the second mainfilter and break
			for (int i=0;i<detailsEntity.get(0).categoryTreeIds.size();i++){
				flt=detailsEntity.get(0).categoryTreeIds.get(i);
				parent=CacheConstants.getMainCategory(flt, GlobalConstants.sqliteAdapter.getDatabase());
				if (!parent.equalsIgnoreCase(catFilterID)){
					mainCatID=parent;
					break;
				}
			}
		}

		return mainCatID;
	}

	public void checkBookingDisplay(){
		String url;
		// Nothing is set up when the entity has no booking URL or no booking URL template is set,
		// so bookingManager stays null.
		if(detailsEntity.get(0).booking_url != null && detailsEntity.get(0).booking_url.length()>0){

			if(GlobalConstants.BOOKING_DETAILS_URL != null){					
				// booking_url is copied as it is, "$" and "\" included.
				url = GlobalConstants.BOOKING_DETAILS_URL.replace("@@BOOKING_URL_C@@", detailsEntity.get(0).booking_url);

				// A manager is created only for accommodation. When catFilterID is set, it must
				// equal the accommodation ID. The else branch can match only when catFilterID is
				// null, and then it checks getCategoryInfo(1) instead.
				if(GlobalConstants.BOOKING_ENABLED_DETAILS && catFilterID!=null){ //in case that the booking is in details must be active for Accommodation  only
					if (catFilterID.equalsIgnoreCase(String.valueOf(Enumerations.CategoryTypeID.ACCOMMODATION.getValue())))
						bookingManager = new BookingManager(this, findViewById(R.id.details_booking_view), findViewById(R.id.details_booking_calendar_view), url);
				}else if(GlobalConstants.BOOKING_ENABLED_DETAILS 
						&& GlobalConstants.getCategoryInfo(1)!= null 
						&& GlobalConstants.getCategoryInfo(1).equalsIgnoreCase(String.valueOf(Enumerations.CategoryTypeID.ACCOMMODATION.getValue())) ){ //in case that the booking is in details must be active for Accommodation  only

					bookingManager = new BookingManager(this, findViewById(R.id.details_booking_view), findViewById(R.id.details_booking_calendar_view), url);
				}
			}
		}
	}
}

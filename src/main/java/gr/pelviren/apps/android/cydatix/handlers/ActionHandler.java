/*
 * Turns a promo Action, or an href query string, into navigation. The targets are launching an
 * external app, loading an entity asynchronously, opening a results list or filter screen, or
 * opening a URL in the store, an external browser or the in-app browser. Entity lookups go through
 * CacheConstants.getEntityFromEntityID with a class name, a method name and a handler.
 * onReceiveEntity takes a list of entities and opens a web page, a details page or a results list.
 * The screen-opening paths cast the context to Activity. Category info and innerDetailsPageList in
 * GlobalConstants are shared state written here.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import gr.pelviren.apps.android.cydatix.FiltersActivity;
import gr.pelviren.apps.android.cydatix.InnerDetailsPage;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.ResultsList;
import gr.pelviren.apps.android.cydatix.WebBrowser;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.entities.Advertorial;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.PromoEntity;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;

public class ActionHandler {
	
	public Context ctx;
	public Action action;
	public PromoItem hitem;
	public Advertorial advertorial;
	public String filterId;
	public PromoEntity pentity;
	
	public ActionHandler(){}
	
	public ActionHandler(Action action, Context ctx, String filterId, String title){
		this.action = action;
		this.ctx = ctx;
		this.filterId = filterId;
	}

	/**
	 * Only one branch runs, checked in this order: a non-empty external app launch, then an entity
	 * id, then a category id, then a URL. With a null action nothing happens. The handler passed
	 * in, which need not be this one, is what the entity lookup receives.
	 */
	public void handleAction(ActionHandler actionHandler){
		
		if (this.action != null){
			if (this.action.app_external_launch != null && this.action.app_external_launch.length()>0){
				GlobalConstants.launchExternalApp(this.ctx, this.action.app_external_launch, this.action.app_external_launch_parameters, "onReceiveEntity", "gr.pelviren.apps.android.cydatix.handlers.ActionHandler", true);
			} else if (this.action.entId != null){
				// Starts a fresh shared details list before the lookup. onReceiveEntity also
				// resets it before adding the loaded entity.
				GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
				new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.handlers.ActionHandler", "onReceiveEntity", this.ctx, actionHandler,null,  this.action.entId, false, false, null, null, null, false, -1, null, null, action.sort_by_date).execute();
			} else if (this.action.cid != null) {
				// A category id found among the main filters opens that filter's results or
				// sub-filters. Any other id is treated as a subcategory of topCategory.
				if (GlobalConstants.mainfilters.containsKey(this.action.cid)){
					Filter fromPromo = GlobalConstants.mainfilters.get(this.action.cid);
					GlobalConstants.setCategoryInfo(fromPromo.filterID, 1); //id
					GlobalConstants.setCategoryInfo(fromPromo.filterName, 2); //name
					GlobalConstants.setCategoryInfo(fromPromo.shortName,3); // short name
					int hasChildren = CacheConstants.checkIfFilterHasChildren(fromPromo.filterID, this.ctx);
					int hasLocations = CacheConstants.getCountLocationsFromFilterID(fromPromo.filterID, null,this.ctx);
					int hasRecommendation = CacheConstants.getCountOfRecommendedEntities(fromPromo.filterCode, this.ctx);
					// The results list opens directly when the filter has at most one child, at
					// most one location and no recommended entities. It also opens directly when
					// the action forces it or has more than one parameter. Example: 3 children, 0
					// locations, 0 recommendations, no forcing and 1 parameter open
					// FiltersActivity instead.
					if ((hasChildren <= 1 && hasLocations <= 1 && hasRecommendation == 0) || this.action.results_screen_directly || action.getParametersNumber()>1){
						Intent i = new Intent(this.ctx, ResultsList.class);
						i.putExtra("fltCatID", fromPromo.filterID);
						i.putExtra("all", true);
						// The title comes from the action's own title first, then the filter's
						// short name, then its full name.
						if (this.action != null && this.action.title != null){
							i.putExtra("activity_title",this.action.title);
						} else {
							if (fromPromo.shortName != null)
								i.putExtra("activity_title", fromPromo.shortName);
							else 
								i.putExtra("activity_title", fromPromo.filterName);
						}
						i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
						i.putExtra("filterCode", fromPromo.filterCode);
						// Putting an extra under the same key replaces the earlier value, so a
						// location turns "all" from true to false.
						if (this.action.locId != null){
							i.putExtra("filterID",this.action.locId);
							i.putExtra("hasLocation",true);
							i.putExtra("location", true);
							i.putExtra("all", false);
						}
						// Here the keyword needs at least 3 characters to start a search, while
						// getEntityFromHRef passes one of 2 or more.
						if (this.action.keyword != null && this.action.keyword.length() > 2){
							i.putExtra("search", true);
							i.putExtra("keyword", this.action.keyword);
						}
						// Each of the letters r, p, b and f adds its own flag, ignoring case. Any
						// other type adds none.
						if (action.entitiesType != null && action.entitiesType.equalsIgnoreCase("r"))
							i.putExtra("recommendation", true);
						
						if (action.entitiesType != null && action.entitiesType.equalsIgnoreCase("p"))
							i.putExtra("only_premium", true);
						
						if (action.entitiesType != null && action.entitiesType.equalsIgnoreCase("b"))
							i.putExtra("only_basic", true);
						
						if (action.entitiesType != null && action.entitiesType.equalsIgnoreCase("f"))
							i.putExtra("only_free", true);
						
						((Activity) this.ctx).startActivity(i);
						((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					} else {
						Intent intent = new Intent(this.ctx, FiltersActivity.class);
						intent.putExtra("filterID", fromPromo.filterID);
						if (this.action != null && this.action.title != null){
							intent.putExtra("activity_title", this.action.title);
						} else {
							if (fromPromo != null){
							if (fromPromo.shortName != null)
								intent.putExtra("activity_title", fromPromo.shortName);
							else 
								intent.putExtra("activity_title", fromPromo.filterName);
							}
						}
						intent.putExtra("filterCode", fromPromo.filterCode);
						intent.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
						((Activity) this.ctx).startActivity(intent);
						((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					}
				}else {
					// With no topCategory this branch opens nothing. If topCategory is not a main
					// filter, category info is left as it was and the title comes only from the
					// action.
					if (this.action.topCategory != null){
						Filter fromPromo = GlobalConstants.mainfilters.get(this.action.topCategory);
						if (fromPromo != null){
							GlobalConstants.setCategoryInfo(fromPromo.filterID, 1); //id
							GlobalConstants.setCategoryInfo(fromPromo.filterName, 2); //name
							GlobalConstants.setCategoryInfo(fromPromo.shortName,3); // short name
						}

							Intent i = new Intent(this.ctx, ResultsList.class);
							i.putExtra("filterParentId", this.action.topCategory);
							// filterID holds the subcategory id unless a location replaces it.
							// Only then is filterCode set, for example to 12#34# for topCategory
							// 12 and cid 34.
							i.putExtra("filterID", this.action.cid);
							if (this.action != null && this.action.title != null){
								i.putExtra("activity_title",this.action.title);
							} else {
								if (fromPromo != null){
									if (fromPromo.shortName != null)
										i.putExtra("activity_title", fromPromo.shortName);
									else
										i.putExtra("activity_title", fromPromo.filterName);
								}
							}
							if (this.action.locId != null){
								i.putExtra("filterID",this.action.locId);
								i.putExtra("hasLocation",true);
								i.putExtra("location", true);
								i.putExtra("all", false);
								i.putExtra("filterCode",this.action.topCategory+"#"+this.action.cid+"#");
							}
							// Reads back category slot 1, which holds the top category's id when
							// it was found above, or an earlier value otherwise.
							i.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
							i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
							((Activity) this.ctx).startActivity(i);
							((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					}
				}
			}else if (this.action.url != null) {
				// Any URL containing play.google.com opens through ACTION_VIEW as given, with
				// new-task and single-top flags. Other URLs pass through checkHttp and open in an
				// external browser or in WebBrowser, depending on openInExternalBrowser.
				if (this.action.url.contains("play.google.com")){
					Intent intentStore = new Intent(Intent.ACTION_VIEW);
					intentStore.setData(Uri.parse(this.action.url));
					intentStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentStore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					((Activity) this.ctx).startActivity(intentStore);
				}else if (this.action.openInExternalBrowser){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(GlobalConstants.checkHttp(this.action.url)));
					((Activity) this.ctx).startActivity(i);
				}else {
					Intent intent =  new Intent(this.ctx, WebBrowser.class);
					intent.putExtra("urlString",  GlobalConstants.checkHttp(this.action.url));
					((Activity) this.ctx).startActivity(intent);
					((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
				}
			}
		}
	}
	
	/**
	 * Inflates the full_ad layout without a parent and adds it on top of the activity's content.
	 * The window's own attributes serve as its layout params.
	 */
	public void setFullBanner(){
		
		Window window = ((Activity) ctx).getWindow();
		LayoutInflater inflater = LayoutInflater.from(ctx);
        RelativeLayout bannerView = (RelativeLayout)inflater.inflate(R.layout.full_ad, null, false);		
		ViewGroup.LayoutParams params = window.getAttributes();
        window.addContentView(bannerView, params);
	}
	
	/**
	 * Parses eid, cid, lid, k and t values from an href such as cid=5&lid=7&k=pizza&t=p. An entity
	 * id starts an async lookup. Without one, a category id opens the results list. The method
	 * returns null in every case.
	 */
	public ArrayList<Entity> getEntityFromHRef(ActionHandler handler, String href, String targetDelegate, String selector, Context c, String topCategory, boolean isAnimation){
		String entID = null, locId = null, catId = null, keyword = null, type = null;
		boolean hasKeyword = false;
        
        
        // Replaces this handler's action, so later reads such as those in onReceiveEntity see the
        // values parsed here.
        action = new Action();
        // With no cid, the whole href is split on "=" and its second piece is taken, so eid=42
        // gives 42. With a cid present, the pair containing eid supplies the value.
        if (href != null && href.contains("eid")){
        	if (href.contains("cid")){
        		String[] pairs = href.split("&");
        		if (pairs != null && pairs.length > 1){
        			for (int x = 0; x < pairs.length; x++) {
        				if (pairs[x].contains("eid")){
        					String[] eidPair = pairs[x].split("=");
                			entID = eidPair[1];
        				}
					}
        		}
        	}else {
        		String[] eidPair =  href.split("=");
        		if (eidPair != null && eidPair.length >1)
        			entID = eidPair[1];
        	}
        	action.entId = entID;
        }
        // A lone pair such as cid=5 goes to the else branch and gives 5. In a multi-pair href the
        // checks run in the order cid, lid, k=, t=, and the first substring match decides the
        // field.
        if (href != null && href.contains("cid")){
        	String[] pairs = href.split("&");
        	if (pairs != null && pairs.length > 1){
        		for (int i = 0; i < pairs.length; i++) {
        			if (pairs[i].contains("cid")){
        				String[] cid = pairs[i].split("=");
            			catId = cid[1];
        			}else if (pairs[i].contains("lid")){
        				String[] lid = pairs[i].split("=");
    					locId = lid[1];
        			}else if (pairs[i].contains("k=")){
        				String[] key = pairs[i].split("=");
    					keyword = key[1];
    					hasKeyword = true;
        			}else if (pairs[i].contains("t=")){
        				String[] typeSplit = pairs[i].split("=");
    					type = typeSplit[1];
        			}
        		}
        	}else {
        		String[] cid = href.split("=");
        		catId = cid[1];
        	}
        	action.cid = catId;
        	action.keyword = keyword;
        	action.entitiesType = type;
        	action.locId = locId;
        }
        // An entity id takes precedence, so an href with both eid and cid only runs the lookup.
        if (entID != null){
			new CacheConstants.getEntityFromEntityID(targetDelegate, selector, c, handler,null,  entID, false, false, null, null, null, false, -1, null, null, action.sort_by_date).execute();
		}else if(catId != null){
			Intent i = new Intent(c, ResultsList.class);
			// The keyword extra needs 2 or more characters, but the search flag below is set
			// whenever a k= pair was present.
			if (keyword != null && keyword.length() >= 2)
				i .putExtra("keyword", keyword);
			if (catId != null){
				i .putExtra("fltCatID", catId);
				i .putExtra("all", true);
			}
			if (locId != null){
				i.putExtra("filterID", locId);
				i.putExtra("hasLocation", true);
				i.putExtra("location", true);
				i.putExtra("all", false);
			}
			if (hasKeyword)
				i.putExtra("search", true);
			if (type != null && type.equalsIgnoreCase("r"))
				i.putExtra("recommendation", true);
			
			if (type != null && type.equalsIgnoreCase("p"))
				i.putExtra("only_premium", true);
			
			if (type != null && type.equalsIgnoreCase("b"))
				i.putExtra("only_basic", true);
			
			if (type != null && type.equalsIgnoreCase("f"))
				i.putExtra("only_free", true);
			i.putExtra("activity_title", CacheConstants.getCategoryname(catId, c));
			i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
			((Activity) c).startActivity(i);
			if (isAnimation)
				((Activity) c).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		}
        // The result reaches the caller through the lookup callback or the started activity, never
        // through this return value.
        return null;		
	}
	
	/**
	 * A null or empty list does nothing. A single entity is completed from the cache and shown.
	 * Several entities open a results list.
	 */
	public void onReceiveEntity(ArrayList<Entity> data){
		if (data != null && data.size() > 0){
			if (data.size() == 1){
				GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
				Entity e = CacheConstants.getCompleteEntity( this.ctx, data.get(0).id, data.get(0), data.get(0).mainCategory, null, 0, false);
				if (e != null){
					// An entity with url_content opens in the in-app browser with its favourite
					// flag and id, instead of the details page.
					if (e.url_content != null){
						Intent intent =  new Intent(this.ctx, WebBrowser.class);
						intent.putExtra("urlString",  GlobalConstants.replaceUrlUnits(e.url_content));
						intent.putExtra("isFavourite",e.is_favourite);
						intent.putExtra("entityId",e.id);
						((Activity) this.ctx).startActivity(intent);
						((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					}else {
						// The intent carries only the category and chain flags. The entity itself
						// goes through this shared list.
						GlobalConstants.innerDetailsPageList.add(e);
						Intent i = new Intent(this.ctx, InnerDetailsPage.class);
						i.putExtra("fltCatID", data.get(0).mainCategory);
						// The chain-child flag wins when both chain flags are set.
						if (data.get(0).isChainChild)
							i.putExtra("isComingFromChainChild",true);
						else if (data.get(0).isChainParent)
							i.putExtra("isComingFromChainParent",true);
						i.putExtra("showAdvertorial", false);
						((Activity) this.ctx).startActivity(i);
						((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					}
				}
				
			} else {
				// The category comes from the action's cid, then category slot 1, then the default
				// category type's value as a string. The title and sort order come from the action
				// and the home item.
				PromoItem homeItem = GlobalConstants.getHomeItem();
				Intent i = new Intent(this.ctx,ResultsList.class);
				if (this.action != null && this.action.cid != null){
					i.putExtra("fltCatID", this.action.cid);
				} else {
					i.putExtra("fltCatID", GlobalConstants.getCategoryInfo(1) != null ? GlobalConstants.getCategoryInfo(1):String.valueOf(Enumerations.CategoryTypeID.DEFAULT.getValue()));
				}
				if (this.action != null && this.action.title != null){
					i.putExtra("activity_title", this.action.title);
				} else {
					if (homeItem != null)
						i.putExtra("activity_title", GlobalConstants.getHomeItem().title);
				}
				i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
				i.putExtra("all", true);
				i.putExtra("hasList", true);
				if (homeItem != null && homeItem.action != null)
					i.putExtra("sortByDate", homeItem.action.sort_by_date);
				if (this.action !=null && this.action.entId != null)
					i.putExtra("entities", this.action.entId);
				((Activity) this.ctx).startActivity(i);
				((Activity) this.ctx).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			}
		}
	}
}

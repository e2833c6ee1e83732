/*
 * Builds the home screen as a vertical list of promo rows (banner images, category rows and
 * horizontal app galleries) from GlobalConstants.homeItems, and routes each tap through analytics
 * and category selection into an ActionHandler. Incoming extras (a "search" value, push payload
 * JSON and guest action codes) are read in onCreate and onNewIntent; guest codes 2 to 5 launch
 * UpdateActivity once storage permission is held, and otherwise store modeAction, dbUpdate and
 * configUpdate so onRequestPermissionsResult can build the same launch later. search_query is
 * shared state: the push handler or an extra fills it, and initSearchQuery consumes and clears it.
 * onCreate must initialise the database and the inflater before buildModel runs, and each onResume
 * resets the default category, closes the popover menu, re-checks the competition notification
 * boxes and starts database patches once.
 */
package gr.pelviren.apps.android.cydatix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.CompetitionHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the touch listener of the scroll container, so any touch on the list closes the
 * popover menu.
 */
public class MainActivity extends TopActivity implements View.OnTouchListener{
	
	Button 				homeScreenFav, homeScreenNearMe, homeScreenAllApps, homeScreenMenu, dialogButton1, dialogButton2;
	String 				search_query, notificationData;
	Typeface 			arialR;
	LayoutInflater 		vi;
	LinearLayout 		container;
	View 				languageSelector;
	ScrollView 			mainScrollContainer;
	/**
	 * One loader shared by the logo, banners, category icons and gallery items; its onResult
	 * callbacks drive the visibility of the views it fills.
	 */
	ImagesHandler 		imageHandler = new ImagesHandler(this);
	/**
	 * galleryLoaderNeeded is activity-wide: after any gallery image loads, later galleries no
	 * longer show their loader. patchInited and competitionAlreadyInited stop patches and
	 * notification boxes from being set up again on later resumes.
	 */
	boolean 			galleryLoaderNeeded 		= true, 
						mainActivityFirstInitiation = true,
						patchInited,
						competitionAlreadyInited;
	public boolean 		isRatingShowing 			= false;
	/**
	 * NotsBoxIsOpened tracks whether the large notification box is shown; smallNotsBoxClicked
	 * records that the small box has been dismissed, so delayed hides and flings do not hide it
	 * again.
	 */
	public boolean 		NotsBoxIsOpened,
						smallNotsBoxClicked,
						notificationsActive;
	
	ArrayList<Double>	results 				 = new ArrayList<Double>();
	TextView 			customDialogContent,
						dialogTitle;
	ImageView 			logo, 
						notificationsToggleUp, 
						notificationsToggleDown,
						notificationsSmallToggleUp;
	
	RelativeLayout 		notificationsContainer;
	View	customDialog, notificationsLayout, notificationsSmall;
	LinearLayout 		notificationsEnterButton;
	TextView 			notificationsContent, notificationButtontext, notificationsSmallContent;
	Action				action;
	GestureDetector 	gestureDetector;
	
	
	/**
	 * Guest action code kept for the storage permission callback: taken from onNewIntent, or set
	 * to 3 by the images dialog; 0 makes the callback defer to the superclass.
	 */
	int 				modeAction;
	/**
	 * onCloseback is set only by a back press, and onDestroy runs its session teardown only when
	 * it is true, so finishing to open UpdateActivity does not tear the session down. dbUpdate and
	 * configUpdate keep onNewIntent's flags for the permission callback.
	 */
	boolean 			onCloseback			 = false, 
						dbUpdate			 = false, 
						configUpdate 		 = false;
	
	/************/
	/*Popover/
	/************/
	private View 			popOver;
	/**
	 * Kept alongside popOver's visibility; Open also checks isShown because the flag can be true
	 * while the view is hidden.
	 */
	boolean 				isPopOverShowing;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// closeActivity is inherited; when set, the activity finishes without looking up views or
		// touching the database.
		if (closeActivity){
			finish();
		}
		else
		{
			// retrieve any data coming from the outside (push notification)
			Bundle bundle = getIntent().getExtras();
		    if (bundle != null) 
		    {
		    	// Either extra may be missing; a null search_query or notificationData skips the
		    	// matching step in proceedCreation.
		    	search_query 	   = bundle.getString("search");
		    	notificationData   = bundle.getString("com.parse.Data");
		    }
		    
			languageSelector 		  	= findViewById(R.id.language_selector);
			mainScrollContainer    		= (ScrollView)findViewById(R.id.home_screen_scroll_container);
			container               	= (LinearLayout) findViewById(R.id.home_screen_container);
			logo                        = (ImageView)findViewById(R.id.home_screen_logo_row);
			// SetPromo hands the logo view to the image loader first; the bundled drawable is set
			// straight after, so the view has an image of its own.
			SetPromo(logo);
			logo.setImageResource(GlobalConstants.getDrawable(this, GlobalConstants.MAIN_SCREEN_LOGO));
			
			notificationsContent 		= (TextView)findViewById(R.id.notifications_content);
			notificationsToggleDown 	= (ImageView)findViewById(R.id.notifications_toggle_down);
			notificationsToggleUp 		= (ImageView)findViewById(R.id.notifications_toggle_up);
			notificationsSmallToggleUp 	= (ImageView)findViewById(R.id.small_nots_toggle_up);
			notificationsEnterButton 	= (LinearLayout)findViewById(R.id.notifications_button);
			notificationsContainer	 	= (RelativeLayout)findViewById(R.id.notifications_container);
			
			notificationButtontext 		= (TextView)findViewById(R.id.notifications_button_text);
			notificationsSmallContent 	= (TextView)findViewById(R.id.nots_small_text);
			notificationsLayout 		= findViewById(R.id.notifications_box);
			notificationsSmall 			= findViewById(R.id.notifications_box_small);
			
			customDialog 				= findViewById(R.id.custom_dialog);
			customDialogContent 		= (TextView)findViewById(R.id.custom_dialog_content);
			dialogTitle 				= (TextView)findViewById(R.id.custom_dialog_title);
			dialogButton1 				= (Button)findViewById(R.id.custom_dialog_button1);
			dialogButton2 				= (Button)findViewById(R.id.custom_dialog_button2);
			
			homeScreenFav				= (Button)findViewById(R.id.home_screen_favs);
			homeScreenNearMe			= (Button)findViewById(R.id.home_screen_nearme);
			homeScreenAllApps			= (Button)findViewById(R.id.home_screen_allapps);
			homeScreenMenu				= (Button)findViewById(R.id.home_screen_menu);
			popOver						= findViewById(R.id.results_list_popover);
			
			// open the custom font asset
			arialR                      = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			
			//init database to proceed with the construction of home screen
			if (GlobalConstants.sqliteAdapter==null)
			{
				// The adapter is static, so a recreated activity reuses an open database instead
				// of initialising it again.
				GlobalConstants.initDatabase(this, false);
			}
			
			// Only a database without errors builds the home screen; otherwise the else branch
			// counts the failure and shows a dialog.
			if (!GlobalConstants.DatabaseProcedureError)	//if database has no errors
			{							
				
				/*** SET SESSION ID ***/
				if (GlobalConstants.SessionID == 0)
				{
					GlobalConstants.SessionID = System.currentTimeMillis();
				}
				else
				{	
					long tempSessionID 		= System.currentTimeMillis();
					long sessionTimePassed 	= (tempSessionID - GlobalConstants.SessionID) / 1000;
					if (sessionTimePassed >= 86400)
					{
						GlobalConstants.SessionID = tempSessionID;
					}
				}
				/*** END SESSION ID ***/
				
				
				/*** CACHE CATEGORY STATISTICS ***/
				if (GlobalConstants.CATEGORY_STATS)
				{
					GlobalConstants.setCategoriesPointsHashMap();
				}
				/*** END CACHE CATEGORY STATISTICS ***/
				
				
				/*** READ CATEGORY CONFIGURATION ***/
				GlobalConstants.categories = new ArrayList<Filter>();
				for (Filter filter : CacheConstants.getCategoriesFromConfigurationFile("configuration.txt", this)) 
				{
					GlobalConstants.categories.add(filter);
				}
				/*** END READ CATEGORY CONFIGURATION ***/
				
				
				vi = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);	
				
				buildModel();		//construct the elements of the home screen (promo images)
				
				/**** PROMO LANGUAGE SELECTOR ****/
				if (GlobalConstants.LANGUAGE_SELECTOR && GlobalConstants.SHOW_LANGUAGE_SELECTOR)
				{
					GlobalConstants.initLanguageSelector(this);
				}
				
				// The touch listener is attached last, after the rows exist, so touches on the
				// list close the popover.
				proceedCreation();
				mainScrollContainer.setOnTouchListener(this);
			}
			else
			{
				// validation_error_counter only ever grows. validation_error counts attempts up to
				// the limit: with a limit of 3, failures one to three show the try-again dialog
				// and the fourth resets it to 0 and shows the reinstall dialog.
				int counter = GlobalConstants.sharedPreferences.getInt("validation_error_counter", 0);
				GlobalConstants.editor.putInt("validation_error_counter", counter + 1);
				GlobalConstants.editor.commit();
				
				int times   = GlobalConstants.sharedPreferences.getInt("validation_error", 0);
				if (times < GlobalConstants.VALIDATION_ERROR_DIALOG)
				{
					GlobalConstants.editor.putInt("validation_error", times + 1);
					GlobalConstants.editor.commit();
					GlobalConstants.GenericDialog(null, getString(R.string.validation_try_again),
									  this, 1);
				}
				else if (times >= GlobalConstants.VALIDATION_ERROR_DIALOG)
				{
					GlobalConstants.editor.putInt("validation_error", 0);
					GlobalConstants.editor.commit();
					GlobalConstants.GenericDialog(null, getString(R.string.validation_reinstall),
									  this, 2);
				}
			}
		}
	}
	
	private void proceedCreation() 
	{
		
		GlobalConstants.DialogActionsOnStart(this, 1);

		/***HANDLE PARSE PUSH NOTSIFICATIONS***/
		if (notificationData != null)
        {
        	// Runs before initSearchQuery because a "ggs" key in the payload sets search_query,
        	// which initSearchQuery then runs and clears.
        	handleParsePushNotification(notificationData);
        }
		/***END HANDLE PARSE PUSH NOTSIFICATIONS***/
		
		/** CHECK FOR SEARCH QUERIES **/
		initSearchQuery();
		/** END CHECK FOR SEARCH QUERIES **/
	}

	/**
	 * Each non-null PromoItem becomes one of three row kinds: a banner when bgName is set, a
	 * category row when childer is null, and otherwise a gallery row. Null items are skipped
	 * without advancing position; a null or empty list adds nothing, not even the closing
	 * separator.
	 */
	public void buildModel()
	{
        if (GlobalConstants.homeItems!=null && GlobalConstants.homeItems.size()>0)
        {
        	int position = 0;
	        for (final PromoItem item : GlobalConstants.homeItems) 
	        {
	        	if (item!=null)
	        	{
	        		final ImageView banner, icon;
	        		final RelativeLayout container;
	        		final View 		seperator;
	            	View view = null;
		        	if (item.bgName!=null)//Handle the view for Images
		        	{
		        		// Banner and separator are made visible only when the loader reports true;
		        		// a false result leaves them as the layout inflates them.
		        		view 		= vi.inflate(R.layout.home_screen_banner_row, null);
		        		banner 		= (ImageView)view.findViewById(R.id.home_screen_banner_icon);
		        		seperator 	= view.findViewById(R.id.home_screen_banner_seperator);
		        		imageHandler.LoadWebAdAsync(banner, item.bgRemotePath, item.bgName, 
		        									new ImagesHandler.OnImageLoading() {
		        										@Override
		        										public void onResult(boolean b) {
		        											if (b)
		        											{
		        												banner.setVisibility(View.VISIBLE);
		        												seperator.setVisibility(View.VISIBLE);
		        											}
		        							  			}
		        									}, null);
		        	}
		        	else if (item.childer 	== null)//Handle the view for Category
	        		{
	        			// Category row: each optional field is applied only when non-null, so
	        			// missing values keep the layout's defaults.
	        			view 		= vi.inflate(R.layout.home_screen_category_row, null);
	        			
	        			RelativeLayout root = (RelativeLayout)view.findViewById(R.id.home_screen_category_row_root);
	        			icon        		= (ImageView)view.findViewById(R.id.home_screen_category_row_icon);
		                container   		= (RelativeLayout)view.findViewById(R.id.home_screen_category_row_container);
		                seperator 			= view.findViewById(R.id.home_screen_catrow_seperator);        			
	        			TextView title 		= (TextView)view.findViewById(R.id.home_screen_category_row_title);
	        			TextView subTitle	= (TextView)view.findViewById(R.id.home_screen_category_row_subtitle);
	        			
	        			// Color strings go through Color.parseColor, which throws
	        			// IllegalArgumentException on a malformed value, so every colour field
	        			// must be a valid colour string.
	        			if (item.backgroundColor!=null)
	        			{
	        				root.setBackgroundColor(Color.parseColor(item.backgroundColor));
	        			}
	        			if (item.title!=null)
	        			{
	        				title.setText(item.title);
	        			}
	        			if (item.subtitle!=null)
	        			{
	        				subTitle.setText(item.subtitle);
	        			}
	        			if (item.titleColor!=null)
	        			{
	        				title.setTextColor(Color.parseColor(item.titleColor));
	        			}
	        			if (item.subtitleColor!=null)
	        			{
	        				subTitle.setTextColor(Color.parseColor(item.subtitleColor));
	        			}
	        			if (item.showDefaultImage)
        				{
        					// The bundled thumbnail name is homeThumbPrefix plus the action's cid
        					// plus ".png", passed through replaceImgTags, so showDefaultImage
        					// needs item.action and its cid to be set.
        					int resid = GlobalConstants.getDrawable(GGApplication.getInstance(), GlobalConstants.replaceImgTags(GlobalConstants.homeThumbPrefix+item.action.cid+".png"));
        					icon.setImageResource(resid);
        					icon.setVisibility(View.VISIBLE);
        					container.setVisibility(View.VISIBLE);
        					seperator.setVisibility(View.VISIBLE);
        				}
	        			// A remote icon decides visibility last: on false it hides the container
	        			// and separator, even when the default image above made them visible. With
	        			// no iconName the row is shown at once.
	        			if (item.iconName!=null)
	        			{
	        				imageHandler.LoadWebAdAsync(icon, item.iconRemotePath, item.iconName, 
		        										new ImagesHandler.OnImageLoading() {
		        											@Override
		        											public void onResult(boolean b) {
		        												if (b)
		        												{
																	icon.setVisibility(View.VISIBLE);
																	container.setVisibility(View.VISIBLE);
																	seperator.setVisibility(View.VISIBLE);
		        												}
		        												else
		        												{
		        													container.setVisibility(View.GONE);
		        													seperator.setVisibility(View.GONE);
		        												}
		        											}
		        										}, null);
	        			}
	        			else
	        			{
	        				icon.setVisibility(View.VISIBLE);
	        				container.setVisibility(View.VISIBLE);
        					seperator.setVisibility(View.VISIBLE);
	        			}
        			}
		            else/***HANDLE HORIZONTAL LISTVIEW GALLERY VIEW FOR MORE APPS***/
		            {
		            	// Gallery rows get a separator before them and add themselves to the list;
		            	// view stays null, so no whole-row listener is attached below.
		            	if (item.childer!=null)
		            	{
		            		addSeperator();
		            		buildMoreAppsGallery(item, position);
		            	}
		            }
	        		if (view!=null)
		        	{
		        		// Copied into a final local because position keeps changing after the
		        		// listener is created; -1 marks a top-level row with no parent.
		        		final int pos = position;
			        	view.setOnClickListener(new View.OnClickListener() 
	        			{
		        			@Override
		        			public void onClick(View v) 
		        			{
			        			onActionClick(item, pos, -1);
		        			}
	        			});
	        			// this.container is the activity's list; the unqualified name here is the
	        			// local RelativeLayout declared for category rows.
	        			this.container.addView(view);
		        	}
			        position++;
	        	}
			}
	        // One separator closes the list after the last row.
	        addSeperator();
		}
	}
	
	/**
	 * Inflates a gallery row: a header with the parent's title, subtitle, colours and icon, then
	 * one ImageView per child in a horizontal container. A child tap reports the child's index
	 * with parent_position as its parent; a header tap reports the parent itself with -1.
	 */
	public void buildMoreAppsGallery(final PromoItem parent, final int parent_position)
	{

        View view    				 			 = vi.inflate(R.layout.home_screen_apps_row, null);
        final LinearLayout galleryContainer      = (LinearLayout) view.findViewById(R.id.home_screen_apps_gallery);
        final LinearLayout galleryLoader		 = (LinearLayout) view.findViewById(R.id.home_screen_apps_loader);
        LinearLayout home_screen_apps_content	 = (LinearLayout) view.findViewById(R.id.home_screen_apps_content);
        ImageView image 					 	 = (ImageView)    view.findViewById(R.id.home_screen_apps_icon);
        TextView title 							 = (TextView)	  view.findViewById(R.id.home_screen_apps_content_title);
        TextView subTitle 						 = (TextView)	  view.findViewById(R.id.home_screen_apps_content_subtitle);
        
        if (parent.title!=null)
		{
			title.setText(parent.title);
		}
		if (parent.subtitle!=null)
		{
			subTitle.setText(parent.subtitle);
		}
		if (parent.titleColor!=null)
		{
			title.setTextColor(Color.parseColor(parent.titleColor));
		}
		if (parent.subtitleColor!=null)
		{
			subTitle.setTextColor(Color.parseColor(parent.subtitleColor));
		}
		if (parent.iconName!=null)
		{
			// No callback here, so the header icon's visibility is left as the layout sets it.
			imageHandler.LoadWebAdAsync(image, parent.iconRemotePath, parent.iconName, null, null);
		}
        
        int pos = 0;
        // An empty childer list gives a header with no images and no loader.
        for (final PromoItem item : parent.childer) 
        {
            ImageView holder = new ImageView(this);
            if (galleryLoaderNeeded)
            {
        		galleryLoader.setVisibility(View.VISIBLE);
            }
	        imageHandler.LoadWebAdAsync(holder, item.bgRemotePath, item.bgName, 
						            new ImagesHandler.OnImageLoading() {
									    @Override
									    public void onResult(boolean b) {
									    	if (b)
									    	{
									    		galleryLoader.setVisibility(View.GONE);
									    		// The first child that loads, in any gallery, hides
									    		// this row's loader and clears the activity-wide
									    		// flag, so galleries built later skip the loader.
									    		galleryLoaderNeeded = false;
									    	}
									    }
						            }, null);
	        
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Every image gets a 5dp left margin, and the last also gets 5dp on the right: with
	        // three children, index 2 gets both.
	        if (pos==parent.childer.size()-1)
	        {
	        	lp.setMargins(GlobalConstants.getPxfromDP(this, 5), 0, GlobalConstants.getPxfromDP(this, 5), 0);
	        }
	        else
	        {
	        	lp.setMargins(GlobalConstants.getPxfromDP(this, 5), 0, 0, 0);
	        }
	        holder.setLayoutParams(lp);
	        
	        final int position = pos;
	        holder.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onActionClick(item, position, parent_position); 
	            }
	        });
            
        	galleryContainer.addView(holder);
        	pos++;
        }
        
        home_screen_apps_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(parent, parent_position, -1); 
            }
        });
        
		this.container.addView(view);
	}
	
	public void addSeperator()
	{
		container.addView(vi.inflate(R.layout.home_seperator, null));
	}
	
	/**
	 * Items without an action are ignored. Otherwise the item is stored as the home item, one
	 * analytics event is chosen by the first field present in the order entId, cid,
	 * app_external_launch, url, the category slots may be updated, and an ActionHandler performs
	 * the action.
	 */
	public void onActionClick(PromoItem item, int position, int parent_index)
	{
		if (item.action!=null)
		{
			GlobalConstants.setHomeItem(item, 0);
			
			
			/******************/
			/******/
			/*ANALYTICS SECTION*/
			/******/
			/**********************/
			
			if (item.action.entId!=null)
			{
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_item_action", 
	  					  item.action.constructAnalyticsString(position, parent_index), 0, true, true);
			}
			else if (item.action.cid!=null)
			{
				// A cid-only action with one parameter is reported as "home_selection" with the
				// bare cid; otherwise the position-based string is sent.
				if (item.action.getParametersNumber() == 1)
				{
					GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_selection", 
							  						   item.action.cid, 0, true, true);
				}
				else
				{
					GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_item_action", 
	  					  		  					   item.action.constructAnalyticsString(position, parent_index), 0, true, true);
				}
				
				// if the promo has the category, sets it as default
				if (GlobalConstants.mainfilters.containsKey(item.action.cid))
				{
					Filter topCategory = GlobalConstants.mainfilters.get(item.action.cid);
	
					// Slots 1, 2 and 3 hold the category id, name and short name; initSearchQuery
					// later passes slot 1 to ActionHandler.
					GlobalConstants.setCategoryInfo(topCategory.filterID, 1);
					GlobalConstants.setCategoryInfo(topCategory.filterName, 2);
					GlobalConstants.setCategoryInfo(topCategory.shortName, 3);
					
					if (GlobalConstants.CATEGORY_STATS)
					{
						if (topCategory != null && topCategory.filterID != null)
						{
							GlobalConstants.storeCategoryVisitTimes(topCategory.filterID, null, GlobalConstants.HOME_SCREEN, this);
						}
					}
				}
				// if the promo does not have the category, but has the top-category
				else if (item.action.topCategory != null)
				{
					// When the top category is not in mainfilters, the slots keep their earlier
					// values, such as the default set in onResume.
					Filter topCategory = GlobalConstants.mainfilters.get(item.action.topCategory);
					
					if (topCategory != null)
					{
						GlobalConstants.setCategoryInfo(topCategory.filterID, 1);
						GlobalConstants.setCategoryInfo(topCategory.filterName, 2);
						GlobalConstants.setCategoryInfo(topCategory.shortName, 3);
					}
				}
			}
			else if (item.action.app_external_launch!=null && item.action.app_external_launch.length()>0)
			{
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_item_action", 
	  					  						   item.action.constructAnalyticsString(position, parent_index), 0, true, true);
			}
			else if (item.action.url!=null)
			{
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_item_action", 
	  					  						   item.action.constructAnalyticsString(position, parent_index), 0, true, true);
			}
			
			/**********************/
			/******/
			/*END ANALYTICS SECTION*/
			/******/
			/**********************/
			
			
			ActionHandler handler = new ActionHandler(item.action, this, item.action.cid, null);
			// The handler is passed to its own handleAction.
			handler.handleAction(handler);

		}			
	}
	
	/**
	 * Tells the four home buttons apart by identity: favourites opens ResultsList in favourites
	 * mode, near-me asks NetLoc for a location with the inherited locationResult callback,
	 * all-apps opens AllAppsActivity, and the menu button toggles the popover. Each sends its own
	 * analytics event.
	 */
	public void onHomeMenu(View view)
	{
		if (view==homeScreenFav)
		{
			Intent intentFavs = new Intent(this, ResultsList.class);
			intentFavs.putExtra("activity_title", getString(R.string.favorites_screen_title));
			intentFavs.putExtra("comingFrom", GlobalConstants.OPEN_FAVORITES_LIST);
			startActivity(intentFavs);
			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			
			GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_favs_button_pressed", 
					  						   null, 0, true, true);
		}
		else if (view==homeScreenNearMe)
		{
			NetLoc myLocation = new NetLoc();
			myLocation.getLocation(this, locationResult);
			
			GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_near_me_button_pressed", 
										   	     null, 0, true, true);
		}
		else if (view==homeScreenAllApps)
		{
			Intent intent = new Intent(this, AllAppsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			
			GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_all_apps_button_pressed", 
				   	     					   null, 0, true, true);
		}
		else if (view==homeScreenMenu)
		{
			GlobalConstants.AnalyticsSendEvent(this, "ui_action", "home_menu_button_pressed", 
												null, 0, true, true);
	        // Closes only when the flag is set and the popover is really shown; any other state
	        // opens it, which also resyncs a stale flag.
	        if (isPopOverShowing == true && popOver.isShown())
	        {
	        	Close();
	        }
	        else
	        {
	        	Open();
	        }
		}
	}
	/**
	 * Sent on every onResume: a home screen view, a view hit and a home_filters screen view.
	 */
	public void sendAnalytics()
	{
		GlobalConstants.AnalyticsSendEvent(this, "screen_view", "home", null, 0, true, true);
		GlobalConstants.AnalyticsSendView(this, "home");
		String promos 		= "";
		String categories 	= "";
		
		if (categories.length() > 0 && promos.length() > 0)
		{
			GlobalConstants.AnalyticsSendEvent(this, "promo_events", "home_category_icons_view", 
											   "categories=" + categories + "&home_category_icons_filenames=" + promos, 
											    0, true, true);
		}
    	GlobalConstants.AnalyticsSendEvent(this, "screen_view", "home_filters", 
				   					   	   null, 0, true, true);
	}
	/**
	 * The dialog is closed first, which also runs any pending search query. Button 1 needs a
	 * connection, then checks for photos missing from the database; if any exist, it either starts
	 * an images-only update or asks for storage permission first.
	 */
	public void onCustomDialogClick(View v)
	{	
		closeCustomDialog();
		if (v.getId() == R.id.custom_dialog_button1)
		{
			if (GlobalConstants.hasConnection(this))
			{
				CacheConstants.insertIntoTempEntity(this);
				
				/** CHECK IF ALL IMAGES ARE DOWNLOADED TO DATABASE **/
				HashMap<String, String> imagesToBeDownloaded = GlobalConstants.getNotAvailablePhotos(this);
				
				if (imagesToBeDownloaded != null && imagesToBeDownloaded.size() > 0)
				{
					// With cache_all_images set, onDestroy skips evicting the image cache.
					GlobalConstants.editor.putBoolean("cache_all_images", true);
					GlobalConstants.editor.commit();
					
					if (PermissionsHandler.checkPermissionStorage(this))
					{
						GlobalConstants.ReloadDataForUpdate();
						Intent intentUpdateImages = new Intent(this, UpdateActivity.class);
						intentUpdateImages.putExtra("downloadOnlyImages", true);
						intentUpdateImages.putExtra("comingFrom", 100);
						startActivity(intentUpdateImages);
						finish();
					}
					else
					{
						// Set before the request so the permission callback adds
						// downloadOnlyImages to the UpdateActivity launch.
						modeAction = 3;
						PermissionsHandler.askForPermissionStorage(this, 2);
					}
				}
				else
				{
					Toast.makeText(this, getString(R.string.settings_option_no_images_available), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, getString(R.string.settings_option_notavailable_offline), Toast.LENGTH_SHORT).show();
				GlobalConstants.AnalyticsSendEvent(this, "ui_action", "in_app_update_android", 
			  					  						   "no_internet_check_for_available_images", 0, true, true);
			}
		}
		else if (v.getId() == R.id.custom_dialog_button2)
		{
			Toast.makeText(this, getString(R.string.images_async_welcome_dialog_alert), Toast.LENGTH_SHORT).show();
		}
		else if (v.getId() == R.id.custom_dialog_close)
		{
			
		}
	}
	
	/**
	 * Posted with a 500 ms delay. The figure shown is the stored total minus the cache directory
	 * size and the drawables size: a total of 120 with 30 cached and 20 in drawables gives "70
	 * MB". A null or empty total shows 0; a non-numeric one makes Long.parseLong throw.
	 */
	public void openCustomDialog()
	{
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	long totalSize, 
            		 finalDRCache;
            	long cache = ImagesHandler.dirSize(GlobalConstants.getDirInstance(2,
                				MainActivity.this), 2);
            	String totalImagesSize = GlobalConstants.getTotalImagesSize();
            	long drawablesCache = GlobalConstants.getTotalDrawablesSize();
            	if (totalImagesSize != null && ! totalImagesSize.equals(""))
            	{
            		totalSize = Long.parseLong(totalImagesSize);
            	}
            	else
            	{
            		totalSize = 0;
            	}
            	if (totalSize > 0)
            	{
            		if (drawablesCache > 0)
            		{
            			// The stored drawables size is used when positive; otherwise it is
            			// computed with extractDrawablesSize.
            			finalDRCache = drawablesCache;
            		}
            		else
            		{
            			finalDRCache = GlobalConstants.extractDrawablesSize(MainActivity.this);
            		}
            		totalSize = totalSize - (cache + finalDRCache);
            	}
        		customDialogContent.setText(String.format(getString(R.string.images_async_welcome_dialog), totalSize + " MB"));
				customDialog.setVisibility(View.VISIBLE);
				customDialog.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadein));
				// Records that the dialog has been shown.
				GlobalConstants.editor.putBoolean("images_dialog_init", true);
				GlobalConstants.editor.commit();
            }
          }, 500);
	}
	
	public void closeCustomDialog()
	{
		customDialog.setVisibility(View.GONE);
		// Closing the dialog is one of the points where a pending search runs.
		initSearchQuery();
	}
	
	public void initSearchQuery()
	{
		if (search_query!=null)
        {
			// The special value OPEN_NEAR_ME_LIST shows a progress dialog and acts like a tap on
			// the near-me footer; any other value is resolved by ActionHandler, named by class and
			// method strings as the receiver, with category slot 1.
			if (search_query.equalsIgnoreCase("OPEN_NEAR_ME_LIST"))
        	{
				myProgressDialog = ProgressDialog.show(this, "", getString(R.string.generic_retreiving_location), true);
				footerManager.onFooterClick(R.id.footer_nearme, locationResult);
        	}
			else
			{
				ActionHandler handler = new ActionHandler(null, this, GlobalConstants.getCategoryInfo(1), null);
				handler.getEntityFromHRef(handler, 
										  search_query, 
										  "gr.pelviren.apps.android.cydatix.handlers.ActionHandler",
										  "onReceiveEntity", 
										  this, 
										  GlobalConstants.getCategoryInfo(1),
										  true);
			}
			// Cleared so that closing the custom dialog does not run the same search again.
			search_query = null;
        }
	}
	
	/**
	 * Callers must ensure CompetitionHandler.CompetitionObject is non-null;
	 * checkCompetitionsBanner only calls this when it is. The texts are filled from its HTML
	 * fields, the small box slides in after 1000 ms and the toggle-down arrow appears after 1500
	 * ms.
	 */
	public void setupNotificationBoxes()
	{
		competitionAlreadyInited = true;
		
		// Label format: app_id=<location_ID>&competition_id=<id>&platform=android;
		// clickOperationNotificationsSmall and the fling handler build the same string.
		String competitionStatLabel = "app_id="         + GlobalConstants.location_ID +
									  "&competition_id=" + CompetitionHandler.CompetitionObject.id +
									  "&platform=android";
		GlobalConstants.AnalyticsSendEvent(this, "promo_events", "competition_notification_small_view", 
				  						   competitionStatLabel, 0, true, true);
		
		if (CompetitionHandler.CompetitionObject.homeNotificationSmallContent!=null)
		{
			notificationsSmallContent.setText(Html.fromHtml(CompetitionHandler.CompetitionObject.homeNotificationSmallContent));
		}
		
		if (CompetitionHandler.CompetitionObject.homeNotificationLargeContent!=null)
		{															    														
			notificationsContent.setText(Html.fromHtml(CompetitionHandler.CompetitionObject.homeNotificationLargeContent));
		}
												    														
		notificationButtontext.setText(CompetitionHandler.CompetitionObject.homeNotificationButton);
				
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		      public void run() {
		    	  notificationsSmall.setVisibility(View.VISIBLE);
		    	  notificationsSmall.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out));
		      }
		  }, 1000);
				
		Handler handlerShowToggleDown = new Handler();
		handlerShowToggleDown.postDelayed(new Runnable() {
		      public void run() {
				notificationsToggleDown.setVisibility(View.VISIBLE);
		      }
		  }, 1500);
		
		// The detector is created before CustomTouchListener is attached; that listener also
		// checks for null.
		gestureDetector = new GestureDetector(this, new CustomeGestureDetector());
		notificationsContainer.setOnTouchListener(new CustomTouchListener());
		notificationsToggleDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                switch (event.getAction()) 
                {
                // Each toggle acts only on ACTION_UP and returns false, so the event is not
                // consumed here.
                case MotionEvent.ACTION_UP:
                	NotsBoxIsOpened = true;
                	notificationsLayout.setVisibility(View.VISIBLE);
                	notificationsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out));
                break; 
                default: break;
                }
                return false;
            }
        });
		
		notificationsToggleUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                switch (event.getAction()) 
                {
                case MotionEvent.ACTION_UP:
                	NotsBoxIsOpened = false;
                	notificationsLayout.setVisibility(View.GONE);
                	notificationsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in));
                break; 
                default: break;
                }
                return false;
            }
        });
		
		notificationsSmallToggleUp.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        switch (event.getAction()) 
		        {
		        case MotionEvent.ACTION_UP:
		        	clickOperationNotificationsSmall();
		        break; 
		        default: break;
		        }
		        return false;
		    }
		});
	}
	
	/**
	 * Opens the large box, marks both flags and hides the small box 500 ms later. Used by the
	 * small toggle and by onNotsSmall.
	 */
	public void clickOperationNotificationsSmall()
	{
		String competitionStatLabel = "app_id="         + GlobalConstants.location_ID +
				  					  "&competition_id=" + CompetitionHandler.CompetitionObject.id +
				  					  "&platform=android";
		GlobalConstants.AnalyticsSendEvent(this, "promo_events", "competition_notification_large_view", 
									   	   competitionStatLabel, 0, true, true);
		smallNotsBoxClicked = true;
		NotsBoxIsOpened = true;
		notificationsLayout.setVisibility(View.VISIBLE);
		notificationsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		      public void run() {
		    	  notificationsSmall.setVisibility(View.GONE);
		      }
		  }, 500);
	}
	
	public void onNotsSmall(View view)
	{
		clickOperationNotificationsSmall();
	}
	
	/**
	 * Ignores multi-touch flings. A swipe needs more than 100 px of vertical travel and a vertical
	 * speed above 800: a fling from y=400 to y=250 at -1200 is an upward swipe, since 150 > 100
	 * and 1200 > 800.
	 */
	private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {
	    	boolean isFlinged = false;
	    	if (e1 != null && e2 != null)
	    	{
	    		if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
	    		{
	    			return false;
	    		}
	    		if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 800)
		        {
		    		//swipe up
		            isFlinged = true;
		        	// Swipe up closes the large box when open; otherwise it hides the small box
		        	// once. Any qualifying upward swipe returns true.
		        	if (NotsBoxIsOpened)
		        	{
		        		NotsBoxIsOpened = false;
		                notificationsLayout.setVisibility(View.GONE);
		            	notificationsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in));
		        	}
		        	else if (!smallNotsBoxClicked)
		        	{
		        		smallNotsBoxClicked = true;
		        		notificationsSmall.setVisibility(View.GONE);
		        		notificationsSmall.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fast_slide_in));
		        	}
		        }
	    		else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 800)
		        {
		    		//swipe down
		        	if (!NotsBoxIsOpened)
		        	{
		        		isFlinged = true;
		        		// Checked here because checkCompetitionsBanner can set the object to null
		        		// while these listeners stay attached.
		        		if (CompetitionHandler.CompetitionObject != null && 
		        			CompetitionHandler.CompetitionObject.id != null)
		        		{
		        			String competitionStatLabel = "app_id="         + GlobalConstants.location_ID +
									  					  "&competition_id=" + CompetitionHandler.CompetitionObject.id +
									  					  "&platform=android";
		        			GlobalConstants.AnalyticsSendEvent(MainActivity.this, "promo_events", "competition_notification_large_view", 
		        											   competitionStatLabel, 0, true, true);
		        		}
		        		NotsBoxIsOpened = true;
			        	notificationsLayout.setVisibility(View.VISIBLE);
			        	notificationsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out));
			        	
			        	if (!smallNotsBoxClicked)
			        	{
			        		Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
							      public void run() {
							    	smallNotsBoxClicked = true;
							  		notificationsSmall.setVisibility(View.GONE);
					            	notificationsSmall.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fast_slide_in));
							      }
							  }, 500);
			        	}
		        	}
		        }
	    	}
	        return isFlinged;
	    }
	}
	
	/**
	 * Hides the boxes when the current time is after the end date, before the start date, or when
	 * the competition hides itself after a successful post and the stored competition_id matches
	 * its id. In that case the object is cleared; otherwise the boxes are set up once.
	 */
	public void checkCompetitionsBanner()
	{
		if (CompetitionHandler.CompetitionObject != null)
		{
			String id = GlobalConstants.sharedPreferences.getString("competition_id", null);
			
			Date nowDate 		= new Date();
			Date startDate 		= GlobalConstants.getUnixTimestampFromDate(CompetitionHandler.CompetitionObject.timeStampStartDate);
			Date endDate 		= GlobalConstants.getUnixTimestampFromDate(CompetitionHandler.CompetitionObject.timeStampEndDate);
			int timeEnd 		= nowDate.compareTo(endDate);
			int timeStart 		= nowDate.compareTo(startDate);
			
			if (timeEnd > 0		                          	      ||
				timeStart < 0									  || 
				(CompetitionHandler.CompetitionObject.dropDownHiddenOnPostSuccess && 
				 id != null 									  && 
				 id.equals(CompetitionHandler.CompetitionObject.id))
			   )
			{
				notificationsToggleDown.setVisibility(View.GONE);
				if (!smallNotsBoxClicked)
				{
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					      public void run() {
					    	  smallNotsBoxClicked = true;
					    	  notificationsSmall.setVisibility(View.GONE);
					    	  notificationsSmall.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fast_slide_in));
					      }
					  }, 500);
				}
				// Clearing the object makes later checks do nothing until CheckCompetitionStatus
				// rebuilds it.
				CompetitionHandler.CompetitionObject = null;
			}
			else
			{
				if (!competitionAlreadyInited)
				{
					setupNotificationBoxes();
				}
			}
		}
	}
	
	public void CheckCompetitionStatus()
	{
		// The stored JSON string of the temporary object goes back through getCompetitions before
		// the banner check.
		if (CompetitionHandler.TempCompetitionObject!=null)
		{
			CompetitionHandler.getCompetitions(CompetitionHandler.TempCompetitionObject.jsonStringHolder, this);
		}
		checkCompetitionsBanner();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks the process as running and session 1 as active; onDestroy reverses both after a
		// back press.
		GlobalConstants.processIsRunning = true;
		GlobalConstants.setSessionStatus(1, true, this);
		if (!closeActivity)
		{
			/****SET DEFAULT CATEGORY****/
	    	if (GlobalConstants.mainfilters != null)
	    	{
	    		// The DEFAULT category is looked up by the string form of its enum value and
	    		// written to slots 1 to 3 on every resume, replacing the category chosen by the
	    		// last tap.
	    		Filter topCategory = GlobalConstants.mainfilters.get(String.valueOf(Enumerations.CategoryTypeID.DEFAULT.getValue()));
	    		
	    		if (topCategory != null)
	    		{
					GlobalConstants.setCategoryInfo(topCategory.filterID, 1);
					GlobalConstants.setCategoryInfo(topCategory.filterName, 2);
					GlobalConstants.setCategoryInfo(topCategory.shortName, 3);
	    		}
	    	}
			
	    	Close();
	    	
			sendAnalytics();
			CheckCompetitionStatus();
			
			if (!patchInited)
			{
				// Retried on each resume until a patch run actually starts.
				checkPatchesStatus();
			}
			
			/***CHECK UNREAD PUSH NOTIFICTIONS***/
			GlobalConstants.checkParseNots(this);
			/***END CHECK UNREAD PUSH NOTIFICTIONS***/
			
			initiationstatusChange();
		}
	}
	
	public void initiationstatusChange()
	{
		mainActivityFirstInitiation = false;
	}
	
	/**
	 * Runs only when patches are enabled and the query list is non-empty; patchInited is set only
	 * when the task starts.
	 */
	public void checkPatchesStatus()
	{
		if (GlobalConstants.USE_DATABASE_PATCHES && 
			GlobalConstants.DATABASE_PATCH_QUERIES != null && GlobalConstants.DATABASE_PATCH_QUERIES.size() > 0)
		{
			CacheConstants.executeAsyncQueries patches = new CacheConstants.executeAsyncQueries(this);
			patches.execute();
			patchInited = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown happens only after a back press: the image cache is evicted unless
		// cache_all_images is set, the database is cleared, the session is marked stopped and
		// handleNetLoc is called.
		if (onCloseback)
		{
			if (!GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false))
			{
				imageHandler.evictCacheOnSessionStop();
			}
			GlobalConstants.clearDatabase();
			GlobalConstants.processIsRunning = false;
			GlobalConstants.setSessionStatus(1, false, this);
			GlobalConstants.handleNetLoc();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A visible custom dialog absorbs the back press; the popover is closed in both cases.
		if (customDialog.isShown())
		{
			closeCustomDialog();
		}
		else
		{
			onCloseback = true;
			super.onBackPressed();
		}
		Close();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle 		bundle = intent.getExtras();
		if (bundle!=null)
		{
			// Bundle.getInt and getBoolean return 0 and false for missing keys, so an intent
			// without these extras leaves the switch on its default branch.
			int 		GUEST_ACTION 		= bundle.getInt("GUEST_ACTION_NUM");
			boolean 	DBUpdate 			= bundle.getBoolean("DBUpdate");
			boolean 	ConfigUpdate 		= bundle.getBoolean("ConfigUpdate");
			search_query 					= bundle.getString("search");
			// This local shadows the field, so a payload here leaves the field unchanged.
			String notificationData 		= bundle.getString("com.parse.Data");
			
			if (notificationData != null)
			{
				handleParsePushNotification(notificationData);
				// A search from the payload's "ggs" key or from the "search" extra overrides the
				// guest action with 6, so the search runs below.
				if (search_query != null)
				{
					GUEST_ACTION = 6;
				}
			}
			// Saved before the switch so that, when permission has to be requested,
			// onRequestPermissionsResult can rebuild the same UpdateActivity launch.
			this.modeAction 				= GUEST_ACTION;
			this.dbUpdate 					= DBUpdate;
			this.configUpdate 				= ConfigUpdate;
			
			switch (GUEST_ACTION) 
			{
				case 1:
					GlobalConstants.restartHome(this);
				break;
				case 2:
					// Modes 2 to 5 share this pattern: with storage permission, reload data,
					// launch UpdateActivity with the mode's flags and finish; without it, request
					// permission with code 2.
					if (PermissionsHandler.checkPermissionStorage(this))
					{
						GlobalConstants.ReloadDataForUpdate();
						Intent intentUpdate = new Intent(this, UpdateActivity.class);
						intentUpdate.putExtra("needsConfig", ConfigUpdate);
						intentUpdate.putExtra("needsDatabase", DBUpdate);
						intentUpdate.putExtra("comingFrom", 100);
						startActivity(intentUpdate);
						finish();
					}
					else
					{
						PermissionsHandler.askForPermissionStorage(this, 2);
					}
				break;
				case 3:
					if (PermissionsHandler.checkPermissionStorage(this))
					{
						GlobalConstants.ReloadDataForUpdate();
						Intent intentUpdateImages = new Intent(this, UpdateActivity.class);
						intentUpdateImages.putExtra("downloadOnlyImages", true);
						intentUpdateImages.putExtra("comingFrom", 100);
						startActivity(intentUpdateImages);
						finish();
					}
					else
					{
						PermissionsHandler.askForPermissionStorage(this, 2);
					}
				break;
				case 4:
					if (PermissionsHandler.checkPermissionStorage(this))
					{
						GlobalConstants.ReloadDataForUpdate();
						Intent intentUpdatePromos = new Intent(this, UpdateActivity.class);
						intentUpdatePromos.putExtra("downloadOnlyPromos", true);
						intentUpdatePromos.putExtra("comingFrom", 100);
						startActivity(intentUpdatePromos);
						finish();
					}
					else
					{
						PermissionsHandler.askForPermissionStorage(this, 2);
					}
				break;
				case 5:
					if (PermissionsHandler.checkPermissionStorage(this))
					{
						GlobalConstants.ReloadDataForUpdate();
						Intent intentUpdateBoth = new Intent(this, UpdateActivity.class);
						intentUpdateBoth.putExtra("downloadOnlyPromos", true);
						intentUpdateBoth.putExtra("downloadOnlyImages", true);
						intentUpdateBoth.putExtra("comingFrom", 100);
						startActivity(intentUpdateBoth);
						finish();
					}
					else
					{
						PermissionsHandler.askForPermissionStorage(this, 2);
					}
				break;
				case 6:
					if (search_query.equalsIgnoreCase("OPEN_NEAR_ME_LIST"))
		        	{
						myProgressDialog = ProgressDialog.show(this, "", getString(R.string.generic_retreiving_location), true);
						footerManager.onFooterClick(R.id.footer_nearme, locationResult);
		        	}
					else
					{
						ActionHandler handler = new ActionHandler(null, this, GlobalConstants.getCategoryInfo(1), null);
						handler.getEntityFromHRef(handler, 
												  search_query, 
												  "gr.pelviren.apps.android.cydatix.handlers.ActionHandler",
												  "onReceiveEntity", 
												  this, 
												  GlobalConstants.getCategoryInfo(1),
												  true);
					}
				break;
				default:break;
			}
		}
	}
	
	/**
	 * Marks the large box closed and hands the layout to CompetitionHandler's click handling.
	 */
	public void onNotification(View v)
	{
		NotsBoxIsOpened = false;
		CompetitionHandler.competitionsOnClick(this, notificationsLayout);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.home_screen;
	}
	
	/***PARSE PUSH NOTIFICATIONS FUNCTIONS***/
	public void handleParsePushNotification(String data)
    {
    	// Scans the payload's keys and acts on whichever of "ggs" or "url" (any case) the
    	// iteration meets first, then stops. "ggs" becomes the search query; "url" opens Play
    	// store links in an external viewer and other links in the in-app WebBrowser. Without
    	// either key a "none" event is sent; malformed JSON is silently ignored.
    	try 
	    {
			boolean hasAction = false;
			JSONObject json = new JSONObject(data);
		    Iterator<?> itr = json.keys();
		    while(itr.hasNext())
		    {
		        String key = (String) itr.next();
		        String value = json.getString(key);
		        if (key.equalsIgnoreCase("ggs"))
		       	{
		        	GlobalConstants.AnalyticsSendEvent(this, "promo_events", "push_notification_action_ggs", value, 0, true, true);
		        	search_query = value;
		        	hasAction = true;
		        	break;
		       	}
		        else if (key.equalsIgnoreCase("url"))
		       	{
		        	GlobalConstants.AnalyticsSendEvent(this, "promo_events", "push_notification_action_url", value, 0, true, true);
		        	hasAction = true;
		        	//launch google play or web browser
		        	if (value.contains("play.google.com"))
			    	{
			    		Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW)
			    				.setData(Uri.parse(value));
			    		// NEW_TASK and SINGLE_TOP are added to the view intent for Play store
			    		// links.
			    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		startActivity(notificationIntent);
			    		
			    	}
			    	else
			    	{
			    		Intent intent = new Intent(this, WebBrowser.class);
						intent.putExtra("urlString", GlobalConstants.checkHttp(value));
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			    	}
		        	break;
		       	}
		    }
		    if (!hasAction)
		    {
		    	GlobalConstants.AnalyticsSendEvent(this, "promo_events", "push_notification_action_none", null, 0, true, true);
		    }
		} 
	    catch (JSONException e) {}
    }
	
	/**
	 * POPOVER FUNCTIONS
	 */
	
	public void Close(){
		// Acts only while the flag is set: restores the menu button's normal background and white
		// text, then hides the popover with its disappear animation.
		if(isPopOverShowing==true){
			homeScreenMenu.setBackgroundResource(R.drawable.home_menu);
			homeScreenMenu.setTextColor(Color.parseColor("#ffffff"));
			isPopOverShowing = false;
            popOver.setVisibility(View.GONE);
    	    popOver.startAnimation(AnimationUtils.loadAnimation(this, R.anim.home_menu_dissapear));
		}
	}
	/**
	 * Opens when the flag is false, or when it is true but the popover is not on screen, so a flag
	 * left set while the view is hidden cannot block reopening.
	 */
	public void Open(){
		if(isPopOverShowing==false || (isPopOverShowing==true && popOver.isShown()==false)){
			homeScreenMenu.setBackgroundResource(R.drawable.home_menu_hover);
			homeScreenMenu.setTextColor(Color.parseColor("#2d4d7d"));
			isPopOverShowing = true;
            popOver.setVisibility(View.VISIBLE);
    	    popOver.startAnimation(AnimationUtils.loadAnimation(this, R.anim.home_menu_appear));
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returns false so the scroll view still handles the touch and scrolls.
		if (v == mainScrollContainer)
		{
			Close();
		}
		return false;
	}
	
	/**
	 * Loads the remote logo from PROMO_MAIN_CATEGORY_TOP_IMAGE_URL under the MAIN_SCREEN_LOGO name
	 * and shows the view when the loader reports true; nothing is loaded when the name is null.
	 */
	public void SetPromo(final ImageView v)
    {
		if (GlobalConstants.MAIN_SCREEN_LOGO!=null)
        {
	        imageHandler.LoadWebAdAsync(v, GlobalConstants.PROMO_MAIN_CATEGORY_TOP_IMAGE_URL, 
	        							GlobalConstants.MAIN_SCREEN_LOGO, new ImagesHandler.OnImageLoading() {
								      	@Override
								      	public void onResult(boolean b) {
								      		if (b){v.setVisibility(View.VISIBLE);}
							      		}
	        }, null);
	        
	    }
    }
	
	/**
	 * Only the storage request is handled here: on a grant it stores hasStoragePermission and
	 * launches UpdateActivity for the saved mode; on a denial it shows either the settings dialog
	 * or the rationale. Other request codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) 
	    {
	    	case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_LOCATION:
	    	{
	    		int grantResult = grantResults[0];
	    		break;
	    	}
    		case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_STORAGE:
			{
				// The static flag is set before the result is checked, so it is true after grants
				// and denials alike.
				PermissionsHandler.freePermissionStorage = true;
				// Without a guest action the request came from the popover's content update.
				if (modeAction == 0)
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					GlobalConstants.editor.putBoolean("hasStoragePermission", true);
					GlobalConstants.editor.commit();
					GlobalConstants.ReloadDataForUpdate();
					
					Intent intentUpdate = new Intent(this, UpdateActivity.class);
					intentUpdate.putExtra("comingFrom", 100);
					// modeAction comes from onNewIntent, or is 3 from the images dialog. Modes 2–5
					// add their update flags; any other mode launches UpdateActivity with only
					// comingFrom.
					if (modeAction == 2)
					{
						intentUpdate.putExtra("needsConfig", configUpdate);
						intentUpdate.putExtra("needsDatabase", dbUpdate);
					}
					else if (modeAction == 3)
					{
						intentUpdate.putExtra("downloadOnlyImages", true);
					}
					else if (modeAction == 4)
					{
						intentUpdate.putExtra("downloadOnlyPromos", true);
					}
					else if (modeAction == 5)
					{
						intentUpdate.putExtra("downloadOnlyPromos", true);
						intentUpdate.putExtra("downloadOnlyImages", true);
					}
					startActivity(intentUpdate);
					finish();
	            } 
				else 
	            {
	            	boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
		            // A false rationale after a denial leads to the app settings dialog instead of
		            // another request.
		            if (!showRationale)
		            {
		            	/*
		            	 * User has checked Never Ask Again button.
		            	 */
		    			showGoForSettingsDialog(R.string.permission_never_ask_storage);
		            }
		            else
		            {
			        	if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))
			            {
			            	showRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_denied_storage);
			            }
		            }
	            }
				break;
			}
    		default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
	    }
	}
	
	/**
	 * Non-cancellable dialog, using the Material alert theme from Lollipop on. Its positive button
	 * requests storage permission again with code 2, whatever permission is passed in.
	 */
	@Override
	public void showRationale(final String permission, int message)
	{
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		}
		else
		{
			builder = new AlertDialog.Builder(this);
		}
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(getApplicationContext().getString(R.string.change_settings), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
	        	PermissionsHandler.askForPermissionStorage(MainActivity.this, 2);
			}
		});
		builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Same dialog setup as showRationale, but the positive button opens this app's details page in
	 * system settings, built from a package URI.
	 */
	@Override
	public void showGoForSettingsDialog(int message)
	{
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		}
		else
		{
			builder = new AlertDialog.Builder(this);
		}
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(getApplicationContext().getString(R.string.settings), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Returns true for every event so the notification container keeps receiving the whole
	 * gesture, down through up, which the fling detector needs.
	 */
	private class CustomTouchListener implements View.OnTouchListener 
	{
	    @Override
	    public boolean onTouch(View view, MotionEvent motion_event) 
	    {
	        if (gestureDetector != null) 
	        {
	            gestureDetector.onTouchEvent(motion_event);
	        }
	        return true;
	    }
	}
}

/*
 * Shows a list of entities for one of three entry points (results list, favorites or near-me) and
 * can switch to a clustered Google map of the same entities. onCreate reads the intent extras,
 * picks the starting sort tab and calls setupList. setupList starts an asynchronous CacheConstants
 * task that calls back onResponse, or onSearchAllResponse, by method name. onResponse rebuilds the
 * adapter, the totals, the analytics parameters and the promo cover images, then unlocks the tabs.
 * reloadList is called before most later setupList calls; it locks input and snapshots the current
 * entities so a re-sort can reuse them instead of fetching again. The map is filled from the
 * adapter into MapHolderList after a delayed post, and marker taps find their entity again by
 * name.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import gr.pelviren.apps.android.cydatix.adapters.ResultsListAdapter;
import gr.pelviren.apps.android.cydatix.cluster.CRenderer;
import gr.pelviren.apps.android.cydatix.cluster.ClusterObject;
import gr.pelviren.apps.android.cydatix.cluster.CustomInfoWindowAdapter;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.AnalyticsInfo;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.PromoEntity;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.BookingManager;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;
import gr.pelviren.apps.android.cydatix.utilities.NetworkConnectionMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several members used here come from TopActivity rather than this class: closeActivity,
 * footerManager, isLocTabNearest and isLocForNearMe. The last two tell locationResult which path
 * to take once a location arrives.
 */
public class ResultsList extends TopActivity {
    View bookingView;
    /**
     * Created only for results lists whose category (the filter id, or else getCategoryInfo(1)) is
     * accommodation while list booking is enabled. Every use in this class checks it for null
     * first.
     */
    BookingManager bookingManager;
	TextView alphaTab;
	TextView nearestTab;
	TextView recommendedTab;
	LinearLayout tabs;
	
	ProgressBar loader;
	GoogleMap gmapView;
    /**
     * Built in initMapController once the map is ready; SetupPointViews adds one ClusterObject per
     * MapHolderList entry to it.
     */
    private ClusterManager<ClusterObject> mClusterManager;
	ImageView topButton,backBt;
	RelativeLayout topButtonsCont,mapContainer, radiusTab, textContainer;
	TextView title,total,noresults_title,noresults_message;
	View noresults;
	Typeface bold, Regular;
	
	ListView list;
	ResultsListAdapter adapter;
	/**
	 * Separators under the tabs; the near-me one is shown with the radius bar and hidden again on
	 * an empty near-me result.
	 */
	FrameLayout blue_separator,nearme_blue_separator;
	
	/**
	 * Unit in force when the current list was loaded; onResume compares the stored preference
	 * against it to detect a unit change.
	 */
	String DistanceUnit;
	ImageView myLocBT;
	ImageView headerLogo;
	ImageView  footerLogo;
	/**
	 * Set by setupCoverImages when a header image was found, so showCoverImages only brings back
	 * images that actually exist.
	 */
	boolean hasHeaderLogo;
	boolean hasFooterLogo;
	
	/**
	 * Becomes true only at the end of initMapController; onMapListClick ignores taps until then,
	 * because gmapView and mClusterManager are null before the map callback.
	 */
	boolean mapControllerReady = false;
	/**
	 * isListView and isMapView are always flipped together by onMapListClick; the delayed runnable
	 * in initMapView reads isMapView when it runs, not when it is posted.
	 */
	boolean isListView =true;
	boolean isMapView = false;
	
	/**
	 * False when every entity in the last non-empty response had a null or zero latitude; the
	 * Nearest tab then only shows a toast and the map toggle is hidden.
	 */
	boolean listHasLocations = true;
	
	LatLng point=null;
	/**
	 * User position; comes from the intent for a nearest search or from locationResult. While it
	 * is null the Nearest tab and the my-location button ask NetLoc first.
	 */
	LatLng myPoint=null;
	/**
	 * Set by initMapView and cleared only inside zoomToGeoPoints; onResume skips rebuilding the
	 * map while it is set.
	 */
	boolean mapIsLoading = false;
    boolean isPopOverShowing = false;

	/**
	 * Shown while NetLoc looks up the location; every branch of locationResult dismisses it if it
	 * is still showing.
	 */
	protected ProgressDialog myProgressDialog;
	NetLoc myLocation;
	CustomInfoWindowAdapter mMarkersAdapter;
	
	/**
	 * Last known coordinates as primitives, copied into latitude/longitude by locationResult.
	 */
	double Lat, Long;
	
	//attributes received from intent
	int comingFrom = GlobalConstants.OPEN_RESULTS_LIST;
	/**
	 * Sort id of the request in flight; onResponse reads it to decide which list to store, whether
	 * to group chains and what sorting name to report. -1 until the first setupList.
	 */
	int sortingId = -1;
	public String activity_title; 
	private String filterId;
	private String filterCode;
    private String catFilterID;

    private String searchradius;
    private boolean hasLocation;
	Double latitude, longitude;
	/**
	 * When hasList is set, the entity ids come from the entities string extra and are loaded with
	 * getEntityFromEntityID instead of by filter.
	 */
	boolean hasList;
	String entities;
	private boolean sortByDate = false;
	
	private boolean isFromAll = false;
	private boolean isFromLocation = false;
	private boolean isFromSearch = false;
	private boolean isFromRecommendation = false;
	private boolean isOnlyPremium = false;
    boolean isOnlyBasic=false, isOnlyFree =false;
	private boolean nearMe = false;
	/**
	 * Quote-escaped in onCreate before it reaches any query or analytics string.
	 */
	private String keyword = null;
    private PromoItem nearmeHeader, favHeader;
	
	/**
	 * Selected sort tab: 1 alphabetical, 2 nearest, 3 recommended, as set by onTabClick.
	 * onResponse drops located-less entities only when it is 2.
	 */
	private int tabNum = 1;
	
	/**
	 * Set at the end of the first onResponse; before that onResume does not refetch favorites.
	 */
	private boolean initFinished = false;
	
	public ArrayList<Entity> entitiesList,oldentitiesList; //keep the list received on first call of request, used to sort again if sort requests
	/**
	 * Nearest results, kept apart from entitiesList; reloadList copies them into
	 * nearestOldEntitiesList so the Nearest tab can re-sort without fetching.
	 */
	public ArrayList<Entity> nearestEntitiesList, nearestOldEntitiesList;
	/**
	 * True from the start of a load until the end of onResponse; onTabClick ignores taps while it
	 * is set.
	 */
	boolean isLoadingPage = false;
	public ArrayList<Entity> MapHolderList;		//for map only, same as table except when item has no location
	
	//For nearMe tabs
	boolean mapNeedsReloadOnResponse = false;
	/**
	 * Cleared by reloadList and set again by onResponse, so a radius tab cannot start a second
	 * load while one runs.
	 */
	boolean canClickRadiusTabs = true;
	ProgressBar loader_radius_1,loader_radius_2,loader_radius_5,loader_radius_10,loader_radius_20;
	TextView radiusTitle,radius1,radius2,radius5,radius10,radius20;
	/**
	 * Tracks whether the my-location marker is on the map, so onMyLocClick adds it only once.
	 * initMapView resets it after gmapView.clear removes every marker.
	 */
	boolean isMyLocationPinShowing = false;
	
	/**
	 * Each flag becomes false for a radius smaller than the initial near-me radius computed by
	 * initRadiusTabs. Those tabs stay dimmed and ignore taps, so the user can only widen the
	 * search.
	 */
	boolean clickRadius1 = true;
	boolean clickRadius2 = true;
	boolean clickRadius5 = true;
	boolean clickRadius10 = true;
	boolean clickRadius20 = true;
	/**
	 * Holds the tab's label value (1, 2, 5, 10 or 20), not an index; handleRadiusLoaders switches
	 * on these same values. TempselectedRadiusTab is its copy saved in onPause.
	 */
	int selectedRadiusTab = 2;
	int TempselectedRadiusTab = 2;
	/**
	 * Counts fallback search-all requests; onResponse allows only one, so an empty search-all
	 * result falls through to the no-results view instead of looping.
	 */
	int searchCounter = 0;
	/**
	 * Tab to return to when a location lookup for the Nearest tab fails; ReloadPreviousTab treats
	 * 0 as tab 1.
	 */
	private int previousTabNum;
	boolean isFromOnCreate = false;
	
	/**
	 * Number of promo entities mixed into the last response; they are subtracted from every shown
	 * or reported total.
	 */
	int promoCount = 0;
	boolean analyticsForMapViewSent = false;
	/**
	 * Makes the first onResponse report a screen_view event; later responses report ui_action
	 * instead.
	 */
	boolean isFirstActivityDisplay = false;
	/**
	 * Screen name and parameter string from the last load, sent again by onResume and
	 * onMapListClick.
	 */
	String screen_name, screen_label;
	
	NetworkConnectionMonitor ncmonitor =  new NetworkConnectionMonitor(this);
    /**
     * Maps a chain parent id to the children hidden from the list under it; null for lists that
     * are not grouped.
     */
    HashMap<String,ArrayList<Entity>> hiddenObjects;

    /**
     * Two camera updates: moveCamera jumps to the centre at once and animateCamera then zooms
     * there. The callers use 16 for the user's position and the current zoom plus 2 for clusters.
     */
    public void zoomToSpot(LatLng spot, float zoomLevel) {
        CameraUpdate centerZoom = CameraUpdateFactory.newLatLng(spot);

        CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomLevel);

        gmapView.moveCamera(centerZoom);
        gmapView.animateCamera(zoom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the inherited closeActivity flag set, the activity finishes before any extra or
        // view is read.
        if (closeActivity)
            finish();
        else {

            // Without extras every field keeps its default: a results list, no source flags and
            // null coordinates.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                activity_title =  bundle.getString("activity_title");
                comingFrom =  bundle.getInt("comingFrom");
                filterId =  bundle.getString("filterID");
                sortByDate =  bundle.getBoolean("sortByDate");
                isFromAll =  bundle.getBoolean("all");
                isFromLocation =  bundle.getBoolean("location");
                isFromSearch =  bundle.getBoolean("search");
                isFromRecommendation =  bundle.getBoolean("recommendation");
                isOnlyPremium =  bundle.getBoolean("only_premium");
                isOnlyBasic =  bundle.getBoolean("only_basic");
                isOnlyFree =  bundle.getBoolean("only_free");
                catFilterID =  bundle.getString("fltCatID");
                nearMe =  bundle.getBoolean("sort_by_nearest");
                keyword =  bundle.getString("keyword");
                keyword = GlobalConstants.escapeQuotes(keyword);
                // getDouble returns 0.0 for a missing key, so with any bundle these boxed fields
                // are non-null; the null checks below only catch the case without a bundle.
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");
                filterCode =  bundle.getString("filterCode");
                hasLocation = bundle.getBoolean("hasLocation");
                searchradius =  bundle.getString("searchradius");
                hasList = bundle.getBoolean("hasList");
                entities = bundle.getString("entities");
            }
            bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
            Regular = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
            title = (TextView) findViewById(R.id.results_list_header_title);
            total = (TextView) findViewById(R.id.results_list_header_total);
            topButton = (ImageView) findViewById(R.id.results_list_header_buttons);
            topButtonsCont = (RelativeLayout) findViewById(R.id.results_list_header_topbt_container);
            mapContainer = (RelativeLayout) findViewById(R.id.results_list_map_container);
            myLocBT = (ImageView) findViewById(R.id.results_list_myloc);
            backBt = (ImageView) findViewById(R.id.results_list_header_back_button);
            textContainer = (RelativeLayout) findViewById(R.id.results_list_header_text_container);

            recommendedTab = (TextView) findViewById(R.id.results_list_rec);
            nearestTab = (TextView) findViewById(R.id.results_list_nearest);
            alphaTab = (TextView) findViewById(R.id.results_list_alpha);
            loader = (ProgressBar) findViewById(R.id.results_list_loader);
            tabs = (LinearLayout) findViewById(R.id.results_list_tabs);
            blue_separator = (FrameLayout) findViewById(R.id.blue_separator);
            nearme_blue_separator = (FrameLayout) findViewById(R.id.nearme_blue_separator);
            noresults = findViewById(R.id.no_results_view);
            noresults_title = (TextView) findViewById(R.id.no_res_title);
            noresults_message = (TextView) findViewById(R.id.no_res_message);

            //NearMe
            radiusTab = (RelativeLayout) findViewById(R.id.results_list_nearme_radius);
            radiusTitle = (TextView) findViewById(R.id.radius_title);
            radius1 = (TextView) findViewById(R.id.radius_1);
            radius2 = (TextView) findViewById(R.id.radius_2);
            radius5 = (TextView) findViewById(R.id.radius_5);
            radius10 = (TextView) findViewById(R.id.radius_10);
            radius20 = (TextView) findViewById(R.id.radius_20);
            loader_radius_1 = (ProgressBar) findViewById(R.id.radius_1_loader);
            loader_radius_2 = (ProgressBar) findViewById(R.id.radius_2_loader);
            loader_radius_5 = (ProgressBar) findViewById(R.id.radius_5_loader);
            loader_radius_10 = (ProgressBar) findViewById(R.id.radius_10_loader);
            loader_radius_20 = (ProgressBar) findViewById(R.id.radius_20_loader);

            headerLogo = (ImageView) findViewById(R.id.results_list_header_img);
            footerLogo = (ImageView) findViewById(R.id.results_list_footer_img);

            //setup booking
            if (comingFrom == GlobalConstants.OPEN_RESULTS_LIST && GlobalConstants.BOOKING_ENABLED_LIST && catFilterID!=null) {
                if (catFilterID.equalsIgnoreCase(Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION.getValue())))
                    bookingManager = new BookingManager(ResultsList.this,findViewById(R.id.booking_view),findViewById(R.id.booking_calendar_view),GlobalConstants.BOOKING_LIST_URL);
            } else if (comingFrom == GlobalConstants.OPEN_RESULTS_LIST && GlobalConstants.BOOKING_ENABLED_LIST && GlobalConstants.getCategoryInfo(1)!=null && GlobalConstants.getCategoryInfo(1).equalsIgnoreCase(Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION.getValue()))) {
                bookingManager = new BookingManager(ResultsList.this,findViewById(R.id.booking_view),findViewById(R.id.booking_calendar_view),GlobalConstants.BOOKING_LIST_URL);
            }

            //------- setup UI customizations-----------------
            radiusTitle.setTypeface(bold);
            radius1.setTypeface(bold);
            radius2.setTypeface(bold);
            radius5.setTypeface(bold);
            radius10.setTypeface(bold);
            radius20.setTypeface(bold);

            noresults_title.setTypeface(bold);
            noresults_message.setTypeface(bold);
            recommendedTab.setTypeface(bold);
            nearestTab.setTypeface(bold);
            alphaTab.setTypeface(bold);
            title.setTypeface(bold);
            total.setTypeface(bold);

            // Stays hidden until onResponse has a non-empty list to count.
            total.setVisibility(View.GONE);

            // The map loads asynchronously, so it may become ready after the first list response.
            // initMapController marks readiness, and the map is filled only later through
            // initMapView.
            setupMapView();
            checkTabsBarVisibility();

            // The unit is read once here; onResume reacts when the stored preference no longer
            // matches this value.
            DistanceUnit = GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT);
            if (comingFrom == GlobalConstants.OPEN_RESULTS_LIST) {
                title.setText(activity_title);
                list = (ListView) findViewById(R.id.results_list_listview);

                //set initial tabs
                if (isFromSearch && nearMe && latitude!=null && longitude!=null) {
                    tabNum = 2;
                    nearestTab.setTextColor(Color.parseColor("#ffffff"));
                    nearestTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
                    alphaTab.setTextColor(Color.parseColor("#6bb6eb"));
                    alphaTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    recommendedTab.setTextColor(Color.parseColor("#6bb6eb"));
                    recommendedTab.setBackgroundColor(Color.parseColor("#ffffff"));

                    nearestTab.setClickable(false);
                    alphaTab.setClickable(true);
                    recommendedTab.setClickable(true);
                    myPoint = new LatLng(latitude, longitude);
                    Lat = latitude;
                    Long = longitude;
                } else if (isFromSearch) {
                    tabNum = 1;
                    nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
                    nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    alphaTab.setTextColor(Color.parseColor("#ffffff"));
                    alphaTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
                    recommendedTab.setTextColor(Color.parseColor("#6bb6eb"));
                    recommendedTab.setBackgroundColor(Color.parseColor("#ffffff"));

                    nearestTab.setClickable(true);
                    alphaTab.setClickable(true);
                    recommendedTab.setClickable(false);
                } else if (!isFromSearch) {
                    tabNum = 3;
                    nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
                    nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    alphaTab.setTextColor(Color.parseColor("#6bb6eb"));
                    alphaTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    recommendedTab.setTextColor(Color.parseColor("#ffffff"));
                    recommendedTab.setBackgroundColor(Color.parseColor("#6bb6eb"));

                    nearestTab.setClickable(true);
                    alphaTab.setClickable(true);
                    recommendedTab.setClickable(false);
                }
            } else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST) {

                noresults_title.setText(getString(R.string.noresults_favorites_title));
                noresults_message.setText(getString(R.string.noresults_favorites_message));

                tabs.setVisibility(View.GONE);
                title.setText(activity_title);
                footerManager.setFavsButtonHover();
                list = (ListView) findViewById(R.id.results_list_listview);
            } else if (comingFrom == GlobalConstants.OPEN_NEARME_LIST) {
                // INVISIBLE rather than GONE keeps the space of the tabs while the radius bar is
                // shown in its place.
                tabs.setVisibility(View.INVISIBLE);
                radiusTab.setVisibility(View.VISIBLE);

                nearme_blue_separator.setVisibility(View.VISIBLE);
                title.setText(activity_title);
                footerManager.setNearMeButtonHover();
                // Near-me uses its own ListView, so every later access goes through the list field
                // chosen here.
                list = (ListView) findViewById(R.id.results_list_near_me_listview);
                // A null DISTANCE_ARRAY_NUMBERS leaves the labels unset instead of crashing;
                // initRadiusTabs still runs.
                try {
                    radius1.setText(GlobalConstants.DISTANCE_ARRAY_NUMBERS[0]);
                    radius2.setText(GlobalConstants.DISTANCE_ARRAY_NUMBERS[1]);
                    radius5.setText(GlobalConstants.DISTANCE_ARRAY_NUMBERS[2]);
                    radius10.setText(GlobalConstants.DISTANCE_ARRAY_NUMBERS[3]);
                    radius20.setText(GlobalConstants.DISTANCE_ARRAY_NUMBERS[4]);
                }catch (NullPointerException e){
                    if (GlobalConstants.LOGENABLE) e.printStackTrace();
                }
                // true skips the reset of the flags and colors, which are still at their defaults
                // on first creation.
                initRadiusTabs(true);
            }
            list.setVisibility(View.VISIBLE);
            // Top buttons and radius bar stay locked until the first onResponse unlocks them.
            topButtonsCont.setClickable(false);
            radiusTab.setClickable(false);

            // Set before the first setupList so tab taps made during the initial load are ignored.
            isLoadingPage=true;
            // The first sort matches the tab chosen above: Nearest, Alphabetical, Favorites, or
            // Recommended for everything else.
            if (isFromSearch && nearMe) setupList(Enumerations.SortingID.Nearest.getValue(), false);
            else if (isFromSearch) setupList(Enumerations.SortingID.Alphabetically.getValue(), false);
            else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST) setupList(Enumerations.SortingID.Favorites.getValue(), false);
            else setupList(Enumerations.SortingID.Recommended.getValue(), false);

            if (GlobalConstants.CATEGORY_STATS) {
                // Visit counting uses the explicit category filter when present, else the id from
                // getCategoryInfo(1).
                if (catFilterID != null) GlobalConstants.storeCategoryVisitTimes(catFilterID, null, GlobalConstants.OPEN_RESULTS_LIST,ResultsList.this);
                else if (GlobalConstants.getCategoryInfo(1) != null) GlobalConstants.storeCategoryVisitTimes(GlobalConstants.getCategoryInfo(1), null,GlobalConstants.OPEN_RESULTS_LIST,ResultsList.this);
            }
            isFirstActivityDisplay = true;

        }
    }
    /**
     * Hides both promo images and calls toggleViews(true) on the booking manager; showCoverImages
     * reverses this with toggleViews(false).
     */
    public void hideCoverImages(){
        headerLogo.setVisibility(View.GONE);
        footerLogo.setVisibility(View.GONE);
        if (bookingManager!=null) bookingManager.toggleViews(true);
    }
    public void showCoverImages(){

        if (hasHeaderLogo) headerLogo.setVisibility(View.VISIBLE);
        if (hasFooterLogo) footerLogo.setVisibility(View.VISIBLE);
        if (bookingManager!=null) bookingManager.toggleViews(false);
    }
    /**
     * Results lists take header and footer promos from promoListBannerIds, keyed by category;
     * near-me and favorites take a header from the stored advertorial JSON instead. Called from
     * onResponse after the adapter is built.
     */
    public void setupCoverImages(){
        String catID=null;
        if (catFilterID!=null) catID=catFilterID;
        else if (GlobalConstants.getCategoryInfo(1)!= null) catID = GlobalConstants.getCategoryInfo(1);
        // A results list without a category id or banner map also lands in the else branch, where
        // neither near-me nor favorites matches, so it shows no cover images.
        if (GlobalConstants.promoListBannerIds!=null && catID!=null && comingFrom!= GlobalConstants.OPEN_FAVORITES_LIST && comingFrom!= GlobalConstants.OPEN_NEARME_LIST) {

            ArrayList<PromoEntity> list = GlobalConstants.promoListBannerIds.get(catID);
            if (list!=null && list.size()>0){
                for (PromoEntity p: list){
                    // Type 2 is shown in the header image and type 3 in the footer image; other
                    // types are ignored. A later entry of the same type overwrites the earlier
                    // one.
                    if (p.type==2){
                        hasHeaderLogo=true;
                        headerLogo.setVisibility(View.VISIBLE);
                        new ImagesHandler(ResultsList.this).LoadWebAdAsync(headerLogo,p.imagePath,p.bgName,null,null);
                        // The view event is sent now and also queued in the adapter's
                        // promoAnalyticsList, so onResume sends it again on each return to the
                        // screen.
                        GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "list_promo_header_view", "main_category="+catFilterID+"&list_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+p.bgName,0,true,true);

                        AnalyticsInfo anInfo = new AnalyticsInfo("promo_events", "list_promo_header_view", "main_category="+catFilterID+"&list_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+p.bgName,0);
                        if (adapter!=null)adapter.promoAnalyticsList.add(anInfo);
                    }else if (p.type==3){
                        hasFooterLogo=true;
                        footerLogo.setVisibility(View.VISIBLE);
                        new ImagesHandler(ResultsList.this).LoadWebAdAsync(footerLogo,p.imagePath,p.bgName,null,null);
                        GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "list_promo_footer_view", "main_category="+catFilterID+"&list_promo_footer_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+p.bgName,0,true,true);
                        AnalyticsInfo anInfo = new AnalyticsInfo("promo_events", "list_promo_footer_view", "main_category="+catFilterID+"&list_promo_footer_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+p.bgName,0);
                        adapter.promoAnalyticsList.add(anInfo);
                    }
                }
            }
        }else {
            //handle nearme && favorites by getting from advertorial

            String advertorial = GlobalConstants.sharedPreferences.getString("advertorial_json", null);
            if (advertorial!=null){
                try {
                    // getJSONObject throws for a missing key rather than returning null, so an
                    // absent promo header ends in the catch and no header is shown.
                    JSONObject jsonAd=new JSONObject(advertorial);
                    if (comingFrom== GlobalConstants.OPEN_NEARME_LIST) {
                        JSONObject nearMe = jsonAd.getJSONObject("near_me_promo_header");
                        if (nearMe!=null) {
                            nearmeHeader = new PromoItem();
                            nearmeHeader.setItem(nearMe,false, false);
                            hasHeaderLogo=true;
                            headerLogo.setVisibility(View.VISIBLE);
                            GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "near_me_promo_header_view", "main_category="+catFilterID+"&near_me_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+ nearmeHeader.bgName,0,true,true);
                            new ImagesHandler(ResultsList.this).LoadWebAdAsync(headerLogo, nearmeHeader.bgRemotePath,nearmeHeader.bgName,null,null);
                        }

                    }else if (comingFrom== GlobalConstants.OPEN_FAVORITES_LIST) {
                        JSONObject fav = jsonAd.getJSONObject("favourites_promo_header");
                        if (fav!=null) {
                            favHeader = new PromoItem();
                            favHeader.setItem(fav,false, false);
                            hasHeaderLogo=true;
                            headerLogo.setVisibility(View.VISIBLE);
                            GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "favourites_promo_header_view", "main_category="+catFilterID+"&favourites_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+ favHeader.bgName,0,true,true);
                            new ImagesHandler(ResultsList.this).LoadWebAdAsync(headerLogo, favHeader.bgRemotePath,favHeader.bgName,null,null);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Maps the tapped image id to a promo type, 2 for the header and 3 for the footer, then runs
     * that promo's action and reports a click.
     */
    public void onCoverImage(View v){
        //open the promo action of the tapped header/footer image
        String catID=null;
        if (catFilterID!=null) catID=catFilterID;
        else if (GlobalConstants.getCategoryInfo(1)!= null) catID = GlobalConstants.getCategoryInfo(1);
        PromoEntity ep=null;
        int type=0;
        if (v.getId()==R.id.results_list_header_img) type=2;//header
        else if (v.getId()==R.id.results_list_footer_img) type=3;//footer
        // For near-me and favorites only one header promo exists, and the near-me item is checked
        // before the favorites item.
        if (comingFrom== GlobalConstants.OPEN_NEARME_LIST || comingFrom== GlobalConstants.OPEN_FAVORITES_LIST){
            ActionHandler handler = null;

            if (nearmeHeader!=null){
                handler = new ActionHandler(nearmeHeader.action, ResultsList.this,catFilterID,"");
                GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "near_me_promo_header_click", "main_category="+catFilterID+"&near_me_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+ nearmeHeader.bgName+"&"+nearmeHeader.action.constructAnalyticsString(-1, -1),0,true,true);
            }else if (favHeader!=null) {
                handler = new ActionHandler(favHeader.action, ResultsList.this,catFilterID,"");
                GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "favourites_promo_header_click", "main_category="+catFilterID+"&favourites_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+favHeader.bgName+"&"+favHeader.action.constructAnalyticsString(-1, -1),0,true,true);

            }
            handler.handleAction(handler);
        }else {
            // Takes the last banner of the tapped type for this category; the click is reported
            // only when that banner has an action.
            for (PromoEntity p: GlobalConstants.promoListBannerIds.get(catID)){
                if (p.type==type)  ep=p;
            }
            if (ep!=null && ep.action!=null){
                if (type==2)   GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "list_promo_header_click", "main_category="+catFilterID+"&list_promo_header_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+ep.bgName+"&"+ep.action.constructAnalyticsString(-1, -1),0,true,true);
                else if (type==3) GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "list_promo_footer_click", "main_category="+catFilterID+"&list_promo_footer_filename="+GlobalConstants.DEVICE_DPI_NAME+"_"+ep.bgName+"&"+ep.action.constructAnalyticsString(-1,-1),0,true,true);
            }
            ActionHandler handler = new ActionHandler(ep.action, ResultsList.this,catFilterID,"");
            handler.handleAction(handler);
        }
    }
	/**
	 * gmapView stays null until the asynchronous callback runs; all map setup waits for
	 * initMapController.
	 */
	public void setupMapView(){
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.results_list_map);

		mapFragment.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
				gmapView= map;
				initMapController();
			}
		});
	}
	
	/**
	 * Wires the cluster manager as the camera listener, so clusters are recomputed after each
	 * camera change. It also installs the info-window adapter and the click handlers, and finally
	 * marks the controller ready.
	 */
	public void initMapController(){
        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<ClusterObject>(this, gmapView);

        // Point the map's camera listener at the cluster manager.
        mClusterManager.setRenderer(new CRenderer(this,gmapView,mClusterManager));
		gmapView.setOnCameraChangeListener(mClusterManager);
		gmapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		gmapView.getUiSettings().setZoomControlsEnabled(true);
		gmapView.getUiSettings().setCompassEnabled(true);
		gmapView.getUiSettings().setAllGesturesEnabled(true);
		gmapView.getUiSettings().setMapToolbarEnabled(false);
		gmapView.setTrafficEnabled(true);

		
		mMarkersAdapter = new CustomInfoWindowAdapter(this);
		gmapView.setInfoWindowAdapter(mMarkersAdapter);
		
		//setup marker info clicks
		gmapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The marker title is the entity name, and searchWithTitle returns the first
				// case-insensitive match, so entities with the same name all open the first one.
				int index = searchWithTitle(marker.getTitle());
				
				if(index != -1){
					String category=null;
					if(catFilterID != null){
						category = catFilterID;
					}else{
						category = GlobalConstants.getCategoryInfo(1);
					}
                    Intent intent;
					// An entity with url_content opens in WebBrowser when the network is up.
					// Otherwise its full record is loaded into
					// GlobalConstants.innerDetailsPageList for InnerDetailsPage.
					if (MapHolderList.get(index).url_content!=null && ncmonitor.hasConnection()) {
                        intent = new Intent(ResultsList.this, WebBrowser.class);
                        intent.putExtra("urlString",  MapHolderList.get(index).url_content );
                        intent.putExtra("isFavourite", CacheConstants.isFavourite(MapHolderList.get(index).id));
                        intent.putExtra("entityId",  MapHolderList.get(index).id);
                    } else {

                        GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                        GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this, MapHolderList.get(index).id, MapHolderList.get(index), category, null, 0,false));
                        intent = new Intent(ResultsList.this,
                                InnerDetailsPage.class);
                        intent.putExtra("fltCatID", category);
                        if (MapHolderList.get(index).isChainChild)
                            intent.putExtra("isComingFromChainChild", true);
                        intent.putExtra("showAdvertorial", true);
                        // Near-me and favorites can mix categories, so the details page is told to
                        // use each entity's own main category.
                        if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST || comingFrom == GlobalConstants.OPEN_NEARME_LIST) {
                            intent.putExtra("useMainCategory", true);
                        }
                    }
					startActivity(intent);	
					overridePendingTransition(R.anim.push_left_in,	R.anim.fadeout);
					marker.hideInfoWindow();
				}else{
					marker.hideInfoWindow();
				}
			}
		});
		
		//setup marker clicks
		gmapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Entity markers and the my-location pin have titles; cluster markers have none. A
				// titled marker with no matching entity clears the window image and falls through
				// to the default behaviour.
				if(marker.getTitle() != null) {
					int index = searchWithTitle(marker.getTitle());
					if(index != -1){
						
						(new ImagesHandler(ResultsList.this)).new performMarkerClickAction(mMarkersAdapter, gmapView, marker,MapHolderList.get(index).mapImageFile, MapHolderList.get(index).mapImage, MapHolderList.get(index).mapImageName).execute();   	
						return true;
						
					}else{
						mMarkersAdapter.setDRImage(null); 
					}
				}else{
					//cluster marker: zoom in
					Handler handler = new Handler() ;
					handler.postDelayed(
							new Runnable() {
								@Override
								public void run() {

							        float newZoom = gmapView.getCameraPosition().zoom + 2;
							        if (newZoom < gmapView.getMaxZoomLevel()) {
                                        zoomToSpot(marker.getPosition(), newZoom);
							        }
								}
							}, 500);
				}
				// false lets the map run its default handling for the tapped marker.
				return false;
			}
		});
		
		mapControllerReady = true;
	}	
	
	/**
	 * Returns the index in MapHolderList of the first entity whose name equals the title ignoring
	 * case, or -1 when the list is null, empty or has no match.
	 */
	public int searchWithTitle(String title){
		int index = -1;
		
		if(MapHolderList != null && MapHolderList.size() > 0){
			for (int i = 0; i < MapHolderList.size(); i++) {
				if(MapHolderList.get(i).name.equalsIgnoreCase(title)){
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

	/**
	 * Computes the starting near-me radius and selects its tab. With onCreate false it first makes
	 * every tab clickable and hides all loaders, so a later unit change starts from a clean state.
	 */
	public void initRadiusTabs(boolean onCreate){
		if(!onCreate){
			
			clickRadius1 = true;
			clickRadius2 = true;
			clickRadius5 = true;
			clickRadius10 = true;
			clickRadius20 = true;
			
			radius1.setTextColor(Color.parseColor("#6bb6eb"));
			radius1.setClickable(true);
			radius2.setTextColor(Color.parseColor("#6bb6eb"));
			radius2.setClickable(true);
			radius5.setTextColor(Color.parseColor("#6bb6eb"));
			radius5.setClickable(true);
			radius10.setTextColor(Color.parseColor("#6bb6eb"));
			radius10.setClickable(true);
			radius20.setTextColor(Color.parseColor("#6bb6eb"));
			radius20.setClickable(true);
			
			closeAllRadiusLoaders();
		}
		
		 // The computed radius is capped at DISTANCE_ARRAY_VALUES[4]; both sides are parsed as
		 // ints, so the array entries must be integer strings.
		 searchradius=Integer.toString(GlobalConstants.radiusForNearMe(latitude,longitude,this));
		 if (Integer.parseInt(searchradius)>Integer.parseInt(GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString())) searchradius=GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString();
			
			//initiate distance labels
			if(DistanceUnit.equalsIgnoreCase("Km")){
				radiusTitle.setText(getString(R.string.results_list_radius_title_km));
			}else{
				radiusTitle.setText(getString(R.string.results_list_radius_title_miles));
			}
		
		//initialize tabs based on searchradius
		if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[0].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[0].toString()) ){
			radius1.setTextColor(Color.parseColor("#ffffff"));
			radius1.setBackgroundColor(Color.parseColor("#6bb6eb"));
			radius1.setClickable(false);
			selectedRadiusTab = 1;
		}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[1].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[1].toString()) ){
			GlobalConstants.setAlpha(radius1, 0.5f);
			radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			radius1.setClickable(false);
			clickRadius1=false;
			radius2.setTextColor(Color.parseColor("#ffffff"));
			radius2.setBackgroundColor(Color.parseColor("#6bb6eb"));
			radius2.setClickable(false);
			selectedRadiusTab = 2;
		}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[2].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[2].toString()) ){
			GlobalConstants.setAlpha(radius1, 0.5f);
			radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			radius1.setClickable(false);
			clickRadius1=false;
			GlobalConstants.setAlpha(radius2, 0.5f);
			radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			radius2.setClickable(false);
			clickRadius2=false;
			radius5.setTextColor(Color.parseColor("#ffffff"));
			radius5.setBackgroundColor(Color.parseColor("#6bb6eb"));
			radius5.setClickable(false);
			selectedRadiusTab = 5;
		}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[3].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[3].toString()) ){
			GlobalConstants.setAlpha(radius1, 0.5f);
			radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			radius1.setClickable(false);
			clickRadius1=false;
			GlobalConstants.setAlpha(radius2, 0.5f);
			radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			radius2.setClickable(false);
			clickRadius2=false;
			GlobalConstants.setAlpha(radius5, 0.5f);
			radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			radius5.setClickable(false);
			clickRadius5=false;
			radius10.setTextColor(Color.parseColor("#ffffff"));
			radius10.setBackgroundColor(Color.parseColor("#6bb6eb"));
			radius10.setClickable(false);
			selectedRadiusTab = 10;
		}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[4].toString()) ){
			GlobalConstants.setAlpha(radius1, 0.5f);
			radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			radius1.setClickable(false);
			clickRadius1=false;
			GlobalConstants.setAlpha(radius2, 0.5f);
			radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			radius2.setClickable(false);
			clickRadius2=false;
			GlobalConstants.setAlpha(radius5, 0.5f);
			radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			radius5.setClickable(false);
			clickRadius5=false;
			GlobalConstants.setAlpha(radius10, 0.5f);
			radius10.setBackgroundColor(Color.parseColor("#ffffff"));
			radius10.setClickable(false);
			clickRadius10 = false;
			radius20.setTextColor(Color.parseColor("#ffffff"));
			radius20.setBackgroundColor(Color.parseColor("#6bb6eb"));
			radius20.setClickable(false);
			selectedRadiusTab = 20;
		}
	}
	
	/*
	 * Disable loaders every time a radius button is pressed
	 */
	public void closeAllRadiusLoaders(){
		loader_radius_1.setVisibility(View.GONE);
		loader_radius_2.setVisibility(View.GONE);
		loader_radius_5.setVisibility(View.GONE);
		loader_radius_10.setVisibility(View.GONE);
		loader_radius_20.setVisibility(View.GONE);
	}
	/*
	 * On radius tab press
	 */
	public void onClickRadius(View view){
		
		// Ignored while a load is running. Otherwise the tapped tab is selected and swapped for
		// its loader, and searchradius is set from the array of the current unit preference.
		if(canClickRadiusTabs){
			
			closeAllRadiusLoaders();
			
			 switch (view.getId()) {
		        case R.id.radius_1:
		        	
		        	// Only tabs whose flag is still set change, so tabs dimmed by initRadiusTabs
		        	// keep their look and stay unclickable in every case below.
		        	if(clickRadius1){
		        		selectedRadiusTab = 1;
			        	
			        	radius1.setTextColor(Color.parseColor("#ffffff"));
			        	radius1.setBackgroundColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius2.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius5.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius10.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius20.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius10.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius20.setBackgroundColor(Color.parseColor("#ffffff"));
			        	
			        	radius1.setClickable(false);
			        	radius2.setClickable(true);
			        	radius5.setClickable(true);
			        	radius10.setClickable(true);
			        	radius20.setClickable(true);
			        	
			        	// The tab text is hidden while its loader spins; handleRadiusLoaders shows
			        	// it again once the response arrives.
			        	radius1.setVisibility(View.INVISIBLE);
			        	loader_radius_1.setVisibility(View.VISIBLE);
			        	
			        	if(GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[0].toString();
			        	}else{
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[0].toString();
			        	}
		        	}
		        	
		        	break;
		        case R.id.radius_2:
		        	if(clickRadius2){
		        		selectedRadiusTab = 2;
			        	
			        	// radius1 is recoloured and made clickable again only when its flag allows
			        	// it; the same guard covers every smaller tab in the later cases.
			        	if(clickRadius1) radius1.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius2.setTextColor(Color.parseColor("#ffffff"));
			        	radius2.setBackgroundColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius5.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius10.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius20.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius10.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius20.setBackgroundColor(Color.parseColor("#ffffff"));

			        	if(clickRadius1) radius1.setClickable(true);
			        	radius2.setClickable(false);
			        	radius5.setClickable(true);
			        	radius10.setClickable(true);
			        	radius20.setClickable(true);

			        	radius2.setVisibility(View.INVISIBLE);
				        	
			        	loader_radius_2.setVisibility(View.VISIBLE);
				        	
			        	if(GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[1].toString();
			        	}else{
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[1].toString();
			        	}
		        	}
		        	
		        	break;
		        case R.id.radius_5:
		        	if(clickRadius5){
		        		selectedRadiusTab = 5;
			    		
			        	if(clickRadius1) radius1.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius2) radius2.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius5.setTextColor(Color.parseColor("#ffffff"));
			        	radius5.setBackgroundColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius10.setTextColor(Color.parseColor("#6bb6eb"));
			        	radius20.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius10.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius20.setBackgroundColor(Color.parseColor("#ffffff"));

			        	if(clickRadius1) radius1.setClickable(true);
			        	if(clickRadius2) radius2.setClickable(true);
			        	radius5.setClickable(false);
			        	radius10.setClickable(true);
			        	radius20.setClickable(true);

			        	radius5.setVisibility(View.INVISIBLE);
				        	
			        	loader_radius_5.setVisibility(View.VISIBLE);
				        	
			        	if(GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[2].toString();
			        	}else{
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[2].toString();
			        	}
		        	}
		        	
		        	break;
		        case R.id.radius_10:
		        	if(clickRadius10){
		        		selectedRadiusTab = 10;
		        		
			        	if(clickRadius1) radius1.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius2) radius2.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius5) radius5.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius10.setTextColor(Color.parseColor("#ffffff"));
			        	radius10.setBackgroundColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius20.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius20.setBackgroundColor(Color.parseColor("#ffffff"));

			        	if(clickRadius1) radius1.setClickable(true);
			        	if(clickRadius2) radius2.setClickable(true);
			        	if(clickRadius5) radius5.setClickable(true);
			        	radius10.setClickable(false);
			        	radius20.setClickable(true);

			        	radius10.setVisibility(View.INVISIBLE);
				        	
			        	loader_radius_10.setVisibility(View.VISIBLE);
				        	
			        	if(GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[3].toString();
			        	}else{
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[3].toString();
			        	}
		        	}
		        	
		        	break;
		            
		        case R.id.radius_20:
		        	if(clickRadius20){
		        		
		        		
		        		selectedRadiusTab = 20;
		        		
			        	if(clickRadius1) radius1.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius2) radius2.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius5) radius5.setTextColor(Color.parseColor("#6bb6eb"));
			        	if(clickRadius10) radius10.setTextColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius20.setTextColor(Color.parseColor("#ffffff"));
			        	radius20.setBackgroundColor(Color.parseColor("#6bb6eb"));
			        	
			        	radius1.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius2.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius5.setBackgroundColor(Color.parseColor("#ffffff"));
			        	radius10.setBackgroundColor(Color.parseColor("#ffffff"));
			        	
			        	if(clickRadius1) radius1.setClickable(true);
			        	if(clickRadius2) radius2.setClickable(true);
			        	if(clickRadius5) radius5.setClickable(true);
			        	if(clickRadius10) radius10.setClickable(true);
			        	radius20.setClickable(false);

			        	radius20.setVisibility(View.INVISIBLE);
				        	
			        	loader_radius_20.setVisibility(View.VISIBLE);
				        	
			        	if(GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[4].toString();
			        	}else{
			        		searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString();
			        	}
		        	}
		        	
		            break;
		        default:
		            break;
			 }
			 
			 // Runs for every accepted tap, including a tap on a disabled tab, and reloads with
			 // whatever searchradius now holds. The flag makes onResponse rebuild the near-me map
			 // from the new results.
			 mapNeedsReloadOnResponse = true;
			 reloadList();
			 // Near-me always reloads with the Recommended sort; in setupList that branch skips
			 // the re-sort for near-me and fetches again using the new radius.
			 setupList(Enumerations.SortingID.Recommended.getValue(), false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the selected radius so setRadiusOnResume can click it again after a unit change.
		TempselectedRadiusTab = selectedRadiusTab;
	}
	
    @Override
    public void onResume() {
        super.onResume();
	// Restores this screen's hidden chain children into the shared cache, which another screen may
	// have replaced while this one was paused.
	if (hiddenObjects !=null && hiddenObjects.size()>0) {
		GlobalConstants.hiddenChainChildrencache = hiddenObjects;
	}
        // Rebuilds or re-zooms the map only when a map list exists and no build is pending; the
        // delayed runnable does nothing unless the map view is shown.
        if(MapHolderList != null && MapHolderList.size() > 0 && !mapIsLoading){
			initMapView();
		}
		String unit = GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT);
		// Favorites are fetched again on every resume after the first load finished.
		if(comingFrom==GlobalConstants.OPEN_FAVORITES_LIST && initFinished){
			reloadList();
			setupList(Enumerations.SortingID.Favorites.getValue(),false);
		}else if(unit!=null && !unit.equalsIgnoreCase(DistanceUnit) && comingFrom == GlobalConstants.OPEN_NEARME_LIST && adapter!=null && adapter.getCount()>0){
			DistanceUnit = unit;
			if (DistanceUnit.equalsIgnoreCase("Km")) radiusTitle.setText(getString(R.string.results_list_radius_title_km));
			else radiusTitle.setText(getString(R.string.results_list_radius_title_miles));
			initRadiusTabs(false);
			setRadiusOnResume(1);
		}else if(unit!=null && !unit.equalsIgnoreCase(DistanceUnit) && tabNum==2 && (searchradius==null || searchradius.length()==0) && adapter!=null && adapter.getCount()>0){
			DistanceUnit = unit;
			adapter.notifyDataSetChanged();
		}else if(unit!=null && !unit.equalsIgnoreCase(DistanceUnit) && tabNum==2 && (searchradius!=null && searchradius.length()>0) && adapter!=null && adapter.getCount()>0){
			DistanceUnit = unit;
			adapter.notifyDataSetChanged();
		}

        // The list view keeps the name its last load stored.
        if (isMapView) {
            if (comingFrom == GlobalConstants.OPEN_NEARME_LIST) screen_name="near_me_map";
            else if (isFromSearch) screen_name="search_results_map";
            else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST) screen_name="favourites_map";
            else screen_name="entities_list_map";
        }

        // The stored name and parameter string are sent again, so each return to the screen counts
        // as a view.
        if (screen_name!=null)   GlobalConstants.AnalyticsSendView(ResultsList.this, screen_name);
        if (screen_label!=null)
            GlobalConstants.AnalyticsSendEvent(ResultsList.this,"screen_view", screen_name,screen_label,0,true,true);


        // Every promo view queued by setupCoverImages is sent again on each resume.
        if (adapter!=null && adapter.promoAnalyticsList!=null && adapter.promoAnalyticsList.size()>0) {
            for (AnalyticsInfo anInfo : adapter.promoAnalyticsList)
                GlobalConstants.AnalyticsSendEvent(ResultsList.this,anInfo.category, anInfo.action,anInfo.ActivityName,anInfo.value,true,true);
        }

    }
	/**
	 * Returns the radius values in the unit of DistanceUnit.
	 */
	public CharSequence[] returnDistanceArray(){
		CharSequence[] distanceArray;
		if (DistanceUnit.equalsIgnoreCase("Miles")) distanceArray = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES;
		else distanceArray = GlobalConstants.DISTANCE_ARRAY_VALUES;
		return distanceArray;
	}
	/**
	 * Mode 1 starts at the saved radius and moves up to the first tab that is still clickable,
	 * then fires that tab's click handler. For example, a saved 1 with clickRadius1 false and
	 * clickRadius2 true clicks tab 2. Mode 2 converts searchradius between the unit arrays by
	 * position.
	 */
	public void setRadiusOnResume(int mode){
		if (mode==1) {
			//for tab choices
			if (TempselectedRadiusTab == 1) {
				if (clickRadius1) {
					searchradius = returnDistanceArray()[0].toString();
					// performClick runs the view's click handling just as a real tap would.
					radius1.performClick();
					return;
				} else {
					TempselectedRadiusTab = 2;
				}
			}
			if (TempselectedRadiusTab == 2) {
				if (clickRadius2) {
					searchradius = returnDistanceArray()[1].toString();
					radius2.performClick();
					return;
				} else {
					TempselectedRadiusTab = 5;
				}
			}
			if (TempselectedRadiusTab == 5) {

				if (clickRadius5) {
					searchradius = returnDistanceArray()[2].toString();
					radius5.performClick();
					return;
				} else {
					TempselectedRadiusTab = 10;
				}
			}
			if (TempselectedRadiusTab == 10) {
				if (clickRadius10) {
					searchradius = returnDistanceArray()[3].toString();
					radius10.performClick();
					return;
				} else {
					TempselectedRadiusTab = 20;
				}
			}
			// If even the largest radius is disabled, nothing is clicked.
			if (TempselectedRadiusTab == 20) {
				if (clickRadius20) {
					searchradius = returnDistanceArray()[4].toString();
					radius20.performClick();
				}
			}
		}else if (mode==2){
			//for search radius unit changes
			if (DistanceUnit.equalsIgnoreCase("Miles")){
				int position = 0;
				// There is no break, so the last matching position wins; with no match the
				// position stays 0, the smallest radius.
				for (int i=0; i<GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++){
					if (GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString().equalsIgnoreCase(searchradius)) position=i;
				}
				searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[position].toString();
			}else {
				//Km
				int position = 0;
				for (int i=0; i<GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++){
					if (GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString().equalsIgnoreCase(searchradius)) position=i;
				}
				searchradius = GlobalConstants.DISTANCE_ARRAY_VALUES[position].toString();
			}
		}
	}
	/**
	 * Tab taps are ignored during a load. Each accepted tap remembers the tab it leaves, so
	 * ReloadPreviousTab can go back after a failed location lookup.
	 */
	public void onTabClick(View view){
		if(!isLoadingPage){
			switch (view.getId()) {
			case R.id.results_list_alpha:
				previousTabNum = tabNum;
				tabNum = 1;
				
				nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
				nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
				alphaTab.setTextColor(Color.parseColor("#ffffff"));
				alphaTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
				recommendedTab.setTextColor(Color.parseColor("#6bb6eb"));
				recommendedTab.setBackgroundColor(Color.parseColor("#ffffff"));
			
				nearestTab.setClickable(true);
				alphaTab.setClickable(false);
				recommendedTab.setClickable(true);

				reloadList();
				setupList(Enumerations.SortingID.Alphabetically.getValue(),false);
				
				break;

			case R.id.results_list_nearest:
				
				// Nearest requires at least one located entity in the last response; otherwise
				// only a toast is shown and the tab stays as it was.
				if(listHasLocations){
				previousTabNum = tabNum;
				tabNum = 2;
				nearestTab.setTextColor(Color.parseColor("#ffffff"));
				nearestTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
				alphaTab.setTextColor(Color.parseColor("#6bb6eb"));
				alphaTab.setBackgroundColor(Color.parseColor("#ffffff"));
				recommendedTab.setTextColor(Color.parseColor("#6bb6eb"));
				recommendedTab.setBackgroundColor(Color.parseColor("#ffffff"));
				
				nearestTab.setClickable(false);
				alphaTab.setClickable(true);
				recommendedTab.setClickable(true);

				//check if we have the location
				if (myPoint!=null){
					//setup list
					reloadList();
					setupList(Enumerations.SortingID.Nearest.getValue(),false);
				
				}else{
					
					// Tells locationResult to reload the list sorted by distance once the location
					// arrives.
					isLocTabNearest = true;
					isLocForNearMe = false;
					myProgressDialog = ProgressDialog.show(ResultsList.this,"",getString(R.string.generic_retreiving_location), true);
					myLocation = new NetLoc();
					myLocation.getLocation(ResultsList.this, locationResult);
				}
				}else{
					
					Toast.makeText(this, getString(R.string.results_screen_not_available_option_message), Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.results_list_rec:
			
				previousTabNum = tabNum;
				tabNum = 3;
				
				nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
				nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
				alphaTab.setTextColor(Color.parseColor("#6bb6eb"));
				alphaTab.setBackgroundColor(Color.parseColor("#ffffff"));
				recommendedTab.setTextColor(Color.parseColor("#ffffff"));
				recommendedTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
				
				nearestTab.setClickable(true);
				alphaTab.setClickable(true);
				recommendedTab.setClickable(false);

				reloadList();
				setupList(Enumerations.SortingID.Recommended.getValue(),false); 
				break;
				
				default:
				
					break;
			}
		}
	}

	/* 
	 * Location listener for nearest
	 */
	public NetLoc.LocationResult locationResult = new NetLoc.LocationResult() {

        @Override
        public void gotLocation(Location location,int errorCode){
        	
        	// The three codes tested here count as failures and go to the error alert. Any other
        	// code with a non-null location is treated as success.
        	if(errorCode != 500 && errorCode != 400 && errorCode != 600){
        	//Got the location!
        	if (location != null) {
        		Lat = location.getLatitude();
        		Long = location.getLongitude();
        		latitude = Lat;
        		longitude = Long;
				
				myPoint = new LatLng(Lat, Long);
				// Opens a new near-me ResultsList centred on the found location; this screen stays
				// underneath.
				if(isLocForNearMe){
					
					//open nearme activity
					Intent intent=new Intent(ResultsList.this,ResultsList.class);
	    			intent.putExtra("activity_title",getString(R.string.nearme_screen_title));
	    			intent.putExtra("comingFrom",GlobalConstants.OPEN_NEARME_LIST);
	    			intent.putExtra("latitude",Lat);
	    			intent.putExtra("longitude",Long);
	    			startActivity(intent);
	    			overridePendingTransition(R.anim.push_left_in,R.anim.fadeout);
					
				}else if(isLocTabNearest){
					// The list is cleared now and the Nearest request runs 500 ms later from a
					// posted Runnable.
					reloadList();
					//have to handle the case that it needs to wait
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						@Override
						public void run(){
							setupList(Enumerations.SortingID.Nearest.getValue(), false);
						}
					}, 500);
				}else{
					//show pin on map
					isMyLocationPinShowing = true;
					gmapView.addMarker(new MarkerOptions().title(getString(R.string.generic_map_my_location)).position(myPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.spot)));
			    	zoomToSpot(myPoint, 16);
				}
				
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				
				
			} else {
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				// A failed lookup restores the tab the user left, so the list is not left empty
				// under the Nearest tab.
				ReloadPreviousTab();
				Toast.makeText(getApplicationContext(), getString(R.string.location_not_determined), Toast.LENGTH_SHORT).show();
			}
        }else{
        	if(myProgressDialog != null && myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
         	}
        	ReloadPreviousTab();
        	GlobalConstants.alertLocationErrors(ResultsList.this, errorCode, false);
        }
        }
    };
    
    /**
     * With a known location, adds the pin once and zooms to it. Without one, clears both flags so
     * locationResult takes the pin path.
     */
    public void onMyLocClick(View view){
 	   if(myPoint != null){
 		   if(!isMyLocationPinShowing){
 			   isMyLocationPinShowing = true;
 			   gmapView.addMarker(new MarkerOptions().title(getString(R.string.generic_map_my_location)).position(myPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.spot)));
 		   }
 		   zoomToSpot(myPoint, 16);
    	}else{
    		isLocTabNearest = false;
    		isLocForNearMe = false;
    		myProgressDialog = ProgressDialog.show(ResultsList.this,"",getString(R.string.generic_retreiving_location), true);
    		myLocation = new NetLoc();
    		myLocation.getLocation(ResultsList.this, locationResult);
    	}
    }
    
    /**
     * Shows the loader, locks the tabs and radius bar, and snapshots the current entities for
     * re-sorting. Near-me keeps its top buttons clickable during the reload.
     */
    public void reloadList(){
    	noresults.setVisibility(View.GONE);
    	loader.setVisibility(View.VISIBLE);
    	if (comingFrom != GlobalConstants.OPEN_NEARME_LIST)
    	topButtonsCont.setClickable(false);
    	canClickRadiusTabs = false;
		isLoadingPage=true;
		// The first load has no adapter, so there is nothing to snapshot or clear.
		if(adapter!=null && adapter.getCount()>0){
			//keep the current entities so they can be re-sorted
			if(entitiesList!=null && entitiesList.size()>0) oldentitiesList = new ArrayList<Entity>(entitiesList);
			else if(nearestEntitiesList!=null && nearestEntitiesList.size()>0) oldentitiesList = new ArrayList<Entity>(nearestEntitiesList);
			if(nearestEntitiesList!=null && nearestEntitiesList.size()>0) nearestOldEntitiesList = new ArrayList<Entity>(nearestEntitiesList);
			
			// Clearing the rows before the new request means the loader is shown over an empty
			// list.
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
    }


    /**
     * Shows the selected tab's text again and hides its loader; a value other than 1, 2, 5, 10 or
     * 20 changes nothing.
     */
    public void handleRadiusLoaders(){
        switch (selectedRadiusTab){
            case 1:
                loader_radius_1.setVisibility(View.GONE);
                radius1.setVisibility(View.VISIBLE);
                break;
            case 2:
                loader_radius_2.setVisibility(View.GONE);
                radius2.setVisibility(View.VISIBLE);
                break;
            case 5:
                loader_radius_5.setVisibility(View.GONE);
                radius5.setVisibility(View.VISIBLE);
                break;
            case 10:
                loader_radius_10.setVisibility(View.GONE);
                radius10.setVisibility(View.VISIBLE);
                break;
            case 20:
                loader_radius_20.setVisibility(View.GONE);
                radius20.setVisibility(View.VISIBLE);
                break;

        }
    }
    /**
     * Loads the full record of the tapped row and opens InnerDetailsPage. A chain parent with
     * exactly one hidden child opens that child instead.
     */
    public void openEntityDetails(int pos){
        GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
        Entity child=null;
        if (adapter.getItem(pos).isChainParent && hiddenObjects!=null && hiddenObjects.size()>0 && hiddenObjects.get(adapter.getItem(pos).id)!=null && hiddenObjects.get(adapter.getItem(pos).id).size()==1){
            child = hiddenObjects.get(adapter.getItem(pos).id).get(0);
        }
        // Results lists pass a category, the filter or else getCategoryInfo(1); near-me and
        // favorites pass null and later set useMainCategory.
        if (comingFrom != GlobalConstants.OPEN_NEARME_LIST && comingFrom != GlobalConstants.OPEN_FAVORITES_LIST) {

            if (catFilterID == null) {
                if (child != null) {
                    GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this, child.id, child, GlobalConstants.getCategoryInfo(1), null, 0, false));
                } else {
                    GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this, adapter.getItem(pos).id, adapter.getItem(pos), GlobalConstants.getCategoryInfo(1), null, 0, false));
                }
            } else {

                if (child != null) {
                    GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this, child.id, child, catFilterID, null, 0, false));
                } else {
                    GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this, adapter.getItem(pos).id, adapter.getItem(pos), catFilterID, null, 0, false));
                }
            }
        }else
            GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(ResultsList.this,adapter.getItem(pos).id,adapter.getItem(pos),null,null,0,false));

        Intent intent = new Intent(ResultsList.this,InnerDetailsPage.class);
        if (catFilterID == null) {
            intent.putExtra("fltCatID",GlobalConstants.getCategoryInfo(1));
        } else {
            intent.putExtra("fltCatID",catFilterID);
        }
        // The chain flags are only passed while the list is sorted as Favorites.
        if (adapter.getItem(pos).isChainChild && sortingId == Enumerations.SortingID.Favorites.value) {
            intent.putExtra("isComingFromChainChild", true);
        } else if (adapter.getItem(pos).isChainParent && sortingId == Enumerations.SortingID.Favorites.value){
            intent.putExtra("isComingFromChainParent", true);
        }
        if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST || comingFrom == GlobalConstants.OPEN_NEARME_LIST) {
            intent.putExtra("useMainCategory", true);
        }
        intent.putExtra("showAdvertorial", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.fadeout);
    }

	/**
	 * Callback for every list request. It groups chains, stores the list for later re-sorts and
	 * counts promos. It then reports analytics and rebuilds the adapter, or shows the no-results
	 * view, and finally unlocks the screen.
	 */
	public void onResponse(ArrayList<Entity> listArray){
		if(listArray != null && bookingManager !=null && catFilterID!=null && !catFilterID.equalsIgnoreCase(String.valueOf(Enumerations.CategoryTypeID.ACCOMMODATION.getValue())))
			bookingManager.toggleViews(true);

		//mark fake promo entities and count
		int tempPromoCount=0;
	//remove chains if not in fav/nearme/nearest
		int originalListSize = listArray.size();
        int customListSize = 0;
		// Chain grouping runs only for alphabetical and recommended lists outside NearMe.
		// hiddenObjects maps a chain parent id to its hidden children. It is replaced only when
		// grouping returns a non-empty map, so an empty result keeps the previous map; a list
		// that is not grouped shows its children and has no hidden map.
		if (sortingId!=Enumerations.SortingID.Nearest.getValue() && comingFrom!= GlobalConstants.OPEN_NEARME_LIST && sortingId!=Enumerations.SortingID.Favorites.getValue()) {
			HashMap<String, ArrayList<Entity>> tempObjects = CacheConstants.getListFixedForChains(listArray, this,catFilterID);
			if (tempObjects!=null && tempObjects.size()>0)
				hiddenObjects=tempObjects;
		} else hiddenObjects = null;
        // Visible count equals the total minus the hidden children. For example, 10 entities with
        // one parent hiding 3 children gives 10 − 3 = 7. Exactly one visible entry hides the tabs
        // outside near-me.
        if (hiddenObjects!=null && hiddenObjects.size()>0){
            for (Map.Entry<String, ArrayList<Entity>> e : hiddenObjects.entrySet()) {
                customListSize+= e.getValue().size();
            }
            customListSize= originalListSize-customListSize;
        }else customListSize=originalListSize;
        if (customListSize == 1 &&  comingFrom!=GlobalConstants.OPEN_NEARME_LIST){
			tabs.setVisibility(View.GONE);
		}
		// The copy is taken before the nearest filter below, so a later re-sort still has entities
		// without a distance.
		if (sortingId==Enumerations.SortingID.Alphabetically.getValue() || sortingId==Enumerations.SortingID.Recommended.getValue() || sortingId== Enumerations.SortingID.Favorites.getValue()){
			entitiesList = new ArrayList<Entity>(listArray);
		}
		else if (sortingId==Enumerations.SortingID.Nearest.getValue()){
			nearestEntitiesList = new ArrayList<Entity>(listArray);
		}

        // On the Nearest tab, entities with distance -1 are dropped unless they are promos; promos
        // are counted in both branches.
        if ( tabNum==2 ) {
			Iterator<Entity> iter = listArray.iterator();

			while (iter.hasNext()) {
				Entity e = iter.next();
				if (e.isPromoEntity) tempPromoCount++;
				if (e.distance == -1 && !e.isPromoEntity) iter.remove();
			}
		}else{
			Iterator<Entity> iter = listArray.iterator();
			while (iter.hasNext()) {
				Entity e = iter.next();
				if (e.isPromoEntity) tempPromoCount++;
			}
		}
        promoCount=tempPromoCount;

        String screenName;
        // HashMap does not keep insertion order, so the order of pairs in parameterString can
        // differ from the order of the put calls.
        HashMap<String,String> statsDict = new HashMap<String,String>();
        if (comingFrom == GlobalConstants.OPEN_NEARME_LIST) {

            screenName="near_me";
            statsDict.put("radius",searchradius);
            statsDict.put("distance_unit",DistanceUnit);

            if (!isMapView) handleRadiusLoaders();
            nearme_blue_separator.setVisibility(View.VISIBLE);
        } else if (isFromSearch){
            screenName="search_results";
            if (keyword!= null && keyword.length()>0)
                statsDict.put("keyword",keyword);
            if (searchradius!= null && searchradius.length()>0 && nearMe) {
                statsDict.put("radius",searchradius);
                statsDict.put("distance_unit",DistanceUnit);

            }
        } else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST)
            screenName="favourites";
        else screenName="entities_list";

        if (comingFrom != GlobalConstants.OPEN_NEARME_LIST) {
            // From here on catFilterID holds the category id even when none was passed, so later
            // checks see a non-null id.
            if (catFilterID==null)
                catFilterID = GlobalConstants.getCategoryInfo(1);

            statsDict.put("top_category", catFilterID);
            // A location filter id is reported as location; any other filter id that differs from
            // the category is reported as sub_category.
            if (filterId!=null && filterId.length()>0 && !filterId.equalsIgnoreCase(catFilterID) && !hasLocation)
                statsDict.put("sub_category", filterId);

            if (filterId!=null && filterId.length()>0 && hasLocation)
                statsDict.put("location", filterId);
        }
        if (comingFrom != GlobalConstants.OPEN_NEARME_LIST && comingFrom != GlobalConstants.OPEN_FAVORITES_LIST){
            String sortingLiteral=null;
            if (sortingId == Enumerations.SortingID.Recommended.getValue()) {
                sortingLiteral = "recommended";
            } else if (sortingId == Enumerations.SortingID.Nearest.getValue())
                sortingLiteral = "nearest";
            else if (sortingId == Enumerations.SortingID.Alphabetically.getValue())
                sortingLiteral = "alphabetically";

            if (sortingLiteral!=null) statsDict.put("sorting",sortingLiteral);
        }

        // Promos are excluded from the count; for example, 12 rows with 2 promos report 10.
        statsDict.put("results_number",Integer.toString(listArray.size()-promoCount));
        String parameterString = "";
        if (statsDict.size() > 0) {

            for (String key : statsDict.keySet()) {
                // The length test keeps a leading & off the first pair and joins every later pair
                // with &.
                if (parameterString.length() > 1) parameterString += "&";
                parameterString += key + "=" + statsDict.get(key);
            }
        }
            if (GlobalConstants.LOGENABLE) {
            Log.v("stats parameters: ", parameterString);
            Log.v("screen name: ", screenName);
        }


            // Only the first response after creation is a screen_view; re-sorts and radius changes
            // report ui_action.
            if (isFirstActivityDisplay) {
                GlobalConstants.AnalyticsSendEvent(ResultsList.this,"screen_view", screenName,parameterString,0,true,true);
                isFirstActivityDisplay=false;
            }else{

                GlobalConstants.AnalyticsSendEvent(ResultsList.this, "ui_action", screenName, parameterString,0,true,true);

            }

            // Saved so onResume and onMapListClick can report the list screen again with the same
            // parameters.
            screen_name=screenName;
            screen_label=parameterString;



		if(listArray != null && listArray.size() > 0){
			//points with no or zero latitude count as without location
			int withoutLat = 0;
			for(int j = 0; j < listArray.size(); j++){
				// A null or 0.0 latitude counts as having no location, for this check and in
				// initMapView.
				if(listArray.get(j).lat == null || listArray.get(j).lat == 0.0){
					withoutLat++;
				}
			}
			if(withoutLat == listArray.size()){
				listHasLocations = false;
				topButtonsCont.setVisibility(View.INVISIBLE);
			}else{
				listHasLocations = true;
				topButtonsCont.setVisibility(View.VISIBLE);
			}
			
			//setup total
			String totalText = "";
            // The total leaves promos out. A list of promos only gives 0, which leaves the text
            // empty while the view is still shown.
            int totalSize = listArray.size()-promoCount;

			if(isFromSearch){
				if(totalSize> 1){
					totalText = String.format(getString(R.string.results_screen_results_title), String.valueOf(totalSize));
				}else if(totalSize == 1){
					totalText = String.format(getString(R.string.results_screen_results_title_single), String.valueOf(totalSize));
				}
			}else{
				if(totalSize > 1){
					totalText = String.format(getString(R.string.results_screen_entries_title), String.valueOf(totalSize));
				}else if(totalSize == 1){
					totalText = String.format(getString(R.string.results_screen_entries_title_single), String.valueOf(totalSize));
				}
			}
			
			
			total.setText(totalText); 
			total.setVisibility(View.VISIBLE);
			
			//setup adapter
			if (catFilterID == null) {
				adapter = new ResultsListAdapter(ResultsList.this, 0, listArray, comingFrom,GlobalConstants.getCategoryInfo(1),tabNum,hiddenObjects,list);
			} else {
				adapter = new ResultsListAdapter(ResultsList.this, 0, listArray, comingFrom,catFilterID,tabNum,hiddenObjects,list);
			}
			adapter.setNotifyOnChange(true);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {

                    // Promo rows run their action, rows with url_content open the browser when
                    // online, and all other rows open the details page.
                    if (adapter.getItem(position).isPromoEntity){
                        PromoEntity pe = (PromoEntity)adapter.getItem(position);
                        if (pe.action!=null) {
                            GlobalConstants.AnalyticsSendEvent(ResultsList.this, "promo_events", "list_intermediate_banner_click", "&main_category=" + catFilterID + "&list_intermediate_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + pe.bgName+"&"+pe.action.constructAnalyticsString(-1,-1), 0, true, true);

                            ActionHandler handler = new ActionHandler(pe.action, ResultsList.this,catFilterID,"");
                            handler.handleAction(handler);
                        }

                    } else if (adapter.getItem(position).url_content!=null && ncmonitor.hasConnection()) {
                        Intent intent = new Intent(ResultsList.this, WebBrowser.class);
                        intent.putExtra("urlString", GlobalConstants.replaceUrlUnits(adapter.getItem(position).url_content));
                        intent.putExtra("isFavourite", CacheConstants.isFavourite(adapter.getItem(position).id));
                        intent.putExtra("entityId", adapter.getItem(position).id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                    } else {
                        //open details

                        openEntityDetails(position);
                    }
				}
				
			});
            // Called after the adapter exists so promo view events can be queued in its
            // promoAnalyticsList.
            setupCoverImages();

			//----------- NearMe Map view refresh --------
			if(mapNeedsReloadOnResponse && listHasLocations && comingFrom == GlobalConstants.OPEN_NEARME_LIST){
				MapHolderList = null;
				mapNeedsReloadOnResponse = false;
				initMapView();
			}
		}else{

			//check to see if its search all
			if (isFromSearch && searchCounter < 1 && keyword!=null && keyword.length()>0) {
				searchCounter++;
                // The filter id, when set, drives an alphabetical search; otherwise a search
                // radius asks for a nearest sort around the coordinates, and the remaining case is
                // alphabetical.
                if (filterId != null) {
                    new CacheConstants.getEntitiesIdsFromSearchAll("gr.pelviren.apps.android.cydatix.ResultsList", "onSearchAllResponse", ResultsList.this, null, null, filterId, false, false, null, null, keyword, Enumerations.SortingID.Alphabetically.getValue(),null,searchradius).execute();
                } else if (searchradius != null) {
                    new CacheConstants.getEntitiesIdsFromSearchAll("gr.pelviren.apps.android.cydatix.ResultsList", "onSearchAllResponse", ResultsList.this, null, null, null, false, false, latitude, longitude, keyword, Enumerations.SortingID.Nearest.getValue(),null,searchradius).execute();
                } else {
                    new CacheConstants.getEntitiesIdsFromSearchAll("gr.pelviren.apps.android.cydatix.ResultsList", "onSearchAllResponse", ResultsList.this, null, null, null, false, false, latitude, longitude, keyword, Enumerations.SortingID.Alphabetically.getValue(),null,searchradius).execute();
                }
                return;
            }

			//no results view
			//--------------------------------
			if(listArray == null || listArray.size() == 0){
				// An empty near-me result hides the radius bar and names the largest entry of
				// DISTANCE_ARRAY_NUMBERS.
				if(comingFrom == GlobalConstants.OPEN_NEARME_LIST){
					radiusTab.setVisibility(View.GONE);
					nearme_blue_separator.setVisibility(View.GONE);
                    String unit = GlobalConstants.getUnit(ResultsList.this, searchradius);
                    int lastIndex = GlobalConstants.DISTANCE_ARRAY_NUMBERS.length-1;
					noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[lastIndex] ,unit));
					noresults_message.setVisibility(View.GONE);
				}
				//-----------------------------
				if (isFromSearch && nearMe) {
					
					tabs.setVisibility(View.GONE);
					String unit = GlobalConstants.getUnit(ResultsList.this, searchradius);
                    if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[0].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[0].toString()) ){
						noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[0] ,unit));
					}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[1].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[1].toString()) ){
						noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[1] ,unit));
					}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[2].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[2].toString()) ){
						noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[2] ,unit));
					}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[3].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[3].toString()) ){
						noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[3] ,unit));
					}else if(searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString()) || searchradius.equalsIgnoreCase(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[4].toString()) ){
						noresults_title.setText(String.format(getString(R.string.nearme_no_results_message), GlobalConstants.DISTANCE_ARRAY_NUMBERS[4] ,unit));
					}
					
				}
				
				total.setVisibility(View.GONE);
				noresults.setVisibility(View.VISIBLE);
			}
		}
		// Unlocks the top buttons, the radius tabs and the sort tabs for both outcomes above.
		loader.setVisibility(View.GONE);
		//Do not allow to continue initiation threads before first list is downloaded
		topButtonsCont.setClickable(true);  //allow for nearme
		canClickRadiusTabs = true;
		initFinished = true;
		isLoadingPage=false;
	}


	/* Handle search all */
	public void onSearchAllResponse(ArrayList<Entity> listArray){
		ArrayList<Entity> entities = new ArrayList<Entity>();
		if(listArray != null && listArray.size() > 0){
			// The HashSet drops duplicate categories; categories missing from
			// GlobalConstants.categories are never offered.
			HashSet<String> filterIds = new HashSet<String>();
			ArrayList<String> finalfilterIds = new ArrayList<String>();
			for(int k = 0; k < listArray.size(); k++){
				if (listArray.get(k).mainCategory != null) {
					filterIds.add(listArray.get(k).mainCategory);
				}
			}
			for (int i = 0; i < GlobalConstants.categories.size(); i++) {
				if (filterIds.contains(GlobalConstants.categories.get(i).filterID)) {
					finalfilterIds.add(GlobalConstants.categories.get(i).filterID);
				}
			}
			// categoryLabels holds the dialog labels, one per known category, in the same order as
			// finalfilterIds. A tapped position therefore indexes finalfilterIds directly.
			String[] categoryLabels = new String[finalfilterIds.size()];


			for(int k = 0; k < finalfilterIds.size(); k++){
				if(GlobalConstants.mainfilters.get(finalfilterIds.get(k)).shortName !=  null){
					categoryLabels [k] = GlobalConstants.mainfilters.get(finalfilterIds.get(k)).shortName;
				}else{
					categoryLabels [k] = GlobalConstants.mainfilters.get(finalfilterIds.get(k)).filterName;
				}
			}

            Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.search_all_list);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // Cancelling the dialog, for example with back, closes the whole screen.
                @Override
                public void onCancel(DialogInterface dialog) {
                    //if back button is pressed
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.fadeout);
                }

            });

            TextView titleDialog = (TextView) dialog.findViewById(R.id.search_dialog_text);
            ListView list = (ListView) dialog.findViewById(R.id.searchAll);
            titleDialog.setTypeface(Regular);
            titleDialog.setText(getString(R.string.no_results_for_keyword_in_searched_category_title));

            list.setAdapter(new ArrayAdapter<String>(ResultsList.this, R.layout.search_all_item, categoryLabels));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String name = parent.getAdapter().getItem(position).toString();
                    // Position indexes finalfilterIds directly, as the existing note says. The
                    // filter id follows the picked category unless the list is filtered by
                    // location or has no filter id.
                    catFilterID = finalfilterIds.get(position);
                    if (!hasLocation && filterId != null) {
                        filterId = catFilterID;
                    }
                    for (int k = 0; k < listArray.size(); k++) {
                        if (listArray.get(k).mainCategory != null && listArray.get(k).mainCategory.equalsIgnoreCase(finalfilterIds.get(position))) {
                            entities.add(listArray.get(k));
                        }
                    }
                    // Promo entities for the picked category are added to the slice before it is
                    // shown.
                    CacheConstants.setPromoEntitiesForAlphabeticallOrNearest(ResultsList.this, catFilterID, entities);
                    title.setText(name);
                    onResponse(entities);		//slice the search all to one category
                    checkTabsBarVisibility();
                    dialog.dismiss();
                }
            });

            // With no known category the dialog is not shown and an empty list goes to onResponse;
            // searchCounter is already 1, so the no-results view appears.
            if (categoryLabels != null && categoryLabels.length > 0) {
                dialog.show();
            } else {
                entities.clear();
                onResponse(entities);
            }
        }else{
            // An empty search-all result reaches the no-results view the same way.
            onResponse(entities);
        }

	}

	/**
	 * A main filter whose sortTabBar is false hides the tabs; an unknown or missing filter shows
	 * them.
	 */
	public void checkTabsBarVisibility(){
		if (catFilterID!=null && GlobalConstants.mainfilters!=null && GlobalConstants.mainfilters.get(catFilterID)!=null) {
			if (!GlobalConstants.mainfilters.get(catFilterID).sortTabBar) {
				tabs.setVisibility(View.GONE);
			} else
				tabs.setVisibility(View.VISIBLE);
		}else tabs.setVisibility(View.VISIBLE);
	}
	/* 
     * Sort list
     */
    public void setupList(int sortId, boolean SettingsChanged){
    	// sortingId is stored before the request starts, because onResponse reads it to interpret
    	// the result. Every task names this class and a method to call back when it finishes.
    	sortingId = sortId;
    	if(sortId == Enumerations.SortingID.Favorites.getValue()){
    		entitiesList = new ArrayList<Entity>();
    		new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, null, null, false,false,null, null, null, true, sortId, null, searchradius, false).execute();

    	}else if(sortId == Enumerations.SortingID.Recommended.getValue()){
    		// A snapshot from reloadList is re-sorted locally, except on near-me, where each
    		// radius change needs a new query.
    		if(oldentitiesList != null && oldentitiesList.size() > 0 && comingFrom != GlobalConstants.OPEN_NEARME_LIST){
    			//sort simply
    			new CacheConstants.sortResultsList("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, oldentitiesList, Enumerations.SortingID.Recommended, latitude, longitude,catFilterID).execute();
    			
    		}else{
                if (hasList){
                    new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, null, entities, false,false,null, null, null, false, sortingId, null, null, sortByDate).execute();
                }else {
                entitiesList = new ArrayList<Entity>();
    			// Results lists pick their source in this order: all entries of a filter, a
    			// location filter, recommendations, a search, and finally a plain filter id.
    			if(comingFrom == GlobalConstants.OPEN_RESULTS_LIST){
    				if(isFromAll){
    				   if(filterId != null){
    						new CacheConstants.getEntitiesFromFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, filterId, false,keyword, false, null, null, sortId,false,catFilterID,searchradius).execute();
    					}else{
    						new CacheConstants.getAllEntitiesFromCategoryFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, false, false, null, null, keyword, false, sortId,catFilterID, searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
    					}
    				}else if(isFromLocation){
    					new CacheConstants.getEntitiesFromLocationFilter("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, filterId, false, false, null, null, keyword, sortId,catFilterID,searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
    				}else if(isFromRecommendation){
    					new CacheConstants.getAllEntitiesFromCategoryFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, false, false, null, null, keyword, false, sortId, catFilterID, searchradius, isFromRecommendation, isOnlyPremium,isOnlyBasic, isOnlyFree).execute();
    				}else if(isFromSearch){
    					if(filterId != null){
    						new CacheConstants.getEntitiesFromLocationFilter("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, filterId, false, false, null, null, keyword, sortId,catFilterID,searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic,isOnlyFree).execute();
    					}else{
    						new CacheConstants.getAllEntitiesFromCategoryFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, false, false, null, null, keyword, false, sortId, catFilterID, searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
    					}
    				}else{
    					// The plain filter path sends no keyword and uses getCategoryInfo(1) as
    					// the category.
    					new CacheConstants.getEntitiesFromFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, filterId, false,null, false, null, null, sortId,false, GlobalConstants.getCategoryInfo(1),searchradius).execute();
    				}
    			}else if(comingFrom == GlobalConstants.OPEN_NEARME_LIST){
                    new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, null, null, false,true,latitude, longitude, null, false, sortId, null, searchradius, false).execute();
    			}
    		}
    		}
    	}else if(sortId == Enumerations.SortingID.Nearest.getValue()){
    		// SettingsChanged forces a new fetch even when a nearest snapshot exists.
    		if(nearestOldEntitiesList != null && nearestOldEntitiesList.size() > 0 && !SettingsChanged){
    			//sort simply
    			new CacheConstants.sortResultsList("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, nearestOldEntitiesList, Enumerations.SortingID.Nearest, latitude, longitude, catFilterID).execute();
    		}else{
    			if (hasList){
                    new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, null, entities, false,false,latitude, longitude, null, false, Enumerations.SortingID.Nearest.value, null, null, sortByDate).execute();
                } else {
                    nearestEntitiesList = new ArrayList<Entity>();
                    // Every fetch in this branch passes the coordinates so the results can be
                    // sorted by distance.
                    if (hasLocation) {

                        new CacheConstants.getEntitiesFromLocationFilter("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, filterId, false, false, latitude, longitude, keyword, sortId, catFilterID, searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
                    } else {
                        if (filterId != null) {
                            new CacheConstants.getEntitiesFromFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, filterId, false, keyword, false, latitude, longitude, sortId, false, GlobalConstants.getCategoryInfo(1), searchradius).execute();
                        } else {
                            new CacheConstants.getAllEntitiesFromCategoryFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, false, false, latitude, longitude, keyword, false, sortId, catFilterID, searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
                        }
                    }
                }
    		}
    	}else if(sortId == Enumerations.SortingID.Alphabetically.getValue()){
    		// Alphabetical re-sorts the same snapshot as Recommended.
    		if(oldentitiesList != null && oldentitiesList.size() > 0){
    			//sort simply
    			new CacheConstants.sortResultsList("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, oldentitiesList, Enumerations.SortingID.Alphabetically, latitude, longitude,catFilterID).execute();
    		}else{
                if (hasList){
                    new CacheConstants.getEntityFromEntityID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, null, entities, false,false,null, null, null, false, Enumerations.SortingID.Alphabetically.value, null, null, sortByDate).execute();
                }else {
                entitiesList = new ArrayList<Entity>();
    			if(hasLocation){
    				new CacheConstants.getEntitiesFromLocationFilter("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, filterId, false, false, null, null, keyword, sortId,catFilterID,searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
    			}else{
    				if(filterId != null){
    					new CacheConstants.getEntitiesFromFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, filterId, false,keyword, false, null, null, sortId,false,GlobalConstants.getCategoryInfo(1),searchradius).execute();						
    				}else{
    					new CacheConstants.getAllEntitiesFromCategoryFilterID("gr.pelviren.apps.android.cydatix.ResultsList", "onResponse", ResultsList.this, null, catFilterID, false,  false, null, null, keyword, false, sortId, catFilterID, searchradius, isFromRecommendation, isOnlyPremium, isOnlyBasic, isOnlyFree).execute();
    				}
    			}
                }
    		}
    	}
    }
	/**
	 * Toggles between list and map. Each switch updates the screen name, reports a screen_view and
	 * view, and shows or hides the list, map, tabs and promo images.
	 */
	public void onMapListClick(View view){
		if (mapControllerReady) {

		if (!isListView) {
            if (comingFrom == GlobalConstants.OPEN_NEARME_LIST) screen_name="near_me";
            else if (isFromSearch) screen_name="search_results";
            else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST) screen_name="favourites";
            else screen_name="entities_list";

            isListView = true;
            isMapView = false;
            
            topButton.setImageResource(R.drawable.mapview);
            mapContainer.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
			showCoverImages();
			// Switching back to the list creates a new booking manager under the same conditions
			// as onCreate.
			if (comingFrom == GlobalConstants.OPEN_RESULTS_LIST && GlobalConstants.BOOKING_ENABLED_LIST && catFilterID!=null) {
				if (catFilterID.equalsIgnoreCase(Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION.getValue())))
					bookingManager = new BookingManager(ResultsList.this,findViewById(R.id.booking_view),findViewById(R.id.booking_calendar_view),GlobalConstants.BOOKING_LIST_URL);
			}else if (comingFrom == GlobalConstants.OPEN_RESULTS_LIST && GlobalConstants.BOOKING_ENABLED_LIST && GlobalConstants.getCategoryInfo(1)!=null && GlobalConstants.getCategoryInfo(1).equalsIgnoreCase(Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION.getValue()))){
				bookingManager = new BookingManager(ResultsList.this,findViewById(R.id.booking_view),findViewById(R.id.booking_calendar_view),GlobalConstants.BOOKING_LIST_URL);
			}
            // The tabs come back for results lists; near-me and favorites keep theirs hidden.
            if (comingFrom != GlobalConstants.OPEN_NEARME_LIST && comingFrom != GlobalConstants.OPEN_FAVORITES_LIST)
            tabs.setVisibility(View.VISIBLE);

            GlobalConstants.AnalyticsSendEvent(ResultsList.this,"screen_view", screen_name,screen_label,0,true,true);
            GlobalConstants.AnalyticsSendView(ResultsList.this,screen_name);
            
        } else if (!isMapView) {
            if (comingFrom == GlobalConstants.OPEN_NEARME_LIST) screen_name="near_me_map";
            else if (isFromSearch) screen_name="search_results_map";
            else if (comingFrom == GlobalConstants.OPEN_FAVORITES_LIST) screen_name="favourites_map";
            else screen_name="entities_list_map";

            isMapView = true;
            isListView = false;



			
        topButton.setImageResource(R.drawable.listview);
        // Only the footer promo is hidden on the map; the header image stays visible.
        footerLogo.setVisibility(View.GONE);
			if (bookingManager!=null)  bookingManager.toggleViews(true);
        list.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);

            if (comingFrom != GlobalConstants.OPEN_NEARME_LIST)
            tabs.setVisibility(View.GONE);

            GlobalConstants.AnalyticsSendEvent(ResultsList.this,"screen_view", screen_name,screen_label,0,true,true);
            GlobalConstants.AnalyticsSendView(ResultsList.this,screen_name);

         // Fills or re-zooms the map after the switch; see the delay in initMapView.
         initMapView();
	     }
	   }
	 }
	
	/**
	 * After 500 ms, re-zooms the existing map list, or builds it from the adapter and the hidden
	 * chain children. Nothing happens if the map view was left during the delay.
	 */
	public void initMapView(){
		mapIsLoading = true;
		
		Handler handler = new Handler() ;
		handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						
						 if(isMapView){
							 // An existing map list keeps its cluster items, so only the camera
							 // moves.
							 if(MapHolderList != null && MapHolderList.size() > 0){
									LatLng[] geo= new LatLng[MapHolderList.size()];
									for (int i = 0; i < MapHolderList.size(); i++) {
										geo[i]= new LatLng(MapHolderList.get(i).lat, MapHolderList.get(i).lon);
									}
									zoomToGeoPoints(geo);
								}else{
						MapHolderList = new ArrayList<Entity>();
						// clear removes every marker, the my-location pin included, so the pin
						// flag is reset with it.
						gmapView.clear(); 
						isMyLocationPinShowing = false;
                            mClusterManager.clearItems();
								for (int i = 0; i < adapter.getCount(); i++) {
									if(adapter.getItem(i).lat != null){

										if (adapter.getItem(i).lon != null) {

											if (adapter.getItem(i).lat != 0	&& adapter.getItem(i).lon != 0) {

												// A main category is required because
												// SetupPointViews builds each pin drawable name from
												// it.
												if (adapter.getItem(i).mainCategory != null && !adapter.getItem(i).mainCategory.equals("") && adapter.getItem(i).mainCategory.length() > 0) {
													MapHolderList.add(adapter.getItem(i));
												}
											}
										}
									}
								}
                            //add children
                            if (hiddenObjects!=null && hiddenObjects.size() >0){
                                Set<Map.Entry<String, ArrayList<Entity>>> set = hiddenObjects.entrySet();
                                Iterator<Map.Entry<String, ArrayList<Entity>>> iter = set.iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, ArrayList<Entity>> e = iter.next();
                                    ArrayList<Entity> list = e.getValue();
                                    Iterator<Entity> listIter = list.iterator();
                                    while (listIter.hasNext()) {
                                        Entity entity = listIter.next();
                                        if (entity.lat != null && entity.lon != null && entity.lat != 0	&& entity.lon != 0 && entity.mainCategory != null && entity.mainCategory.length()>0)
                                            MapHolderList.add(entity);
                                    }
                                }
                            }
								// geo is parallel to MapHolderList; SetupPointViews reads position
								// i from both.
								LatLng[] geo= new LatLng[MapHolderList.size()];
								for (int i = 0; i < MapHolderList.size(); i++) {
									geo[i]= new LatLng(MapHolderList.get(i).lat, MapHolderList.get(i).lon);
								}
							SetupPointViews(geo);
							}
						 }
					}
				}, 500);
		
	}

    /**
     * Adds one cluster item per map entity with its category pin. Near-me also adds the user pin
     * and includes it in the zoom; other screens zoom near CenterPoint when one is defined.
     */
    public void SetupPointViews(LatLng... geoPoint){
		
		 if (geoPoint!=null && geoPoint.length!=0){
            for (int i=0; i<MapHolderList.size();i++){

                int dr = GlobalConstants.getDrawable(ResultsList.this, GlobalConstants.pinPrefix+MapHolderList.get(i).mainCategory);

                ClusterObject clusterItem = new ClusterObject(geoPoint[i], MapHolderList.get(i).name,MapHolderList.get(i).address, dr,MapHolderList.get(i).mapImageFile,MapHolderList.get(i).mapImage);
                mClusterManager.addItem(clusterItem);
            }
			if(comingFrom == GlobalConstants.OPEN_NEARME_LIST && latitude != null && longitude != null){
				myPoint = new LatLng(latitude, longitude);
				gmapView.addMarker(new MarkerOptions().title(getString(R.string.generic_map_my_location)).position(myPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.spot)));
				
				// The user position is appended as the last point; for example, 4 entity points
				// give a 5-element array with myPoint at index 4.
				LatLng[] geoPointNew = new LatLng[geoPoint.length + 1];
				int size = geoPointNew.length;
				for(int i = 0; i < geoPointNew.length; i++){
					if(i == size - 1){
						geoPointNew[i] = myPoint;
					}else{
						geoPointNew[i] = geoPoint[i];
					}
				}
				zoomToGeoPoints(geoPointNew);
			}else{
				
				if (GlobalConstants.CenterPoint!=null)
					calculateDistancetoZoom(geoPoint); //zoom only to points near the center
				else zoomToGeoPoints(geoPoint);
			}
		 }
	}
	
	/**
	 * Keeps only the points closer to CenterPoint than its distance, then fits the camera to them.
	 */
	public void calculateDistancetoZoom(LatLng... geoPoint){
		ArrayList<LatLng> geoToZoom = new ArrayList<LatLng>();
		Location centerPoint = GlobalConstants.CenterPoint.getCenterLocation();
		for (int i=0; i<geoPoint.length; i++) {
			// The string passed to Location is only a provider label and plays no part in
			// distanceTo.
			Location entityPoint = new Location("Entity Point");
			entityPoint.setLatitude(geoPoint[i].latitude);
			entityPoint.setLongitude(geoPoint[i].longitude);
			// Location.distanceTo returns meters, so CenterPoint.distance is compared as meters.
			// Points that are farther are left out of geoToZoom.
			float distance = centerPoint.distanceTo(entityPoint);
			if (distance < GlobalConstants.CenterPoint.distance)
				geoToZoom.add(geoPoint[i]);
		}

		// With no point near the center, the camera fits them all.
		zoomToGeoPoints(geoToZoom.isEmpty() ? geoPoint : geoToZoom.toArray(new LatLng[geoToZoom.size()]));
	}
	
	/**
	 * Fits the camera to the points, or zooms to level 12 on a single point, then ends the map
	 * load.
	 */
	public void zoomToGeoPoints(LatLng... geoPoint){
		// Pan to see all markers in view.
        if (geoPoint!=null && geoPoint.length!=0){
        if (geoPoint.length!=1) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (LatLng m : geoPoint) {
                // Null entries are skipped.
                if (m!=null)
                    b.include(m);
            }
            LatLngBounds bounds = b.build();
            // Padding is 10% of the smaller screen side; for example, a 1080×1920 screen gives
            // (int)(1080 × 0.1) = 108 pixels.
            int padding = (int) (Math.min(GlobalConstants.DEVICE_WIDTH, GlobalConstants.DEVICE_HEIGHT) * 0.1);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            gmapView.animateCamera(cu);
        }else {
            LatLng latLng = new LatLng(geoPoint[0].latitude, geoPoint[0].longitude);
            CameraUpdate centerZoom = CameraUpdateFactory.newLatLng(latLng);
            gmapView.moveCamera(centerZoom);

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);

            gmapView.animateCamera(zoom);
        }
		
		// Clearing the flag lets onResume rebuild the map again. On the near-me map the radius
		// loader stops here, because onResponse skips handleRadiusLoaders while the map is shown.
		mapIsLoading = false;
		if(isMapView && comingFrom == GlobalConstants.OPEN_NEARME_LIST) handleRadiusLoaders();
        }
    }

    @Override
    public void onBackClick(View view){
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.fadeout);
	}

    @Override
    public void onBackPressed(){
        // An open booking calendar is closed first; the screen closes only on a later back press.
        if (bookingManager != null && bookingManager.calendarSelectorisOpened) bookingManager.closeCalendarSelector();
        else super.onBackPressed();
    }

    /**
     * Goes back to the alphabetical or recommended tab after a failed location lookup; a previous
     * Nearest tab, value 2, matches no case.
     */
    public void ReloadPreviousTab(){
    	reloadList();
    	// 0 means no tab was ever left, so the alphabetical tab is used.
    	if(previousTabNum == 0) previousTabNum = 1;
    	switch (previousTabNum) {
			case 1:
				tabNum = 1;
				
				nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
				nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
				alphaTab.setTextColor(Color.parseColor("#ffffff"));
				alphaTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
				recommendedTab.setTextColor(Color.parseColor("#6bb6eb"));
				recommendedTab.setBackgroundColor(Color.parseColor("#ffffff"));
			
				nearestTab.setClickable(true);
				alphaTab.setClickable(false);
				recommendedTab.setClickable(true);

				reloadList();
				setupList(Enumerations.SortingID.Alphabetically.getValue(),false);
				break;
				
	        case 3:
            	tabNum = 3;
            	
            	nearestTab.setTextColor(Color.parseColor("#6bb6eb"));
				nearestTab.setBackgroundColor(Color.parseColor("#ffffff"));
            	alphaTab.setTextColor(Color.parseColor("#6bb6eb"));
				alphaTab.setBackgroundColor(Color.parseColor("#ffffff"));
            	recommendedTab.setTextColor(Color.parseColor("#ffffff"));
				recommendedTab.setBackgroundColor(Color.parseColor("#6bb6eb"));
            	
            	nearestTab.setClickable(true);
				alphaTab.setClickable(true);
				recommendedTab.setClickable(false);

				reloadList();
				setupList(Enumerations.SortingID.Recommended.getValue(),false);
	            
	            break;
			default:
				break;
		}
    }

    /**
     * Gives TopActivity the results_list layout.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.results_list;
    }

}

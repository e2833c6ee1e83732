/*
 * Fetches the position through NetLoc, loads the nearest cached entities around it and redraws all
 * widget ids of WidgetProvider with an operation code. init sets up the callback before handing it
 * to NetLoc. Results are appended to mWidgetItems, which WidgetFactory reads to build the rows.
 */
package gr.pelviren.apps.android.cydatix.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

import java.util.ArrayList;

public class HandlerService {

    public ArrayList<Entity> mWidgetItems;
    Context mContext;
    public int EntitiesListsize=20;
    // number of near me points the widget will show


    public NetLoc.LocationResult locationResult;

    //constructor
    public HandlerService(Context c){
	mContext=c;
	mWidgetItems=new ArrayList<Entity>();

    }

    // clear list and force refresh
    public void reload(){
	// Clearing first lets the next location result fill the list from scratch, since gotLocation
	// only appends.
	if(mWidgetItems!=null) mWidgetItems.clear();
	else mWidgetItems=new ArrayList<Entity>();

	updateWidget(1);

    }
    public void init(){
	// start getting location
	initLocationListener();
	NetLoc netLoc = new NetLoc();
	netLoc.getLocation(mContext, locationResult);
    }

    /**
     * Operation 1 is sent on reload or when entities were found, 2 when none were found, and 3
     * when the location failed.
     */
    public void updateWidget(int operation) {

	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(mContext,
		WidgetProvider.class));

	WidgetProvider.updateWidget(mContext, appWidgetManager, appWidgetIds, operation);
	// Makes the list view fetch its rows again from WidgetFactory.
	appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
    }


    public void initLocationListener(){


	//	get location callback
	locationResult = new NetLoc.LocationResult() {

	    @Override
	    public void gotLocation(Location location, int status) {

			    // location not available (timeout, no provider or no play services)
			    if(status==500 || status==400 || status==600){
				updateWidget(3);
			    }
			    else if (location != null) {


				    Double latitude = location.getLatitude();
				    Double longitude = location.getLongitude();

				    // Constants and the database are set up before the query because the widget
				    // can run when the app has not been started.
				    initConstants();

				    int widgetOperation = 2;

				    mWidgetItems.addAll(CacheConstants.getNearestEntitiesForWidget(mContext,
					    latitude, longitude, EntitiesListsize, true));

				    if (mWidgetItems != null && mWidgetItems.size() > 0) {
					    widgetOperation = 1;

					    // After exactly EntitiesListsize items an empty Entity is appended;
					    // WidgetFactory draws items with a null id as the footer.
					    if (mWidgetItems.size() == EntitiesListsize)
						    mWidgetItems.add(new Entity());
				    }

				    updateWidget(widgetOperation);
			    }

			}
		};
    }

    // if the app was not started we load the GlobalConstants Class
    public void initConstants() {

	// Reinitialises when the adapter is missing or its database is closed; filters are loaded
	// separately whenever they are empty.
	if (GlobalConstants.sqliteAdapter==null || !GlobalConstants.sqliteAdapter.getDatabase().isOpen()) {
	    GlobalConstants.setupConstants(mContext);
	    GlobalConstants.initCrittercism();
	    GlobalConstants.initWidgetConstants(mContext);
	}

	if (GlobalConstants.filters == null || GlobalConstants.filters.size()==0)
	    GlobalConstants.initCategoryFiltersFromWidget(mContext);

    }
}

/*
 * Drives the home-screen list widget: updateWidget builds one RemoteViews per widget ID, binds its
 * list to WidgetService and points its buttons and row clicks back at this provider as broadcasts.
 * onReceive routes those broadcasts. Row and footer clicks open the app, reload asks
 * WidgetFactory's shared handler to reload and init, and the two settings actions open location
 * settings or WidgetSettings. The operation argument of updateWidget picks the empty-view text:
 * loading, no results, or no GPS with a tap to location settings. Removing a widget clears the
 * shared handler and stops WidgetService.
 */
package gr.pelviren.apps.android.cydatix.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import gr.pelviren.apps.android.cydatix.MainActivity;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

public class WidgetProvider extends AppWidgetProvider{

	/**
	 * Action of the row-click template set in updateWidget; onReceive reads EXTRA_ITEM_ID and
	 * FOOTER_ITEM from intents carrying it.
	 */
	public static final String ACTION = "gr.pelviren.apps.android.cydatix.widget.ENTITY_ACTION";
	public static final String RELOAD_LIST ="gr.pelviren.apps.android.cydatix.widget.listwidget.RELOAD";
	public static final String OPEN_SETTINGS_GPS ="gr.pelviren.apps.android.cydatix.widget.listwidget.OPEN_SETTINGS_GPS";
	public static final String OPEN_SETTINGS_WIDGET ="gr.pelviren.apps.android.cydatix.widget.listwidget.OPEN_SETTINGS_WIDGET";
	public static final String EXTRA_ITEM_ID = "gr.pelviren.apps.android.cydatix.widget.listwidget.EXTRA_ITEM_ID";
	public static final String FOOTER_ITEM = "gr.pelviren.apps.android.cydatix.widget.listwidget.FOOTER_ITEM";
	public static final String EXTRA_ITEM = "gr.pelviren.apps.android.cydatix.widget.listwidget.EXTRA_ITEM";

	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Drops the static handler reference; later reloads go through
		// WidgetFactory.getWidgetHandlerInstance again before touching it.
		WidgetFactory.widgetHandler=null;
		Intent i = new Intent(context, WidgetService.class);
		context.stopService(i);	
		
	}

	/**
	 * Maps a button code to a broadcast back to this provider: 1 reloads, 2 opens location
	 * settings, 3 opens widget settings, and any other value returns null. All share request code
	 * 0 but stay distinct PendingIntents because their actions differ.
	 */
	public static PendingIntent getButtonPendingIntent(final Context c,int value){
		PendingIntent pendingIntent=null;
		
		Intent active = new Intent(c,WidgetProvider.class);
		if(value==1){
			active.setAction(RELOAD_LIST);
			pendingIntent=PendingIntent.getBroadcast(c, 0, active, 0);
		}else if(value==2){
			active.setAction(OPEN_SETTINGS_GPS);
			
			pendingIntent=PendingIntent.getBroadcast(c, 0, active, 0);
		}else if(value==3){
			active.setAction(OPEN_SETTINGS_WIDGET);
			pendingIntent=PendingIntent.getBroadcast(c, 0, active, 0);
		}
		return pendingIntent;
		
	}
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ACTION)) {
			String id = intent.getStringExtra(EXTRA_ITEM_ID);
			boolean isFooter = intent.getBooleanExtra(FOOTER_ITEM, false);


			// A footer click opens the near-me list. If the process is running and session status
			// 1 holds, MainActivity is raised directly with GUEST_ACTION_NUM 6. Otherwise the
			// package launch intent is used.
			if(isFooter){
				if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context)) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("GUEST_ACTION_NUM", 6);
					i.putExtra("search", "OPEN_NEAR_ME_LIST");
					context.startActivity(i);
				}else {

					// Nothing is started while the update or splash screen is on top, so that flow
					// is not interrupted.
					if((GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", context))||(GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.Splash", context))){
					}else{
						Intent i=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("search", "OPEN_NEAR_ME_LIST");
						context.startActivity(i);

					}
				}
				// Preferences and the unique ID are initialised first so the event is sent with
				// them set.
				initAnalyticsConstants(context);
				GlobalConstants.AnalyticsSendEvent(context,"ui_action","widget_view_all_selection",null,0,true, true);
			}
			else{
				// A non-footer click without an item ID triggers a reload instead of opening
				// anything.
				if (id != null) {


					// For example, id "42" gives "eid=42", which is both the search extra and part
					// of the analytics label "uid=…&eid=42".
					String searchExtra = "eid=" + id;
					
							// The same open-the-app rule as the footer branch, but carrying the
							// item's search extra.
							if (GlobalConstants.processIsRunning && GlobalConstants.getSessionStatus(1, context)) {
					
								Intent i = new Intent(context, MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("GUEST_ACTION_NUM", 6);
								i.putExtra("search", searchExtra);
								context.startActivity(i);
					
							}else {

								if((GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.UpdateActivity", context))||(GlobalConstants.isTopActivity("gr.pelviren.apps.android.cydatix.Splash", context))){
								}else{
						
									Intent i=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									i.putExtra("search", searchExtra);
									context.startActivity(i);
								}
							}
					
							initAnalyticsConstants(context);
							GlobalConstants.AnalyticsSendEvent(context,"ui_action","widget_entity_selection","uid="+GlobalConstants.UNIQUE_IDENTIFIER+"&"+searchExtra,0,true, true);
					if(GlobalConstants.LOGENABLE) Log.d("WidgetProvider", searchExtra);
				}
				else reloadHandler(context);
			}


		}else if (intent.getAction().equals(RELOAD_LIST)) {
			reloadHandler(context);
		}else if (intent.getAction().equals(OPEN_SETTINGS_GPS)) {
			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(myIntent);

		}else if (intent.getAction().equals(OPEN_SETTINGS_WIDGET)) {
			Intent myIntent = new Intent(context, WidgetSettings.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(myIntent);

		}


		// The base class still receives every action, so framework broadcasts reach onUpdate,
		// onDeleted, onEnabled and onDisabled.
		super.onReceive(context, intent);
	}

	/**
	 * Obtains the instance first because onDeleted nulls the static field, then calls reload
	 * before init, the same order WidgetSettings uses.
	 */
	public void reloadHandler(Context c){
		WidgetFactory.getWidgetHandlerInstance(c);
		WidgetFactory.widgetHandler.reload();
		WidgetFactory.widgetHandler.init();

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// Sends "widget_added" on every framework update, then draws each widget with operation 1,
		// so the empty view shows the loading text.
		initAnalyticsConstants(context);
		GlobalConstants.AnalyticsSendEvent(context,"ui_action","widget_added","uid="+GlobalConstants.UNIQUE_IDENTIFIER,0,true, true);
		updateWidget(context, appWidgetManager, appWidgetIds,1);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
	}

	public void initAnalyticsConstants(Context context){
		GlobalConstants.initSharedPreferences(context);
		GlobalConstants.setUniqueId(context);
	}


	@SuppressLint("NewApi")
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,int operation) {
		final int N = appWidgetIds.length;
		// Either "all" or "filterID,label" as stored by WidgetSettings.
		String category= PreferenceManager.getDefaultSharedPreferences(context).getString("widget_category", "all");
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Putting the intent's own URI into its data makes each widget ID's service intent
			// compare unequal, since intent matching ignores extras. Without this, widgets could
			// share one adapter.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			// Get the layout for the App Widget and attach an on-click listener to the button
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setImageViewResource(R.id.widget_logo, GlobalConstants.getDrawable(context, GlobalConstants.WIDGET_ICON_NAME));
			if(category.equalsIgnoreCase("all")){
				views.setTextViewText(R.id.widget_label, context.getString(R.string.widget_all_cats_title));
			}else{
				// For example, "12,Food" splits into two parts and shows "Food". Any other shape
				// keeps the layout's default label.
				String[] array=category.split(",");
				if(array.length==2){
					views.setTextViewText(R.id.widget_label, array[1]);
				}
			}
			views.setOnClickPendingIntent(R.id.widget_reload, getButtonPendingIntent(context, 1));
			views.setOnClickPendingIntent(R.id.widget_settings, getButtonPendingIntent(context, 3));
			views.setRemoteAdapter(R.id.listViewWidget, intent);
			views.setEmptyView(R.id.listViewWidget, R.id.no_res_widget);
			if(operation==2){
				String searchradius;
				// The radius is index 4 of the unit-specific array, from which the unit string is
				// derived. The message number is the last entry of DISTANCE_ARRAY_NUMBERS.
				if(GlobalConstants.sharedPreferences.getString("distance_unit",GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles")){
					searchradius=GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[4].toString();
				}else
					searchradius=GlobalConstants.DISTANCE_ARRAY_VALUES[4].toString();
				String unit=GlobalConstants.getUnit(context, searchradius);
				String message=null;
				int lastIndex=GlobalConstants.DISTANCE_ARRAY_NUMBERS.length-1;
				message=String.format(context.getString(R.string.nearme_no_results_message),GlobalConstants.DISTANCE_ARRAY_NUMBERS[lastIndex], unit);
				views.setTextViewText(R.id.no_res_widget, message);
			}else if(operation==1){
				views.setTextViewText(R.id.no_res_widget, context.getString(R.string.generic_loading));
			}else if(operation==3){
				views.setTextViewText(R.id.no_res_widget, context.getString(R.string.widget_nogps));
				views.setOnClickPendingIntent(R.id.no_res_widget, getButtonPendingIntent(context, 2));
			}

			// Template for list rows; each row's fill-in extras are merged into this intent when
			// tapped, and onReceive handles it under ACTION.
			Intent clickIntent = new Intent(context, WidgetProvider.class);
			clickIntent.setAction(WidgetProvider.ACTION);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(R.id.listViewWidget, clickPendingIntent);
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}

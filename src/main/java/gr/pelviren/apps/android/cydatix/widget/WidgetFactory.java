/*
 * Supplies the rows of the widget's list from the mWidgetItems of the static widgetHandler.
 * onCreate replaces the handler and starts its location lookup; the handler fills the list
 * asynchronously and notifies the widget, after which getCount and getViewAt read that shared
 * list. An item with a null id renders as a footer that leads to all categories. Every other item
 * gets its title, a category path rebuilt from its categoryTree, its distance, an icon and click
 * extras carrying its id.
 */
package gr.pelviren.apps.android.cydatix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {

	// handler to help us with the widget
	public static HandlerService widgetHandler;

	private Context mContext;

	public WidgetFactory(Context context, Intent intent) {
	mContext = context;

	}

	/**
	 * Creates the shared handler lazily, but onCreate always replaces it with a new one.
	 */
	public static HandlerService getWidgetHandlerInstance(Context c) {
		if (widgetHandler == null)
			widgetHandler = new HandlerService(c);

		return widgetHandler;

	}

	@Override
	public int getCount() {
		// The list has zero rows until a handler exists.
		if (widgetHandler != null && widgetHandler.mWidgetItems != null)
			return widgetHandler.mWidgetItems.size();
		else
			return 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public RemoteViews getViewAt(int position) {

		// Footer and entity rows both use the nearme_row layout, which is why getViewTypeCount
		// returns one.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.nearme_row);


		// this is the last item of the list.
		// In this case we add the footer

		    if (widgetHandler.mWidgetItems.get(position).id == null) {
			    // Footer row: the entity container and the loader are hidden, and only the footer
			    // is shown.
			    rv.setViewVisibility(R.id.nearme_row_container, View.INVISIBLE);
			    rv.setViewVisibility(R.id.nearme_row_loader, View.GONE);
			    rv.setViewVisibility(R.id.nearme_row_footer, View.VISIBLE);

			    rv.setTextViewText(R.id.nearme_row_title, "EMPTY");
			    rv.setTextViewText(R.id.nearme_row_category,"EMPTY");

			    rv.setTextViewText(R.id.widget_footer_text,mContext.getString(R.string.widget_all_cats_title));

			    Bundle extras = new Bundle();
			    extras.putInt("gr.pelviren.apps.android.cydatix.widget.listwidget.EXTRA_ITEM", position);
			    // The footer sends its position and this flag instead of an item id.
			    extras.putBoolean("gr.pelviren.apps.android.cydatix.widget.listwidget.FOOTER_ITEM", true);

			    Intent fillInIntent = new Intent();
			    fillInIntent.putExtras(extras);
			    // When the row is tapped, the fill-in intent is merged into the collection's
			    // pending-intent template.
			    rv.setOnClickFillInIntent(R.id.nearme_row_root, fillInIntent);

		    } else {

			    rv.setViewVisibility(R.id.nearme_row_container, View.VISIBLE);
			    rv.setViewVisibility(R.id.nearme_row_loader, View.GONE);
			    rv.setViewVisibility(R.id.nearme_row_footer, View.GONE);

			// Set the title and the widgetlist icon
			    if (widgetHandler.mWidgetItems.get(position).name != null)
				    rv.setTextViewText(R.id.nearme_row_title, widgetHandler.mWidgetItems.get(position).name);

				// The path is reset on every render, so the check below reduces to categoryTree
				// being non-empty, and the string never builds up across redraws.
				widgetHandler.mWidgetItems.get(position).catTreePath = "";

				if ((widgetHandler.mWidgetItems.get(position).catTreePath == null || widgetHandler.mWidgetItems.get(position).catTreePath.length() == 0)
						&& widgetHandler.mWidgetItems.get(position).categoryTree != null && widgetHandler.mWidgetItems.get(position).categoryTree.size()>0) {

					// Works on a copy so that matched filters can be removed without changing the
					// entity's categoryTree.
					ArrayList<Filter> remainingFilters = new ArrayList<Filter>();

					for (Filter cat : widgetHandler.mWidgetItems.get(position).categoryTree) {
						remainingFilters.add(cat);
					}

					//setup flat Category path
					Iterator<Filter> itr = remainingFilters.iterator();
					// First pass: filters that are direct children of mainCategory, either by
					// parent id (ignoring case) or by a code prefix such as "12#" for main
					// category "12", form the leading comma-separated part and are removed from
					// the remaining list.
					while (itr.hasNext()) {
						Filter element = itr.next();
						if ((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(widgetHandler.mWidgetItems.get(position).mainCategory))
								|| element.filterCode.regionMatches(0, widgetHandler.mWidgetItems.get(position).mainCategory + "#", 0,(widgetHandler.mWidgetItems.get(position).mainCategory + "#").length())) {

							if (widgetHandler.mWidgetItems.get(position).catTreePath != null && widgetHandler.mWidgetItems.get(position).catTreePath.length() > 0) {
								widgetHandler.mWidgetItems.get(position).catTreePath += ", ";
							}

							// When the value under "1-2-3 days" equals mainCategory, the text
							// after the first ">" of filterPath is used. "A>B" gives "B"; a path
							// with no ">" gives indexOf -1, so the whole path is kept.
							if (GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(widgetHandler.mWidgetItems.get(position).mainCategory)) {
								if (element.filterPath != null && element.filterPath.length() > 0) {
									widgetHandler.mWidgetItems.get(position).catTreePath += element.filterPath.substring(element.filterPath.indexOf(">") + 1, element.filterPath.length());
								}
							} else {
								// Codes starting with "46#" get the cuisine label added only while
								// the path lacks it, with no leading space when the path is still
								// empty.
								if (element.filterCode.regionMatches(0, "46#", 0, "46#".length()) && widgetHandler.mWidgetItems.get(position).catTreePath != null && !widgetHandler.mWidgetItems.get(position).catTreePath.contains(mContext.getString(R.string.cuisine))) {
									if (widgetHandler.mWidgetItems.get(position).catTreePath != null && widgetHandler.mWidgetItems.get(position).catTreePath.equals("")) {
										widgetHandler.mWidgetItems.get(position).catTreePath += mContext.getString(R.string.cuisine) + ": ";
									} else
										widgetHandler.mWidgetItems.get(position).catTreePath += " " + mContext.getString(R.string.cuisine) + ": ";
								}

								widgetHandler.mWidgetItems.get(position).catTreePath += element.filterName;
							}

							itr.remove();
						}
					}

					// Second pass: for each tree filter, the remaining filters that share its
					// parent id, or whose code starts with that id plus "#", become one
					// comma-separated group. Because matches are removed, each filter lands in at
					// most one group.
					for (Filter treeFilter : widgetHandler.mWidgetItems.get(position).categoryTree) {
							String subCategoryPath = "";
							itr = remainingFilters.iterator();
							while (itr.hasNext()) {
								Filter element = itr.next();
								if ((element.filterParentID != null && element.filterParentID.equalsIgnoreCase(treeFilter.filterParentID))
										|| element.filterCode.regionMatches(0, treeFilter.filterParentID + "#", 0, (treeFilter.filterParentID + "#").length())) {

									if (subCategoryPath != null && subCategoryPath.length() > 0) {
										subCategoryPath += ", ";
									}

									if (GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(widgetHandler.mWidgetItems.get(position).mainCategory)) {
										if (element.filterPath != null && element.filterPath.length() > 0) {
											subCategoryPath += element.filterPath.substring (element.filterPath.indexOf(">") + 1, element.filterPath.length());
										}
									} else {
										// This check reads catTreePath, not subCategoryPath, so
										// each matching element in a group gets the prefix while
										// the label is absent from catTreePath.
										if (element.filterCode.regionMatches(0, "46#",0, "46#".length())
												&& widgetHandler.mWidgetItems.get(position).catTreePath != null
												&& !widgetHandler.mWidgetItems.get(position).catTreePath.contains(mContext.getString(R.string.cuisine))) {
											subCategoryPath += mContext.getString(R.string.cuisine) + ": ";
										}

										subCategoryPath += element.filterName;
									}
									itr.remove();
								}
						}

						// A group is appended to the path after " / ", or becomes the whole path
						// when the first pass found nothing.
						if (subCategoryPath.length() > 1) {
							if (widgetHandler.mWidgetItems.get(position).catTreePath.length() > 0) {
								widgetHandler.mWidgetItems.get(position).catTreePath += " / " + subCategoryPath;
							} else widgetHandler.mWidgetItems.get(position).catTreePath = subCategoryPath;
						}
					}
				}

				if (widgetHandler.mWidgetItems.get(position).catTreePath != null)
					rv.setTextViewText(R.id.nearme_row_category, widgetHandler.mWidgetItems.get(position).catTreePath.trim());
				

			// Distance
			// Show the distance to this point in the preferred unit
			// (km or miles)
			if(widgetHandler.mWidgetItems.get(position).distance>0) {
				// The distance text is only set when the distance is positive. A preference other
				// than "Km" or "Miles" leaves both parts empty and shows a single space.
				String distance = "";
				String unitName = "";
				String preference = GlobalConstants.sharedPreferences.getString(
						"distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT);
				if (preference.equalsIgnoreCase("Km")) {
					unitName = mContext.getString(R.string.settings_distance_km_name);
					Double dis = widgetHandler.mWidgetItems.get(position).distance;
					// Uses the default-locale format with at most one fraction digit, so 2.34
					// becomes "2.3".
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					distance = nf.format(dis);
				} else if (preference.equalsIgnoreCase("Miles")) {
					unitName = mContext.getString(R.string.settings_distance_miles_name);
					// Kilometres are multiplied by 0.621; 1.6 km gives 0.9936, which formats as
					// "1" and switches to the singular unit name.
					Double value = widgetHandler.mWidgetItems.get(position).distance * 0.621;
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					distance = nf.format(value);
					if (distance.equals("1")) {
						unitName = mContext.getString(R.string.settings_distance_mile_name);
					}
				}

				rv.setTextViewText(R.id.nearme_distance, distance + " " + unitName);
			}

			// Main Category of this point
			String path = GlobalConstants.homePrefix + widgetHandler.mWidgetItems.get(position).mainCategory;
                    // The icon resource is looked up by the name made of homePrefix plus
                    // mainCategory.
                    int iconId = GlobalConstants.getDrawable(mContext, path);
                    rv.setImageViewResource(R.id.nearme_row_logo, iconId);

			//handle the  click
			Bundle extras = new Bundle();
			extras.putInt("gr.pelviren.apps.android.cydatix.widget.listwidget.EXTRA_ITEM", position);
			// Entity rows send their position and their id.
			extras.putString("gr.pelviren.apps.android.cydatix.widget.listwidget.EXTRA_ITEM_ID", widgetHandler.mWidgetItems.get(position).id);

			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.nearme_row_root, fillInIntent);

		}

		return rv;

	}



    @Override
    public void onCreate() {

        // Always replaces any existing handler, so each factory starts with an empty list and a
        // new location request.
        widgetHandler = new HandlerService(mContext);
        widgetHandler.init();
    }

    @Override
    public void onDestroy() {

        // Only the list is cleared; the static handler stays referenced.
        if (widgetHandler != null && widgetHandler.mWidgetItems != null)
            widgetHandler.mWidgetItems.clear();
    }

    /**
     * Nothing is reloaded here, because the handler changes mWidgetItems directly before notifying
     * the widget.
     */
    @Override
    public void onDataSetChanged() {
    }

@Override
public int getViewTypeCount() {
	return (1);
}
@Override
public boolean hasStableIds() {
	return (false);
}
@Override
public RemoteViews getLoadingView() {
	// Shown while rows load: the widget_loader layout with only the loader element visible.
	RemoteViews rv = new RemoteViews(mContext.getPackageName(),
		R.layout.widget_loader);
			rv.setViewVisibility(R.id.nearme_row_container, View.INVISIBLE);
			rv.setViewVisibility(R.id.nearme_row_loader, View.VISIBLE);
			rv.setViewVisibility(R.id.nearme_row_footer, View.GONE);


	return rv;
}
}

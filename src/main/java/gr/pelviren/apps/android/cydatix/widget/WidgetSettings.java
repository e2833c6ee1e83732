/*
 * Screen that chooses the widget's category: a leading "all categories" row followed by
 * GlobalConstants.categories, shown in the shared category_search layout with the back button and
 * footer hidden. Tapping a row stores widget_category as "all" or "filterID,label", sends an
 * analytics event, and has WidgetFactory's handler reload and init the widget. It then closes. The
 * referral session is opened in onStart and closed in onStop.
 */
package gr.pelviren.apps.android.cydatix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

public class WidgetSettings extends Activity {

	private ListView subFilters_list;
	private TextView header_title;
	private SearchCategoryAdapter adapter;
	private Typeface bold;
	private Button home;
	private Button favs;
	private Button nearme;
	private Button allapps;
	private Button menu;
	public List<Filter> catList;
	ImageView backButton;
	boolean callFilterActivity=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_search);

		subFilters_list = (ListView) findViewById(R.id.subFilters_list);
		header_title = (TextView) findViewById(R.id.header_title);
		backButton = (ImageView) findViewById(R.id.header_back_button);

		home=(Button) findViewById(R.id.footer_home);
		favs=(Button) findViewById(R.id.footer_favs);
		allapps=(Button) findViewById(R.id.footer_allapps);
		nearme=(Button) findViewById(R.id.footer_nearme);
		menu=(Button) findViewById(R.id.footer_menu);
		bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
		DisableFooter();
		header_title.setTypeface(bold);
		header_title.setText(getString(R.string.widget_settings_title));
		backButton.setVisibility(View.GONE);
		catList = new ArrayList<Filter>();
		// When the shared category list is absent or empty, the widget handler's initConstants is
		// called before catList copies from it.
		if(GlobalConstants.categories==null||GlobalConstants.categories.size()==0){
			WidgetFactory.getWidgetHandlerInstance(this);
			WidgetFactory.widgetHandler.initConstants();
		}
		// The blank Filter at position 0 has a null filterID, so it renders as the all-categories
		// title and selecting it stores "all".
		catList.add(new Filter());	
		catList.addAll(GlobalConstants.categories);
		adapter = new SearchCategoryAdapter(this);
		subFilters_list.setAdapter(adapter);
		subFilters_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String selection;
				// The stored value is "all" when the ID is null or both names are null. Otherwise
				// it is the ID plus ",shortName", or ",filterName" when shortName is null. For
				// example, ID "12" with shortName "Food" gives "12,Food".
				if(catList.get(position).filterID==null|| (catList.get(position).shortName==null&&catList.get(position).filterName==null)){
					selection="all"; 
				}else
				{
					selection =catList.get(position).filterID;
					if(catList.get(position).shortName!=null)
						selection+=","+catList.get(position).shortName;
					else if(catList.get(position).filterName!=null)
						selection+=","+catList.get(position).filterName;
				}

				// commit writes synchronously, so the new category is in place before the reload
				// below redraws the widget.
				GlobalConstants.editor.putString("widget_category", selection);
				GlobalConstants.editor.commit();
				sendAnalytic(selection);
				// Obtains the handler, then reload and init, in the same order as
				// WidgetProvider.reloadHandler.
				WidgetFactory.getWidgetHandlerInstance(WidgetSettings.this);
				WidgetFactory.widgetHandler.reload();
				WidgetFactory.widgetHandler.init();
				WidgetSettings.this.finish();
			}
		});
	}

	/**
	 * Initialises preferences and the unique ID so UNIQUE_IDENTIFIER is set in the event label,
	 * e.g. "uid=…&cat_id=12,Food".
	 */
	public void sendAnalytic(String selection){
		GlobalConstants.initSharedPreferences(this);
		GlobalConstants.setUniqueId(this);

		GlobalConstants.AnalyticsSendEvent(this,"ui_action","widget_reload","uid="+GlobalConstants.UNIQUE_IDENTIFIER+"&cat_id="+selection,0,true,true);
	}

	/**
	 * The shared layout carries app navigation buttons that have no role on this screen.
	 */
	public void DisableFooter() {
		home.setVisibility(View.GONE);
		favs.setVisibility(View.GONE);
		nearme.setVisibility(View.GONE);
		allapps.setVisibility(View.GONE);
		menu.setVisibility(View.GONE);
	}

	/**
	 * Reads the activity's catList directly rather than holding its own copy.
	 */
	private class SearchCategoryAdapter extends BaseAdapter{


		public Context context;
		public LayoutInflater inflater;

		public SearchCategoryAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return catList.size();
		}

		public Object getItem(int position) {
			return catList.get(position);
		}

		/**
		 * Uses the numeric filterID as the row ID; the blank "all" row gets 0.
		 */
		public long getItemId(int position) {

			long id=0;
			if(catList.get(position).filterID !=null)
				id= Long.parseLong(catList.get(position).filterID);
			return id;
		}

		/**
		 * Recycled rows reuse their holder, so the icon visibility and text are set on every call
		 * to clear a previous row's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder holder;

			if (convertView == null) {

				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.search_categories_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.subfilter_item_name);
				holder.arrow_image = (ImageView) convertView.findViewById(R.id.imageView5);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_placeholder);
				convertView.setTag(holder);
			} else {

				holder = (viewHolder) convertView.getTag();

			}

			holder.arrow_image.setVisibility(View.GONE);
			holder.name.setTypeface(bold);

			if(catList.get(position).filterID!=null){
				// The icon is looked up by resource name: homePrefix followed by the filterID.
				int iconId = GlobalConstants.getDrawable(WidgetSettings.this, GlobalConstants.homePrefix+catList.get(position).filterID);
				holder.icon.setImageResource(iconId);
				holder.icon.setVisibility(View.VISIBLE);
			}
			else holder.icon.setVisibility(View.GONE);
			// The label prefers shortName, then filterName, and falls back to the all-categories
			// title for the blank row.
			if(catList.get(position).shortName!=null )holder.name.setText(catList.get(position).shortName);
			else if(catList.get(position).filterName!=null)holder.name.setText(catList.get(position).filterName);
			else holder.name.setText(getString(R.string.widget_all_cats_title));
			return convertView;
		}
	}

	private static class viewHolder {
		ImageView arrow_image;
		TextView name;
		ImageView icon;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the referral library's session while the screen is visible; onStop closes it,
		// keeping the two paired.
		Branch.getInstance(getApplicationContext()).initSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Branch.getInstance(getApplicationContext()).closeSession();
	}

}

/*
 * Category picker for the search screen: it lists the entries of GlobalConstants.categories whose
 * showInSearch is set and hands the tapped one back to the screen that started it. onCreate copies
 * those entries into catList once, and the inner adapter reads catList directly for the count, the
 * items and the IDs. Each row shows the short or full name, plus an icon and possibly a count
 * where the cache holds entities for that category. A tap returns categoryName and catID with
 * RESULT_OK and finishes; SearchActivity reads these under request code 1.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoriesActivity extends TopActivity{
	
	/*****Screen Elements****/
	private ListView subFilters_list;
	SearchCategoryAdapter adapter;
	
	//data
	public List<Filter> catList= new ArrayList<Filter>();

	/*****Getting Bundle****/
	private String filterId;
	private String activity_title;
	
	/****visual elements *****/
	private TextView header_title;
	
	/****boolean**/
	boolean callFilterActivity = false;
	//checks if filter has children
	boolean hasChildren= false;
	/*****Fonts****/
	private Typeface bold;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// closeActivity is inherited; when it is set nothing is built and the screen closes.
		if(closeActivity) this.finish();
		else {

			Bundle extras = getIntent().getExtras();
	
			if (extras != null) {
				// filterID is optional; when it is present, getView stores fresh cache counts in
				// each row's childrenNumber.
				filterId = extras.getString("filterID");
				activity_title = extras.getString("activity_title");
			}
			
			for(Filter f:GlobalConstants.categories){
				if(f.showInSearch)
					catList.add(f);
			}
			subFilters_list = (ListView) findViewById(R.id.subFilters_list);
			header_title = (TextView) findViewById(R.id.header_title);
			
			//Fonts
			bold = Typeface
					.createFromAsset(getAssets(), "fonts/arialbd.ttf");

			header_title.setTypeface(bold);
			
			if(activity_title!=null)
				header_title.setText(activity_title);
			
			adapter = new SearchCategoryAdapter(this);
			 subFilters_list.setAdapter(adapter);
			 
			 subFilters_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long id) {
						//selecting a filter
						Bundle bundle = new Bundle();
						// The short name wins over the full name, matching how SearchActivity
						// shows the category.
						if(catList.get(position).shortName!= null) 
							bundle.putString("categoryName", catList.get(position).shortName);
						else
							bundle.putString("categoryName", catList.get(position).filterName);
						bundle.putString("catID", catList.get(position).filterID);
						Intent i = new Intent();
						i.putExtras(bundle);
						setResult(Activity.RESULT_OK, i);
						finish();						
					}
		 });
		}
	}
	
	@Override 
	public void onBackClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.fadeout);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.category_search;
	}

	private class SearchCategoryAdapter extends BaseAdapter {
		
	
		/*****Instance variables*****/
		public Context context;
		public LayoutInflater inflater;
		
		

		public SearchCategoryAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(this.context );
		}

		public int getCount() {

			return catList.size();
		}

		public Object getItem(int position) {

			return catList.get(position);
		}

		public long getItemId(int position) {
			
			// IDs are parsed as longs, and a null ID gives 0.
			return catList.get(position).filterID!=null ? Long.parseLong(catList.get(position).filterID): 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;

		
			// Rows are recycled with a view holder kept as the tag, so every field set below has
			// to be set again on each bind.
			if (convertView == null) {

				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.search_categories_item, null);
				holder.name = (TextView)convertView.findViewById(R.id.subfilter_item_name);
				holder.arrow_image = (ImageView)convertView.findViewById(R.id.imageView5);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon_placeholder);
				convertView.setTag(holder);
			}
			else holder=(viewHolder) convertView.getTag();
			
			holder.arrow_image.setVisibility(View.GONE); //always have no children
			holder.name.setTypeface(bold);
			
			int number = 0;
			// The cache is queried on every bind, including rebinds while scrolling.
			number = CacheConstants.getCountAllEntitiesFromFilterId(catList.get(position).filterID,context);


			
			// Icon and count are set only for rows with an ID and at least one cached entity.
			if (catList.get(position).filterID!=null && number>0) {	
				int dr =GlobalConstants.getDrawable(SearchCategoriesActivity.this, GlobalConstants.homePrefix+catList.get(position).filterID);
				holder.icon.setImageResource(dr);
				
				//set number
				if(filterId!= null)	catList.get(position).childrenNumber = number;
				
				// A positive count is appended in brackets, for example a short name of "Food"
				// with 3 shows "Food (3)".
				if (catList.get(position).childrenNumber>0) {
					//show name ot shortname
					if(catList.get(position).shortName!= null) 
						holder.name.setText(catList.get(position).shortName+ " " +"(" + catList.get(position).childrenNumber+")" );

					else  holder.name.setText(catList.get(position).filterName +  " " + "(" + catList.get(position).childrenNumber+")");
				}
				else {
					
					//show name ot shortname
					if(catList.get(position).shortName!= null) 
						holder.name.setText(catList.get(position).shortName);
					else  holder.name.setText(catList.get(position).filterName);
				}
			} else {
				// Any other row shows its name alone, without the icon a recycled row had.
				holder.icon.setImageDrawable(null);
				holder.name.setText(catList.get(position).shortName != null ? catList.get(position).shortName : catList.get(position).filterName);
			}
			
			return convertView;
		}
	}	
	
	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	static private class viewHolder
	{
		TextView name;
		ImageView arrow_image;
		ImageView icon;
		
	}
}

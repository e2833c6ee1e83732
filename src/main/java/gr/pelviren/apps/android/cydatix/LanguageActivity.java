/*
 * Shows a language picker of up to three rows, one for each entry of
 * GlobalConstants.LANGUAGE_VALUES. onCreate loads the layout and setLanguageOptions fills it, with
 * setLanguageRow setting each row's flag, name and click handler. A click stores the row's code
 * under "language" and restarts home, or only finishes when that code is already chosen. A Branch
 * session runs between onStart and onStop.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import io.branch.referral.Branch;

import java.util.Locale;

public class LanguageActivity extends Activity {

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_selector);
		setLanguageOptions(this);
	}

	// Fills the language rows of the given activity's layout
	public static void setLanguageOptions(final Context context)
	{
		// The context is cast to Activity, so it must be an Activity whose current layout holds
		// these nine views.
		RelativeLayout rlRow1 = (RelativeLayout)((Activity)context).findViewById(R.id.language_selector_row1);
		RelativeLayout rlRow2 = (RelativeLayout)((Activity)context).findViewById(R.id.language_selector_row2);
		RelativeLayout rlRow3 = (RelativeLayout)((Activity)context).findViewById(R.id.language_selector_row3);
		ImageView ivRow1Icon = (ImageView)((Activity)context).findViewById(R.id.language_selector_row1_icon);
		ImageView ivRow2Icon = (ImageView)((Activity)context).findViewById(R.id.language_selector_row2_icon);
		ImageView ivRow3Icon = (ImageView)((Activity)context).findViewById(R.id.language_selector_row3_icon);
		TextView tvRow1Text = (TextView)((Activity)context).findViewById(R.id.language_selector_row1_text);
		TextView tvRow2Text = (TextView)((Activity)context).findViewById(R.id.language_selector_row2_text);
		TextView tvRow3Text = (TextView)((Activity)context).findViewById(R.id.language_selector_row3_text);
		
		// handle languages
		switch (GlobalConstants.LANGUAGE_VALUES.length) {
		// Unused rows are hidden; an empty array falls to default and leaves all three rows
		// visible but unfilled.
		case 1:
			rlRow2.setVisibility(View.GONE);
			rlRow3.setVisibility(View.GONE);
			break;
		case 2:
			rlRow3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		int i=1; // row position
		// Only positions 1 to 3 map to rows, so with four values the fourth is ignored.
		for (CharSequence value : GlobalConstants.LANGUAGE_VALUES) {
			if (i==1)
				setLanguageRow(context, rlRow1, ivRow1Icon, tvRow1Text, value.toString());
			else if (i==2)
				setLanguageRow(context, rlRow2, ivRow2Icon, tvRow2Text, value.toString());
			else if (i==3)
				setLanguageRow(context, rlRow3, ivRow3Icon, tvRow3Text, value.toString());
			i++;
 		}
		// reset user selection
		GlobalConstants.setLocale(context);
	}

	public static void setLanguageRow(final Context context, final RelativeLayout row, ImageView icon, TextView text, final String val)
	{ 
		// The resource name is the code plus "_flag", e.g. "gr" gives "gr_flag"; a non-positive id
		// leaves the layout's icon.
		int flag_id = GlobalConstants.getDrawable(context, val+"_flag");
		if (flag_id > 0)
			icon.setImageResource(flag_id);
		// handle greek language
		String languageVal = val;
		// Only the Locale uses "el"; the click handler still stores and compares "gr".
		if (languageVal.equalsIgnoreCase("gr"))
			languageVal = "el";
		final Locale loc = new Locale(languageVal);
		// The default is set to each row's language so its name appears in that language; after
		// the loop it holds the last row's locale until setLocale runs.
		Locale.setDefault(loc);
		final String languageName = loc.getDisplayLanguage(Locale.getDefault());
		text.setText(languageName);
		// OnClick Listener
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentChoice = GlobalConstants.sharedPreferences.getString("language", GlobalConstants.DEFAULT_LANGUAGE);
				// selected_lang is the stored choice read before any change, not the tapped one.
				GlobalConstants.AnalyticsSendEvent(context, "ui_action", "startup_language_selection", "device_lang="+val + "&selected_lang="+currentChoice, 0L, true, true);
				// change if it's different
				if (!currentChoice.equalsIgnoreCase(val))
				{
					GlobalConstants.editor.putString("language", val);
					GlobalConstants.editor.commit();
					GlobalConstants.restartHome(context);
				}
				else ((Activity)context).finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Branch branch = Branch.getInstance(getApplicationContext());
		branch.initSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Branch.getInstance(getApplicationContext()).closeSession();
	}
}

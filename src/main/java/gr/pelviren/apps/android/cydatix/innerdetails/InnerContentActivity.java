/*
 * Shows a title and a body of text passed in Intent extras, using bundled Arial fonts. The isHtml
 * extra picks whether the body is parsed as HTML with tappable links or shown as plain text in the
 * regular face.
 */
package gr.pelviren.apps.android.cydatix.innerdetails;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;

public class InnerContentActivity extends TopActivity {
	
	boolean isHtml = false;
	String incText, incTitle;
	
	TextView title, textArea;

	Typeface Bold, Regular;
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.inner_content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the closing path nothing is read or bound; the activity just finishes.
		if(closeActivity) {
			finish();
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				this.incText		= bundle.getString("incText");
				this.incTitle 		= bundle.getString("incTitle");
				this.isHtml			= bundle.getBoolean("isHtml");
			}
			
			Bold 	  = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
			Regular   = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			
			title = (TextView) findViewById(R.id.header_title);
			textArea = (TextView) findViewById(R.id.inner_content_text);
			
			title.setTypeface(Bold);
			title.setText(incTitle);
			
			if(isHtml) {
				// Links produced by Html.fromHtml respond to taps only when a LinkMovementMethod
				// is set on the TextView.
				textArea.setMovementMethod(LinkMovementMethod.getInstance());
				textArea.setText(Html.fromHtml(incText));
			} else {
				textArea.setTypeface(Regular);
				textArea.setText(incText);
			}
		}
	}
}

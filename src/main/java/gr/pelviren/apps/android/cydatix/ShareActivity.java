/*
 * Shows an invite screen from which the user shares the app link by Facebook, email or SMS.
 * onCreate either finishes at once when the inherited closeActivity flag is set, or styles the
 * header and box labels and registers a receiver that closes the screen on
 * "SHARE_CLOSE_BROADCAST". onDestroy unregisters that receiver under the same condition.
 * inviteButtonClicked picks the share channel from the clicked view's id.
 */
package gr.pelviren.apps.android.cydatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.handlers.FacebookHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

public class ShareActivity extends TopActivity {

	Typeface Bold, Regular;
	TextView title, facebook, sms, email;
	
	/**
	 * Lets another component close this screen with a "SHARE_CLOSE_BROADCAST" broadcast.
	 */
	private BroadcastReceiver receiverClose = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (closeActivity) {
			finish();
		} else {
			Bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
			Regular = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			title = (TextView) findViewById(R.id.header_title);
			facebook = (TextView) findViewById(R.id.invite_fb_text);
			sms = (TextView) findViewById(R.id.invite_sms_text);
			email = (TextView) findViewById(R.id.invite_email_text);
			
			title.setTypeface(Bold);
			facebook.setTypeface(Bold);
			sms.setTypeface(Bold);
			email.setTypeface(Bold);
			
			title.setText(getString(R.string.share_screen_title));
			
			IntentFilter filterClose = new IntentFilter(
					"SHARE_CLOSE_BROADCAST");
			registerReceiver(receiverClose, filterClose);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the condition in onCreate, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (!closeActivity) {
			unregisterReceiver(receiverClose);
		}
	}

	public void inviteButtonClicked(View v) {
		
		String urlFormatted = GlobalConstants.CYDATIX_SHARE_URL
				.replace("http://", "");
		int clickedId = v.getId();

		if (clickedId == R.id.invite_fb_box) {

			String url = GlobalConstants.CYDATIX_SHARE_URL;
			Intent intentFacebook = new Intent(this, FacebookHandler.class);
			intentFacebook.putExtra("shareUrlContent", url);
			startActivity(intentFacebook);

		} else if (clickedId == R.id.invite_email_box) {
			// ACTION_SENDTO with a bare "mailto:" URI keeps the chooser to apps that handle email.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
		               Uri.parse("mailto:"));
		    // GlobalConstants.getString returns a string resource id, which is then resolved and
		    // fed into the subject's format string.
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_screen_email_subject),getString(GlobalConstants.getString(this, GlobalConstants.APP_LOCATION_NAME))));
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
	                String.format(getString(R.string.share_screen_email_body),getString(GlobalConstants.getString(this, GlobalConstants.APP_NAME)),getString(GlobalConstants.getString(this, GlobalConstants.APP_LOCATION_NAME)), urlFormatted));
		    startActivity(Intent.createChooser(emailIntent, "Send email"));
		} else if (clickedId == R.id.invite_sms_box) {
			// Devices with no phone network get a dialog instead of an SMS intent.
			if (!GlobalConstants.hasPhoneNetwork(this)) {
				GlobalConstants.GenericDialog(null, getString(R.string.device_does_not_support_email_or_sms_action),
						this, 3);
			} else {

				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				// From KitKat on, the intent targets the user's default SMS app. When there is
				// none, the package stays unset and any ACTION_SEND handler for plain text may
				// answer.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

					if (defaultSmsPackageName != null) {
						sendIntent.setPackage(defaultSmsPackageName);
					}
				}

				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						String.format(getString(R.string.share_screen_sms_body),getString(GlobalConstants.getString(this, GlobalConstants.APP_NAME)),getString(GlobalConstants.getString(this, GlobalConstants.APP_LOCATION_NAME)), urlFormatted));
				startActivity(sendIntent);
			}
		}

	}

	@Override
    protected int getLayoutResourceId()
    {
        return R.layout.invite;
    }
}

package gr.pelviren.apps.android.cydatix.parentviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CalendarView;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.WebBrowser;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The booking strip of accommodation lists and pages. A tap on the strip opens the calendar
 * selector; picking a day there, or tapping the strip again, opens the booking URL for one night
 * from the selected day, in WebBrowser or, with BOOKING_URL_OPEN_IN_EXTERNAL, in the external
 * browser.
 */
public class BookingManager {

	private Activity mActivity;
	private View bookingView;
	private View calendarFrame;
	private CalendarView calendarView;
	private String bookingUrl;
	/**
	 * Back closes an open selector before it leaves the screen.
	 */
	public boolean calendarSelectorisOpened = false;

	public BookingManager(Activity act, View bookingView, View calendarFrame, String url) {
		mActivity = act;
		this.bookingView = bookingView;
		bookingUrl = url;

		// Both views are empty frames of the layout, filled here: the strip with the booking
		// logo and its label, the selector with a calendar. The list builds a new manager on the
		// same frames, so their old content goes first.
		TextView strip = new TextView(act);
		strip.setText(R.string.booking_label);
		strip.setTypeface(Typeface.createFromAsset(act.getAssets(), "fonts/arialbd.ttf"));
		strip.setTextColor(Color.parseColor("#2d4d7d"));
		strip.setBackgroundColor(Color.parseColor("#eeeeee"));
		strip.setGravity(Gravity.CENTER);
		strip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_logo, 0, 0, 0);
		strip.setCompoundDrawablePadding(GlobalConstants.getPxfromDP(act, 8));
		int padding = GlobalConstants.getPxfromDP(act, 6);
		strip.setPadding(padding, padding, padding, padding);
		((ViewGroup) bookingView).removeAllViews();
		((ViewGroup) bookingView).addView(strip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		this.calendarView = new CalendarView(act);
		((ViewGroup) calendarFrame).removeAllViews();
		((ViewGroup) calendarFrame).addView(this.calendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.calendarFrame = calendarFrame;

		// Days before today can't be picked.
		this.calendarView.setMinDate(System.currentTimeMillis() - 1000);
		this.calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Calendar checkin = Calendar.getInstance();
				checkin.set(year, month, dayOfMonth);
				openBooking(checkin);
			}
		});
		bookingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (calendarSelectorisOpened) {
					Calendar checkin = Calendar.getInstance();
					checkin.setTimeInMillis(BookingManager.this.calendarView.getDate());
					openBooking(checkin);
				} else
					openCalendarSelector();
			}
		});
		calendarFrame.setVisibility(View.GONE);
		bookingView.setVisibility(View.VISIBLE);
	}

	/**
	 * true hides the strip and closes the selector; false shows the strip again.
	 */
	public void toggleViews(boolean hide) {
		if (hide) {
			closeCalendarSelector();
			bookingView.setVisibility(View.GONE);
		} else
			bookingView.setVisibility(View.VISIBLE);
	}

	private void openCalendarSelector() {
		calendarSelectorisOpened = true;
		calendarFrame.setVisibility(View.VISIBLE);
		calendarFrame.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.appear));
	}

	public void closeCalendarSelector() {
		if (calendarSelectorisOpened) {
			calendarSelectorisOpened = false;
			calendarFrame.setVisibility(View.GONE);
			calendarFrame.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.disappear));
		}
	}

	/**
	 * Adds the dates as checkin and checkout (yyyy-MM-dd, checkout the day after) to the URL;
	 * "@@LANG@@" in the URL takes the language, "gr" sent as "el" as on the category screen.
	 */
	private void openBooking(Calendar checkin) {
		closeCalendarSelector();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String lang = GlobalConstants.getSelectedLanguage();
		if (lang.equalsIgnoreCase("gr"))
			lang = "el";
		String url = bookingUrl.replace("@@LANG@@", lang) + (bookingUrl.contains("?") ? "&" : "?")
				+ "checkin=" + format.format(checkin.getTime());
		checkin.add(Calendar.DAY_OF_MONTH, 1);
		url += "&checkout=" + format.format(checkin.getTime());

		if (!GlobalConstants.BOOKING_URL_OPEN_IN_EXTERNAL) {
			Intent i = new Intent(mActivity, WebBrowser.class);
			i.putExtra("urlString", url);
			mActivity.startActivity(i);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			mActivity.startActivity(i);
		}
		GlobalConstants.AnalyticsSendEvent(mActivity, "ui_action", "booking.com", "url=" + url, 0, true, true);
	}
}

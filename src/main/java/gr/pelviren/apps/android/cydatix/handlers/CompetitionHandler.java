/*
 * Decides whether a promotional competition should be shown and opens its page when the
 * competition button is tapped. getCompetitions takes the given JSON, or falls back to JSON cached
 * in shared preferences, and parses it into TempCompetitionObject. It puts a fresh Competition in
 * the static CompetitionObject only when the current time lies within the start and end dates, the
 * app version is at least the minimum, and the competition has not been hidden after a successful
 * post. competitionsOnClick reads CompetitionObject 300 ms after the tap, so getCompetitions must
 * have run first for the click to open anything.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.WebBrowser;
import gr.pelviren.apps.android.cydatix.entities.Competition;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.Version;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CompetitionHandler {
 	
	/**
	 * Competition that is currently eligible for display; null means nothing is shown and the
	 * click handler does nothing.
	 */
	public static Competition CompetitionObject = null;
	/**
	 * Holds the parsed candidate while getCompetitions checks it, and is cleared on most outcomes.
	 */
	public static Competition TempCompetitionObject = null;
	
	public static void getCompetitions( String givenJson , Context context){
	    
		String jsonString = null;
		// JSON passed in by the caller takes precedence over the cached copy.
		if(givenJson != null){
	        jsonString = givenJson;
	    }else{
	        String cachedJson = GlobalConstants.sharedPreferences.getString("cached_json", null);
	        if(( cachedJson != null) && ( cachedJson.length() > 0)){
	            TempCompetitionObject = new Competition( cachedJson , context);
	            // The cached JSON is used only if it parses without error and its cacheCompetition
	            // flag is set.
	            if(TempCompetitionObject.errorOnDeserialization || TempCompetitionObject == null || ! TempCompetitionObject.cacheCompetition){
	                TempCompetitionObject = null;
	            }else{
	                jsonString = cachedJson;
	            }
	        }
	    }
	    // With no usable JSON from either source, CompetitionObject keeps whatever value it had
	    // before.
	    if(jsonString != null){
	        TempCompetitionObject = new Competition(jsonString , context);
	        if(TempCompetitionObject.errorOnDeserialization){
	            CompetitionObject = null;
	            TempCompetitionObject = null;
	        }else{
    	        Version version = new Version(GlobalConstants.getAppVersion(context));
    	        if(TempCompetitionObject != null){
    	        	Version MinVersion = new Version(TempCompetitionObject.minimumVersion);
		        	if((version.get() != null) && (MinVersion.get() != null)){
			            // The competition is shown only between its start and end date and for supported app versions
			            // "now" is read on a GMT calendar; the process default zone stays as it is.
			            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			            Date nowDate = cal.getTime();
			            Date startDate = GlobalConstants.getUnixTimestampFromDate(TempCompetitionObject.timeStampStartDate);
			            Date endDate = GlobalConstants.getUnixTimestampFromDate(TempCompetitionObject.timeStampEndDate);
			            String id = GlobalConstants.sharedPreferences.getString("competition_id", null);
			            // Date.compareTo gives a negative value when now is earlier, so timeStart
			            // >= 0 and timeEnd <= 0 make both bounds inclusive; for example, now equal
			            // to the end date still shows the competition.
			            int timeStart = nowDate.compareTo(startDate);
			            int timeEnd = nowDate.compareTo(endDate);
			            if(( timeStart >= 0)){
			                if((timeEnd <= 0) && (version.get() != null) && (MinVersion.get() != null) && (version.compareTo(MinVersion) >= 0)){
		                        // For competitions hidden after a successful post, a stored
		                        // competition_id equal to this id suppresses it.
		                        if(TempCompetitionObject.dropDownHiddenOnPostSuccess){
		                            if((id != null) && (id.equals(TempCompetitionObject.id))){
		                                CompetitionObject = null;
		                            }else{
		                                // A new Competition is rebuilt from the held JSON string
		                                // instead of keeping the temporary object, which is
		                                // cleared just below.
		                                CompetitionObject = new Competition(TempCompetitionObject.jsonStringHolder , context);
		                            }
		                        }else{
		                            CompetitionObject = new Competition(TempCompetitionObject.jsonStringHolder , context);
		                        }
			                }else{
			                    CompetitionObject = null;
			                }
			                TempCompetitionObject = null;
			            }else{
			                CompetitionObject = null;
			            }
		           }else{
		               CompetitionObject = null;
		           }
    	        }else{
    	            CompetitionObject = null;
    	        }
	        }
	    }
	}

	public static void competitionsOnClick(final Context context, View layout ) {
     	// The layout is hidden immediately, and the slide animation is started on it.
     	Animation slide = null;             
        slide = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        layout.setVisibility(View.GONE);
        layout.startAnimation(slide);
            
        // The Handler posts to the calling thread's looper, and the runnable fires 300 ms later,
        // so CompetitionObject is read then, not at the moment of the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          public void run() {
			   if(CompetitionObject != null){
			        // Builds an analytics label such as
			        // app_id=<location>&competition_id=<id>&platform=android.
			        String competitionStatLabel = "app_id="+GlobalConstants.location_ID + "&competition_id="+ CompetitionObject.id +"&platform=android";
			        GlobalConstants.AnalyticsSendEvent(context, "promo_events", "competition_button_press", competitionStatLabel , 0, true , true);
			        // Competitions not marked for an external browser open in the in-app
			        // WebBrowser, which receives the URL and flags that hide its action bar, share
			        // button and arrows.
			        if(CompetitionObject.openInExternalBrowser == false){
					    Intent intent = new Intent(context, WebBrowser.class);
			            intent.putExtra("urlString", CompetitionObject.url );
			            intent.putExtra("hideActionBar", CompetitionObject.webViewHideFooterActionBar );
			            intent.putExtra("hideSharebutton", CompetitionObject.webViewHideShareButton );
			            intent.putExtra("hideArrowButtons", CompetitionObject.webViewHideArrows );
			            intent.putExtra("isCompetition", true );
			            context.startActivity(intent);
			            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			        }else{
			            // ACTION_VIEW hands the parsed URL to whatever app handles it.
			            Intent i = new Intent(Intent.ACTION_VIEW);
			            i.setData(Uri.parse(CompetitionObject.url));
			            context.startActivity(i);
			        }
			    }
          }
        }, 300);
		
		
	}
}

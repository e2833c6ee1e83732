/*
 * Activity with no layout of its own that shares a link to Facebook through the SDK feed dialog.
 * onCreate reads the link from the shareUrlContent extra and finishes at once when there are no
 * extras. With an open active session it publishes straight away; otherwise it opens a new session
 * for reading, and the status callback publishes once the session opens. onActivityResult passes
 * the login result on to the session so that the callback fires. Each outcome of the feed dialog
 * ends the activity, with a toast on success or on failure.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.Collection;

public class FacebookHandler extends TopActivity {
   
    /**
     * Link to share, taken from the launching intent; null or empty makes publishStory give up
     * with a failure toast.
     */
    String shareUrlContent;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Session session = Session.getActiveSession();
    	if(session != null){
    		// The session needs the activity result to finish its login flow and report the new
    		// state to statusCallback.
    		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    	}
    }
    
    /**
     * One callback instance is kept in a field so that the same object can be removed from the
     * session later.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
   
    
   
    public Session getSession(){
    	return Session.getActiveSession();
    }
    
    @Override
    protected int getLayoutResourceId(){
         return -1;
 	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
         super.onCreate(savedInstanceState);
         if(closeActivity){
        	 finish();
         }else{
	         Bundle bundle = getIntent().getExtras();
	         if(bundle != null){
	        	 shareUrlContent = bundle.getString("shareUrlContent");
	         }else{
	        	 this.finish();
	        	 return;
	         }
	     
	         Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	         Session session = Session.getActiveSession();
	         // An already open session skips login; otherwise login continues asynchronously in
	         // SessionStatusCallback.
	         if (session != null && session.isOpened()) {
	             publishStory();
	
	         } else {
	             Session newSession = new Session(this);
	             Session.setActiveSession(newSession);
	             // Requests the permission list from GlobalConstants.facebookPerms and registers
	             // statusCallback to hear the result.
	             newSession.openForRead(new Session.OpenRequest(this).setPermissions(GlobalConstants.facebookPerms).setCallback(statusCallback));
	         }
         }
    }
    
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
           
            if (state.isOpened()) {
            	// The callback is detached before publishing, so later state changes of this
            	// session cannot publish the story again.
            	session.removeCallback(statusCallback);
                publishStory();
            } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                session.removeCallback(statusCallback);
                Toast.makeText(getApplicationContext(), FacebookHandler.this.getString(R.string.facebook_login_failed_message), Toast.LENGTH_SHORT).show();
                FacebookHandler.this.finish();
            }
        }
    }
   
    /**
     * Returns false at the first element of subset that superset lacks; an empty subset gives
     * true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

  
    private void publishStory() {
		  // With nothing to share, the activity shows a failure toast and closes before touching
		  // the session.
		  if(( shareUrlContent == null) || (shareUrlContent.equals("") )){
		    Toast.makeText(getApplicationContext(), FacebookHandler.this.getString(R.string.facebook_share_failed_message), Toast.LENGTH_SHORT).show();
			FacebookHandler.this.finish();
			return;
		  }
		  Session session = Session.getActiveSession();
		  if (session != null){
			
			    String url = shareUrlContent;
		        Bundle postParams = new Bundle();
		        if (url != null) {
		            // The link is the only parameter passed to the feed dialog.
		            postParams.putString("link", url);
		        }
		        
		         WebDialog feedDialog = (
		                new WebDialog.FeedDialogBuilder(this,
		                    Session.getActiveSession(),
		                    postParams))
		                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		                        @Override
		                        public void onComplete(Bundle values,
		                            FacebookException error) {
		                            // No error and a post_id means the story was posted; without a
		                            // post_id the activity just closes with no message.
		                            if (error == null) {
		                                // When the story is posted, show the success message.
		                                final String postId = values.getString("post_id");
		                                if (postId != null) {
		                                    Toast.makeText( FacebookHandler.this.getApplicationContext(),  FacebookHandler.this.getString(R.string.facebook_success_message), Toast.LENGTH_LONG).show();
		                                    FacebookHandler.this.finish();
		                                } else {
		                                    FacebookHandler.this.finish();
		                                }
		                            } else if (error instanceof FacebookOperationCanceledException) {
		                            	FacebookHandler.this.finish();
		                            } else {
		                            	// Other errors show the offline message when there is no
		                            	// connection, and the generic share failure otherwise.
		                            	if(!GlobalConstants.hasConnection( FacebookHandler.this )){
		            	    			    Toast.makeText(FacebookHandler.this.getApplicationContext(), FacebookHandler.this.getString(R.string.settings_option_notavailable_offline), Toast.LENGTH_SHORT).show();
		            	    		    }else{
		            	    		    	Toast.makeText(FacebookHandler.this.getApplicationContext(), FacebookHandler.this.getString(R.string.facebook_share_failed_message), Toast.LENGTH_SHORT).show();
		            	    		    }
		                                FacebookHandler.this.finish();
		                            }
		                        }
		                    })
		                    .build();
		            feedDialog.show();
	  }
    }
  
   
   @Override
   public void onBackPressed() {
        // The activity is finished explicitly after the default back handling.
        super.onBackPressed();
        FacebookHandler.this.finish();
   }
}

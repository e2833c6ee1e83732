/*
 * Runs an Android screen that downloads and applies a content update, then shows a percentage as
 * digit images and a stretching blue bar. onCreate reads which stages to run from the intent
 * extras and starts a DownloadDataBase task. Its doInBackground fetches a JSON configuration, a
 * zipped database, promo images and optionally cached photos, calling publishProgress as it goes,
 * and onPostExecute checks the result flags to either enable Continue or open FailDialog, whose
 * Retry starts a fresh task. The finishedCriticalUpdates and finishedEverything flags,
 * notDownloadedImages and the promo_images_failed preference carry state from the background
 * thread to the button handlers and onPostExecute. A package-scoped broadcast cancels the task and
 * closes the screen.
 */
package gr.pelviren.apps.android.cydatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.services.RMServices;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import io.branch.referral.Branch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation is swallowed, so the user leaves this screen only through Continue, the cancel
 * dialog, the failure dialog or the kill broadcast.
 */
public class UpdateActivity extends Activity{

	TextView title;
	
	TextView filesNotification;
	
	ImageView num1;
	ImageView num2;
	ImageView num3;
	ImageView percentage;
	
	LinearLayout pos1;
	LinearLayout pos2;
	LinearLayout pos3;
	LinearLayout pos4;
	LinearLayout pos5;
	LinearLayout pos6;
	LinearLayout pos7;
	LinearLayout pos8;
	LinearLayout pos9;
	LinearLayout pos10;
	LinearLayout pos11;
	LinearLayout pos12;
	LinearLayout pos13;
	LinearLayout pos14;
	LinearLayout pos15;
	LinearLayout pos16;
	LinearLayout pos17;
	LinearLayout pos18;
	LinearLayout pos19;
	
	RelativeLayout percentage_bule;
	
	Button continueBT;
	Button backButton;
	TextView titleHeader;
	
	Typeface arialR;
	Typeface bold;
	
	/**
	 * Top margin in pixels applied to the blue progress bar, chosen per screen density in
	 * onCreate; it stays 0 for a density the switch does not list.
	 */
	int merginTop;
	
	boolean downloadOnlyImages = false;// just download images
	boolean downloadOnlyPromos = false;// just download promo files
	
	boolean finishedCriticalUpdates = false;// database and promo pictures complete, may leave the screen
	boolean finishedEverything = false;// everything done, ready to continue, this time continue button will initate MainActivity
	
	/**
	 * Which remote parts must be fetched, read from the intent extras; when there are no extras,
	 * both stay false and neither the config nor the database stage runs.
	 */
	boolean needsConfig = false;
	boolean needsDatabase = false;
	
	/**
	 * Keys and values of photos whose download failed in the last image stage; null until an image
	 * stage runs, and checkImagesAndPromos(1) treats null as nothing left.
	 */
	HashMap<String,String> notDownloadedImages;
	
	// Google Analytics Related Code
	
	int comingFrom = 0;
	
	/**
	 * Binds the views and fonts, picks the bar margin, registers the close receiver and starts the
	 * first download task; the task must start last because its onPreExecute writes to the views
	 * bound here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update);
		
		//Getting the Intent as input parameter
        Bundle extras=getIntent().getExtras();
        // Bundle.getBoolean and getInt return false and 0 for missing keys, so an intent without a
        // given extra simply disables that stage.
        if(extras!=null)
        {
        	downloadOnlyImages = extras.getBoolean("downloadOnlyImages");
        	downloadOnlyPromos = extras.getBoolean("downloadOnlyPromos");
        	needsConfig = extras.getBoolean("needsConfig");
        	needsDatabase = extras.getBoolean("needsDatabase");
        	comingFrom = extras.getInt("comingFrom");
        }
        
        //This is used to close the activity from child
    	IntentFilter filter = new IntentFilter(this.getPackageName() + "_KILL_APP_PROCESS");  
    	// The receiver is registered here and unregistered in onDestroy, so it is live for the
    	// whole life of the activity.
    	registerReceiver(receiver, filter);
		
		titleHeader = (TextView) findViewById(R.id.header_update_title);
		title = (TextView) findViewById(R.id.update_title);
		backButton = (Button) findViewById(R.id.cancel_dataupdate);
		filesNotification = (TextView) findViewById(R.id.update_files_text);
		
		num1 = (ImageView) findViewById(R.id.update_first_num);
		num2 = (ImageView) findViewById(R.id.update_second_num);
		num3 = (ImageView) findViewById(R.id.update_third_num);
		percentage = (ImageView) findViewById(R.id.update_percentage);
		
		percentage_bule = (RelativeLayout) findViewById(R.id.update_progress_blue);
		
		continueBT  = (Button) findViewById(R.id.update_continue);
		
		pos1 = (LinearLayout) findViewById(R.id.update_progress_pos1);
		pos2 = (LinearLayout) findViewById(R.id.update_progress_pos2);
		
		pos3 = (LinearLayout) findViewById(R.id.update_progress_pos3);
		pos4 = (LinearLayout) findViewById(R.id.update_progress_pos4);
		pos5 = (LinearLayout) findViewById(R.id.update_progress_pos5);
		pos6 = (LinearLayout) findViewById(R.id.update_progress_pos6);
		pos7 = (LinearLayout) findViewById(R.id.update_progress_pos7);
		pos8 = (LinearLayout) findViewById(R.id.update_progress_pos8);
		pos9 = (LinearLayout) findViewById(R.id.update_progress_pos9);
		pos10 = (LinearLayout) findViewById(R.id.update_progress_pos10);
		
		pos11 = (LinearLayout) findViewById(R.id.update_progress_pos11);
		pos12 = (LinearLayout) findViewById(R.id.update_progress_pos12);
		pos13 = (LinearLayout) findViewById(R.id.update_progress_pos13);
		pos14 = (LinearLayout) findViewById(R.id.update_progress_pos14);
		pos15 = (LinearLayout) findViewById(R.id.update_progress_pos15);
		pos16 = (LinearLayout) findViewById(R.id.update_progress_pos16);
		pos17 = (LinearLayout) findViewById(R.id.update_progress_pos17);
		pos18 = (LinearLayout) findViewById(R.id.update_progress_pos18);
		pos19 = (LinearLayout) findViewById(R.id.update_progress_pos19);
		
		arialR = Typeface.createFromAsset(getAssets(),"fonts/arial.ttf");
		bold = Typeface.createFromAsset(getAssets(),"fonts/arialbd.ttf");
		
		title.setTypeface(arialR);
		titleHeader.setTypeface(bold);
		backButton.setTypeface(bold);
		continueBT.setTypeface(bold);
		
		filesNotification.setTypeface(arialR);
		
		filesNotification.setVisibility(View.GONE);
		
		// set the layout of the progress status
		switch (GlobalConstants.DEVICE_DENSITY) 
		{
		
	        // Each density constant gets its own pixel margin; LDPI and MDPI use 3, HDPI, XHDPI
	        // and 400 dpi use 8, TV and XXHDPI use 11, and 560 dpi and XXXHDPI use 12.
	        case DisplayMetrics.DENSITY_LOW:
	        	//LDPI
	        	merginTop = 3;
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	//MDPI
	        	merginTop = 3;
	            break;
	        case DisplayMetrics.DENSITY_TV:
	        	//TVDPI
	        	merginTop = 11;
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	//HDPI
	        	merginTop = 8;
	            break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	//XHDPI
	        	merginTop = 8;
	            break;
	        case DisplayMetrics.DENSITY_400:
	        	//XXHDPI medium
	        	merginTop = 8;
	            break;
	        case DisplayMetrics.DENSITY_XXHIGH:
	        	//XXHDPI
	        	merginTop = 11;
	            break;
	        case DisplayMetrics.DENSITY_560:
	        	//XXXHDPI medium
	        	merginTop = 12;
	            break;
	        case DisplayMetrics.DENSITY_XXXHIGH:
	        	//XXXHDPI
	        	merginTop = 12;
	            break;
     }
		
		// Both URLs are always passed; doInBackground reads sUrl[0] for the configuration and
		// sUrl[1] for the database archive, and uses each only if its need flag is set.
		downloadTask = new DownloadDataBase();
		downloadTask.execute(GlobalConstants.UPDATE_CONFIGURATION_URL,GlobalConstants.REMOTE_DB_UPDATE_URL + GlobalConstants.REMOTE_ZIP_NAME);
	}
	
	/**
	 * Last value passed to onProgressUpdate, reported as the event value of the success, fail,
	 * retry, quit and cancel analytics events.
	 */
	public int progressStatus = 0;
	
	/**
	 * Guards FailDialog in onPostExecute; it becomes true in onResume and false only in onDestroy.
	 */
	public boolean activityIsRunning = false;
	
	/**
	 * Cancels the running task with interruption before finishing, so a blocked read or the sleep
	 * loop in doInBackground is interrupted; AsyncTask then skips onPostExecute, so no dialog
	 * appears after the close.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{    
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// downloadTask is set in onCreate before any broadcast can arrive, but the check also
        	// covers a receiver firing before that point.
        	if(downloadTask != null)
        		downloadTask.cancel(true);
            if(GlobalConstants.LOGENABLE)
            	Log.d("UpdateActivity", "Recieved on close");
            finish();
        }
    };
	
	@Override
	public void onResume()
	{
		super.onResume();
		activityIsRunning = true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		activityIsRunning = false;
		if(receiver != null)
        	unregisterReceiver(receiver);
	}
	
	/**
	 * Handler of the Continue button; it does nothing until a task has reached the completed
	 * state, so a stray click mid-update cannot leave the screen.
	 */
	public void onContinue(View v)
	{
		if(finishedEverything)
		{
			GlobalConstants.AnalyticsSendEvent(this, "ui_action", "in_app_update_android", "success",progressStatus,
					true, true);
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			UpdateActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			UpdateActivity.this.finish();
		}
	}
	
	/**
	 * Handler of the cancel button; the confirmation dialog is offered only after the database and
	 * promo stages have finished, so a cancel never interrupts them.
	 */
	public void onCancelUpdate(View v)
	{
		if(finishedCriticalUpdates)
		{
			cancelDialog();
		}
	}
	
	/**
	 * Reports whether a stage left work undone: mode 1 checks the in-memory notDownloadedImages
	 * map, mode 2 reads the promo_images_failed preference; any other mode returns false.
	 */
	public boolean checkImagesAndPromos(int caseMode)
	{
		boolean returnVal = false; 
		
		if(caseMode == 1)// check on images
		{
			if(notDownloadedImages != null && notDownloadedImages.size() > 0)
			{
				returnVal = true;
			}
		}
		else if(caseMode == 2)// check on promos
		{
			// This preference is set true by downloadPromo on failure and reset to false only when
			// a promo stage downloads every file it counted, so with no promo stage it keeps its
			// earlier value.
			boolean failPromos = GlobalConstants.sharedPreferences.getBoolean("promo_images_failed", false);
			if(failPromos)
				returnVal = true;
		}
		
		return returnVal;
	}
	
	/**
	 * Downloads one promo file from the promo base URL into directory 1 and returns true only when
	 * the whole body was copied; any IOException records the failure in shared preferences and
	 * returns false.
	 */
	public boolean downloadPromo(String Remotename)
	{
		boolean success = false;
		
		InputStream input;
		
		try 
		{
			HttpURLConnection conn = null;
			
			// Remotename already carries the density prefix, for example a DPI name of xhdpi and
			// an image logo.png give xhdpi_logo.png.
			String finalUrl = GlobalConstants.PROMO_REMOTEPATH_URL + Remotename;
			URL url = new URL(finalUrl);
			if(url.getProtocol().equalsIgnoreCase("https"))
			{
				conn = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
			conn.setReadTimeout(GlobalConstants.READ_TIMEOUT_MILLIS);
			input = new BufferedInputStream(conn.getInputStream());
			
			// The local name is the URL's last path segment, taken with its leading slash, so the
			// file lands directly under directory 1 with the remote name.
			File newFile = new File(GlobalConstants.getDirInstance(1, this) , finalUrl.substring(finalUrl.lastIndexOf("/"), finalUrl.length()));
			OutputStream output = new FileOutputStream(newFile);

			byte data[] = new byte[1024];
			
			while (true)
			{
				int count = input.read(data);
				if (count == -1) 
				{
					break;
				}
				output.write(data, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
			conn.disconnect();
			
			success = true;
			
		} 
		catch (IOException e) 
		{
			// The failure flag is committed at once, so onPostExecute sees it through
			// checkImagesAndPromos(2) even if other promo downloads succeed.
			SharedPreferences.Editor editor = GlobalConstants.sharedPreferences.edit();
			editor.putBoolean("promo_images_failed",true);
			editor.commit();
			
			if(GlobalConstants.LOGENABLE)
				Log.e("PromoDownloader", "Something went wrong while retrieving bitmap from"+GlobalConstants.PROMO_REMOTEPATH_URL + Remotename + e.toString());
		}
		
		return success;
	}
	
	
	/**
	 * Extracts every entry of path + zipname into path, keeping each entry's relative name, and
	 * returns true only if the whole archive was read without an IOException.
	 */
	public boolean unpackZip(String path, String zipname)
    {
        InputStream is;
        ZipInputStream zis;
        boolean success = false;
        try 
        {
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));          
            ZipEntry ze;
            // The canonical base ends with a separator, so a sibling folder whose name merely
            // starts with the same text does not pass the prefix test below.
            String basePath = new File(path).getCanonicalPath() + File.separator;
            
            while ((ze = zis.getNextEntry()) != null) 
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                String entryName = ze.getName();
                File outFile = new File(path + "/" + entryName);
                // An entry whose resolved path falls outside the target folder throws, which makes
                // the whole unpack return false and the database stage fail.
                if (!outFile.getCanonicalPath().startsWith(basePath))
                {
                    throw new IOException("Zip entry outside target directory: " + entryName);
                }
                FileOutputStream fout = new FileOutputStream(outFile);

                // Each chunk read from the current entry is copied through the byte buffer to the
                // file and the buffer is then reset, so memory use stays at one chunk per read.
                while ((count = zis.read(buffer)) != -1) 
                {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);              
                    baos.reset();
                }

                fout.close();   
                zis.closeEntry();
            }

            zis.close();
            // Success is set only after the loop drains every entry; a failure mid-archive can
            // leave the earlier entries already written on disk.
            success = true;
            
        } 
        catch(IOException e) 
        {
        	if(GlobalConstants.LOGENABLE)
        		e.printStackTrace();
        }
        
        return success;

    }
	
	/**
	 * Removes the downloaded archive and one per-language database file from directory 1; missing
	 * files are skipped, so calling it twice is harmless.
	 */
	public void deleteFiles()
	{
		File file = new File(GlobalConstants.getDirInstance(1, this),"/" + GlobalConstants.REMOTE_ZIP_NAME);
		if (file!=null && file.exists())
		{
		    file.delete();
		}
		
		// Each language value, upper-cased with the default locale, names a file of the form
		// Content plus the code plus .db.
		for(CharSequence lan : GlobalConstants.LANGUAGE_VALUES)
		{
			File mFile = new File(GlobalConstants.getDirInstance(1, this),"/" + "Content" + lan.toString().toUpperCase(Locale.getDefault()) + ".db");
			if (mFile!=null && mFile.exists())
			{
			    mFile.delete();
			}
		}
		
	}
	
	/**
	 * The task currently running; replaced by FailDialog's Retry and cancelled by the receiver and
	 * the cancel dialog.
	 */
	DownloadDataBase downloadTask;
	
	@Override
	public void onBackPressed() 
	{
	  // back navigation is disabled on this screen
	}
	
	/**
	 * Background task that runs the update stages in a fixed order (configuration, database,
	 * database init, promos, images) and maps their byte or file counts onto one 0 to 100 progress
	 * scale.
	 */
	private class DownloadDataBase extends AsyncTask <String, Integer, String>
	{
		/**
		 * Progress bookkeeping for the current stage: how many files it must fetch, how many have
		 * been attempted, and a label for the stage.
		 */
		public int totalDownloads;
		public int currentlyDownloding;
		public String nameData;
		/**
		 * Per-task results; a fresh task from Retry starts with both false, and onPostExecute
		 * compares them with the need flags.
		 */
		boolean successDB = false;
		boolean successConfig = false;
		
		/**
		 * Runs on the UI thread before doInBackground, resetting the shared completion flags so a
		 * Retry starts with Continue and Cancel hidden.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressStatus = 0;
			totalDownloads = 1;
			currentlyDownloding = 1;
			nameData = "Data files";
			
			finishedCriticalUpdates = false;
			finishedEverything = false;
			
			title.setText(getString(R.string.update_screen_text_title));
			// The cancel button stays hidden until onProgressUpdate sees finishedCriticalUpdates,
			// so the first publish after that point reveals it.
			backButton.setVisibility(View.GONE);
			backButton.setText(getString(R.string.generic_cancel));
			continueBT.setVisibility(View.GONE);
			
			GlobalConstants.AnalyticsSendEvent(UpdateActivity.this, "ui_action", "in_app_update_android", "start",comingFrom,
					true, true);
		}
		
		/**
		 * Draws the published percentage on the UI thread as up to three digit images and moves
		 * the right edge of the blue bar to a 5 % step marker.
		 */
		@Override
	    protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			progressStatus = progress[0];
			
			// Each decimal digit selects a drawable named loader_ plus that digit, for example 42
			// gives loader_4 and loader_2 with the third slot cleared by resource 0.
			String str = Integer.toString(progress[0]);
			char[] ch = str.toCharArray();
			if(ch.length == 1)
			{
				int res = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[0]);
				num1.setImageResource(res);
				num2.setImageResource(0);
				num3.setImageResource(0);
			}
			else if(ch.length == 2)
			{
				int res1 = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[0]);
				int res2 = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[1]);
				num1.setImageResource(res1);
				num2.setImageResource(res2);
				num3.setImageResource(0);
			}
			else if(ch.length == 3)
			{
				int res1 = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[0]);
				int res2 = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[1]);
				int res3 = GlobalConstants.getDrawable(UpdateActivity.this,"loader_"+ch[2]);
				num1.setImageResource(res1);
				num2.setImageResource(res2);
				num3.setImageResource(res3);
			}
			
			
			// ID stays 0 for values that match no range, namely 0, 2 to 5 and 99, and the bar then
			// keeps its previous width.
			int ID = 0;
			
			Integer currProgress = progress[0];
			// Values above 5 fall into 5-wide bands, each mapped to the next marker; for example
			// 37 lies in 35 to 40 and selects pos7, while 100 aligns the bar with the full grey
			// track.
			if(currProgress == 1)
			{
				percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos0;
			}
			else if(currProgress > 5 && currProgress <= 10)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos1;
			}
			else if(currProgress > 10 && currProgress <= 15)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos2;
			}
			else if(currProgress > 15 && currProgress <= 20)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos3;
			}
			else if(currProgress > 20 && currProgress <= 25)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos4;
			}
			else if(currProgress > 25 && currProgress <= 30)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos5;
			}
			else if(currProgress > 30 && currProgress <= 35)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos6;
			}
			else if(currProgress > 35 && currProgress <= 40)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos7;
			}
			else if(currProgress > 40 && currProgress <= 45)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos8;
			}
			else if(currProgress > 45 && currProgress <= 50)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos9;
			}
			else if(currProgress > 50 && currProgress <= 55)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos10;
			}
			else if(currProgress > 55 && currProgress <= 60)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos11;
			}
			else if(currProgress > 60 && currProgress <= 65)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos12;
			}
			else if(currProgress > 65 && currProgress <= 70)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos13;
			}
			else if(currProgress > 70 && currProgress <= 75)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos14;
			}
			else if(currProgress > 75 && currProgress <= 80)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos15;
			}
			else if(currProgress > 80 && currProgress <= 85)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos16;
			}
			else if(currProgress > 85 && currProgress <= 90)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos17;
			}
			else if(currProgress > 90 && currProgress <= 95)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos18;
			}
			else if(currProgress > 95 && currProgress <= 98)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_pos19;
			}
			else if(currProgress == 100)
			{
				if(!percentage_bule.isShown())
					percentage_bule.setVisibility(View.VISIBLE);
				ID = R.id.update_progress_grey;
			}
			
			// The blue bar's top and left are pinned to the grey track and its right edge to the
			// chosen marker, so the bar's width grows with the percentage.
			if(ID > 0 && percentage_bule != null)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) percentage_bule.getLayoutParams();
				
				params.addRule(RelativeLayout.ALIGN_TOP,R.id.update_progress_grey);
				params.addRule(RelativeLayout.ALIGN_LEFT,R.id.update_progress_grey);
				params.addRule(RelativeLayout.ALIGN_RIGHT,ID);
				
				// Left and right margins are fixed at 10 pixels; the top margin comes from the
				// density switch in onCreate.
				params.setMargins(10, merginTop, 10, 0);
				percentage_bule.setLayoutParams(params);
			}
			
			// finishedCriticalUpdates is written by the background thread, so the cancel button
			// appears on the first progress update published after that write.
			if(finishedCriticalUpdates)
				backButton.setVisibility(View.VISIBLE);
		}

		/**
		 * Always returns null; the outcome travels to onPostExecute through successConfig,
		 * successDB, notDownloadedImages and the promo preference instead of the result string.
		 */
		@Override
		protected String doInBackground(String... sUrl) 
		{
			// Publishing 0 first maps to no marker, so the bar keeps its layout width while the
			// first digit image is drawn.
			publishProgress(0);
			
			// The full update runs only when neither download-only flag is set; otherwise the else
			// branch at the end fetches just promos and or images.
			if(!downloadOnlyImages && !downloadOnlyPromos)
			{
				// download the configuration file
				if(needsConfig)
				{
					// connect to server
					InputStream inputConfig;
					
					String filename;
					int init;
					int devider;
					
					try
					{
						HttpURLConnection conn = null;
						
						String finalUrl;
						
						// The config goes to configuration_temp.txt. When a database is also
						// pending, it fills 0–5 % and replaces configuration.txt only once the
						// archive is unpacked. On its own it fills 0–30 % and replaces it once it
						// parses.
						if(needsDatabase)
						{
							filename = "/configuration_temp.txt";
							init = 0;
							devider = 5;
						}
						else
						{
							filename = "/configuration_temp.txt";
							init = 0;
							devider = 30;
						}
						
						// sUrl[0] is the configuration URL passed by onCreate or by FailDialog's
						// Retry.
						finalUrl = sUrl[0];
						URL urlConfig = new URL(finalUrl);
						
						if(urlConfig.getProtocol().equalsIgnoreCase("https"))
						{
							conn = (HttpsURLConnection) urlConfig.openConnection();
						}
						else
						{
							conn = (HttpURLConnection) urlConfig.openConnection();
						}
						// Asking for identity encoding keeps the body uncompressed, so
						// getContentLength matches the bytes read and the progress fraction can
						// reach its end.
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.setConnectTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
						conn.setReadTimeout(GlobalConstants.READ_TIMEOUT_MILLIS);
						conn.setRequestMethod("GET");
						
						inputConfig = new BufferedInputStream(conn.getInputStream());
						
						// Content length is the denominator of the progress fraction below.
						int fileLength = conn.getContentLength();
						
						// Start processing the file
						OutputStream outputConfig = new FileOutputStream(GlobalConstants.getDirInstance(1, UpdateActivity.this) + filename);
		
						byte dataConfig[] = new byte[1024];
		
						long totalConfig = 0;
						
						while (true)
						{
							int countConfig = inputConfig.read(dataConfig);
							if (countConfig == -1) 
							{
								break;
							}
							totalConfig += countConfig;
							
							// Progress is init plus devider times the downloaded fraction in
							// integer math; with devider 5 and a 4096-byte file, 3072 bytes read
							// gives 5 * 3072 / 4096 = 3.
							publishProgress((int) (init + (devider * totalConfig / fileLength)));
		
							outputConfig.write(dataConfig, 0, countConfig);
						}
						
						outputConfig.flush();
						outputConfig.close();
						inputConfig.close();
						conn.disconnect();
							
						// The temp file is read back from disk so the JSON check below sees
						// exactly what will later be renamed to configuration.txt.
						File file = new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) + "/" + filename);
						
						InputStream input = new FileInputStream(file.getAbsolutePath());
						
						// Read file and return it as a string
						BufferedReader rd = new BufferedReader(new InputStreamReader(input,"UTF-8"));
						String str;
						StringBuilder buf = new StringBuilder();
						while ((str = rd.readLine()) != null) 
						{
							buf.append(str);
						}
						rd.close();
						// Lines are joined without separators, which is enough for the parse check
						// and does not change the stored file.
						String jsonString = buf.toString().trim();
						
						// A leading byte order mark (U+FEFF) is stripped, since JSONObject would
						// reject it as an unexpected character.
						jsonString = jsonString.replace("\uFEFF", "");
						if(jsonString != null)
						{
							try 
							{
								// The parsed object is discarded; only a successful parse marks
								// the configuration as valid.
								new JSONObject(jsonString);
								successConfig = true;
							} 
							catch (JSONException e) 
							{
								successConfig = false;
								if(GlobalConstants.LOGENABLE)
									e.printStackTrace();
								Log.e("json", jsonString);
							}
						}
						else
						{
							successConfig = false;
							
						}
					}
					catch(Exception e)
					{
						successConfig = false;
					}
				}
				// A failed configuration skips every later stage; the method falls through to its
				// final return and onPostExecute shows the content failure dialog because
				// successConfig no longer equals needsConfig.
				if(needsConfig && !successConfig)
				{
					successConfig = false;
				}
				else
				{
					// Checking for cancellation here stops a cancelled task before it opens the
					// database connection.
					if(!isCancelled())
					{
						if(needsDatabase)
						{
								try
								{
									// connect to server
									InputStream input;
									
									HttpURLConnection conn = null;
									
									// sUrl[1] is the database base URL joined with the archive
									// name.
									URL url = new URL(sUrl[1]);
									
									if(url.getProtocol().equalsIgnoreCase("https"))
									{
										conn = (HttpsURLConnection) url.openConnection();
									}
									else
									{
										conn = (HttpURLConnection) url.openConnection();
									}
									conn.setRequestProperty("Accept-Encoding", "identity");
									conn.setConnectTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
									conn.setReadTimeout(GlobalConstants.READ_TIMEOUT_MILLIS);
									conn.setRequestMethod("GET");
									
									input = new BufferedInputStream(conn.getInputStream());
									
									int fileLength = conn.getContentLength();
									
									// Start processing the file
									OutputStream output = new FileOutputStream(GlobalConstants.getDirInstance(1, UpdateActivity.this) + "/" + GlobalConstants.REMOTE_ZIP_NAME);
									byte data[] = new byte[1024];
									long total = 0;
									int count;
									long init;
									int devider;
									// The database share of the bar depends on whether a config
									// was fetched first; with it the archive fills 5 to 30,
									// otherwise 0 to 30.
									if(needsConfig)
									{
										init = 5;
										devider = 25;
									}
									else
									{
										init = 0;
										devider = 30;
									}
									
									// With needsConfig set and a 10000-byte archive, 4000 bytes
									// read publishes 5 + 25 * 4000 / 10000 = 15.
									while ((count = input.read(data)) != -1) 
									{
										total += count;
										// publishing the progress....
										publishProgress((int) (init + (devider * total / fileLength)));
										output.write(data, 0, count);
									}
									
									output.flush();
									output.close();
									input.close();
									conn.disconnect();
									
									// The archive path is passed as directory plus slash-prefixed
									// name, and unpackZip writes the entries into that same
									// directory.
									if(unpackZip(GlobalConstants.getDirInstance(1, UpdateActivity.this).getAbsolutePath(), "/" + GlobalConstants.REMOTE_ZIP_NAME))
									{
										successDB = true;
										
										// ******** FORCE DATABASE PATCH
										
										removeOldPatchVersions();
										
										// Removing the current language's executed-patch key after
										// removeOldPatchVersions also covers a stored language
										// that is not among LANGUAGE_VALUES.
										String LocChoice = GlobalConstants.sharedPreferences.getString("language", GlobalConstants.DEFAULT_LANGUAGE);
										String key = LocChoice + "_executed_patch_version";
										
										GlobalConstants.editor.remove(key);
										GlobalConstants.editor.commit();
										
										// ******** FORCE DATABASE PATCH END
									}
									else
									{
										successDB = false;
									}
								}
								catch(Exception e)
								{
									successDB = false;
								}
								
								// needsDatabase is always true in this branch, so any failure
								// ends the run. onPostExecute then shows the content failure
								// dialog; the remote versions stay for its Retry.
								if(needsDatabase && !successDB)
								{
									successDB = false;
									return null;
								}
								else
								{
									// Set only after the archive unpacked; the configuration
									// rename below therefore waits for a good database, so a
									// failed archive leaves the old configuration.txt active.
									GlobalConstants.UPDATE_DATABASE_FILES = true;
									
									if(needsConfig && successConfig)
									{
										File fileTemp = new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) + "/configuration_temp.txt");
										File file = new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) + "/configuration.txt");
										
										// The old file is deleted first so renameTo can take its
										// name, and config_version is stored before the rename.
										if(file!=null && file.exists())
										{
											file.delete();
										}
										
										if(fileTemp!=null && fileTemp.exists())
										{
											GlobalConstants.editor.putString("config_version", GlobalConstants.REMOTE_CONFIG_VERSION);
											GlobalConstants.editor.commit();
											fileTemp.renameTo(new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) + "/configuration.txt"));
										}
									}
								}
						}// end if(needsDatabase)
						else
						{
							// Without a database stage the validated temp file replaces
							// configuration.txt as soon as it parses.
							if(needsConfig && successConfig)
							{
								GlobalConstants.editor.putString("config_version", GlobalConstants.REMOTE_CONFIG_VERSION);
								GlobalConstants.editor.commit();
								File dir = GlobalConstants.getDirInstance(1, UpdateActivity.this);
								new File(dir, "configuration_temp.txt").renameTo(new File(dir, "configuration.txt"));
							}
							
						}
						
						// Everything below runs only when not cancelled; a cancel here skips
						// database initialisation and all downloads.
						if(!isCancelled())
						{
							// Polls once a second until getDrawablesState returns false; an
							// interrupt from cancel(true) is only logged, and the loop then checks
							// the state again.
							while(GlobalConstants.getDrawablesState())
							{
								try 
								{
									Thread.sleep(1000);
								} 
								catch (InterruptedException e) 
								{
									if(GlobalConstants.LOGENABLE)
										e.printStackTrace();
								}
							}
							
							// The database is opened after the new files are in place and before
							// patches, cache clean-up and category loading, which all need it.
							GlobalConstants.initDatabase(UpdateActivity.this,false);
							
							// Patches are requested only when a new database was unpacked in this
							// run and the patch feature is on.
							if(GlobalConstants.USE_DATABASE_PATCHES && needsDatabase && successDB)
							{
								new RMServices(null).getDatabasePatch(false);
							}
							
							// The pending-image records are cleared before the image stage
							// rebuilds them from the new database.
							CacheConstants.deleteAllImagesToBeDownloaded();
							
							// The archive and per-language files are removed only after
							// initDatabase, so they remain on disk until the database has been
							// opened.
							deleteFiles();
							
							int initforUpdate;
							int prgAccent;
							
							// Default share for the image stage when no promo files are needed: 30
							// to 100 after a database, 5 to 100 after a config alone.
							if(needsDatabase)
							{
								initforUpdate = 30;
								prgAccent = 70;
							}
							else
							{
								initforUpdate = 5;
								prgAccent = 95;
							}
							
							// Categories are read from the configuration now in place and copied
							// into a new global list, replacing any earlier one.
							ArrayList<Filter> holder = CacheConstants.getCategoriesFromConfigurationFile("configuration.txt", UpdateActivity.this);
							
							GlobalConstants.categories = new ArrayList<Filter>();
							for(int i =0; i< holder.size(); i++)
								GlobalConstants.categories.add(holder.get(i));
							
							holder.clear();
							
							// Only promo files named in the configuration and not already on disk
							// are counted, so an earlier successful download is not fetched again.
							totalDownloads = 0;
							
							// get number of promo files to be downloaded
							if(GlobalConstants.PROMO_SPLASH_IMAGE_NAME != null)
							{
								File promo1 = new File(GlobalConstants.getDirInstance(1, UpdateActivity.this)  +"/"+ GlobalConstants.DEVICE_DPI_NAME +"_"+ GlobalConstants.PROMO_SPLASH_IMAGE_NAME);
								if(!promo1.exists())
									totalDownloads++;
							}
							
							if(GlobalConstants.PROMO_HOME_LOGO_NAME != null)
							{
								File promo2 = new File(GlobalConstants.getDirInstance(1, UpdateActivity.this)  +"/"+ GlobalConstants.DEVICE_DPI_NAME +"_"+ GlobalConstants.PROMO_HOME_LOGO_NAME);
								if(!promo2.exists())
									totalDownloads++;
							}
							
							if(isCancelled())
								return null;
							
							// When promos are needed they take the bar up to 50, and the image
							// stage is moved to start at 50 with a 50 share.
							if(totalDownloads > 0)
							{
								initforUpdate = 50;
								prgAccent = 50;// stay on 50 till images are downloaded
								
								nameData = "Promo files";
								currentlyDownloding = 0;
								
								int successrate = 0;
								long init;
								int devider;
								
								if(needsDatabase)
								{
									init = 30;
									devider = 20;
								}
								else
								{
									init = 5;
									devider = 45;
								}
									
								// Each promo adds devider / totalDownloads; with a database and
								// two files that is 10, so the bar reads 40 then 50, and without
								// one it reads 27 then 50 from a 22.5 step.
								float progressAccent = ( devider / (float) totalDownloads);
								float total = init + progressAccent;
								
								// start downloading the promo files counted above, those not on disk
								if(GlobalConstants.PROMO_SPLASH_IMAGE_NAME != null && !new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) +"/"+ GlobalConstants.DEVICE_DPI_NAME +"_"+ GlobalConstants.PROMO_SPLASH_IMAGE_NAME).exists())
								{
									currentlyDownloding++;
									
									if(downloadPromo(GlobalConstants.DEVICE_DPI_NAME + "_" + GlobalConstants.PROMO_SPLASH_IMAGE_NAME))
										successrate++;
									
									publishProgress((int) total);
									total = total + progressAccent;
								}
								
								if(GlobalConstants.PROMO_HOME_LOGO_NAME != null && !new File(GlobalConstants.getDirInstance(1, UpdateActivity.this) +"/"+ GlobalConstants.DEVICE_DPI_NAME +"_"+ GlobalConstants.PROMO_HOME_LOGO_NAME).exists())
								{
									currentlyDownloding++;
									
									if(downloadPromo(GlobalConstants.DEVICE_DPI_NAME + "_" + GlobalConstants.PROMO_HOME_LOGO_NAME))
										successrate++;
									
									publishProgress((int) total);
									total = total + progressAccent;
								}
								
								// The failure flag is cleared only when every counted promo
								// succeeded; a partial failure keeps it true for onPostExecute.
								if(totalDownloads == successrate)
								{
									SharedPreferences.Editor editor = GlobalConstants.sharedPreferences.edit();
									editor.putBoolean("promo_images_failed",false);
									editor.commit();
								}
								
							}// end totalDownload > 0
							
							// From here the user may cancel, since the database and promo files
							// are already in place.
							finishedCriticalUpdates = true;
							
							if(isCancelled())
								return null;
							
							// The photo cache stage runs only when the cache_all_images preference
							// is on; otherwise the run publishes 100 and ends.
							if(GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false))
							{
								// images donwloader section
				
								HashMap<String, String> imagesToBeDownloaded = CacheConstants.getPhotosNotPresentInAvailableTable();
								
								// A fresh map replaces any result from an earlier run, so a Retry
								// is judged only on its own failures.
								notDownloadedImages = new HashMap<String, String>();
								
								HashMap<String, String> DownloadedImages = new HashMap<String, String>();
				
								if(imagesToBeDownloaded != null && imagesToBeDownloaded.size()>0)
								{
									nameData = "Image files";
									
									totalDownloads = imagesToBeDownloaded.size();
									
									// Each successful photo adds prgAccent / count; with the 50
									// and 50 split and four photos the bar reads 62, 75, 87 and
									// 100.
									float progressAccent = ( prgAccent / (float) totalDownloads);
									float total = initforUpdate + progressAccent;
									
									currentlyDownloding = 0;
									
									// All pending photos are recorded in the status table before
									// any download, and only those that succeed are updated after
									// the loop.
									CacheConstants.insertImagesToBeDownloadedToStatusTable(imagesToBeDownloaded);
									
									for (String key : imagesToBeDownloaded.keySet()) 
									{
										if(isCancelled())
											break;
										
										currentlyDownloding++;
										
										String finalUrl = GlobalConstants.UPDATE_IMAGES_URL + key.toLowerCase(Locale.getDefault()) + GlobalConstants.getImagesExtensionType();
										
										// Only a successful download advances the bar, so any
										// failure leaves it short of its end and the final 100 is
										// never published.
										if(RMServices.downloadImage(finalUrl,0, UpdateActivity.this))
										{
											if(GlobalConstants.LOGENABLE)
												Log.v("ImageDownloader", "retrieving bitmap from "+GlobalConstants.UPDATE_IMAGES_URL + "/" + key);
											publishProgress((int) total);
											total = total + progressAccent;
											
											// Successful photos are collected and written to the
											// tables in one batch after the loop, including after
											// a cancel breaks it early.
											DownloadedImages.put(key, imagesToBeDownloaded.get(key));
										}
										else
										{
											if(GlobalConstants.LOGENABLE)
												Log.e("ImageDownloader", "Something went wrong while retrieving bitmap from "+GlobalConstants.UPDATE_IMAGES_URL + "/" + key);
											notDownloadedImages.put(key, imagesToBeDownloaded.get(key));
										}
										
									}
									
									if(DownloadedImages != null && DownloadedImages.size() > 0)
									{
										// 1. Update status table
										CacheConstants.updateStatusInTable(DownloadedImages);
										
										// 2. Insert downloaded photos into EntityPhoto table
										CacheConstants.insertDownloadedPhotosIntoEntityPhotoTable(DownloadedImages);
									}
									
									// Both outcomes return null; the difference is whether 100 is
									// published, while onPostExecute decides success from
									// notDownloadedImages.
									if(isCancelled() || notDownloadedImages.size()!= 0)
									{
										return null;
									}
									else
									{
										publishProgress(100);
										return null;
									}
								}// end totalDownload > 0
								else
								{
									publishProgress(100);
									return null;
								}
							}
							else
							{
								publishProgress(100);
								return null;
							}
						}// end if(!isCancelled())
						
					}// end isCancelled
					
				}// just download config/db
			}// if not download only promos/images
			else
			{
				// In download-only mode the database is opened first and finishedCriticalUpdates
				// set at once, so the cancel button can appear with the first progress update.
				GlobalConstants.initDatabase(UpdateActivity.this,false);
				finishedCriticalUpdates = true;
				int initforUpdate = 0;
				int prgAccent = 100; 
				
				// Categories are appended to the existing global list here rather than replaced by
				// a new one.
				if(downloadOnlyPromos)
				{
					ArrayList<Filter> holder = CacheConstants.getCategoriesFromConfigurationFile("configuration.txt", UpdateActivity.this);
					
					for(int i =0; i< holder.size(); i++)
						GlobalConstants.categories.add(holder.get(i));
					
					holder.clear();
					
					// Unlike the full update, every named promo is counted and fetched whether or
					// not it is already on disk.
					totalDownloads = 0;
					
					// get number of promo files to be downloaded
					if(GlobalConstants.PROMO_SPLASH_IMAGE_NAME != null)
					{
						totalDownloads++;
					}
					
					if(GlobalConstants.PROMO_HOME_LOGO_NAME != null)
					{
						totalDownloads++;
					}
					
					if(totalDownloads > 0)
					{
						initforUpdate = 50;
						prgAccent = 50;// stay on 50 till images are downloaded
						
						nameData = "Promo files";
						currentlyDownloding = 0;
						
						int successrate = 0;
						
						float init;
						float progressAccent;
						float total;
						
						// Promos alone take the whole bar, or only the first half when an image
						// stage follows; two promos with images publish 25 then 50.
						if(!downloadOnlyImages)
						{
							init = 0;
							progressAccent = ( 100 / (float) totalDownloads);
							total = init + progressAccent;
						}
						else
						{
							init = 0;
							progressAccent = ( 50 / (float) totalDownloads);
							total = init + progressAccent;
						}
							
						// start downloading promo files
						if(GlobalConstants.PROMO_SPLASH_IMAGE_NAME != null)
						{
							currentlyDownloding++;
							
							if(downloadPromo(GlobalConstants.DEVICE_DPI_NAME + "_" + GlobalConstants.PROMO_SPLASH_IMAGE_NAME))
								successrate++;
							
							publishProgress((int) total);
							total = total + progressAccent;
						}
						
						if(GlobalConstants.PROMO_HOME_LOGO_NAME != null)
						{
							currentlyDownloding++;
							
							if(downloadPromo(GlobalConstants.DEVICE_DPI_NAME + "_" + GlobalConstants.PROMO_HOME_LOGO_NAME))
								successrate++;
							
							publishProgress((int) total);
							total = total + progressAccent;
						}
						
						// As in the full update, the failure flag is cleared only when every promo
						// succeeded.
						if(totalDownloads == successrate)
						{
							SharedPreferences.Editor editor = GlobalConstants.sharedPreferences.edit();
							editor.putBoolean("promo_images_failed",false);
							editor.commit();
						}
						
						if(isCancelled())
							return null;
					}// end totalDownload > 0
					
					// only publish progress if it is not downloadingImages
					if(!downloadOnlyImages)// do not donwload images anyway, screen is closing now, success
						publishProgress(100);
				}
				
				
				// When promos did not run, the image stage keeps the initial 0 start and 100
				// share; after promos it uses the 50 and 50 split.
				if(downloadOnlyImages)
				{
					totalDownloads = 0;
					currentlyDownloding = 0;
					
					notDownloadedImages = new HashMap<String, String>();
					
					// The pending photos come from GlobalConstants here, while the full update
					// asks CacheConstants and first records them in the status table.
					HashMap<String, String> imagesToBeDownloaded = GlobalConstants.getNotAvailablePhotos(UpdateActivity.this);
					HashMap<String, String> DownloadedImages = new HashMap<String, String>();
					
					if(imagesToBeDownloaded != null && imagesToBeDownloaded.size()>0)
					{
						nameData = "Image files";
						
						totalDownloads = imagesToBeDownloaded.size();
						
						// With the 0 and 100 split and eight photos, each success adds 12.5, so
						// the bar reads 12, 25 and so on up to 100.
						float progressAccent = ( prgAccent / (float) totalDownloads);
						float total = initforUpdate + progressAccent;
						
						for (String key : imagesToBeDownloaded.keySet()) 
						{
							if(isCancelled())
								break;
							
							currentlyDownloding++;
							
							String finalUrl = GlobalConstants.UPDATE_IMAGES_URL + key.toLowerCase(Locale.getDefault()) + GlobalConstants.getImagesExtensionType();
							
							if(RMServices.downloadImage(finalUrl,0, UpdateActivity.this))
							{
								publishProgress((int) total);
								total = total + progressAccent;
								
								DownloadedImages.put(key, imagesToBeDownloaded.get(key));
							}
							else
							{
								if(GlobalConstants.LOGENABLE)
								{
									Log.e("ImageDownloader", "Something went wrong while retrieving bitmap from "+GlobalConstants.UPDATE_IMAGES_URL + "/" + key);
								}
								notDownloadedImages.put(key, imagesToBeDownloaded.get(key));
							}
							
						}
						
						if(DownloadedImages != null && DownloadedImages.size() > 0)
						{
							// 1. Update status table
							CacheConstants.updateStatusInTable(DownloadedImages);
							
							// 2. Insert downloaded photos into EntityPhoto table
							CacheConstants.insertDownloadedPhotosIntoEntityPhotoTable(DownloadedImages);
						}
						
						// As in the full update, any failed or skipped photo withholds the final
						// 100 and leaves the decision to onPostExecute.
						if(isCancelled() || notDownloadedImages.size()!= 0)
						{
							return null;
						}
						else
						{
							publishProgress(100);
							return null;
						}
					}// end totalDownload > 0
					else
					{
						publishProgress(100);
						return null;
					}
				}
			}
			
			
			// Reached when the configuration failed, or in download-only mode when only promos
			// ran; onPostExecute then judges the flags.
			return null;
		}
		
		/**
		 * Marks the run complete and swaps the cancel button for Continue, which makes onContinue
		 * open MainActivity.
		 */
		public void finishOperations()
		{
			finishedEverything = true;
			
			title.setText(getString(R.string.update_completed));
			continueBT.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
		
		/**
		 * Runs on the UI thread only when the task was not cancelled, and turns the stage flags
		 * into either the completed state or a failure dialog.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			if(!downloadOnlyImages && !downloadOnlyPromos)
			{
				// Each success flag must equal its need flag; for example needsConfig false and
				// needsDatabase true pass only when successDB is true.
				if(((needsConfig && successConfig) || (!needsConfig && !successConfig)) && ((needsDatabase && successDB) || (!needsDatabase && !successDB)))
				{
					if(GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false))
		            {
		            	// With photo caching on, either a failed photo or a failed promo shows the
		            	// images-left dialog; with it off only the promo flag counts.
		            	if(checkImagesAndPromos(1) || checkImagesAndPromos(2))// check for task results, images are ok and promos ok
		            	{
		            		if(activityIsRunning)
		            			FailDialog(getString(R.string.update_fail_images_left_to_download));
		    	        }
		    	        else
		    	        {
		    	        	finishOperations();
		    	        }
		            }
		            else
		            {
		            	if(checkImagesAndPromos(2))// check for task results, images are ok and promos ok
		            	{
		            		if(activityIsRunning)
		            			FailDialog(getString(R.string.update_fail_images_left_to_download));
		    	        }
		    	        else
		    	        {
		    	        	finishOperations();
		    	        }
		            }
				}
				else
				{
					if(activityIsRunning)
						FailDialog(getString(R.string.update_fail_content));
				}
			}
			else
			{
				// Download-only runs have no content check, so only leftover photos or a promo
				// failure can fail them.
				if(checkImagesAndPromos(1) || checkImagesAndPromos(2))// check for task results, images are ok and promos ok
            	{
					if(activityIsRunning)
						FailDialog(getString(R.string.update_fail_images_left_to_download));
    	        }
    	        else
    	        {
    	        	finishedEverything = true;
					
					title.setText(getString(R.string.update_completed));
					continueBT.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.GONE);
    	        }
			}
			
		}

	}
	
	/**
	 * Shows a non-cancellable dialog whose Retry starts a new task with the same two URLs and
	 * whose Cancel discards the remote versions and opens MainActivity.
	 */
	public void FailDialog(String message)
	{
		GlobalConstants.AnalyticsSendEvent(this, "ui_action", "in_app_update_android", "fail",progressStatus,
				true, true);
		AlertDialog.Builder builder;
		
		// From Lollipop on, the Material alert theme is passed explicitly; older versions use the
		// default dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	        builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
	    }
	    else
	    {
	        builder = new AlertDialog.Builder(this);
	    }
		
		builder.setCancelable(false);
		
		builder.setMessage(message);
		 	builder.setPositiveButton(getString(R.string.update_fail_retry_bt), new DialogInterface.OnClickListener() 
		 	{
			 	public void onClick(DialogInterface dialog, int id) 
			 	{
			 		GlobalConstants.AnalyticsSendEvent(UpdateActivity.this, "ui_action", "in_app_update_android", 
			 				"fail_retry",progressStatus,
							true, true);
			 		
		        	// A new task is needed because an AsyncTask instance can execute only once;
		        	// its onPreExecute resets the shared flags and views.
		        	downloadTask = new DownloadDataBase();
		        	downloadTask.execute(GlobalConstants.UPDATE_CONFIGURATION_URL,GlobalConstants.REMOTE_DB_UPDATE_URL + GlobalConstants.REMOTE_ZIP_NAME);
		        }
		    });
		    
		    builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() 
		    {
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    	GlobalConstants.AnalyticsSendEvent(UpdateActivity.this, "ui_action", "in_app_update_android", 
			    			"fail_quit",progressStatus,
							true, true);
			    	
			    	// Clearing both remote versions before MainActivity opens means the versions
			    	// fetched for this update are not kept after a quit.
			    	GlobalConstants.REMOTE_DB_VERSION = null;
					GlobalConstants.REMOTE_CONFIG_VERSION = null;
			    	
			    	Intent intent = new Intent(UpdateActivity.this,MainActivity.class);
					startActivity(intent);
					UpdateActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					UpdateActivity.this.finish();
			    }
			 });
		    AlertDialog alert = builder.create();
		    alert.show();
	}
	
	// Cancel update confirmation dialog message
	
	public void cancelDialog()
	{
		// Confirms leaving the update after its critical stages; Yes cancels the running task and
		// opens MainActivity, No just closes the dialog.
		AlertDialog.Builder builder;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	        builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
	    }
	    else
	    {
	        builder = new AlertDialog.Builder(this);
	    }
	    
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.update_cancel_confirmation));
		builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				GlobalConstants.AnalyticsSendEvent(UpdateActivity.this, "ui_action", "in_app_update_android", 
			    			"cancel",progressStatus,
							true, true);
				
				// cancel(true) interrupts the background thread, and the isCancelled checks in the
				// image loops stop further downloads.
				downloadTask.cancel(true);
				
				Intent intent = new Intent(UpdateActivity.this,MainActivity.class);
				startActivity(intent);
				UpdateActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
				UpdateActivity.this.finish();
		    }
		 });
		    
	    builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() 
	    {
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    }
		});
		    
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sets connection, socket and connection manager timeouts for upcoming HttpClient requests.
	 */
	public void setTimeouts(HttpParams httpParams) 
	{
		// Both the connection and the socket timeout use the connection timeout constant, and the
		// connection manager wait uses it as a long.
		int timeoutConnection = GlobalConstants.CONNECTION_TIMEOUT_MILLIS;
	    httpParams.setIntParameter("http.connection.timeout", timeoutConnection);
	    int timeoutSocket = GlobalConstants.CONNECTION_TIMEOUT_MILLIS;
	    httpParams.setIntParameter("http.socket.timeout", timeoutSocket);
	    
	    /** Set connection manager timeout */
	    httpParams.setLongParameter("http.conn-manager.timeout", GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
	}
	
	/**
	 * Drops the cached patch queries and each language's executed-patch marker, so patches run
	 * again against the newly unpacked database; commit is called once per key.
	 */
	public void removeOldPatchVersions()
	{
		GlobalConstants.DATABASE_PATCH_QUERIES = null;
		for(CharSequence l : GlobalConstants.LANGUAGE_VALUES)
		{
			String key = l.toString() + "_executed_patch_version";
			GlobalConstants.editor.remove(key);
			GlobalConstants.editor.commit();
		}
	}
	
	/**
	 * A Branch session is opened on every start and closed in onStop, pairing the two calls with
	 * the visible lifetime of the screen.
	 */
	@Override
	protected void onStart() {
	  super.onStart();

	  // Branch init
	  Branch branch = Branch.getInstance(getApplicationContext());
	  branch.initSession();
	}

	@Override
	protected void onStop() {
	  super.onStop();

	  // Branch close
	  Branch.getInstance(getApplicationContext()).closeSession();
	}
}

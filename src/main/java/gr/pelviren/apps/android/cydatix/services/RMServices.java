/*
 * Network helpers for the app. One sends the push token as a form POST and records the outcome in
 * shared preferences. Another fetches a JSON patch document, hands it to GlobalConstants and can
 * then run the resulting queries. Two more fetch images, either saving them into a cache directory
 * or decoding them into a Bitmap. The two AsyncTask classes run the blocking calls off the main
 * thread; they share state only through GlobalConstants and the outer context.
 */
package gr.pelviren.apps.android.cydatix.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RMServices {
    /**
     * Needed by DatabasePatchService to start the query task; when it is null, the queries are
     * skipped.
     */
    public Context context;
    public RMServices(Context c){
        context = c;
    }

    /**
     * Returns at once; the result shows up later as the TOKEN_SEND preference.
     */
    public void postToken(String uniqueId, String Token) {
    	new tokenService(uniqueId,Token).execute();
    }
  
    /**
     * With loop true, any patch queries loaded by this call are executed straight after loading.
     */
    public void getDatabasePatch(boolean loop) {
        new DatabasePatchService(loop).execute();
    }
	/**
	 * success is set in doInBackground and read in onPostExecute, which AsyncTask runs on the main
	 * thread only after the background step has finished.
	 */
	public class tokenService extends AsyncTask<Void, Void, Void> {
		boolean success = false;
		String uId;
		String token;
		
		public tokenService(String uniqueId,String Token) {
			this.token = Token;
			this.uId = uniqueId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (tokenHandler(uId,token)) {
				success = true;
			}
			return null;
		}

		/**
		 * The flag is written on both outcomes, so TOKEN_SEND always reflects the most recent
		 * attempt.
		 */
		protected void onPostExecute(Void result) {
			if (success) {
				GlobalConstants.editor.putBoolean("TOKEN_SEND", true);
				GlobalConstants.editor.commit();
			} else {
				GlobalConstants.editor.putBoolean("TOKEN_SEND", false);
				GlobalConstants.editor.commit();
			}

		}
	}
    public class DatabasePatchService extends AsyncTask<Void, Void, Void> {
    	JSONObject jsonObjectPatch;
        boolean loopPatches;
        public DatabasePatchService(boolean loop){
            this.loopPatches = loop;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure (network, timeout, bad JSON) is swallowed here and leaves
                // jsonObjectPatch null.
                jsonObjectPatch = readJsonFromUrl(GlobalConstants.getPatchVersionToRequest(1));
            }catch (Exception e) {
                if(GlobalConstants.LOGENABLE){e.printStackTrace();}
            }
            // Patches are applied only when the feature flag is on and a document was actually
            // read.
            if (GlobalConstants.USE_DATABASE_PATCHES && jsonObjectPatch != null) {
            	GlobalConstants.setDBPatches(jsonObjectPatch);
            }
            if(loopPatches){
                // Runs only if applying the patch left a non-empty query list and a context is
                // available.
                if (GlobalConstants.DATABASE_PATCH_QUERIES != null && GlobalConstants.DATABASE_PATCH_QUERIES.size() > 0 && context != null) {
                    new CacheConstants.executeAsyncQueries(context).execute();
                }
            }
            return null;
        }
    }
	/**
	 * Posts platform, unique_id and token as form fields, then parses the reply as JSON. Returns
	 * true only when its "code" is the string "200"; a reply with "201", a body that isn't JSON,
	 * or any exception gives false.
	 */
	public boolean tokenHandler (String uniqueId,String token){
    	try { 
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("platform","android"));
        nameValuePairs.add(new BasicNameValuePair("unique_id", uniqueId));
        nameValuePairs.add(new BasicNameValuePair("token", token));

    	DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
        HttpPost httppost = new HttpPost(GlobalConstants.CYDATIX_TOKEN_SERVICE_URL);
	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity entity = response.getEntity();
	    InputStream inputStream = entity.getContent();
	    String data = GlobalConstants.convertStreamToString(inputStream);
	    JSONObject jsonObj = new JSONObject(data);
	    if(jsonObj != null){
	    	String codeReturned = GlobalConstants.getSecuredJSONString(jsonObj, "code");
		    if(codeReturned != null && codeReturned.equals("200")){
		    	return true;
			}
	    }
	    inputStream.close();
	}catch(Exception e) {
        if(GlobalConstants.LOGENABLE){e.printStackTrace();}
       }
    	return false;
	  }
	/**
	 * Uses the same timeout for connecting and reading, and closes the stream in finally even when
	 * parsing fails. IOException and JSONException go to the caller.
	 */
	public static JSONObject readJsonFromUrl(String jUrl) throws IOException, JSONException {
		URL url = new URL(jUrl);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
		urlConnection.setReadTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
		InputStream is = urlConnection.getInputStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			// Strips any byte order mark, because JSONObject would reject text that starts with
			// one.
			String jsonText = readAll(rd).replace("\uFEFF", "");
			return new JSONObject(jsonText);
		} finally {
			is.close();
		}
	}
	/**
	 * Copies the reader's whole content one char at a time until end of stream; an empty stream
	 * gives "".
	 */
	public static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}
	public static boolean downloadImage(String urlLink,int customTimeOut,Context context) {
		boolean result = false;
		try {
			URL url = new URL(urlLink);
            HttpURLConnection conn;
            if (url.getProtocol().equalsIgnoreCase("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // A positive customTimeOut sets both timeouts; zero or a negative value falls back to
            // the global connect and read timeouts.
            if (customTimeOut > 0) {
                conn.setConnectTimeout(customTimeOut);
                conn.setReadTimeout(customTimeOut);
            } else {
                conn.setConnectTimeout(GlobalConstants.CONNECTION_TIMEOUT_MILLIS);
                conn.setReadTimeout(GlobalConstants.READ_TIMEOUT_MILLIS);
            }
            InputStream input = new BufferedInputStream(conn.getInputStream());
			// The name keeps the text from the last slash onward: ".../img/a.png" gives "/a.png",
			// which File joins under the cache directory as a.png.
			File cacheFile = new File(GlobalConstants.getDirInstance(2, context),urlLink.substring(urlLink.lastIndexOf("/"), urlLink.length()));
			OutputStream output = new FileOutputStream(cacheFile);
			byte data[] = new byte[1024];
			int count;
			// read can return fewer than 1024 bytes, so only count bytes are written on each pass.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
            conn.disconnect();
			// Reached only after the whole body has been written and the streams closed.
			result = true;
		} catch (IOException e) {
            if(GlobalConstants.LOGENABLE){e.printStackTrace();}
		}
		return result;
	}
	/**
	 * Returns null when there is no connection, when any exception occurs, or when BitmapFactory
	 * can't decode the stream.
	 */
	public static Bitmap fetchImage(String urlLink,Context context) {
		Bitmap bitmap = null;
		if(GlobalConstants.hasConnection(context)) {
			try {
				URL url = new URL(urlLink);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				connection.disconnect();
			} catch (Exception e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

}

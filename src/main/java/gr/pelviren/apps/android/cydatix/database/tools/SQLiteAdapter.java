package gr.pelviren.apps.android.cydatix.database.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite file that is copied into the app's databases folder, either from a
 * downloaded update file or from the bundled asset with the same name. The tables come from that
 * file, not from onCreate.
 */
public class SQLiteAdapter extends SQLiteOpenHelper {

	private static String DB_PATH;
	private final Context			myContext;

	public String					DB_NAME;

	public File						FILE_TO_UPDATE;

	boolean							dbAltered	= false;
	boolean							isFromAssets= false;
	boolean							isDBChangedLive= false;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public SQLiteAdapter(Context context, String databaseName) {
		// Version stays 1 and onUpgrade is empty, so schema changes arrive only by replacing the
		// whole file.
		super(context, databaseName, null, 1);
		this.myContext = context;
		this.DB_NAME = databaseName;
		// Static, so each new instance rewrites it; the app's own database folder.
		DB_PATH = myContext.getDatabasePath(databaseName).getParent() + "/";
	}

	public String getOldVersion() {
		// With no stored version this falls back to the bundled one, so the comparison below gives
		// 0 and no replacement happens.
		return GlobalConstants.sharedPreferences.getString("db_versions", GlobalConstants.LOCAL_DB_VERSION);
	}

	/**
	 * Returns false when a delete, the file copy or the metadata table creation fails, and true
	 * otherwise. A present update file always replaces the database. Otherwise the database is
	 * copied when missing, or re-copied when the bundled version is newer or fromOldApp is set.
	 */
	public boolean createDataBase(boolean fromOldApp) {
		Version oldversion = new Version(getOldVersion());
		Version localVersion = new Version(GlobalConstants.LOCAL_DB_VERSION);
		// Positive when the bundled version is newer than the stored one.
		int checkDB = localVersion.compareTo(oldversion);

		
		FILE_TO_UPDATE = new File(GlobalConstants.getDirInstance(1, myContext), "/" + DB_NAME);
		if (GlobalConstants.UPDATE_DATABASE_FILES && FILE_TO_UPDATE != null && FILE_TO_UPDATE.exists()) {
			// a new version is available

			boolean dbExist = checkDataBase();
			if (dbExist) {
				if (!DeleteDataBase())
					return false;
			}

			// Creates the databases folder and an empty file so that copyDataBase has a path to
			// write over.
			this.getWritableDatabase();

			try {
				dbAltered = true;
				isDBChangedLive = true;
				copyDataBase();
			} catch (IOException e) {
				return false;
			}

		} else {
			boolean dbExist = checkDataBase();
			this.getWritableDatabase();

			if (!dbExist) {
				try {
					dbAltered = true;
					copyDataBase();
				} catch (IOException e) {
					return false;
				}
			} else if (checkDB > 0 || fromOldApp) {
				if (!DeleteDataBase())
					return false;

				this.getWritableDatabase();

				try {
					dbAltered = true;
					isFromAssets = true;
					copyDataBase();
				} catch (IOException e) {
					return false;
				}

			}
		}
		
		if (dbAltered) {
			// Closing and reopening drops the connection that was opened on the empty file before
			// the copy.
			close();
			this.getWritableDatabase();
			
			// A copied file may lack android_metadata. The locale "GR" is mapped to the language
			// code "el"; other values are used as they are.
			if (!CacheConstants.checkIfTableExists("android_metadata", getDatabase())) {
				try {
					String locale;
					if (GlobalConstants.getLanguageDB() != null
							&& GlobalConstants.getLanguageDB().equalsIgnoreCase("GR")) {
						locale = "el";
					} else {
						locale = GlobalConstants.getLanguageDB();
					}
					getDatabase().execSQL("CREATE TABLE android_metadata (" + " 'locale' TEXT DEFAULT '" + locale + "')");
				} catch (SQLException e) {
					return false;
				}
			}
			GlobalConstants.initSharedPreferences(this.myContext);
			String LocChoice = GlobalConstants.sharedPreferences.getString("language",GlobalConstants.DEFAULT_LANGUAGE);
			String key = LocChoice+"_executed_patch_version";
			// Clears the value stored under the language-specific key, for example
			// "el_executed_patch_version", because the file was just replaced.
			GlobalConstants.editor.putString(key, null);
			GlobalConstants.editor.commit();

		}
		return true;
	}
	
	public boolean isFromAssets() {
		return isFromAssets;
	}
	
	public boolean isDBChangedLive() {
		return isDBChangedLive;
	}
	
	public boolean isDBAltered() {
		return dbAltered;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		// Opening the file, rather than checking that it exists, treats an unreadable file as
		// missing. NO_LOCALIZED_COLLATORS lets a file without android_metadata open.
		SQLiteDatabase checkDB = null;
		try {
			final String DB_FULL_PATH = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY
					| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			// database doesn't exist yet
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering a bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput;
		// The downloaded file wins when it exists, unless the newer bundled database is wanted.
		if (!isFromAssets && FILE_TO_UPDATE != null && FILE_TO_UPDATE.exists()) {
			myInput = new FileInputStream(FILE_TO_UPDATE);
		} else {
			myInput = myContext.getAssets().open(DB_NAME);
		}

		// Open the empty db as the output stream
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			// Close the streams, also when the copy fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}

	}

	/**
	 * Returns false if there was nothing to delete.
	 */
	private boolean DeleteDataBase() {
		return this.myContext.deleteDatabase(DB_NAME);
	}

	public synchronized SQLiteDatabase getDatabase() throws SQLException {
		return this.getWritableDatabase();
	}
	@Override
	public synchronized  void close() {
		if (getDatabase() != null) {
				getDatabase().close();
		}
		super.close();
	}

	/**
	 * Only logs; the schema comes from the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DB Version", db.getVersion() + "");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Overriding this stops the default downgrade handling, which throws, so a copied file with a
	 * higher user_version still opens.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DB Version", db.getVersion() + "");
	}

}

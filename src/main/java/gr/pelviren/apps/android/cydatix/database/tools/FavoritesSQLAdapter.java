/*
 * Opens the local SQLite database through a private SQLiteOpenHelper, which creates four tables
 * from CacheConstants on first use and rebuilds three of them when the version number rises. open
 * must run before getDatabase returns a handle; that handle sits in a static field, so every
 * adapter instance shares the one opened last.
 */
package gr.pelviren.apps.android.cydatix.database.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesSQLAdapter {
    
    /**
     * The <code>FavoritesSQLAdapter</code> gives access to the local "Favorites" database, which holds
     * the favourite, photo and temporary entity tables.
     * 
     */

    private static final String DATABASE_NAME = "Favorites";
    /**
     * Raising this number makes the helper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 5;
    static SQLiteDatabase database;
    private final Context context;
    private DatabaseHelper dbHelper;

    public FavoritesSQLAdapter(Context ctx) {
        context = ctx;
        dbHelper = new DatabaseHelper(context);
    }
    
    public SQLiteDatabase getDatabase(){
        return database;
    }
    
    public FavoritesSQLAdapter open() throws SQLException{
        // getWritableDatabase creates or upgrades the file on demand, so the first open may run
        // onCreate or onUpgrade.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        dbHelper.close();
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper (Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);    
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CacheConstants.CREATE_FAVOURITE_ENTITY_TABLE);
            db.execSQL(CacheConstants.CREATE_PHOTO_ENTITY_TABLE);
            db.execSQL(CacheConstants.CREATE_PHOTO_STATUS_TABLE);
            db.execSQL(CacheConstants.CREATE_TEMP_ENTITY_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The favourite table is not dropped here, so its rows survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS Photo_Entity");
            db.execSQL("DROP TABLE IF EXISTS Photo_Status");
            db.execSQL("DROP TABLE IF EXISTS Temp_Entity"); 
            onCreate(db);
        }
    }  
}

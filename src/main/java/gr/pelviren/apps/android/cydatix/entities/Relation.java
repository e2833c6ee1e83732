/*
 * Holds one relation read from a database row, copying the current cursor row's id, name and code
 * columns as strings.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.database.Cursor;

public class Relation {
	
	public String id, name, code;
	
	public void deserializeDataFromDB(Cursor cur) {
	
		this.id = cur.getString(cur.getColumnIndex("relRelationID"));
		this.name = cur.getString(cur.getColumnIndex("relName"));
		this.code = cur.getString(cur.getColumnIndex("relCode"));

	}
}

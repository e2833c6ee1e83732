/*
 * Pairs a language with a query string and stores both as given.
 */
package gr.pelviren.apps.android.cydatix.entities;

public class Patch {
	public String language;
	public String query;
	
	public Patch (String language,String query){
		this.language=language;
		this.query=query;
	}

}

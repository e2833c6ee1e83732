/*
 * Named, ranked group of attributes; the constructor keeps the given list itself, so later changes
 * to that list show here.
 */
package gr.pelviren.apps.android.cydatix.entities;

import java.util.ArrayList;

public class AttributesGroup {
	public int GroupRankID;
	public ArrayList<Attribute> attributes;
	public String name;

	public AttributesGroup(int GroupRankID, String name, ArrayList<Attribute> attributes) {
		this.GroupRankID = GroupRankID;
		this.attributes = attributes;
		this.name = name;
	}
}

/*
 * Holds one display attribute: text fields, a rank, contact lists, a link type with its target id,
 * extra fields and inner image data, all set once through the constructor.
 */
package gr.pelviren.apps.android.cydatix.entities;

import gr.pelviren.apps.android.cydatix.utilities.Enumerations;

import java.io.File;
import java.util.HashMap;

public class Attribute {
	public String title;
	public String text;
	public String templateId;
	public String subtext;

	public int rankId;
	
	public boolean has_html_desc;
	
	public String[]  phones, websites, emails;
	
	public Enumerations.LinkType linkType;
	
	public String LinkTemplateID; //eg cid
	
		
	public HashMap<String, String> extraAttirbuteFields;

	
	public String[] InnerImageNames;
	public File[] FileInnerImagesArray;
	public int[] InnerImagesArray;
	public String[] CaptionsArray;
	public String innerText;
	public String innerTitle;
	public String groupname;

	/**
	 * Assigns each argument to the field of the same name and keeps the array and map references
	 * rather than copies. Emails comes before websites here, the opposite of the field declaration
	 * order, so positional callers must follow this parameter list.
	 */
	public Attribute(String title, String text, String templateId, String subtext, int rankId, boolean has_html_desc, Enumerations.LinkType linkType,
			String LinkTemplateID, HashMap<String, String> extraAttirbuteFields, String innerText, String groupname, String[] phones, String[] emails,
			String[] websites, int[] InnerImagesArray, File[] FileInnerImagesArray, String[] CaptionsArray, String innerTitle, String[] InnerImageNames) {
		this.title = title;
		this.text = text;
		this.templateId = templateId;
		this.subtext = subtext;
		this.rankId = rankId;
		this.has_html_desc = has_html_desc;
		this.linkType = linkType;
		this.LinkTemplateID = LinkTemplateID;
		this.extraAttirbuteFields = extraAttirbuteFields;
		this.innerText = innerText;
		this.groupname = groupname;
		this.phones = phones;
		this.emails = emails;
		this.websites = websites;

		this.InnerImagesArray = InnerImagesArray;
		this.CaptionsArray = CaptionsArray;
		this.innerTitle = innerTitle;
		this.FileInnerImagesArray = FileInnerImagesArray;
		this.InnerImageNames = InnerImageNames;

	}

}

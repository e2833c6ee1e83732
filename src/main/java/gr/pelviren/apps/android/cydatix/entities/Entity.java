/*
 * Holds one entity record read from a local SQLite database and turns it into sections of display
 * attributes. deserializeDataFromDB has two modes. The light mode copies the current cursor row
 * into fields, resolves thumbnail images, loads the entity's filters through a map cached in
 * GlobalConstants, splits them into category and location trees, and links chain parents and
 * children. The full mode runs further queries for gallery images, seasonality, video and related
 * entities, then fills attrGroupList with AttributesGroup objects in a fixed order. The full mode
 * reads id, path, mainCategory, filters, categoryTree and the chain flags without setting them, so
 * a light pass must run on the same object first. Every image lookup tries a file in the directory
 * from GlobalConstants.getDirInstance(2, ...), then a bundled drawable of the same base name, and
 * otherwise records -1.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.database.tools.DBHelper;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations.AttrGroupID;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations.LinkType;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations.TemplateID;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * POJO class for the Entity object
 * 
 */
public class Entity implements Parcelable {

	/**
	 * Entity key. It is concatenated into some query strings and bound as an argument in others,
	 * and it keys GlobalConstants.entity_Filters. Every query method reads it, so the light pass
	 * must set it before any of them run.
	 */
	public String					id;
	public String					parentEntityId;

	public String					name;
	public String					entName;

	/**
	 * Middle part of every image name this class builds, in the form "entity_<id>_<path>_<size>",
	 * with sizes 640_426, 220_220 and, for video thumbs, 608_352.
	 */
	public String					path;
	public String					locality;

	public String					shortDescription;
	public String					bodyText;
	public String					innerBodyText;
	public String					usefulTips;
	public String					metroNavigationInstruction;
	public String					tramNavigationInstruction;
	public String					ImageDescription;

	public String					phone;
	public String					duration;
	public String[]					phones;
	public String					email;
	public String[]					emails;
	public String					website;
	public String[]					websites;
	public Double					lat;
	public Double					lon;
	public Double					x;
	public Double					y;
	public String					mainCategory;
	public String					address;
	private String					rm_Alias;
	private String					sm_Alias;
	public String					url_content;
	public String					seasonalityID;
	public String					seasonality;
	public String					editorial;
	public String					booking_url;
	/**
	 * Stays null when the PRICE_VALUE_N column is NULL, because the light pass reads the column as
	 * a string first and calls getInt only when that string is non-null.
	 */
	public Integer					tour_price;
	public String					tour_type;
	public Filter					location;
	public VideoEntity				video;
	/**
	 * Length threshold used by every text row. Text longer than 180 characters is shown through
	 * GlobalConstants.getTruncatedString and gets an INNER_TEXT link, with the full text kept as
	 * the inner text.
	 */
	int								maxStringLenght	= 180;
	/**
	 * These three flags start false and are only ever set to true, by setEntityFilters when the
	 * entity carries filter 20101, 20102 or 20103. Nothing in this class resets them.
	 */
	public boolean					is_featured		= false;
	public boolean					is_basic		= false;
	public boolean					is_free			= false;
	public int						featureRankingID = 0;

	/**
	 * -1.0 means no distance was computed. It changes only when the cursor has a "distance" column
	 * and mainCategory is non-null.
	 */
	public double					distance		= -1.0d;

	/**
	 * Parallel gallery arrays filled by setImagesArray. Slot 0 is the entity's own image and slots
	 * 1..n are related images. Each slot holds one of three states: a File with -1 in ImagesArray,
	 * a drawable id with a null File, or -1 with a null File. imagesNames is filled for every slot
	 * in all three states.
	 */
	public File[]					FileImagesArray;
	public int[]					ImagesArray;
	public String					mapImageName;
	public File						mapImageFile;
	public int						mapImage;
	public String					resultListImageName;
	public File						resultListFile;
	public int						resultListImage;

	public String[]					ImagesCaptionsArray;

	/**
	 * Recreated at the start of every full pass. Groups are appended in the order they should
	 * appear, and setParentChainLinkForChild and setChildrenChainList append to this same list
	 * afterwards.
	 */
	public ArrayList<AttributesGroup>	attrGroupList;
	/**
	 * Reassigned by several builders. Each builder creates a new map before filling it, so after a
	 * full pass this field refers to the last map built, not to a merged set.
	 */
	public HashMap<String, String>	extrafields;
	private boolean					hasReadMore		= false;
	private boolean					hasSeeMore		= false;

	public boolean					is_favourite	= false;

	public String[]					imagesNames;

	/**
	 * Starts as "". The full pass calls setCatTreePath only while it is empty, so the path is
	 * computed once per object with the first CategoryID seen. Later calls with another category
	 * keep the first result.
	 */
	public String					catTreePath		= "";
	public ArrayList<Filter>		filters;
	/**
	 * Built by setCategoryAndLocationTypes from filters. Filters of type 1 go to categoryTree and
	 * categoryTreeIds, and filters of type 2 go to locationTree. All three stay null when the
	 * entity has no filters.
	 */
	public ArrayList<Filter>		categoryTree	= null;
	public ArrayList<String>		categoryTreeIds	= null;
	public ArrayList<Filter>		locationTree	= null;

	public Context					mContext;
	public String[]					readMoreArrayNames;
	public String[]					readMoreArrayIds;

	/**
	 * Both chain flags are set in the light pass from the CHAIN_INFO column, where "P" marks a
	 * parent and "C" marks a child. The full pass only reads them.
	 */
	public boolean					isChainParent;	// check if we have a chain entity
	public boolean					isChainChild;	// check if we have a chain child entity

	public Entity					parentChainEntity;
	/**
	 * Allocated only by isChainParent when CHAIN_INFO is "P". setChainChildrenEntitiesIDs then
	 * appends to this list in enrRank order.
	 */
	public ArrayList<String>		chainChildrenIds;

	public boolean					isPromoEntity;

	public int						randomID;

	public ArrayList<Entity>		innerMapChildrenChainEntities;
	/*
	 * boolean to check if we have fully de-serialized the Object if we get a single instance of a deserialized
	 * collection of the objects through a query (Entity Details, Collection Details or Trip Details) , we have
	 * attriutes that can be deserialized any time and not only when we call their getter. we set that boolean to false
	 * so when we get the data we need to serialize
	 */
	public boolean					isFullyDeserialized;

	/**
	 * 
	 * @param mContext
	 * @param resultSet
	 * @param db
	 * @param deserializeAll
	 * @param CategoryID
	 * 
	 *            A very very important method.<br />
	 *            Deserialize's data from the database to fill the data of the entity items. Takes as input:<br />
	 *            - The application context<br />
	 *            - The query result set<br />
	 *            - The SqlLiteDatabase open database object<br />
	 *            - A boolean value to indicate if wee need the full object. Please bear in mind that the method has two
	 *            different implementations. If we want a full Entity object we need to set that value to true<br />
	 *            - The CategoryIDs id that the entity belongs to.
	 */

	public void deserializeDataFromDB(Context mContext, Cursor resultSet, SQLiteDatabase db, boolean deserializeAll, String CategoryID) {

		// Kept on the object before either branch runs. The helper methods below take the context
		// as a parameter rather than reading this field.
		this.mContext = mContext;

		// Any exception in either branch is printed only when GlobalConstants.LOGENABLE is set and
		// is otherwise swallowed. The object is then left partly filled, and isFullyDeserialized
		// keeps its previous value because it is assigned only at the end of each branch.
		try {

			// Full mode. Its queries use this.id, and its group builders read fields from the
			// light pass, such as bodyText, filters, categoryTree, isChainParent and
			// parentChainEntity. They also read extra columns such as OPENING_HOURS_S and PRICE_S
			// straight from resultSet, so the cursor must still be positioned on this entity's
			// row.
			if (deserializeAll) {

				// A new list and map on every full pass, so running the full pass twice does not
				// add each group twice.
				this.attrGroupList = new ArrayList<AttributesGroup>();
				this.extrafields = new HashMap<String, String>();
				/*
				 * CategoryID should be set as a paramater when we need the Category With a specific place in the App
				 * (Category specific attribute groups)
				 * 
				 * OTHERWISE the first category should be selected
				 */

				if (CategoryID == null)
					CategoryID = mainCategory;

				// INNERDETAILS_IMAGES (mandatory field)
				setImagesArray(mContext, db);

				// Seasonality
				setSeasonality(db);

				// Video Thumb
				this.setVideo(mContext, db);

				// ATTRIBUTE GROUPS

				// INNERDETAILS_DESCRIPTION
				ArrayList<Attribute> descriptionAttributesList = getDescriptionAttributeList(mContext);

				// The description group is added without a group title. A full-description
				// category's single attribute carries no title either.
				if (descriptionAttributesList != null && descriptionAttributesList.size() > 0) {
					AttributesGroup descriptionGroup = new AttributesGroup(AttrGroupID.DescriptionGroup.getValue(), null, descriptionAttributesList);
					attrGroupList.add(descriptionGroup);
				}

				// INNERDETAILS_VIDEO
				if (video != null) {

					// Runs only when setVideo found a related video row. The group is titled with
					// the video's own title, or the generic video string when that title is null.
					ArrayList<Attribute> videoAttributesList = new ArrayList<Attribute>();
					Attribute attrVideo = new Attribute(null, null, TemplateID.VIDEO.name(), null, 6, false, LinkType.VIDEO, null, null, null, mContext.getString(R.string.innerdetails_screen_video), null, null, null, null, null, null, null, null);
					videoAttributesList.add(attrVideo);
					// handle titles
					String groupTitle;
					if (video.videoTitle != null) {
						groupTitle = video.videoTitle;
					} else {
						groupTitle = mContext.getString(R.string.innerdetails_screen_video);
					}
					AttributesGroup videoGroup = new AttributesGroup(AttrGroupID.VideoGroup.getValue(), groupTitle, videoAttributesList);
					attrGroupList.add(videoGroup);
				}

				// INNERDETAILS_CONTACT_INFO

				ArrayList<Attribute> contactInfoAttributesList = getContactInfoAttributeList(mContext, resultSet);

				// Added only when at least one contact row was built. A chain parent always has
				// one, the map row.
				if (contactInfoAttributesList != null && contactInfoAttributesList.size() > 0) {
					AttributesGroup contactInfoGroup = new AttributesGroup(AttrGroupID.ContactInfoGroup.getValue(), mContext.getString(R.string.innerdetails_screen_contact_info), contactInfoAttributesList);
					attrGroupList.add(contactInfoGroup);

				}

				// INNERITEM_EDITORIAL

				ArrayList<Attribute> editorialAttributesList = getEditorialAttributeList(mContext);

				if (editorialAttributesList != null && editorialAttributesList.size() > 0) {
					AttributesGroup editorialGroup = new AttributesGroup(AttrGroupID.EditorialGroup.getValue(), null, editorialAttributesList);
					attrGroupList.add(editorialGroup);

				}

				// INNERDETAILS_ACCESS_BY
				if (filters != null && filters.size() > 0) {

					// Built only when the entity has filters. The sort below orders the rows by
					// each Attribute's rankId rather than by the order of the filters.
					ArrayList<Attribute> accessInfoAttributesList = getAccessByAttributeList(mContext);

					if (accessInfoAttributesList != null && accessInfoAttributesList.size() > 0) {
						// order the attributes based on rankID
						Collections.sort(accessInfoAttributesList, new Comparator<Attribute>() {

							@Override
							public int compare(Attribute lhs, Attribute rhs) {
								return Integer.valueOf(lhs.rankId).compareTo(rhs.rankId);
							}
						});

						AttributesGroup accessByGroup = new AttributesGroup(AttrGroupID.AccessByGroup.getValue(), mContext.getString(R.string.innerdetails_screen_access_by), accessInfoAttributesList);
						attrGroupList.add(accessByGroup);

					}
				}

				// This must run before the learn-more step, because getLearnMoreAttributeList
				// builds the type row only when catTreePath is non-empty.
				if (catTreePath == null || catTreePath.length() == 0) {
					setCatTreePath(mContext, CategoryID);
				}

				// we should get the Learn More Kind of Attributes based on the selected value (Category)
				// of the CategoryID

				String checkID = CategoryID;
				// CategoryID was already replaced by mainCategory when null. This also covers an
				// empty string, so the lookup below always uses some category id.
				if (checkID == null || checkID.length() == 0) {
					checkID = mainCategory;
				}
				// The first category whose filterID matches supplies the label sequence. If none
				// matches, learnMoreSequence keeps whatever an earlier call on this object left in
				// it, which is null on a first call.
				for (int i = 0; i < GlobalConstants.categories.size(); i++) {
					if (GlobalConstants.categories.get(i).filterID.equalsIgnoreCase(checkID)) {
						learnMoreSequence = GlobalConstants.categories.get(i).learnMoreLabel;
						break;
					}
				}

				// Without a sequence no learn-more group is built, even when hours, price or
				// facilities data exist, because that list is assembled only by walking the
				// sequence.
				if (learnMoreSequence != null) {

					// INNERDETAILS_LEARN_MORE
					ArrayList<Attribute> learnMoreAttributesList = getLearnMoreAttributeList(mContext, resultSet, CategoryID, db);

					if (learnMoreAttributesList != null && learnMoreAttributesList.size() > 0) {
						AttributesGroup learnMoreGroup = new AttributesGroup(AttrGroupID.LearnMoreGroup.getValue(), mContext.getString(R.string.innerdetails_screen_learn_more), learnMoreAttributesList);
						attrGroupList.add(learnMoreGroup);
					}
				}

				// INNERDETAILS_USEFUL_TIPS
				ArrayList<Attribute> usefulTipsAttributesList = getUsefulTipsAttributeList(mContext, resultSet);

				if (usefulTipsAttributesList != null && usefulTipsAttributesList.size() > 0) {
					AttributesGroup usefulTipsGroup = new AttributesGroup(AttrGroupID.UsefulTipsGroup.getValue(), null, usefulTipsAttributesList);
					attrGroupList.add(usefulTipsGroup);
				}

				// INNERDETAILS_READ_AND_SEE_MORE
				setReadAndSeeMoreAttributeGroups(mContext, db);

				// handle chain children
				if (isChainChild && parentChainEntity != null) {
					// Appended after the read-more and see-more groups, so the chain link comes
					// below them. It runs only when setChainParentEntity found a parent row during
					// the light pass.
					setParentChainLinkForChild(mContext);
				}

				// Set only after every full-mode step has returned without throwing.
				this.isFullyDeserialized = true;

			} else {

				// NORMAL SIMPLIFIED DESERIALIZATION
				try {
					// Light mode. If a column is missing or a read throws, the catch below skips
					// the remaining assignments in this block, but execution still continues with
					// the image, filter and chain steps after it.
					this.id = resultSet.getString(resultSet.getColumnIndex("entEntityID"));
					this.name = resultSet.getString(resultSet.getColumnIndex("TITLE_S"));
					// This branch never leaves name null. Later code uses it as a caption fallback
					// and inside access-by captions.
					if (this.name == null)
						this.name = "";

					// entName not null
					this.entName = resultSet.getString(resultSet.getColumnIndex("entName"));
					this.path = resultSet.getString(resultSet.getColumnIndex("NEW_PATH_C"));

					this.shortDescription = resultSet.getString(resultSet.getColumnIndex("SHORT_DESCRIPTION_T"));
					this.bodyText = resultSet.getString(resultSet.getColumnIndex("BODY_T"));
					this.innerBodyText = resultSet.getString(resultSet.getColumnIndex("ent_hidden_BodyRaw"));
					this.usefulTips = resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T"));
					this.metroNavigationInstruction = resultSet.getString(resultSet.getColumnIndex("METRO_STATION_NOTES_S"));
					this.tramNavigationInstruction = resultSet.getString(resultSet.getColumnIndex("TRAM_STATION_NOTES_S"));
					this.ImageDescription = resultSet.getString(resultSet.getColumnIndex("CAPTION_S"));
					this.phone = resultSet.getString(resultSet.getColumnIndex("TEL_C"));
					this.email = resultSet.getString(resultSet.getColumnIndex("EMAIL_C"));
					this.website = resultSet.getString(resultSet.getColumnIndex("WEBSITE_C"));
					this.lat = resultSet.getDouble(resultSet.getColumnIndex("GEOLAT_F"));
					this.lon = resultSet.getDouble(resultSet.getColumnIndex("GEOLONG_F"));
					this.mainCategory = resultSet.getString(resultSet.getColumnIndex("entTree1_CategoryID"));
					this.address = resultSet.getString(resultSet.getColumnIndex("ADDRESS_S"));
					this.rm_Alias = resultSet.getString(resultSet.getColumnIndex("READMORE_ALIAS_S"));
					this.sm_Alias = resultSet.getString(resultSet.getColumnIndex("SEEMORE_ALIAS_S"));
					this.url_content = resultSet.getString(resultSet.getColumnIndex("CONTENT_URL_C"));
					this.seasonalityID = resultSet.getString(resultSet.getColumnIndex("SEASONALITY_L"));
					this.x = resultSet.getDouble(resultSet.getColumnIndex("ent_hidden_X"));
					this.y = resultSet.getDouble(resultSet.getColumnIndex("ent_hidden_Y"));
					this.editorial = resultSet.getString(resultSet.getColumnIndex("EDITORIAL_T"));
					this.booking_url = resultSet.getString(resultSet.getColumnIndex("BOOKING_URL_C"));
					// For example, a NULL column gives a null string, and tour_price stays null.
					// The value "45" gives tour_price 45.
					String price = resultSet.getString(resultSet.getColumnIndex("PRICE_VALUE_N"));
					if (price != null) {
						this.tour_price = resultSet.getInt(resultSet.getColumnIndex("PRICE_VALUE_N"));
					}
					this.tour_type = resultSet.getString(resultSet.getColumnIndex("TOUR_TYPE_L"));
					Integer totalDuration = resultSet.getInt(resultSet.getColumnIndex("DURATION_N"));
					// Only positive totals produce text, so zero or a NULL duration leaves
					// duration null. getDurationAttribute is not used; the DURATION token in
					// learnMoreSequence checks duration for null.
					if ((totalDuration != null) && (totalDuration.intValue() > 0)) {
						// For example, 150 minutes gives 2 hours and 30 minutes, shown as "2 hours
						// 30 minutes". 61 gives "1 hour 1 minute", using the singular resources
						// for exactly 1. Whole hours do not wrap, so 1500 minutes gives 25 hours.
						int totalMinutes = totalDuration % 60;
						int totalHours = totalDuration / 60;
						String hoursText = "";
						String minutesText = "";
						if (totalHours > 0) {
							if (totalHours > 1) {
								hoursText = totalHours + " " + mContext.getString(R.string.hours);
							} else {
								hoursText = totalHours + " " + mContext.getString(R.string.hour);
							}
						}
						if (totalMinutes > 0) {

							if (totalMinutes > 1) {
								minutesText = totalMinutes + " " + mContext.getString(R.string.minutes);
							} else {
								minutesText = totalMinutes + " " + mContext.getString(R.string.minute);
							}
						}

						// The two parts are always joined with a space. For example, 120 minutes
						// gives "2 hours " with a trailing space, and 30 minutes gives " 30
						// minutes" with a leading space.
						this.duration = hoursText + " " + minutesText;

					}
					this.locality = resultSet.getString(resultSet.getColumnIndex("LOCALITY_S"));
				} catch (Exception e) {
					if (GlobalConstants.LOGENABLE)
						e.printStackTrace();
				}

				// Image File Name
				this.setMapImage(mContext);
				this.setResultsListImage(mContext);
				// Needed for category tree
				this.setEntityFilters(db);
				// At this point mainCategory still holds the raw entTree1_CategoryID value. It is
				// replaced by CacheConstants.getMainCategory after setEntityFilters, and every
				// later use of mainCategory, including the CategoryID fallback below, sees the
				// replaced value.
				this.mainCategory = CacheConstants.getMainCategory(mainCategory, db);

				// CategoryID chosen in case of Favorites list / Deals (we should set that value)
				if (CategoryID == null)
					CategoryID = mainCategory;

				// distance from gps location
				if ((resultSet.getColumnIndex("distance") != -1) && (mainCategory != null)) {
					// The column value is square-rooted and then divided by 1000. For example,
					// 4,000,000 gives sqrt 2000, which is 2.0. distance keeps -1.0 when the column
					// is absent or mainCategory is null.
					this.distance = (Math.sqrt(resultSet.getDouble(resultSet.getColumnIndex("distance"))) / 1000.0);
				}
				// Set category and location types
				this.setCategoryAndLocationTypes();

				// check if we have a chain store
				isChainChild = isChainChild(resultSet);
				// Both checks read CHAIN_INFO from the same row. isChainParent also allocates
				// chainChildrenIds, which setChainChildrenEntitiesIDs below needs to exist.
				isChainParent = isChainParent(resultSet);

				// chain parent
				if (isChainParent) {
					// chain parent find the list of ids
					setChainChildrenEntitiesIDs(db);

				} else if (isChainChild) {
					// chain child find the parent
					setChainParentEntity(db, mContext, CategoryID);
				}
				// Marks that only the light fields are present. A later full pass sets this to
				// true when it completes.
				this.isFullyDeserialized = false;

			}

		} catch (Exception ex) {
			if (GlobalConstants.LOGENABLE)
				ex.printStackTrace();
		}
	}

	/**
	 * Fills the three gallery arrays and captions from the entity itself plus the related rows of
	 * relation 0, taken in enrRank order. It reads id, path, name and ImageDescription from the
	 * light pass.
	 */
	public void setImagesArray(Context mContext, SQLiteDatabase db) {

		// Related entities of type featureImage (relation id = 0)
		String selectImagesquery =
				"select * " + "from Entity " + "JOIN  Entity_Relation ON enrEntityID = entEntityID "
						+ "WHERE enrParentEntityID = " + this.id + " AND enrRelationID = 0 " + "ORDER BY enrRank ASC";

		// ResultSet for the selection
		Cursor resultSetImages = db.rawQuery(selectImagesquery, null);

		if (resultSetImages != null) {
			// Images, FileImages, ImagesNames (the entity image plus the related images)
			ImagesArray = new int[resultSetImages.getCount() + 1];
			// The arrays are sized count+1 because slot 0 is reserved for the entity's own image.
			// For example, 3 related rows give arrays of length 4, with the related images in
			// slots 1 to 3.
			FileImagesArray = new File[resultSetImages.getCount() + 1];
			// images names
			imagesNames = new String[resultSetImages.getCount() + 1];

			// Lookup order for the entity's own 640x426 image: first a file in the images
			// directory, then a drawable with the same base name without the extension.
			// imagesNames[0] always gets the file-style name with the extension, whichever source
			// is found.
			File fImage = new File(GlobalConstants.getDirInstance(2, mContext) + "/entity_" + id + "_" + path + "_640_426" + GlobalConstants.getImagesExtensionType());
			if (fImage != null && fImage.exists()) {

				FileImagesArray[0] = fImage;
				imagesNames[0] = "entity_" + id + "_" + path + "_640_426" + GlobalConstants.getImagesExtensionType();
				ImagesArray[0] = -1;

			} else {
				// Get Image ID from the /res drawable
				int imageResource = GlobalConstants.getDrawable(mContext, "entity_" + id + "_" + path + "_640_426");
				if (imageResource > 0) {

					this.ImagesArray[0] = imageResource;
					imagesNames[0] = "entity_" + id + "_" + path + "_640_426" + GlobalConstants.getImagesExtensionType();
					FileImagesArray[0] = null;
				} else {
					// Neither a file nor a drawable was found. The slot is left as -1 with a null
					// File, and only the name is recorded.
					GlobalConstants.getDrawable(mContext, "placeholder_large");
					ImagesArray[0] = -1;
					FileImagesArray[0] = null;

					imagesNames[0] = "entity_" + id + "_" + path + "_640_426" + GlobalConstants.getImagesExtensionType();
				}
			}

			// Captions
			ImagesCaptionsArray = new String[ImagesArray.length];

			// ---> Adding the entity Caption to the First Image
			if (ImageDescription != null && ImageDescription.length() > 0) {
				// Caption of slot 0: the entity's CAPTION_S text when non-empty, otherwise its
				// name.
				ImagesCaptionsArray[0] = ImageDescription;
			} else {
				ImagesCaptionsArray[0] = name;
			}

			// Counter
			int counter = 1;

			// The counter walks slots 1..n in cursor order. Each related row goes through the same
			// file, then drawable, then -1 lookup as slot 0, using that row's own entEntityID and
			// NEW_PATH_C.
			while (resultSetImages.moveToNext()) {

				// File Images
				File imageFile = new File(GlobalConstants.getDirInstance(2, mContext) + "/entity_" + resultSetImages.getString(resultSetImages.getColumnIndex("entEntityID")) + "_" + resultSetImages.getString(resultSetImages.getColumnIndex("NEW_PATH_C")) + "_640_426" + GlobalConstants.getImagesExtensionType());
				if (imageFile != null && imageFile.exists()) {

					this.FileImagesArray[counter] = imageFile;
					this.ImagesArray[counter] = -1;

					// set string name

					imagesNames[counter] = "entity_" + resultSetImages.getString(resultSetImages.getColumnIndex("entEntityID")) + "_"
							+ resultSetImages.getString(resultSetImages.getColumnIndex("NEW_PATH_C")) + "_640_426" + GlobalConstants.getImagesExtensionType();

				} else {

					int tempImage = GlobalConstants.getDrawable(mContext, "entity_" + resultSetImages.getString(resultSetImages.getColumnIndex("entEntityID")) + "_" + resultSetImages.getString(resultSetImages.getColumnIndex("NEW_PATH_C")) + "_640_426");
					if (tempImage > 0) {
						// Extracted
						this.ImagesArray[counter] = tempImage;
						this.FileImagesArray[counter] = null;
						// Strings
						imagesNames[counter] = "entity_" + resultSetImages.getString(resultSetImages.getColumnIndex("entEntityID")) + "_"
								+ resultSetImages.getString(resultSetImages.getColumnIndex("NEW_PATH_C")) + "_640_426" + GlobalConstants.getImagesExtensionType();

					} else {
						GlobalConstants.getDrawable(mContext, "placeholder_large");
						this.ImagesArray[counter] = -1;
						this.FileImagesArray[counter] = null;
						// Strings
						imagesNames[counter] = "entity_" + resultSetImages.getString(resultSetImages.getColumnIndex("entEntityID")) + "_"
								+ resultSetImages.getString(resultSetImages.getColumnIndex("NEW_PATH_C")) + "_640_426" + GlobalConstants.getImagesExtensionType();
					}
				}

				// Image Caption
				if ((resultSetImages.getString(resultSetImages.getColumnIndex("TITLE_S")) != null) && (resultSetImages.getString(resultSetImages.getColumnIndex("TITLE_S")).length() > 0)) {
					// A related image is captioned by its own TITLE_S when that is non-empty,
					// otherwise by this entity's name.
					ImagesCaptionsArray[counter] = resultSetImages.getString(resultSetImages.getColumnIndex("TITLE_S"));
				} else {
					ImagesCaptionsArray[counter] = name;
				}

				// increase counter
				counter++;
			}

		}
		// Closed after the loop so the cursor is released before the next query in the full pass.
		resultSetImages.close();
	}

	/**
	 * Video Thumb image
	 * 
	 * @param mContext
	 * @param db
	 */
	public void setVideo(Context mContext, SQLiteDatabase db) {

		// Binds id as an argument and joins on relation 31. Only the first returned row is used;
		// any further rows are ignored.
		String selectVideoImagequery = "Select entEntityID, VIDEO_URL_C, VIDEO_THUMB_CAPTION_S, VIDEO_TITLE_S, NEW_PATH_C " + "from Entity " + "JOIN Entity_Relation "
				+ "ON enrEntityID = entEntityID AND enrParentEntityID = ? AND enrRelationID = 31";

		String[] bindArgs = { this.id };

		Cursor resultSetVideoImage = db.rawQuery(selectVideoImagequery, bindArgs);

		if (resultSetVideoImage != null) {

			if (resultSetVideoImage.moveToNext()) {
				video = new VideoEntity(resultSetVideoImage.getString(resultSetVideoImage.getColumnIndex("entEntityID")), resultSetVideoImage.getString(resultSetVideoImage.getColumnIndex("VIDEO_TITLE_S")), resultSetVideoImage.getString(resultSetVideoImage.getColumnIndex("VIDEO_URL_C")),
						resultSetVideoImage.getString(resultSetVideoImage.getColumnIndex("NEW_PATH_C")), resultSetVideoImage.getString(resultSetVideoImage.getColumnIndex("VIDEO_THUMB_CAPTION_S")), null);

				// Adjust the thumb
				video.videoImageName = "entity_" + video.id + "_" + video.videoThumbPath + "_608_352";
				// videoImageName is stored without the extension, unlike imagesNames. The file
				// check adds the extension. When the file exists, videoImage is set and
				// videoImageID is left untouched.
				File videoFile = new File(GlobalConstants.getDirInstance(2, mContext) + "/entity_" + video.id + "_" + video.videoThumbPath + "_608_352" + GlobalConstants.getImagesExtensionType());
				if (videoFile != null && videoFile.exists()) {
					video.videoImage = videoFile;
				} else {
					// Get Image ID from the /res drawable
					int imageResource = GlobalConstants.getDrawable(mContext, video.videoImageName);
					if (imageResource > 0) {
						video.videoImageID = imageResource;
					} else {
						GlobalConstants.getDrawable(mContext, "placeholder_large");
						video.videoImageID = -1;
					}
				}
			}
		}
		resultSetVideoImage.close();
	}

	/**
	 * Returns a list holding at most one description row, or an empty list when bodyText is null
	 * or empty. The caller adds the group only when the list is non-empty.
	 */
	public ArrayList<Attribute> getDescriptionAttributeList(Context ctx) {

		Attribute attrDesc;
		ArrayList<Attribute> descriptionAttributesList = new ArrayList<Attribute>();

		if (bodyText != null && bodyText.length() > 0) {
			String finalText;
			String innerText;
			// Body Text

			finalText = GlobalConstants.getTruncatedString(bodyText, maxStringLenght);

			LinkType linktype = LinkType.NONE;
			// The inner text prefers the raw hidden body (ent_hidden_BodyRaw) over bodyText, so
			// the expanded view may show different text from the truncated preview.
			if (innerBodyText != null && innerBodyText.length() > 0) {
				innerText = innerBodyText;
			} else {
				innerText = bodyText;
			}

			// For example, a 250-character body gets INNER_TEXT and a truncated preview, while a
			// 100-character body keeps LinkType.NONE. The inner text is set in both cases.
			if (bodyText.length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
			}

			// Categories that show the full description without a title
			if (mainCategory != null && GlobalConstants.fullDescriptionIds != null && GlobalConstants.fullDescriptionIds.contains(mainCategory)) {
				// Categories listed in GlobalConstants.fullDescriptionIds get the whole inner text
				// with no row title and no link. Every other category gets the titled, truncated
				// form.
				attrDesc = new Attribute(null, innerText, TemplateID.DOUBLE_ROW.name(), null, 1, true, LinkType.NONE, null, null, null, null, null, null, null, null, null, null, name, null);
			} else {
				attrDesc = new Attribute(ctx.getString(R.string.innerdetails_screen_description), finalText, TemplateID.DOUBLE_ROW.name(), null, 1, true, linktype, null, null, innerText, null, null, null, null, null, null, null,
						name, null);
			}

			if (attrDesc != null) {
				descriptionAttributesList.add(attrDesc);
			}
		}

		return (descriptionAttributesList);
	}

	/**
	 * Builds contact rows in a fixed order: map, address, phone, website, email. Each row is added
	 * only when its source value is present. The coordinates and address are read from resultSet,
	 * and the rest from fields.
	 */
	public ArrayList<Attribute> getContactInfoAttributeList(Context mContext, Cursor resultSet) {

		ArrayList<Attribute> contactInfoAttributesList = new ArrayList<Attribute>();
		// chain parent
		if (isChainParent) {
			// template map, attr type map link
			extrafields = new HashMap<String, String>();
			// A chain parent always gets a map row, even when GEOLAT_F or GEOLONG_F is NULL. The
			// map then holds null values. Other entities get the map row only when both columns
			// are non-null.
			extrafields.put("lat", resultSet.getString(resultSet.getColumnIndex("GEOLAT_F")));
			extrafields.put("long", resultSet.getString(resultSet.getColumnIndex("GEOLONG_F")));
			Attribute attrMap = new Attribute(null, null, TemplateID.MAP.name(), null, 1, false, LinkType.MAP, null, extrafields, null, mContext.getString(R.string.innerdetails_screen_contact_info), null, null, null,
					null, null, null, null, null);
			contactInfoAttributesList.add(attrMap);
		} else {
			if ((resultSet.getString(resultSet.getColumnIndex("GEOLAT_F")) != null) && (resultSet.getString(resultSet.getColumnIndex("GEOLONG_F")) != null)) {
				extrafields = new HashMap<String, String>();
				extrafields.put("lat", resultSet.getString(resultSet.getColumnIndex("GEOLAT_F")));
				extrafields.put("long", resultSet.getString(resultSet.getColumnIndex("GEOLONG_F")));
				Attribute attrMap = new Attribute(null, null, TemplateID.MAP.name(), null, 1, false, LinkType.MAP, null, extrafields, null, mContext.getString(R.string.innerdetails_screen_contact_info), null, null,
						null, null, null, null, null, null);
				contactInfoAttributesList.add(attrMap);
			}
		}
		// Address
		if ((resultSet.getString(resultSet.getColumnIndex("ADDRESS_S")) != null) && (resultSet.getString(resultSet.getColumnIndex("ADDRESS_S")).length() > 0)) {

			// Address follows the same 180-character rule as the description. innerText is set
			// only when the address is longer, so short addresses carry a null inner text.
			String finalText = GlobalConstants.getTruncatedString(resultSet.getString(resultSet.getColumnIndex("ADDRESS_S")), maxStringLenght);
			LinkType linktype = LinkType.NONE;
			String innerText = null;
			if (resultSet.getString(resultSet.getColumnIndex("ADDRESS_S")).length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = resultSet.getString(resultSet.getColumnIndex("ADDRESS_S"));
			}

			Attribute attrAddress = new Attribute(mContext.getString(R.string.innerdetails_screen_address), finalText, TemplateID.SINGLE_ROW.name(), null, 2, false, linktype, null, null, innerText, mContext
					.getString(R.string.innerdetails_screen_contact_info), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_address), null);

			contactInfoAttributesList.add(attrAddress);
		}

		// Phone
		if (phone != null && phone.length() > 0) {

			// For example, "111, 222" gives phones ["111", " 222"], keeping the leading space
			// because only the comma is split on, and the display text "111\n222". The link is
			// PHONE whether or not the text is long.
			phones = phone.split(",");
			String finalText = phone;
			finalText = finalText.replaceAll(", ", "\n");

			LinkType linktype = LinkType.PHONE;
			String innerText = null;
			if (phone.length() > maxStringLenght) {
				linktype = LinkType.PHONE;
				innerText = phone;
			}
			Attribute attrPhone = new Attribute(mContext.getString(R.string.innerdetails_screen_phone), finalText, TemplateID.SINGLE_ROW.name(), null, 3, false, linktype, null, null, innerText, mContext
					.getString(R.string.innerdetails_screen_contact_info), phones, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_phone), null);
			contactInfoAttributesList.add(attrPhone);
		}

		// Website
		if (website != null && website.length() > 0) {
			// Each comma-separated URL is trimmed into websites with any "@OPEN_EXTERNAL@" marker
			// still in place. The displayed copy has the marker removed. When
			// GlobalConstants.SORT_URL_LENGTH_DETAILS is set, the displayed copy is also cut to a
			// density-based length. Display lines are joined with newlines.
			int maxChars = GlobalConstants.getMaxLengthFromDensity(mContext);
			String[] tempwebsites = website.split(",");
			websites = new String[tempwebsites.length];
			StringBuilder websitesText = new StringBuilder();
			for (int i = 0; i < tempwebsites.length; i++) {
				websites[i] = tempwebsites[i].trim();
				// clear the external link tag from the displayed text
				String fString = tempwebsites[i].replace("@OPEN_EXTERNAL@", "");
				if (GlobalConstants.SORT_URL_LENGTH_DETAILS && (fString.length() > maxChars)) {
					fString = GlobalConstants.getTruncatedString(fString, maxChars);
				}
				if (fString != null) {
					websitesText.append(fString.trim());
				}
				if (i < tempwebsites.length - 1) {
					websitesText.append("\n");
				}
			}
			String finalText = websitesText.toString();
			Attribute attrWebsite = new Attribute(mContext.getString(R.string.innerdetails_screen_website), finalText, TemplateID.SINGLE_ROW.name(), null, 4, false, LinkType.URL, "1", null, finalText, mContext
					.getString(R.string.innerdetails_screen_contact_info), null, null, websites, null, null, null, mContext.getString(R.string.innerdetails_screen_website), null);
			contactInfoAttributesList.add(attrWebsite);
		}

		// Email
		if (email != null && email.length() > 0) {

			// Emails are handled like phones. emails is split on ",", each ", " becomes a newline
			// for display, and the link is EMAIL in both branches.
			emails = email.split(",");
			String finalText = email;
			finalText = finalText.replaceAll(", ", "\n");

			LinkType linktype = LinkType.EMAIL;
			String innerText = null;
			if (email.length() > maxStringLenght) {
				linktype = LinkType.EMAIL;
				innerText = email;
			}

			Attribute attrEmail = new Attribute(mContext.getString(R.string.innerdetails_screen_email), finalText, TemplateID.SINGLE_ROW.name(), null, 5, false, linktype, "1", null, innerText, mContext
					.getString(R.string.innerdetails_screen_contact_info), null, emails, null, null, null, null, mContext.getString(R.string.innerdetails_screen_email), null);

			contactInfoAttributesList.add(attrEmail);
		}
		return (contactInfoAttributesList);
	}

	/**
	 * Returns at most one editorial row. Unlike address, innerText defaults to the truncated text,
	 * so the inner text is never null when a row is built.
	 */
	public ArrayList<Attribute> getEditorialAttributeList(Context mContext) {

		ArrayList<Attribute> editorialAttributesList = new ArrayList<Attribute>();

		if (editorial != null && editorial.length() > 0) {
			String finalText = GlobalConstants.getTruncatedString(editorial, maxStringLenght);

			LinkType linktype = LinkType.NONE;
			String innerText = finalText;
			if (editorial.length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = editorial;
			}

			Attribute attrEditorial = new Attribute(mContext.getString(R.string.innerdetails_screen_editorial), finalText, TemplateID.DOUBLE_ROW.name(), null, 1, false, linktype, null, null, innerText, null, null, null,
					null, null, null, null, mContext.getString(R.string.innerdetails_screen_editorial), null);

			if (attrEditorial != null) {
				editorialAttributesList.add(attrEditorial);
			}
		}
		return (editorialAttributesList);
	}

	/**
	 * Turns access filters into rows. The Metro Station, Bus and Tram Station parents are looked
	 * up by name in GlobalConstants.filters. Only filters whose parent id is one of that map's
	 * values are considered.
	 */
	public ArrayList<Attribute> getAccessByAttributeList(Context mContext) {

		Attribute attrBus;
		ArrayList<Attribute> accessInfoAttributesList = new ArrayList<Attribute>();

		for (Filter filter : filters) {
			if (filter.filterParentID != null && GlobalConstants.filters.containsValue(filter.filterParentID)) {

				// Metro Station
				if (GlobalConstants.filters.get("Metro Station").equalsIgnoreCase(filter.filterParentID)) {

					LinkType type = LinkType.MAP;
					String[] tempName = filter.filterName.split("@");
					String finalName = tempName[0].trim();

					// set coordinates
					HashMap<String, String> extraAttirbuteFields = new HashMap<String, String>();
					// check for latitude longtiude
					if (tempName.length > 1 && tempName[1].contains(",")) {
						String[] dataLocation = tempName[1].split(",");
						extraAttirbuteFields.put("latitude", dataLocation[0]);
						extraAttirbuteFields.put("longitude", dataLocation[1]);
					}

					// The caption pairs the station with the entity, "station → entity name". It
					// is passed as a one-element array together with the metro navigation notes.
					String imageCaption = finalName + " → " + name;

					Attribute attrMetro = new Attribute(mContext.getString(R.string.innerdetails_screen_access_by_metro), finalName, TemplateID.SINGLE_ROW.name(), metroNavigationInstruction, 2, false, type, null,
							extraAttirbuteFields, null, mContext.getString(R.string.innerdetails_screen_access_by), null, null, null, null, null, new String[] { imageCaption },
							mContext.getString(R.string.innerdetails_screen_access_by_metro), null);
					accessInfoAttributesList.add(attrMetro);

				}
				// Bus
				if (GlobalConstants.filters.get("Bus").equalsIgnoreCase(filter.filterParentID)) {
					attrBus = new Attribute(mContext.getString(R.string.innerdetails_screen_access_by_bus), filter.filterName, TemplateID.SINGLE_ROW.name(), null, 1, false, LinkType.NONE, null, null, null,
							mContext.getString(R.string.innerdetails_screen_access_by), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_access_by_bus), null);

					accessInfoAttributesList.add(attrBus);
					// Skips the tram check for a bus filter. A metro filter still falls through to
					// the bus and tram comparisons, but it cannot match them unless the ids
					// coincide.
					continue;
				}

				// Tram Station
				if (GlobalConstants.filters.get("Tram Station").equalsIgnoreCase(filter.filterParentID)) {
					LinkType type = LinkType.MAP;
					String[] tempName = filter.filterName.split("@");
					String finalName = tempName[0].trim();

					// set coordinates
					HashMap<String, String> extraAttirbuteFields = new HashMap<String, String>();
					// check for latitude longtiude
					if (tempName.length > 1 && tempName[1].contains(",")) {
						String[] dataLocation = tempName[1].split(",");
						extraAttirbuteFields.put("latitude", dataLocation[0]);
						extraAttirbuteFields.put("longitude", dataLocation[1]);
					}

					String imageCaption = finalName + " → " + name;

					Attribute attrTram = new Attribute(mContext.getString(R.string.innerdetails_screen_access_by_tram), finalName, TemplateID.SINGLE_ROW.name(), tramNavigationInstruction, 3, false, type, null,
							extraAttirbuteFields, null, mContext.getString(R.string.innerdetails_screen_access_by), null, null, null, null, null, new String[] { imageCaption },
							mContext.getString(R.string.innerdetails_screen_access_by_tram), null);
					accessInfoAttributesList.add(attrTram);
				}

			}
		}

		return accessInfoAttributesList;
	}

	/**
	 * Builds the human-readable category line from categoryTree in two passes over a working copy,
	 * remainingFilters. Filters consumed by the first pass are removed from the copy so the second
	 * pass does not repeat them.
	 */
	public void setCatTreePath(Context mContext, String CategoryID) {
		// formulate catTreePath
		ArrayList<Filter> remainingFilters = new ArrayList<Filter>();
		// Copied into a separate list so the passes can remove matched filters through the
		// iterator without touching categoryTree itself.
		if ((categoryTree != null) && (categoryTree.size() > 0)) {
			for (Filter cat : categoryTree) {
				remainingFilters.add(cat);
			}
		}

		Iterator<Filter> itr = remainingFilters.iterator();
		while (itr.hasNext()) {
			Filter element = itr.next();

			// First pass: filters whose parent is CategoryID, or whose code starts with CategoryID
			// + "#", are joined with ", ". Each match is removed from remainingFilters so the second pass
			// skips it. For example, CategoryID "10" with A (parent 10), B (parent 10) and C
			// (parent 20) gives "A, B" here.
			if (((element.filterParentID != null) && (element.filterParentID.equalsIgnoreCase(CategoryID))) || (element.filterCode.regionMatches(0, CategoryID + "#", 0, (CategoryID + "#").length()))) {
				if ((catTreePath != null) && (catTreePath.length() > 0)) {
					catTreePath = catTreePath + ", ";
				}

				// When the main category is the "1-2-3 days" filter, each filter contributes the
				// part of filterPath after the first ">" instead of filterName. For example,
				// "Tours>Day trip" gives "Day trip". A path with no ">" is used whole, because
				// indexOf returns -1.
				if (GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(mainCategory)) {

					if (element.filterPath != null && element.filterPath.length() > 0) {

						catTreePath += element.filterPath.substring(element.filterPath.indexOf(">") + 1, element.filterPath.length());

					}

				} else {
					// if food category add CUISINE:
					if (element.filterCode.regionMatches(0, "46#", 0, "46#".length())) {

						// The cuisine label is inserted at most once per path, by checking whether
						// catTreePath already contains it. It goes after a space when the path
						// already has text.
						if (catTreePath != null && !catTreePath.contains(mContext.getString(R.string.cuisine))) {

							if (catTreePath != null && !catTreePath.equals("")) {
								catTreePath = catTreePath + " " + mContext.getString(R.string.cuisine) + ": ";
							} else {
								catTreePath = catTreePath + mContext.getString(R.string.cuisine) + ": ";

							}
						}

					}
					catTreePath = catTreePath + element.filterName;
				}
				// remove item
				itr.remove();

			}
		}

		// Go with the rest of the tags -> the tags already added are excluded

		if ((categoryTree != null) && (categoryTree.size() > 0)) {
			// Second pass: for each filter's parent, the filters still in remainingFilters with that parent
			// are joined with ", ". The group is added after " / ". Continuing the example, the
			// result is "A, B / C".
			for (Filter filter : categoryTree) {

				// Groups are keyed by each categoryTree filter's parent id. A parent whose members
				// were all removed earlier yields an empty group, and groups of one character or
				// less are not appended.
				String groupText = "";
				itr = remainingFilters.iterator();
				while (itr.hasNext()) {
					Filter element = itr.next();
					// A filter joins the group when its parent id equals this filter's parent id,
					// or when its code starts with that parent id followed by "#". The && binds
					// tighter than ||, so the code test applies even when filterParentID is null.
					if ((element.filterParentID != null) && (element.filterParentID.equalsIgnoreCase(filter.filterParentID)) || (element.filterCode.regionMatches(0, filter.filterParentID + "#", 0, ((filter.filterParentID + "#").length())))) {

						if ((groupText != null) && (groupText.length() > 0)) {
							groupText = groupText + ", ";
						}

						if (GlobalConstants.filters.containsKey("1-2-3 days") && GlobalConstants.filters.get("1-2-3 days").equalsIgnoreCase(mainCategory)) {
							if (element.filterPath != null && element.filterPath.length() > 0) {

								groupText += element.filterPath.substring(element.filterPath.indexOf(">") + 1, element.filterPath.length());
							}
						} else {
							// if food category add CUISINE:
							if (element.filterCode.regionMatches(0, "46#", 0, "46#".length())) {

								if ((catTreePath != null) && !catTreePath.contains(mContext.getString(R.string.cuisine))) {

									groupText += mContext.getString(R.string.cuisine) + ": ";
								}

							}

							groupText = groupText + element.filterName;
						}

						itr.remove();

					}

				}

				// Each group is joined after " / ". When the first pass produced nothing, the
				// first group becomes the whole path.
				if (groupText.length() > 1) {
					if (catTreePath.length() > 0) {
						catTreePath = catTreePath + " / " + groupText;
					} else {
						catTreePath = groupText;
					}
				}
			}
		}

		// Trimmed last, which removes the trailing space left by a cuisine label when nothing
		// followed it.
		if (catTreePath != null) {
			catTreePath = catTreePath.trim();
		}
	}

	/**
	 * Label tokens such as "TYPE", "WORKING_DAYS" and "AWARDS", taken from the matching category's
	 * learnMoreLabel in the full pass. Their order decides the order of the learn-more rows.
	 */
	private String[]	learnMoreSequence;

	/**
	 * Builds every possible learn-more row first, then keeps only those named in
	 * learnMoreSequence, in that order. Unknown tokens are ignored, rows that were not built are
	 * skipped, and a repeated token adds the same row twice.
	 */
	public ArrayList<Attribute> getLearnMoreAttributeList(Context mContext, Cursor resultSet, String CategoryID, SQLiteDatabase db) {

		Attribute attrDaysHours;
		Attribute attrPriceDesc;
		Attribute attrReservation;
		Attribute attrHandicap;
		Attribute attrAwards;
		Attribute attrPriceLevel = null;
		Attribute attrCredit = null;
		Attribute attrHotelType = null;
		Attribute attrHotelFacil = null;
		Attribute attrRoomFacil = null;
		Attribute attrBrands = null;

		Attribute attrTourType = null;

		ArrayList<Attribute> learnMoreAttributesList = new ArrayList<Attribute>();

		if (filters != null && filters.size() > 0) {
			ArrayList<String> creditCardsList = new ArrayList<String>();
			ArrayList<String> hotelTypeList = new ArrayList<String>();
			ArrayList<String> hotelFacilitiesList = new ArrayList<String>();
			ArrayList<String> RoomFacilitiesList = new ArrayList<String>();
			ArrayList<String> BrandsList = new ArrayList<String>();

			// The local name shadows the entity's name field inside this loop, so name here is the
			// filter's name.
			for (Filter filter : filters) {
				String name = filter.filterName;
				String parentID = filter.filterParentID;
				// Price Level
				if (parentID != null && GlobalConstants.filters.containsValue(parentID)) {

					// Only one price-level row is kept. If several filters fall under Price Level,
					// the last one in filter order wins.
					if (GlobalConstants.filters.get("Price Level").equalsIgnoreCase(parentID)) {
						attrPriceLevel = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_price_level), name, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.NONE, null, null, null,
								mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_price_level), null);
					}

					// Hotel Type
					else if (GlobalConstants.filters.get("Hotel Type").equalsIgnoreCase(parentID)) {
						hotelTypeList.add(name);
					}

					else if (GlobalConstants.filters.get("Hotel Facilities").equalsIgnoreCase(parentID)) {
						hotelFacilitiesList.add(name);
					}

					else if (GlobalConstants.filters.get("Room Facilities").equalsIgnoreCase(parentID)) {
						RoomFacilitiesList.add(name);
					} else if (GlobalConstants.filters.get("Brand").equalsIgnoreCase(parentID)) {
						BrandsList.add(name);
					} else if (GlobalConstants.filters.get("Credit Cards").equalsIgnoreCase(parentID)) {
						creditCardsList.add(name);

					}

				} else { // try to match the current filter id with the child type nodes !

					// Filters outside the known parent groups are matched against tour_type by
					// filter id. The last match wins.
					if (tour_type != null && filter.filterID.equalsIgnoreCase(tour_type)) {

						attrTourType = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_tour_type), name, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.NONE, null, null, null,
								mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_tour_type), null);
					}
				}
			}
			// Sort child filters with a locale-sensitive comparison
			if (RoomFacilitiesList != null && RoomFacilitiesList.size() > 0) {
				// Each list is sorted with a Collator of IDENTICAL strength for the default
				// locale, so the order follows the locale's rules rather than plain char codes.
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.IDENTICAL);

				Collections.sort(RoomFacilitiesList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return collator.compare(lhs, rhs);
					}
				});

			}
			if (creditCardsList != null && creditCardsList.size() > 0) {
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.IDENTICAL);

				Collections.sort(creditCardsList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return collator.compare(lhs, rhs);
					}
				});

			}
			if (hotelFacilitiesList != null && hotelFacilitiesList.size() > 0) {
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.IDENTICAL);

				Collections.sort(hotelFacilitiesList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return collator.compare(lhs, rhs);
					}
				});

			}
			if (BrandsList != null && BrandsList.size() > 0) {
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.IDENTICAL);

				Collections.sort(BrandsList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return collator.compare(lhs, rhs);
					}
				});

			}

			if (hotelTypeList != null && hotelTypeList.size() > 0) {
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.IDENTICAL);

				Collections.sort(hotelTypeList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return collator.compare(lhs, rhs);
					}
				});

			}

			// Handle Hotel Type
			if (catTreePath != null && catTreePath.length() > 0) {
				// The type row is built only when catTreePath is non-empty. That is why the full
				// pass computes catTreePath before it calls this method.
				attrHotelType = getByTypeAttribute(mContext, hotelTypeList, CategoryID);
			}

			/* Hotel Facilties */
			attrHotelFacil = getHotelFacilitiesAttribute(mContext, hotelFacilitiesList);

			/* Room Facilities */
			attrRoomFacil = getRoomFacilitiesAttribute(mContext, RoomFacilitiesList);

			/* Brands */
			attrBrands = getBrandAttribute(mContext, BrandsList);

			/* Credit Cards */
			attrCredit = getCreditCardsAttribute(mContext, creditCardsList);
		}

		/* LEARN_MORE_DAYS_HOURS */

		attrDaysHours = getDaysHoursAttribute(mContext, resultSet, db);

		/* LEARN_MORE_PRICE */

		attrPriceDesc = getPriceDescriptionAttribute(mContext, resultSet);

		/* LEARN_MORE_RESERVATION */

		attrReservation = getReservationAttribute(mContext, resultSet);

		/* LEARN_MORE_HANDICAP_FACILITIES */

		attrHandicap = getHandicapAttribute(mContext, resultSet);

		/* LEARN_MORE_AWARDS */
		attrAwards = getAwardsAttribute(mContext, resultSet);

		// Add the attributes in the order given by the category's learn more sequence
		if (learnMoreSequence != null && learnMoreSequence.length > 0) {

			// Walks the tokens in order. The DURATION row is built here on demand from the
			// duration text made in the light pass, while every other row was prepared above.
			for (int i = 0; i < learnMoreSequence.length; i++) {

				if (learnMoreSequence[i].equals("TYPE")) {
					if (attrHotelType != null) {
						learnMoreAttributesList.add(attrHotelType);
					}
				} else if (learnMoreSequence[i].equals("WORKING_DAYS")) {
					if (attrDaysHours != null) {
						learnMoreAttributesList.add(attrDaysHours);
					}
				} else if (learnMoreSequence[i].equals("PRICE_LEVEL")) {
					if (attrPriceLevel != null) {
						learnMoreAttributesList.add(attrPriceLevel);
					}
				} else if (learnMoreSequence[i].equals("PRICE_DESCRIPTION")) {
					if (attrPriceDesc != null) {
						learnMoreAttributesList.add(attrPriceDesc);
					}
				} else if (learnMoreSequence[i].equals("BRANDS")) {
					if (attrBrands != null) {
						learnMoreAttributesList.add(attrBrands);
					}
				} else if (learnMoreSequence[i].equals("RESERVATION_REQUIRED")) {
					if (attrReservation != null) {
						learnMoreAttributesList.add(attrReservation);
					}
				} else if (learnMoreSequence[i].equals("HOTEL_FACILITIES")) {
					if (attrHotelFacil != null) {
						learnMoreAttributesList.add(attrHotelFacil);
					}
				} else if (learnMoreSequence[i].equals("ROOM_FACILITIES")) {
					if (attrRoomFacil != null) {
						learnMoreAttributesList.add(attrRoomFacil);
					}
				} else if (learnMoreSequence[i].equals("HANDICAP_FACILITIES")) {
					if (attrHandicap != null) {
						learnMoreAttributesList.add(attrHandicap);
					}
				} else if (learnMoreSequence[i].equals("AWARDS")) {
					if (attrAwards != null) {
						learnMoreAttributesList.add(attrAwards);
					}
				} else if (learnMoreSequence[i].equals("CREDIT_CARDS")) {
					if (attrCredit != null) {
						learnMoreAttributesList.add(attrCredit);
					}
				} else if (learnMoreSequence[i].equals("TOUR_TYPE")) {
					if (attrTourType != null) {
						learnMoreAttributesList.add(attrTourType);
					}
				} else if (learnMoreSequence[i].equals("DURATION")) {
					// Tour Duration Handling
					if (duration != null) {
						Attribute attrDuration = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_duration), duration, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.NONE, null, null,
								null, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_duration), null);
						learnMoreAttributesList.add(attrDuration);
					}
				}
			}
		}

		return (learnMoreAttributesList);
	}

	/**
	 * Builds the type row. It shows catTreePath alone when no hotel types exist, and otherwise
	 * catTreePath, a newline and the comma-joined types. Its title depends on whether CategoryID
	 * is the Accommodation filter id.
	 */
	public Attribute getByTypeAttribute(Context mContext, ArrayList<String> hotelTypeList, String CategoryID) {
		Attribute attrHotelType;
		String typeTitle = null;

		// containsKey guards the lookup, so a missing Accommodation key falls back to the generic
		// type title instead of failing.
		if (GlobalConstants.filters.containsKey("Accommodation") && GlobalConstants.filters.get("Accommodation").equalsIgnoreCase(CategoryID)) {
			typeTitle = mContext.getString(R.string.innerdetails_screen_learn_more_hoteltype);
		} else {
			typeTitle = mContext.getString(R.string.innerdetails_screen_learn_more_type);
		}
		if (hotelTypeList != null && hotelTypeList.size() > 0) {
			String tempText;
			String innerText;
			tempText = hotelTypeList.get(0).trim();
			innerText = hotelTypeList.get(0).trim();

			// More than ten items: show the first ten, the full list goes to the inner text
			if (hotelTypeList.size() > 10) {

				int i = 1;

				// For example, 12 types show the first 10 (indices 0 to 9) in the row text, while
				// the inner text lists all 12 and the link is INNER_TEXT. Exactly 10 types take
				// the else branch with no link.
				while (i < 10) {
					tempText = tempText + ", " + hotelTypeList.get(i).trim();
					i++;
				}
				i = 1;
				while (i < hotelTypeList.size()) {
					innerText = innerText + ", " + hotelTypeList.get(i).trim();
					i++;
				}

				// The row shows the path plus the first ten type names on a new line; the
				// catTreePath field itself stays the bare path.
				tempText = catTreePath + "\n" + tempText;

				innerText = catTreePath + "\n" + innerText;

				attrHotelType = new Attribute(typeTitle, tempText, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.INNER_TEXT, null, null, innerText, mContext.getString(R.string.innerdetails_screen_learn_more),
						null, null, null, null, null, null, typeTitle, null);

			} else {
				// Show the whole list
				int i = 1;
				while (i < hotelTypeList.size()) {
					innerText = innerText + ", " + hotelTypeList.get(i).trim();
					i++;
				}

				innerText = catTreePath + "\n" + innerText;

				attrHotelType = new Attribute(typeTitle, innerText, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.NONE, null, null, innerText, mContext
						.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, typeTitle, null);

			}
		} else {
			// No list

			attrHotelType = new Attribute(typeTitle, catTreePath, TemplateID.SINGLE_ROW.name(), null, 2, false, LinkType.NONE, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more), null,
					null, null, null, null, null, typeTitle, null);

		}
		return attrHotelType;
	}

	/**
	 * Same rule as the type row: more than 10 facilities show the first 10 with an INNER_TEXT link
	 * to the full list, and 10 or fewer show all of them with no link. An empty or null list
	 * returns null.
	 */
	public Attribute getHotelFacilitiesAttribute(Context mContext, ArrayList<String> hotelFacilitiesList) {
		Attribute attrHotelFacil = null;
		if (hotelFacilitiesList != null && hotelFacilitiesList.size() > 0) {
			String tempText;
			String innerText;
			tempText = hotelFacilitiesList.get(0).trim();
			innerText = hotelFacilitiesList.get(0).trim();

			// More than ten items: show the first ten, the full list goes to the inner text
			if (hotelFacilitiesList.size() > 10) {

				int i = 1;

				while (i < 10) {
					tempText = tempText + ", " + hotelFacilitiesList.get(i).trim();
					i++;
				}
				i = 1;
				while (i < hotelFacilitiesList.size()) {
					innerText = innerText + ", " + hotelFacilitiesList.get(i).trim();
					i++;
				}

				attrHotelFacil = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_hotel_facilities), tempText, TemplateID.SINGLE_ROW.name(), null, 3, false, LinkType.INNER_TEXT, null, null,
						innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext
								.getString(R.string.innerdetails_screen_learn_more_hotel_facilities), null);

			} else {
				// Show the whole list
				int i = 1;
				while (i < hotelFacilitiesList.size()) {
					innerText = innerText + ", " + hotelFacilitiesList.get(i).trim();
					i++;
				}

				attrHotelFacil = new Attribute(mContext
						.getString(R.string.innerdetails_screen_learn_more_hotel_facilities), innerText, TemplateID.SINGLE_ROW.name(), null,
						3, false, LinkType.NONE, null, null, innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null,
						null, mContext.getString(R.string.innerdetails_screen_learn_more_hotel_facilities), null);

			}
		}
		return attrHotelFacil;
	}

	/**
	 * Room facilities follow the same 10-item rule, and the same null result for an empty or null
	 * list, as the hotel facilities row.
	 */
	public Attribute getRoomFacilitiesAttribute(Context mContext, ArrayList<String> RoomFacilitiesList) {
		Attribute attrRoomFacil = null;
		if (RoomFacilitiesList != null && RoomFacilitiesList.size() > 0) {
			String tempText;
			String innerText;
			tempText = RoomFacilitiesList.get(0).trim();
			innerText = RoomFacilitiesList.get(0).trim();

			// More than ten items: show the first ten, the full list goes to the inner text
			if (RoomFacilitiesList.size() > 10) {

				int i = 1;

				while (i < 10) {
					tempText = tempText + ", " + RoomFacilitiesList.get(i).trim();
					i++;
				}
				i = 1;
				while (i < RoomFacilitiesList.size()) {
					innerText = innerText + ", " + RoomFacilitiesList.get(i).trim();
					i++;
				}

				attrRoomFacil = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_room_facilities), tempText, TemplateID.SINGLE_ROW.name(), null, 4, false, LinkType.INNER_TEXT, null, null,
						innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_room_facilities), null);

			} else {
				// Show the whole list
				int i = 1;
				while (i < RoomFacilitiesList.size()) {
					innerText = innerText + ", " + RoomFacilitiesList.get(i).trim();
					i++;
				}

				attrRoomFacil = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_room_facilities), innerText, TemplateID.SINGLE_ROW.name(), null, 4, false, LinkType.NONE, null, null,
						innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_room_facilities), null);

			}
		}
		return attrRoomFacil;
	}

	/**
	 * Brands follow the same 10-item rule and return null for an empty or null list.
	 */
	public Attribute getBrandAttribute(Context mContext, ArrayList<String> BrandsList) {
		Attribute attrBrands = null;
		if (BrandsList != null && BrandsList.size() > 0) {
			String tempText;
			String innerText;
			tempText = BrandsList.get(0).trim();
			innerText = BrandsList.get(0).trim();

			// More than ten items: show the first ten, the full list goes to the inner text
			if (BrandsList.size() > 10) {

				int i = 1;

				while (i < 10) {
					tempText = tempText + ", " + BrandsList.get(i).trim();
					i++;
				}
				i = 1;
				while (i < BrandsList.size()) {
					innerText = innerText + ", " + BrandsList.get(i).trim();
					i++;
				}

				attrBrands = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_brand), tempText, TemplateID.SINGLE_ROW.name(), null, 5, false, LinkType.INNER_TEXT, null, null, innerText,
						mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_brand), null);

			} else {
				// Show the whole list
				int i = 1;
				while (i < BrandsList.size()) {
					innerText = innerText + ", " + BrandsList.get(i).trim();
					i++;
				}

				attrBrands = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_brand), innerText, TemplateID.SINGLE_ROW.name(), null, 5, false, LinkType.NONE, null, null, innerText,
						mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_brand), null);

			}
		}
		return attrBrands;
	}

	/**
	 * Credit cards follow the same 10-item rule. The caller has already sorted the list with the
	 * collator.
	 */
	public Attribute getCreditCardsAttribute(Context mContext, ArrayList<String> creditCardsList) {
		Attribute attrCredit = null;
		if (creditCardsList != null && creditCardsList.size() > 0) {
			String tempText;
			String innerText;
			tempText = creditCardsList.get(0).trim();
			innerText = creditCardsList.get(0).trim();

			// More than ten items: show the first ten, the full list goes to the inner text
			if (creditCardsList.size() > 10) {

				int i = 1;

				while (i < 10) {
					tempText = tempText + ", " + creditCardsList.get(i).trim();
					i++;
				}
				i = 1;
				while (i < creditCardsList.size()) {
					innerText = innerText + ", " + creditCardsList.get(i).trim();
					i++;
				}

				attrCredit = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_credit_cards), tempText, TemplateID.SINGLE_ROW.name(), null, 6, false, LinkType.INNER_TEXT, null, null,
						innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext
								.getString(R.string.innerdetails_screen_learn_more_credit_cards), null);

			} else {
				// Show the whole list
				int i = 1;
				while (i < creditCardsList.size()) {
					innerText = innerText + ", " + creditCardsList.get(i).trim();
					i++;
				}

				attrCredit = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_credit_cards), innerText, TemplateID.SINGLE_ROW.name(), null, 6, false, LinkType.NONE, null, null,
						innerText, mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_credit_cards), null);

			}
		}
		return attrCredit;
	}

	/**
	 * Builds the opening-hours row from OPENING_HOURS_S. It needs seasonality from setSeasonality,
	 * which the full pass calls before this step, so the season name can be shown with the hours.
	 */
	public Attribute getDaysHoursAttribute(Context mContext, Cursor resultSet, SQLiteDatabase db) {
		Attribute attrDaysHours = null;
		if ((resultSet.getString(resultSet.getColumnIndex("OPENING_HOURS_S")) != null) && (resultSet.getString(resultSet.getColumnIndex("OPENING_HOURS_S")).length() > 0)) {

			String finalText = GlobalConstants.getTruncatedString(resultSet.getString(resultSet.getColumnIndex("OPENING_HOURS_S")), maxStringLenght);

			LinkType linktype = LinkType.NONE;
			String innerText = null;
			if (resultSet.getString(resultSet.getColumnIndex("OPENING_HOURS_S")).length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = resultSet.getString(resultSet.getColumnIndex("OPENING_HOURS_S"));
			}

			// Append Seasonality if has
			if ((seasonality != null) && (seasonality.length() > 0)) {
				// The season is appended after truncation, so the displayed text can exceed 180
				// characters. innerText, when set, holds only the raw hours without the season.
				finalText += "\n" + seasonality;
			}

			attrDaysHours = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_working_days), finalText, TemplateID.SINGLE_ROW.name(), null, 8, false, linktype, null, null, innerText, mContext
					.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_working_days), null);

		} else if (seasonality != null && seasonality.length() > 0) {
			// With no opening hours but a season name, the row shows only the season with no link.
			attrDaysHours = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_working_days), seasonality, TemplateID.SINGLE_ROW.name(), null, 8, false, LinkType.NONE, null, null, null,
					mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_working_days), null);
		}
		return attrDaysHours;
	}

	/**
	 * Set the Seasonality
	 * 
	 * @param db
	 */
	public void setSeasonality(SQLiteDatabase db) {
		// Resolves seasonalityID to a filter name with a query. Nothing happens when the ID is
		// null, and seasonality keeps its previous value when no row matches.
		if (seasonalityID != null) {

			String seasonality_query = "Select fltName from Filter where fltFilterID = " + seasonalityID;
			Cursor resultsetSeasonality = db.rawQuery(seasonality_query, null);

			if (resultsetSeasonality != null) {
				// If several rows match, the last row's name is kept.
				while (resultsetSeasonality.moveToNext()) {
					seasonality = resultsetSeasonality.getString(resultsetSeasonality.getColumnIndex("fltName"));
				}
			}
			resultsetSeasonality.close();
		}
	}

	/**
	 * Price text follows the same 180-character truncation rule as the address row, with innerText
	 * only for long values.
	 */
	public Attribute getPriceDescriptionAttribute(Context mContext, Cursor resultSet) {
		Attribute attrPriceDesc = null;
		if ((resultSet.getString(resultSet.getColumnIndex("PRICE_S")) != null) && (resultSet.getString(resultSet.getColumnIndex("PRICE_S")).length() > 0)) {

			String finalText = GlobalConstants.getTruncatedString(resultSet.getString(resultSet.getColumnIndex("PRICE_S")), maxStringLenght);
			LinkType linktype = LinkType.NONE;
			String innerText = null;
			if (resultSet.getString(resultSet.getColumnIndex("PRICE_S")).length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = resultSet.getString(resultSet.getColumnIndex("PRICE_S"));
			}

			attrPriceDesc = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_price), finalText, TemplateID.SINGLE_ROW.name(), null, 9, false, linktype, null, null, innerText, mContext
					.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_price), null);

		}
		return attrPriceDesc;
	}

	/**
	 * The raw flag value is converted to display text by DBHelper.getYesOrNotValueForInt. The row
	 * is built only when the column is non-empty.
	 */
	public Attribute getReservationAttribute(Context mContext, Cursor resultSet) {
		Attribute attrReservation = null;
		if ((resultSet.getString(resultSet.getColumnIndex("RESERVATION_REQUIRED_FL_B")) != null) && (resultSet.getString(resultSet.getColumnIndex("RESERVATION_REQUIRED_FL_B")).length() > 0)) {
			String finalText = resultSet.getString(resultSet.getColumnIndex("RESERVATION_REQUIRED_FL_B"));

			finalText = DBHelper.getYesOrNotValueForInt(finalText, mContext);

			attrReservation = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_reservation_required), finalText, TemplateID.SINGLE_ROW.name(), null, 10, false, LinkType.NONE, null, null, null,
					mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_reservation_required), null);
		}
		return attrReservation;
	}

	/**
	 * Uses the same flag conversion as the reservation row, applied to HAND_B.
	 */
	public Attribute getHandicapAttribute(Context mContext, Cursor resultSet) {
		Attribute attrHandicap = null;
		if ((resultSet.getString(resultSet.getColumnIndex("HAND_B")) != null) && (resultSet.getString(resultSet.getColumnIndex("HAND_B")).length() > 0)) {
			String finalText = resultSet.getString(resultSet.getColumnIndex("HAND_B"));

			finalText = DBHelper.getYesOrNotValueForInt(finalText, mContext);

			attrHandicap = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_handicap_facilities), finalText, TemplateID.SINGLE_ROW.name(), null, 11, false, LinkType.NONE, null, null, null,
					mContext.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_handicap_facilities), null);

		}
		return attrHandicap;
	}

	/**
	 * Awards text follows the same truncation rule as the price description.
	 */
	public Attribute getAwardsAttribute(Context mContext, Cursor resultSet) {
		Attribute attrAwards = null;
		if ((resultSet.getString(resultSet.getColumnIndex("AWARDS_S")) != null) && (resultSet.getString(resultSet.getColumnIndex("AWARDS_S")).length() > 0)) {
			String finalText = GlobalConstants.getTruncatedString(resultSet.getString(resultSet.getColumnIndex("AWARDS_S")), maxStringLenght);
			LinkType linktype = LinkType.NONE;
			String innerText = null;
			if (resultSet.getString(resultSet.getColumnIndex("AWARDS_S")).length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = resultSet.getString(resultSet.getColumnIndex("AWARDS_S"));
			}

			attrAwards = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_awards), finalText, TemplateID.SINGLE_ROW.name(), null, 12, false, linktype, null, null, innerText, mContext
					.getString(R.string.innerdetails_screen_learn_more), null, null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_awards), null);

		}
		return attrAwards;
	}

	/**
	 * Returns at most one tips row. As in the editorial row, innerText defaults to the truncated
	 * text.
	 */
	public ArrayList<Attribute> getUsefulTipsAttributeList(Context mContext, Cursor resultSet) {

		Attribute attrUsefulTips;
		ArrayList<Attribute> usefulTipsAttributesList = new ArrayList<Attribute>();
		// Useful tips

		if ((resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T")) != null) && (resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T")).length() > 0)) {

			String finalText = GlobalConstants.getTruncatedString(resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T")), maxStringLenght);

			LinkType linktype = LinkType.NONE;
			String innerText = finalText;
			if (resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T")).length() > maxStringLenght) {
				linktype = LinkType.INNER_TEXT;
				innerText = resultSet.getString(resultSet.getColumnIndex("USEFUL_TIPS_T"));
			}

			attrUsefulTips = new Attribute(mContext.getString(R.string.innerdetails_screen_learn_more_useful_tip), finalText, TemplateID.DOUBLE_ROW.name(), null, 1, false, linktype, null, null, innerText, null, null,
					null, null, null, null, null, mContext.getString(R.string.innerdetails_screen_learn_more_useful_tip), null);

			usefulTipsAttributesList.add(attrUsefulTips);
		}

		return (usefulTipsAttributesList);
	}

	/**
	 * Loads related entities of both the read-more and see-more relation types with one query
	 * ordered by enrRank, then TITLE_S. It splits the rows into two groups by enrRelationID. Each
	 * group is added only if non-empty and sets its has-flag.
	 */
	public void setReadAndSeeMoreAttributeGroups(Context mContext, SQLiteDatabase db) {

		/* Read More */
		String queryRelEntity = "SELECT entEntityID, CONTENT_URL_C, TITLE_S, NEW_PATH_C, LOCALITY_S, enrRelationID " + "from Entity, Entity_Relation " + "where entEntityID=enrEntityID "
				+ "AND enrParentEntityID = " + this.id + " " + "AND (enrRelationID = " + GlobalConstants.readMoreID + " OR enrRelationID =" + GlobalConstants.seeMoreID + ") " + "order by enrRank, " + "TITLE_S;";
		String[] bindArgs = { GlobalConstants.readMoreID };

		// The query string already contains both relation ids, so it is run without bind
		// arguments.
		Cursor resultSetRel = db.rawQuery(queryRelEntity, null);

		if ((resultSetRel != null) && (resultSetRel.getCount() > 0)) {

			ArrayList<Attribute> readMoreAttributesList = new ArrayList<Attribute>();
			ArrayList<Attribute> seeMoreAttributesList = new ArrayList<Attribute>();

			while (resultSetRel.moveToNext()) {

				// A new map per row, so no two rows are handed the same map instance.
				extrafields = new HashMap<String, String>();

				String[] InnerImageNames = new String[1];
				int[] InnerImagesArray = new int[1];
				File[] FileInnerImagesArray = new File[1];

				// set the inner image names
				InnerImageNames[0] = "entity_" + resultSetRel.getString(resultSetRel.getColumnIndex("entEntityID")) + "_" + resultSetRel.getString(resultSetRel.getColumnIndex("NEW_PATH_C")) + "_220_220"
						+ GlobalConstants.getImagesExtensionType();

				// Thumbnails use the 220x220 size with the same file, then drawable, then -1
				// lookup and the "placeholder_small" name.
				File imageFile = new File(GlobalConstants.getDirInstance(2, mContext) + "/entity_" + resultSetRel.getString(resultSetRel.getColumnIndex("entEntityID")) + "_" + resultSetRel.getString(resultSetRel.getColumnIndex("NEW_PATH_C")) + "_220_220" + GlobalConstants.getImagesExtensionType());
				if (imageFile != null && imageFile.exists()) {

					FileInnerImagesArray[0] = imageFile;
					InnerImagesArray[0] = -1;

				} else {

					int tempImage = GlobalConstants.getDrawable(mContext, "entity_" + resultSetRel.getString(resultSetRel.getColumnIndex("entEntityID")) + "_" + resultSetRel.getString(resultSetRel.getColumnIndex("NEW_PATH_C")) + "_220_220");
					if (tempImage > 0) {
						// Extracted
						InnerImagesArray[0] = tempImage;
						FileInnerImagesArray[0] = null;

					} else {
						GlobalConstants.getDrawable(mContext, "placeholder_small");
						InnerImagesArray[0] = -1;
						FileInnerImagesArray[0] = null;

					}
				}

				extrafields.put("id", resultSetRel.getString(resultSetRel.getColumnIndex("entEntityID")));

				// When LOCALITY_S is NULL, the location name comes from
				// CacheConstants.getLocationNameForEntityId for that related entity.
				if (resultSetRel.getString(resultSetRel.getColumnIndex("LOCALITY_S")) == null) {
					// look the location name up by the entity id
					extrafields.put("location_name", CacheConstants.getLocationNameForEntityId(resultSetRel.getString(resultSetRel
							.getColumnIndex("entEntityID")), db));
				} else {
					extrafields.put("location_name", resultSetRel.getString(resultSetRel.getColumnIndex("LOCALITY_S")));
				}

				if (resultSetRel.getString(resultSetRel.getColumnIndex("CONTENT_URL_C")) != null) {
					extrafields.put("content_url", resultSetRel.getString(resultSetRel.getColumnIndex("CONTENT_URL_C")));
				}

				// Rows whose relation id matches neither constant are dropped. The comparison is
				// case-insensitive on the string value of the column.
				if (resultSetRel.getString(resultSetRel.getColumnIndex("enrRelationID")).equalsIgnoreCase(GlobalConstants.readMoreID)) {
					Attribute readMoreAttr = new Attribute(null, resultSetRel.getString(resultSetRel.getColumnIndex("TITLE_S")), TemplateID.ENTITY.name(), null, 13, false, LinkType.INNER_ENTITY, null, extrafields, null,
							null, null, null, null, InnerImagesArray, FileInnerImagesArray, null, null, InnerImageNames);

					readMoreAttributesList.add(readMoreAttr);

				} else if (resultSetRel.getString(resultSetRel.getColumnIndex("enrRelationID")).equalsIgnoreCase(GlobalConstants.seeMoreID)) {

					Attribute seeMoreAttr = new Attribute(null, resultSetRel.getString(resultSetRel.getColumnIndex("TITLE_S")), TemplateID.ENTITY.name(), null, 14, false, LinkType.INNER_ENTITY, null, extrafields, null,
							null, null, null, null, InnerImagesArray, FileInnerImagesArray, null, null, InnerImageNames);

					seeMoreAttributesList.add(seeMoreAttr);
				}
			}

			// Close the cursor
			resultSetRel.close();

			// Read More Title
			String Rtitle = null;
			String Stitle = null;
			// Title choice: a non-empty alias is used unless it is "@NO_ALIAS@", which means no
			// title. Without an alias, the category matching mainCategory supplies
			// titleForReadMore.
			if (rm_Alias != null && rm_Alias.length() > 0) {
				if (rm_Alias.equalsIgnoreCase("@NO_ALIAS@")) {
					Rtitle = null;
				} else {
					Rtitle = rm_Alias;
				}
			} else if (GlobalConstants.categories != null && GlobalConstants.categories.size() > 0) {
				// Get title from GlobalConstants categories
				for (int i = 0; i < GlobalConstants.categories.size(); i++) {
					// The loop has no break, so if several categories share the id, the last one's
					// title wins.
					if (GlobalConstants.categories.get(i).filterID.equalsIgnoreCase(mainCategory)) {
						Rtitle = GlobalConstants.categories.get(i).titleForReadMore;
					}
				}
			}

			// Add read more to the attr groups
			if (readMoreAttributesList.size() > 0) {

				// The group title is carried by the first attribute rather than by the
				// AttributesGroup, which is created with a null title.
				readMoreAttributesList.get(0).title = Rtitle;

				AttributesGroup readMoreGroup = new AttributesGroup(AttrGroupID.ReadMoreGroup.getValue(), null, readMoreAttributesList);
				attrGroupList.add(readMoreGroup);
				hasReadMore = true;
			}

			// See More Title
			if (sm_Alias != null && sm_Alias.length() > 0) {
				if (sm_Alias.equalsIgnoreCase("@NO_ALIAS@")) {
					Stitle = null;
				} else {
					Stitle = sm_Alias;
				}
			} else if (GlobalConstants.categories != null && GlobalConstants.categories.size() > 0) {
				// Get title from GlobalConstants categories
				for (int i = 0; i < GlobalConstants.categories.size(); i++) {
					if (GlobalConstants.categories.get(i).filterID.equalsIgnoreCase(mainCategory)) {
						Stitle = GlobalConstants.categories.get(i).titleForSeeMore;
					}
				}
			}

			// Add see more to the attr groups
			if (seeMoreAttributesList.size() > 0) {
				seeMoreAttributesList.get(0).title = Stitle;
				AttributesGroup seeMoreGroup = new AttributesGroup(AttrGroupID.SeeMoreGroup.getValue(), null, seeMoreAttributesList);
				attrGroupList.add(seeMoreGroup);
				hasSeeMore = true;
			}

		} else if (resultSetRel != null) {
			resultSetRel.close();
		}
	}

	/**
	 * Appends the children's ids in enrRank order to chainChildrenIds. That list must already
	 * exist, which isChainParent guarantees during the light pass.
	 */
	public void setChainChildrenEntitiesIDs(SQLiteDatabase db) {

		String chainQuery = "SELECT entEntityID, TITLE_S, NEW_PATH_C FROM Entity " + "JOIN Entity_Relation " + "ON enrEntityID = entEntityID AND enrParentEntityID = ? AND enrRelationID = 32 " + "ORDER by enrRank";

		String[] bindArgs = { this.id };

		Cursor resultSetChain = db.rawQuery(chainQuery, bindArgs);

		if (resultSetChain != null) {

			while (resultSetChain.moveToNext()) {

				chainChildrenIds.add(resultSetChain.getString(resultSetChain.getColumnIndex("entEntityID")));
			}
			resultSetChain.close();
		}
	}

	/**
	 * Finds this chain child's parent through relation 32. When no row is found, parentChainEntity
	 * stays as it was.
	 */
	public void setChainParentEntity(SQLiteDatabase db, Context mContext, String catID) {
		String chainQuery = "SELECT  enrParentEntityID, enrRank FROM Entity_Relation WHERE enrEntityID = ? AND enrRelationID = 32";

		String[] bindArgs = { this.id };

		Cursor resultSetChain = db.rawQuery(chainQuery, bindArgs);

		if (resultSetChain != null) {
			if (resultSetChain.moveToNext()) {
				// The parent is a bare Entity with only id set. Its other fields are not loaded
				// here.
				parentChainEntity = new Entity();
				parentChainEntity.id = resultSetChain.getString(resultSetChain.getColumnIndex("enrParentEntityID"));
			}
			resultSetChain.close();

		}

	}

	/**
	 * mapImageName includes the extension. If the file exists, only mapImageFile is set and
	 * mapImage keeps its previous value, 0 by default. Otherwise mapImage gets a drawable id or
	 * -1.
	 */
	public void setMapImage(Context mContext) {
		mapImageName = "entity_" + id + "_" + path + "_220_220" + GlobalConstants.getImagesExtensionType();
		File mapFile = new File(GlobalConstants.getDirInstance(2, mContext) + "/" + mapImageName);

		if (mapFile != null && mapFile.exists()) {
			mapImageFile = mapFile;
		} else {
			// Get Image ID from the /res drawable
			int mapImageId = GlobalConstants.getDrawable(mContext, "entity_" + id + "_" + path + "_220_220");
			if (mapImageId > 0) {
				mapImage = mapImageId;
			} else {
				mapImage = -1;
			}
		}
	}

	/**
	 * resultListImageName is stored without the extension, and setChildrenChainList adds it back.
	 * The lookup order matches the other images: file, then drawable, then -1.
	 */
	public void setResultsListImage(Context mContext) {
		resultListImageName = "entity_" + id + "_" + path + "_220_220";
		File f = new File(GlobalConstants.getDirInstance(2, mContext) + "/entity_" + id + "_" + path + "_220_220" + GlobalConstants.getImagesExtensionType());
		if (f != null && f.exists()) {
			resultListFile = f;
		} else {
			int imageResource = GlobalConstants.getDrawable(mContext, "entity_" + id + "_" + path + "_220_220");
			if (imageResource > 0) {
				resultListImage = imageResource;
			} else {
				resultListImage = -1;
			}
		}
	}

	/**
	 * Reads the entity's filters from GlobalConstants.entity_Filters when present, otherwise from
	 * the database. It then derives the featured, basic and free flags. The cached list is the
	 * same object the map holds, so later changes to its Filter objects affect every user of that
	 * entry.
	 */
	public void setEntityFilters(SQLiteDatabase db) {
		// First check if we previously have the filters of this entity in the global entity filters map

		if (GlobalConstants.entity_Filters.containsKey(this.id)) {
			// We have the Values on the ARRAY just get them
			filters = GlobalConstants.entity_Filters.get(this.id);

		} else {
			// Deserialize Filters
			String queryFltEntity = "SELECT " + "* " + "FROM Filter " + "JOIN Filter_Entity " + "ON fieFilterID = fltFilterID " + "AND fieEntityID = " + this.id;

			// Each row found is added and the list is stored under this id. If the query returns
			// no rows, filters is an empty list and nothing is cached, so the next call runs the
			// query again.
			Cursor resultSetFlt = db.rawQuery(queryFltEntity, null);
			if (resultSetFlt != null) {

				filters = new ArrayList<Filter>();
				while (resultSetFlt.moveToNext()) {
					Filter filter = new Filter();
					filter.deserializeDataFromDB(resultSetFlt);
					filters.add(filter);
					// set values
					GlobalConstants.entity_Filters.put(this.id, filters);
				}
			}
			resultSetFlt.close();
		}

		// Each of the three filter ids sets one flag. Other filters leave the flags unchanged.
		if (filters != null) {
			for (int i = 0; i < filters.size(); i++) {
				Filter filter = filters.get(i);
				if (filter.filterID.equalsIgnoreCase("20101")) {
					is_featured = true;
				} else if (filter.filterID.equalsIgnoreCase("20102")) {
					is_basic = true;
				} else if (filter.filterID.equalsIgnoreCase("20103")) {
					is_free = true;
				}
			}
		}
	}

	/**
	 * Splits filters into the location and category trees. A main category filter, one with no
	 * parent, is renamed in place to the name held in GlobalConstants.mainfilters.
	 */
	public void setCategoryAndLocationTypes() {

		if ((filters != null) && (filters.size() > 0)) {
			locationTree = new ArrayList<Filter>();
			categoryTree = new ArrayList<Filter>();
			categoryTreeIds = new ArrayList<String>();
			for (Filter filter : filters) {
				// Filters with a type other than 1 or 2 go to neither tree.
				if (filter.filterTypeID == 2) {
					locationTree.add(filter);
				} else if (filter.filterTypeID == 1) {

					// Get the exact name of a main filter (no parent id)
					if ((filter.filterParentID == null) && (GlobalConstants.mainfilters.containsKey(filter.filterID))) {
						filter.filterName = GlobalConstants.mainfilters.get(filter.filterID).filterName;
					}

					categoryTree.add(filter);
					categoryTreeIds.add(filter.filterID);
				}
			}
		}

		// Set the location (the deepest level)

		if ((locationTree != null) && (locationTree.size() > 0)) {
			// The deepest location wins, and the first one wins a tie because the comparison is
			// strict. For example, levels 1, 3, 3 select the first level-3 filter. location stays
			// unchanged when there are no location filters.
			int max = locationTree.get(0).filterLevel;
			location = locationTree.get(0);
			for (Filter l : locationTree) {
				if (max < l.filterLevel) {
					max = l.filterLevel;
					location = l;
				}
			}

		}
	}

	/**
	 * Returns true for CHAIN_INFO "P", compared case-insensitively. As a side effect, it replaces
	 * chainChildrenIds with a new empty list.
	 */
	public boolean isChainParent(Cursor resultSet) {
		boolean isChain = false;
		String info = resultSet.getString(resultSet.getColumnIndex("CHAIN_INFO"));
		if ((info != null) && (info.equalsIgnoreCase("P"))) {
			isChain = true;
			chainChildrenIds = new ArrayList<String>();
		}

		return isChain;
	}

	/**
	 * Returns true for CHAIN_INFO "C", compared case-insensitively. It has no side effects.
	 */
	public boolean isChainChild(Cursor resultSet) {
		boolean isChain = false;
		String info = resultSet.getString(resultSet.getColumnIndex("CHAIN_INFO"));
		if ((info != null) && (info.equalsIgnoreCase("C"))) {
			isChain = true;
		}
		return isChain;
	}

	/**
	 * Adds one group with a single link row using the chain-stores text and this entity's websites
	 * array. That array is null unless the contact-info step split a website.
	 */
	public void setParentChainLinkForChild(Context mContext) {
		ArrayList<Attribute> chainAttributeList = new ArrayList<Attribute>();
		Attribute chainAttr = new Attribute(mContext.getString(R.string.check_all_chain_stores), null, TemplateID.SINGLE_OPTION_LINK.name(), null, 7, false, LinkType.INNER_ENTITY, null, null, null, null, null, null,
				websites, null, null, null, null, null);
		chainAttributeList.add(chainAttr);
		AttributesGroup chainLinkGroup = new AttributesGroup(AttrGroupID.ChainLinkForParent.getValue(), null, chainAttributeList);
		attrGroupList.add(chainLinkGroup);
	}

	/**
	 * Turns already-loaded child entities into entity rows. It uses the result-list image each
	 * child set in its light pass and falls back to -1. It either replaces the attributes of the
	 * given group or appends a new group when none is given.
	 */
	public void setChildrenChainList(ArrayList<Entity> selectedChildren, Context mContext, AttributesGroup chainChildrenGroup) {
		// get all the chain children
		ArrayList<Attribute> chainChildrenList = new ArrayList<Attribute>();
		if (selectedChildren != null && selectedChildren.size() > 0) {

			try {
				for (int i = 0; i < selectedChildren.size(); i++) {

					extrafields = new HashMap<String, String>();

					int[] InnerImagesArray = new int[1];
					File[] FileInnerImagesArray = new File[1];
					String[] InnerImageNames = new String[1];
					// The stored result-list name has no extension, so the extension is appended
					// here to match the other inner image names.
					InnerImageNames[0] = selectedChildren.get(i).resultListImageName + GlobalConstants.getImagesExtensionType();

					if (selectedChildren.get(i).resultListFile != null && selectedChildren.get(i).resultListFile.exists()) {
						FileInnerImagesArray[0] = selectedChildren.get(i).resultListFile;
						InnerImagesArray[0] = -1;

					} else {

						if (selectedChildren.get(i).resultListImage > 0) {
							// Extracted
							InnerImagesArray[0] = selectedChildren.get(i).resultListImage;
							FileInnerImagesArray[0] = null;

						} else {
							GlobalConstants.getDrawable(mContext, "placeholder_small");
							InnerImagesArray[0] = -1;
							FileInnerImagesArray[0] = null;

						}
					}

					extrafields.put("id", selectedChildren.get(i).id);

					// A child with no locality but a location filter uses that filter's name.
					// Otherwise its locality is used, which may be null when both are missing.
					if (selectedChildren.get(i).locality == null && selectedChildren.get(i).location != null) {
						// fall back to the location filter name
						extrafields.put("location_name", selectedChildren.get(i).location.filterName);
					} else {
						extrafields.put("location_name", selectedChildren.get(i).locality);
					}

					if (selectedChildren.get(i).url_content != null) {
						extrafields.put("content_url", selectedChildren.get(i).url_content);
					}
					Attribute chainChildrenAttr = new Attribute(null, selectedChildren.get(i).name, TemplateID.ENTITY.name(), null, 14, false, LinkType.INNER_ENTITY, null, extrafields, null, null, null, null, null,
							InnerImagesArray, FileInnerImagesArray, null, null, InnerImageNames);

					chainChildrenList.add(chainChildrenAttr);

					// add the title to the first item

					if (chainChildrenList != null && chainChildrenList.size() > 0) {
						// The list title is placed on the first row each time through the loop. If
						// an exception stops the loop, the rows built so far are still attached
						// below.
						chainChildrenList.get(0).title = mContext.getString(R.string.chain_entity_list_title);

					}

				}

			} catch (Exception e) {
				if (GlobalConstants.LOGENABLE)
					e.printStackTrace();
			}

		}
		// Nothing is attached when no rows were built, so an existing group keeps its old
		// attributes.
		if (chainChildrenList != null && chainChildrenList.size() > 0) {

			if (chainChildrenGroup == null) {

				AttributesGroup newChainChildrenGroup = new AttributesGroup(AttrGroupID.ChainChildrenGroup.getValue(), null, chainChildrenList);
				attrGroupList.add(newChainChildrenGroup);
			} else {
				//update attributes
				chainChildrenGroup.attributes=chainChildrenList;
			}

		}
	}

	/**
	 * Returns 0, meaning the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}

package gr.pelviren.apps.android.cydatix.database.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import gr.pelviren.apps.android.cydatix.GGApplication;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.Patch;
import gr.pelviren.apps.android.cydatix.entities.PromoEntity;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.utilities.CoordinatesConverter;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.RefObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries on the content database (Entity, Entity_Relation, Filter, Filter_Entity) and on the
 * "Favorites" database (favourites and photo tables), the configuration and advertorial JSON, and
 * the tasks that fetch entity lists off the UI thread and hand them over by reflection.
 */
public class CacheConstants {

	public static final String	CREATE_FAVOURITE_ENTITY_TABLE	= "CREATE TABLE IF NOT EXISTS Favourite_Entity (fav_entity_id TEXT PRIMARY KEY)";
	public static final String	CREATE_PHOTO_ENTITY_TABLE		= "CREATE TABLE Photo_Entity (photo_name TEXT PRIMARY KEY, photo_id TEXT)";
	public static final String	CREATE_PHOTO_STATUS_TABLE		= "CREATE TABLE Photo_Status (photo_name TEXT PRIMARY KEY, photo_id TEXT, downloaded INTEGER)";
	public static final String	CREATE_TEMP_ENTITY_TABLE		= "CREATE TABLE Temp_Entity (photo_name TEXT PRIMARY KEY)";

	/**
	 * Listing levels, linked to entities through Filter_Entity (see Entity.setEntityFilters).
	 */
	private static final String	FEATURED	= "20101", BASIC = "20102", FREE = "20103";

	/**
	 * Ids of the bound filter and of every filter below it.
	 */
	private static final String	SUBTREE		= "WITH RECURSIVE t(id) AS (SELECT CAST(? AS INTEGER) UNION SELECT fltFilterID FROM Filter JOIN t ON fltParentID = t.id) SELECT id FROM t";

	/**
	 * Featured entities first, then basic ones, each group by title.
	 */
	private static final String	RECOMMENDED_ORDER	= "entEntityID IN (SELECT fieEntityID FROM Filter_Entity WHERE fieFilterID = " + FEATURED
			+ ") DESC, entEntityID IN (SELECT fieEntityID FROM Filter_Entity WHERE fieFilterID = " + BASIC + ") DESC, TITLE_S";

	private static SQLiteDatabase contentDB(Context c) {
		if (GlobalConstants.sqliteAdapter == null) {
			GlobalConstants.sqliteAdapter = new SQLiteAdapter(c.getApplicationContext(), GlobalConstants.getDatabaseNameFromPreferences());
		}
		return GlobalConstants.sqliteAdapter.getDatabase();
	}

	/**
	 * The shared handle of FavoritesSQLAdapter, opened on first use.
	 */
	private static synchronized SQLiteDatabase favouritesDB() {
		if (FavoritesSQLAdapter.database == null || !FavoritesSQLAdapter.database.isOpen()) {
			new FavoritesSQLAdapter(GGApplication.getInstance()).open();
		}
		return FavoritesSQLAdapter.database;
	}

	/**
	 * A select of Entity rows, built from conditions added in turn. With a position, the column
	 * distance holds the squared distance in m² from it, which Entity turns into km:
	 * ent_hidden_X/Y hold the metres that CoordinatesConverter.ComputeLF2XY gives for
	 * GEOLAT_F/GEOLONG_F.
	 */
	private static class EntityQuery {
		String						distance	= "";
		final ArrayList<String>		selectArgs	= new ArrayList<String>();
		final StringBuilder			where		= new StringBuilder("1");
		final ArrayList<String>		args		= new ArrayList<String>();
		String						order;
		String						limit;

		/**
		 * Places only, without images, videos and text pages.
		 */
		EntityQuery listed() {
			where.append(" AND entEntityTypeID NOT IN (0, 24)");
			return this;
		}

		/**
		 * Entities of the filter or of a filter below it. Null or "-1" (all) adds nothing.
		 */
		EntityQuery in(String filterID) {
			if (filterID != null && !filterID.equals("-1")) {
				where.append(" AND entEntityID IN (SELECT fieEntityID FROM Filter_Entity WHERE fieFilterID IN (" + SUBTREE + "))");
				args.add(filterID);
			}
			return this;
		}

		EntityQuery level(boolean only, String levelID) {
			if (only) {
				where.append(" AND entEntityID IN (SELECT fieEntityID FROM Filter_Entity WHERE fieFilterID = ?)");
				args.add(levelID);
			}
			return this;
		}

		/**
		 * ResultsList hands the keyword over with its quotes doubled for SQL; it is bound as typed.
		 */
		EntityQuery keyword(String keyword) {
			if (keyword != null && keyword.length() > 0) {
				String like = "%" + keyword.replace("''", "'") + "%";
				where.append(" AND (TITLE_S LIKE ? OR SHORT_DESCRIPTION_T LIKE ? OR BODY_T LIKE ?)");
				args.addAll(Arrays.asList(like, like, like));
			}
			return this;
		}

		EntityQuery ids(List<String> ids) {
			where.append(" AND entEntityID IN (");
			for (int i = 0; i < ids.size(); i++) {
				where.append(i == 0 ? "?" : ", ?");
				args.add(ids.get(i).trim());
			}
			where.append(")");
			return this;
		}

		EntityQuery favourites(boolean only) {
			return only ? ids(favouriteIds()) : this;
		}

		/**
		 * The distance from lat/lon, and with a radius only the entities within it.
		 */
		EntityQuery near(Double lat, Double lon, String radius) {
			if (lat != null && lon != null) {
				RefObject<Double> x = new RefObject<Double>(0.0);
				RefObject<Double> y = new RefObject<Double>(0.0);
				CoordinatesConverter.ComputeLF2XY(lat, lon, x, y);
				distance = ", (ent_hidden_X - ?) * (ent_hidden_X - ?) + (ent_hidden_Y - ?) * (ent_hidden_Y - ?) AS distance";
				selectArgs.addAll(Arrays.asList(x.argValue.toString(), x.argValue.toString(), y.argValue.toString(), y.argValue.toString()));
				if (radius != null) {
					double metres = radiusInMetres(radius);
					where.append(" AND distance <= CAST(? AS REAL)");
					args.add(String.valueOf(metres * metres));
				}
			}
			return this;
		}

		EntityQuery order(int sortBy) {
			if (sortBy == Enumerations.SortingID.Nearest.value && distance.length() > 0) {
				order = "distance";
			} else if (sortBy == Enumerations.SortingID.Recommended.value) {
				order = RECOMMENDED_ORDER;
			} else {
				order = "TITLE_S";
			}
			return this;
		}

		EntityQuery limit(int rows) {
			limit = String.valueOf(rows);
			return this;
		}

		int count(Context c) {
			Cursor cursor = contentDB(c).rawQuery("SELECT COUNT(*) FROM Entity WHERE " + where, args.toArray(new String[args.size()]));
			int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			return count;
		}

		/**
		 * Entities of the simple pass, or of both passes with deserializeAll. A row without
		 * coordinates keeps distance -1 (its column would read 0).
		 */
		ArrayList<Entity> load(Context c, String categoryID, boolean deserializeAll) {
			SQLiteDatabase db = contentDB(c);
			ArrayList<String> all = new ArrayList<String>(selectArgs);
			all.addAll(args);
			if (limit != null)
				all.add(limit);
			Cursor cursor = db.rawQuery("SELECT *" + distance + " FROM Entity WHERE " + where + (order != null ? " ORDER BY " + order : "")
					+ (limit != null ? " LIMIT CAST(? AS INTEGER)" : ""), all.toArray(new String[all.size()]));
			ArrayList<Entity> list = new ArrayList<Entity>();
			while (cursor.moveToNext()) {
				Entity e = new Entity();
				e.deserializeDataFromDB(c, cursor, db, false, categoryID);
				if (deserializeAll) {
					e.deserializeDataFromDB(c, cursor, db, true, categoryID);
					e.is_favourite = isFavourite(e.id);
				}
				if (e.lat == null || e.lat == 0) {
					e.distance = -1;
				}
				list.add(e);
			}
			cursor.close();
			return list;
		}
	}

	/**
	 * A radius of DISTANCE_ARRAY_VALUES(_MILES), in the stored distance unit, in metres.
	 */
	private static double radiusInMetres(String radius) {
		boolean miles = GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles");
		return Double.parseDouble(radius) * (miles ? 1609.344 : 1000.0);
	}

	/**
	 * Featured entities first, then basic ones. The sort is stable, so each group keeps its order.
	 */
	private static void recommendedFirst(ArrayList<Entity> list) {
		Collections.sort(list, new Comparator<Entity>() {

			@Override
			public int compare(Entity lhs, Entity rhs) {
				return rank(lhs) - rank(rhs);
			}
		});
	}

	private static int rank(Entity e) {
		return e.is_featured ? 0 : e.is_basic ? 1 : 2;
	}

	/**
	 * Puts the category's in-list promos (type 1) into a list that has entities: at
	 * entity_position, or, in the recommended order, after premium_related_offset rows past the
	 * featured entities or after basic_related_offset rows past the basic ones.
	 */
	private static void insertPromos(String catID, ArrayList<Entity> list, boolean recommended) {
		if (catID == null || list.isEmpty() || GlobalConstants.promoListBannerIds == null || GlobalConstants.promoListBannerIds.get(catID) == null)
			return;
		int featured = 0, basic = 0;
		for (Entity e : list) {
			if (e.is_featured)
				featured++;
			else if (e.is_basic)
				basic++;
		}
		for (PromoEntity p : GlobalConstants.promoListBannerIds.get(catID)) {
			Integer position = p.defaultEntityPosition;
			if (recommended && p.premiumRelatedOffset != null) {
				position = featured + p.premiumRelatedOffset;
			} else if (recommended && p.basicRelatedOffset != null) {
				position = featured + basic + p.basicRelatedOffset;
			}
			if (p.type == 1 && position != null) {
				list.add(Math.max(0, Math.min(position, list.size())), p);
			}
		}
	}

	public static void setPromoEntitiesForAlphabeticallOrNearest(Context c, String catID, ArrayList<Entity> list) {
		insertPromos(catID, list, false);
	}

	/**
	 * Hands the list to the public method selector(ArrayList) of targetClassName, called on
	 * receiver.
	 */
	public static void ExecuteResponseForHash(ArrayList<Entity> list, String targetClassName, String selector, Object receiver) throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Class.forName(targetClassName).getMethod(selector, ArrayList.class).invoke(receiver, list);
	}

	/**
	 * A list fetched off the UI thread and handed over once, never null (empty when the fetch
	 * fails), to the delegate, or to the Context when there is no delegate.
	 */
	private abstract static class EntitiesTask extends AsyncTask<Void, Void, Void> {
		final String			targetDelegate, selector;
		final Context			c;
		final Object			delegate;
		ArrayList<Entity>		list;

		EntitiesTask(String targetDelegate, String selector, Context mContext, Object delegate) {
			this.targetDelegate = targetDelegate;
			this.selector = selector;
			this.c = mContext;
			this.delegate = delegate;
		}

		abstract ArrayList<Entity> load();

		@Override
		protected void onPreExecute() {
			list = new ArrayList<Entity>();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				list = load();
			} catch (Exception e) {
				if (GlobalConstants.LOGENABLE)
					e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				ExecuteResponseForHash(list, targetDelegate, selector, delegate != null ? delegate : c);
			} catch (Exception e) {
				if (GlobalConstants.LOGENABLE)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Entities by id (a comma-separated list), the favourites, or with nearMe those within radius
	 * of lat/lon, nearest first. An id list sorted by date, or with sortBy -1, keeps its own order,
	 * which is the date order the server gives.
	 */
	public static class getEntityFromEntityID extends EntitiesTask {
		final String	catFltID, entityIds, keyword, topCategoryID, radius;
		final boolean	deserializeAll, nearMe, favourites, sortByDate;
		final Double	lat, lon;
		final int		sortBy;

		public getEntityFromEntityID(String targetDelegate, String selector, Context mContext, Object delegate, String catFltID, String entityIds, boolean deserializeAll, boolean nearMe,
				Double lat, Double lon, String keyword, boolean favourites, int sortBy, String TopCategoryID, String Radius, boolean sortByDate) {
			super(targetDelegate, selector, mContext, delegate);
			this.catFltID = catFltID;
			this.entityIds = entityIds;
			this.deserializeAll = deserializeAll;
			this.nearMe = nearMe;
			this.lat = lat;
			this.lon = lon;
			this.keyword = keyword;
			this.favourites = favourites;
			this.sortBy = sortBy;
			this.topCategoryID = TopCategoryID;
			this.radius = Radius;
			this.sortByDate = sortByDate;
		}

		@Override
		ArrayList<Entity> load() {
			EntityQuery query = new EntityQuery();
			List<String> ids = null;
			if (entityIds != null && !favourites) {
				ids = Arrays.asList(entityIds.split(","));
				query.ids(ids);
			} else {
				query.listed().favourites(favourites);
			}
			query.in(catFltID).keyword(keyword).near(lat, lon, radius);
			boolean byDistance = (nearMe || sortBy == Enumerations.SortingID.Nearest.value) && lat != null && lon != null;
			if (byDistance)
				query.order(Enumerations.SortingID.Nearest.value);
			ArrayList<Entity> list = query.load(c, topCategoryID, deserializeAll);
			if (byDistance)
				return list;
			if (ids != null && (sortByDate || sortBy == -1)) {
				ArrayList<Entity> ordered = new ArrayList<Entity>();
				for (String id : ids) {
					for (Entity e : list) {
						if (e.id.equals(id.trim()))
							ordered.add(e);
					}
				}
				return ordered;
			}
			Collator collator = Collator.getInstance();
			if (sortBy == Enumerations.SortingID.Favorites.value) {
				Collections.sort(list, new EntityFromIdFavouritesComparator(this, collator));
			} else {
				Collections.sort(list, new EntityFromIdNameComparator(this, collator));
				if (sortBy == Enumerations.SortingID.Recommended.value)
					recommendedFirst(list);
			}
			return list;
		}
	}

	/**
	 * Re-sorts a list already shown, without a query. Promo rows are taken out and put back in
	 * place for the new order; for Nearest the distances are worked out again from lat/lon.
	 */
	public static class sortResultsList extends EntitiesTask {
		final ArrayList<Entity>			entities;
		final Enumerations.SortingID	sorting;
		final Double					lat, lon;
		final String					catID;

		public sortResultsList(String targetDelegate, String selector, Context mContext, Object delegate, ArrayList<Entity> entities, Enumerations.SortingID sorting, Double lat, Double lon,
				String catID) {
			super(targetDelegate, selector, mContext, delegate);
			this.entities = entities;
			this.sorting = sorting;
			this.lat = lat;
			this.lon = lon;
			this.catID = catID;
		}

		@Override
		ArrayList<Entity> load() {
			ArrayList<Entity> list = new ArrayList<Entity>();
			for (Entity e : entities) {
				if (!e.isPromoEntity)
					list.add(e);
			}
			Collator collator = Collator.getInstance();
			if (sorting == Enumerations.SortingID.Nearest) {
				if (lat != null && lon != null) {
					RefObject<Double> x = new RefObject<Double>(0.0);
					RefObject<Double> y = new RefObject<Double>(0.0);
					CoordinatesConverter.ComputeLF2XY(lat, lon, x, y);
					for (Entity e : list) {
						if (e.lat != null && e.lat != 0)
							e.distance = Math.hypot(e.x - x.argValue, e.y - y.argValue) / 1000.0;
					}
				}
				Collections.sort(list, new SortedDistanceComparator(this));
			} else if (sorting == Enumerations.SortingID.Alphabetically) {
				Collections.sort(list, new SortedNameComparator(this, collator));
			} else {
				Collections.sort(list, new SortedRecommendedComparator(this, collator));
				recommendedFirst(list);
			}
			insertPromos(catID, list, sorting == Enumerations.SortingID.Recommended);
			return list;
		}
	}

	/**
	 * The entities of a (sub-)category filter, with the top category's promos.
	 */
	public static class getEntitiesFromFilterID extends EntitiesTask {
		final String	filterID, keyword, topCategoryID, radius;
		final boolean	deserializeAll, favourites;
		final Double	lat, lon;
		final int		sortBy;

		public getEntitiesFromFilterID(String targetDelegate, String selector, Context mContext, Object delegate, String filterID, boolean deserializeAll, String keyword, boolean nearMe,
				Double lat, Double lon, int sortBy, boolean favourites, String TopCategoryID, String Radius) {
			super(targetDelegate, selector, mContext, delegate);
			this.filterID = filterID;
			this.deserializeAll = deserializeAll;
			this.keyword = keyword;
			this.lat = lat;
			this.lon = lon;
			this.sortBy = sortBy;
			this.favourites = favourites;
			this.topCategoryID = TopCategoryID;
			this.radius = Radius;
		}

		@Override
		ArrayList<Entity> load() {
			ArrayList<Entity> list = new EntityQuery().listed().favourites(favourites).in(filterID).keyword(keyword).near(lat, lon, radius).order(sortBy)
					.load(c, topCategoryID, deserializeAll);
			insertPromos(topCategoryID, list, sortBy == Enumerations.SortingID.Recommended.value);
			return list;
		}
	}

	/**
	 * The entities of a top category, or only its recommended (featured), premium (featured),
	 * basic or free ones, with the category's promos.
	 */
	public static class getAllEntitiesFromCategoryFilterID extends EntitiesTask {
		final String	catFilterID, keyword, topCategoryID, radius;
		final boolean	deserializeAll, favourites, recommended, premium, basic, free;
		final Double	lat, lon;
		final int		sortBy;

		public getAllEntitiesFromCategoryFilterID(String targetDelegate, String selector, Context mContext, Object delegate, String catFilterID, boolean deserializeAll, boolean nearMe,
				Double lat, Double lon, String keyword, boolean favourites, int sortBy, String TopCategoryID, String Radius, boolean recommended, boolean premium, boolean basic,
				boolean free) {
			super(targetDelegate, selector, mContext, delegate);
			this.catFilterID = catFilterID;
			this.deserializeAll = deserializeAll;
			this.lat = lat;
			this.lon = lon;
			this.keyword = keyword;
			this.favourites = favourites;
			this.sortBy = sortBy;
			this.topCategoryID = TopCategoryID;
			this.radius = Radius;
			this.recommended = recommended;
			this.premium = premium;
			this.basic = basic;
			this.free = free;
		}

		@Override
		ArrayList<Entity> load() {
			ArrayList<Entity> list = new EntityQuery().listed().favourites(favourites).in(catFilterID).level(recommended || premium, FEATURED).level(basic, BASIC).level(free, FREE)
					.keyword(keyword).near(lat, lon, radius).order(sortBy).load(c, topCategoryID, deserializeAll);
			insertPromos(topCategoryID, list, sortBy == Enumerations.SortingID.Recommended.value);
			return list;
		}
	}

	/**
	 * The entities of a category in a location (with its sub-locations; null or "-1" is every
	 * location), with the category's promos.
	 */
	public static class getEntitiesFromLocationFilter extends EntitiesTask {
		final String	catFilterID, locFilterID, keyword, topCategoryID, radius;
		final boolean	deserializeAll, recommended, premium, basic, free;
		final Double	lat, lon;
		final int		sortBy;

		public getEntitiesFromLocationFilter(String targetDelegate, String selector, Context mContext, Object delegate, String catFilterID, String locFilterID, boolean deserializeAll,
				boolean nearMe, Double lat, Double lon, String keyword, int sortBy, String TopCategoryID, String Radius, boolean recommended, boolean premium, boolean basic, boolean free) {
			super(targetDelegate, selector, mContext, delegate);
			this.catFilterID = catFilterID;
			this.locFilterID = locFilterID;
			this.deserializeAll = deserializeAll;
			this.lat = lat;
			this.lon = lon;
			this.keyword = keyword;
			this.sortBy = sortBy;
			this.topCategoryID = TopCategoryID;
			this.radius = Radius;
			this.recommended = recommended;
			this.premium = premium;
			this.basic = basic;
			this.free = free;
		}

		@Override
		ArrayList<Entity> load() {
			ArrayList<Entity> list = new EntityQuery().listed().in(catFilterID).in(locFilterID).level(recommended || premium, FEATURED).level(basic, BASIC).level(free, FREE)
					.keyword(keyword).near(lat, lon, radius).order(sortBy).load(c, topCategoryID, deserializeAll);
			insertPromos(topCategoryID, list, sortBy == Enumerations.SortingID.Recommended.value);
			return list;
		}
	}

	/**
	 * Keyword hits in every category (or in catFltID), optionally in a location and within radius
	 * of lat/lon. ResultsList groups them by their mainCategory.
	 */
	public static class getEntitiesIdsFromSearchAll extends EntitiesTask {
		final String	catFltID, locFltID, keyword, topCategoryID, radius;
		final boolean	deserializeAll;
		final Double	lat, lon;
		final int		sortBy;

		public getEntitiesIdsFromSearchAll(String targetDelegate, String selector, Context mContext, Object delegate, String catFltID, String locFltID, boolean deserializeAll,
				boolean nearMe, Double lat, Double lon, String keyword, int sortBy, String TopCategoryID, String Radius) {
			super(targetDelegate, selector, mContext, delegate);
			this.catFltID = catFltID;
			this.locFltID = locFltID;
			this.deserializeAll = deserializeAll;
			this.lat = lat;
			this.lon = lon;
			this.keyword = keyword;
			this.sortBy = sortBy;
			this.topCategoryID = TopCategoryID;
			this.radius = Radius;
		}

		@Override
		ArrayList<Entity> load() {
			return new EntityQuery().listed().in(catFltID).in(locFltID).keyword(keyword).near(lat, lon, radius).order(sortBy).load(c, topCategoryID, deserializeAll);
		}
	}

	/**
	 * Runs the downloaded patch queries (GlobalConstants.DATABASE_PATCH_QUERIES, already of the
	 * selected language) on the content database, once.
	 */
	public static class executeAsyncQueries extends AsyncTask<Void, Void, Void> {
		final Context	c;

		public executeAsyncQueries(Context mContext) {
			this.c = mContext;
		}

		@Override
		protected Void doInBackground(Void... unused) {
			ArrayList<Patch> patches = GlobalConstants.DATABASE_PATCH_QUERIES;
			GlobalConstants.DATABASE_PATCH_QUERIES = null;
			if (patches != null) {
				SQLiteDatabase db = contentDB(c);
				for (Patch patch : patches) {
					try {
						db.execSQL(patch.query);
					} catch (SQLException e) {
						if (GlobalConstants.LOGENABLE)
							e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	/**
	 * The fully deserialised entity (details page): by id, or with no id the first entity of
	 * categoryID, of filterID (a sub-category or a location) within it, and with onlyRecommended of
	 * its featured ones. Null when there is none.
	 */
	public static Entity getCompleteEntity(Context c, String entityID, Entity entity, String categoryID, String filterID, int filterTypeID, boolean onlyRecommended) {
		EntityQuery query = new EntityQuery();
		if (entityID != null) {
			query.ids(Arrays.asList(entityID));
		} else {
			query.listed().in(categoryID).in(filterID).level(onlyRecommended, FEATURED).order(Enumerations.SortingID.Alphabetically.value);
		}
		ArrayList<Entity> list = query.limit(1).load(c, categoryID, true);
		if (list.isEmpty())
			return null;
		Entity complete = list.get(0);
		if (entity != null)
			complete.distance = entity.distance;
		return complete;
	}

	/**
	 * Takes the chain children whose parent is in the list out of it, and returns them by parent
	 * id.
	 */
	public static HashMap<String, ArrayList<Entity>> getListFixedForChains(ArrayList<Entity> list, Context c, String catFilterID) {
		HashSet<String> parents = new HashSet<String>();
		for (Entity e : list) {
			if (e.isChainParent)
				parents.add(e.id);
		}
		HashMap<String, ArrayList<Entity>> hidden = new HashMap<String, ArrayList<Entity>>();
		Iterator<Entity> iter = list.iterator();
		while (iter.hasNext()) {
			Entity e = iter.next();
			if (e.isChainChild && e.parentChainEntity != null && parents.contains(e.parentChainEntity.id)) {
				if (!hidden.containsKey(e.parentChainEntity.id))
					hidden.put(e.parentChainEntity.id, new ArrayList<Entity>());
				hidden.get(e.parentChainEntity.id).add(e);
				iter.remove();
			}
		}
		return hidden;
	}

	/**
	 * The Filter row of an id; empty when there is none.
	 */
	private static Filter filterRow(Context c, String filterID) {
		Filter filter = new Filter();
		Cursor cursor = contentDB(c).rawQuery("SELECT * FROM Filter WHERE fltFilterID = ?", new String[] { filterID });
		if (cursor.moveToFirst())
			filter.deserializeDataFromDB(cursor);
		cursor.close();
		return filter;
	}

	/**
	 * Filters of a type under parentID (the top ones for null or "-1", given parent "-1") that hold
	 * entities (of catID when given), by name, each with childrenNumber set to that count.
	 */
	private static ArrayList<Filter> childFilters(Context c, String parentID, int type, String catID) {
		boolean top = parentID == null || parentID.equals("-1");
		Cursor cursor = contentDB(c).rawQuery("SELECT * FROM Filter WHERE fltTypeID = ? AND " + (top ? "fltParentID IS NULL" : "fltParentID = ?") + " ORDER BY fltName",
				top ? new String[] { String.valueOf(type) } : new String[] { String.valueOf(type), parentID });
		ArrayList<Filter> list = new ArrayList<Filter>();
		while (cursor.moveToNext()) {
			Filter filter = new Filter();
			filter.deserializeDataFromDB(cursor);
			if (top)
				filter.filterParentID = "-1";
			filter.childrenNumber = new EntityQuery().listed().in(catID).in(filter.filterID).count(c);
			if (filter.childrenNumber > 0)
				list.add(filter);
		}
		cursor.close();
		return list;
	}

	/**
	 * Sub-categories with their entity counts; with two or more, an "all" row of the parent itself
	 * comes first.
	 */
	public static ArrayList<Filter> getCategoriesFromFilterParentID(String parentFilterID, Context c) {
		ArrayList<Filter> list = childFilters(c, parentFilterID, 1, null);
		if (list.size() > 1) {
			Filter all = filterRow(c, parentFilterID);
			all.filterName = c.getString(R.string.all_label);
			all.childrenNumber = new EntityQuery().listed().in(parentFilterID).count(c);
			list.add(0, all);
		}
		return list;
	}

	/**
	 * Locations under parentLocationID (the top ones when null) with their counts of the
	 * category's entities; with two or more, an "all" row whose id and parent id are the parent
	 * location ("-1" at the top) comes first.
	 */
	public static ArrayList<Filter> getLocationsFromFilterID(String catFilterID, String parentLocationID, Context c) {
		ArrayList<Filter> list = childFilters(c, parentLocationID, 2, catFilterID);
		if (list.size() > 1) {
			Filter all = new Filter();
			all.filterID = parentLocationID != null ? parentLocationID : "-1";
			all.filterParentID = all.filterID;
			all.filterTypeID = 2;
			all.filterName = c.getString(R.string.all_label);
			all.childrenNumber = new EntityQuery().listed().in(catFilterID).in(parentLocationID).count(c);
			list.add(0, all);
		}
		return list;
	}

	public static int checkIfFilterHasChildren(String filterID, Context c) {
		return childFilters(c, filterID, 1, null).size();
	}

	public static int getCountLocationsFromFilterID(String catFilterID, String parentLocationID, Context c) {
		return childFilters(c, parentLocationID, 2, catFilterID).size();
	}

	public static int getCountAllEntitiesFromFilterId(String filterID, Context c) {
		return new EntityQuery().listed().in(filterID).count(c);
	}

	public static int getCountEntitiesFromLocationFilter(String catID, String locID, Context c) {
		return new EntityQuery().listed().in(catID).in(locID).count(c);
	}

	/**
	 * Featured entities of the category whose fltCode is filterCode.
	 */
	public static int getCountOfRecommendedEntities(String filterCode, Context c) {
		if (filterCode == null)
			return 0;
		Cursor cursor = contentDB(c).rawQuery("SELECT fltFilterID FROM Filter WHERE fltCode = ?", new String[] { filterCode });
		String filterID = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return filterID == null ? 0 : new EntityQuery().listed().in(filterID).level(true, FEATURED).count(c);
	}

	/**
	 * The id of the top category above a filter (the id itself for a top one); null for null.
	 */
	public static String getMainCategory(String filterID, SQLiteDatabase db) {
		String current = filterID;
		while (current != null) {
			Cursor cursor = db.rawQuery("SELECT fltParentID FROM Filter WHERE fltFilterID = ?", new String[] { current });
			String parent = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			if (parent == null)
				return current;
			current = parent;
		}
		return null;
	}

	/**
	 * Name of the entity's deepest location.
	 */
	public static String getLocationNameForEntityId(String entityId, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT fltName FROM Filter JOIN Filter_Entity ON fieFilterID = fltFilterID WHERE fieEntityID = ? AND fltTypeID = 2 ORDER BY fltLevel DESC",
				new String[] { entityId });
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}

	public static String getCategoryname(String catId, Context c) {
		Filter category = GlobalConstants.mainfilters != null ? GlobalConstants.mainfilters.get(catId) : null;
		if (category != null)
			return category.shortName != null ? category.shortName : category.filterName;
		return filterRow(c, catId).filterName;
	}

	public static boolean checkIfTableExists(String table, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * Entities within the largest radius (with nearMe) of lat/lon, nearest first, at most limit,
	 * of the category the widget settings stored under widget_category ("all" or "id,name").
	 */
	public static ArrayList<Entity> getNearestEntitiesForWidget(Context c, Double lat, Double lon, int limit, boolean nearMe) {
		String category = GlobalConstants.sharedPreferences.getString("widget_category", "all");
		String catID = category.equals("all") ? null : category.split(",")[0];
		boolean miles = GlobalConstants.sharedPreferences.getString("distance_unit", GlobalConstants.DEFAULT_DISTANCE_UNIT).equalsIgnoreCase("Miles");
		CharSequence[] radii = miles ? GlobalConstants.DISTANCE_ARRAY_VALUES_MILES : GlobalConstants.DISTANCE_ARRAY_VALUES;
		return new EntityQuery().listed().in(catID).near(lat, lon, nearMe ? radii[radii.length - 1].toString() : null).order(Enumerations.SortingID.Nearest.value).limit(limit)
				.load(c, catID, false);
	}

	/**
	 * HTML of a text page of the content (entities of type 24 named __HIDDEN__...).
	 */
	private static String textPage(Context c, String entName) {
		Cursor cursor = contentDB(c).rawQuery("SELECT BODY_T FROM Entity WHERE entName = ?", new String[] { entName });
		String body = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return body;
	}

	public static String getContentAboutUs(Context c) {
		return textPage(c, "__HIDDEN__ABOUT_US");
	}

	public static String getContentForHelp(Context c) {
		return textPage(c, "__HIDDEN__HELP");
	}

	public static boolean isActivityRunning(Activity a) {
		return !a.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !a.isDestroyed());
	}

	/**
	 * The top categories of configuration.txt (the downloaded one in the download folder, else the
	 * asset), completed from their Filter rows. It also sets GlobalConstants.mainfilters, filters
	 * (special filter name to id) and homeItems, then applies the stored advertorials.
	 */
	public static ArrayList<Filter> getCategoriesFromConfigurationFile(String fileName, Context c) {
		ArrayList<Filter> categories = new ArrayList<Filter>();
		try {
			File file = new File(GlobalConstants.getDirInstance(1, c), fileName);
			InputStream in = file.exists() ? new FileInputStream(file) : c.getAssets().open(fileName);
			JSONObject json = new JSONObject(GlobalConstants.convertStreamToString(in));
			in.close();
			contentDB(c);

			GlobalConstants.mainfilters = new HashMap<String, Filter>();
			JSONArray jsonCategories = json.getJSONArray("categories");
			for (int i = 0; i < jsonCategories.length(); i++) {
				Filter category = new Filter();
				category.deserializeDataFromJSON(jsonCategories.getJSONObject(i), c);
				Cursor cursor = contentDB(c).rawQuery("SELECT * FROM Filter WHERE fltFilterID = ?", new String[] { category.filterID });
				if (cursor.moveToFirst())
					category.deserializeDataFromDB(cursor);
				cursor.close();
				categories.add(category);
				GlobalConstants.mainfilters.put(category.filterID, category);
			}

			GlobalConstants.filters = new HashMap<String, String>();
			JSONObject filters = json.optJSONObject("filters");
			if (filters != null) {
				Iterator<String> names = filters.keys();
				while (names.hasNext()) {
					String name = names.next();
					GlobalConstants.filters.put(name, filters.getString(name));
				}
			}

			// A home item with an index goes to that place, like PromoItem's children.
			GlobalConstants.homeItems = new ArrayList<PromoItem>();
			JSONArray home = json.optJSONArray("home_items");
			for (int i = 0; home != null && i < home.length(); i++) {
				PromoItem item = new PromoItem();
				item.setItem(home.getJSONObject(i), false, true);
				if (item.index != null && item.index >= 0 && item.index < GlobalConstants.homeItems.size())
					GlobalConstants.homeItems.add(item.index, item);
				else
					GlobalConstants.homeItems.add(item);
			}

			getAdvHash(c);
		} catch (Exception e) {
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Applies the stored advertorial JSON (pref advertorial_json, format of assets/advertorial.txt):
	 * per category id the banners, advertorials and interstitial of its mainfilters entry and its
	 * list promos (PromoEntity: type 1 in the list, 2 header, 3 footer), and the black list of
	 * entities that show no advertorial.
	 */
	public static void getAdvHash(Context c) {
		try {
			String stored = GlobalConstants.sharedPreferences.getString("advertorial_json", null);
			if (stored == null)
				return;
			JSONObject json = new JSONObject(stored);

			GlobalConstants.advertorial_black_list = new ArrayList<String>();
			JSONArray blackList = json.optJSONArray("black_list");
			for (int i = 0; blackList != null && i < blackList.length(); i++)
				GlobalConstants.advertorial_black_list.add(blackList.getString(i));

			GlobalConstants.promoListBannerIds = new HashMap<String, ArrayList<PromoEntity>>();
			JSONObject categories = json.optJSONObject("categories");
			Iterator<String> ids = categories != null ? categories.keys() : new ArrayList<String>().iterator();
			while (ids.hasNext()) {
				String id = ids.next();
				JSONObject category = categories.getJSONObject(id);
				ArrayList<PromoEntity> promos = new ArrayList<PromoEntity>();
				JSONArray list = category.optJSONArray("list_promos");
				for (int i = 0; list != null && i < list.length(); i++) {
					PromoEntity promo = new PromoEntity(list.getJSONObject(i).optInt("type", 1));
					promo.setEntityFromJson(list.getJSONObject(i));
					promos.add(promo);
				}
				GlobalConstants.promoListBannerIds.put(id, promos);

				Filter filter = GlobalConstants.mainfilters != null ? GlobalConstants.mainfilters.get(id) : null;
				if (filter != null) {
					filter.setCategoryBanner(category.optJSONObject("category_banner"), c);
					filter.setAdvertorial(category.optJSONObject("advertorial"), c);
					filter.setAdvertorialAbove(category.optJSONObject("advertorial_above"), c);
					filter.setAdvertorialBelow(category.optJSONObject("advertorial_below"), c);
					filter.setInterstitial(category.optJSONObject("interstitial"), c);
				}
			}
		} catch (Exception e) {
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		}
	}

	/**
	 * Entity id to the action its gallery runs ("gallery_actions" of the advertorial JSON); never
	 * null.
	 */
	public static HashMap<String, Action> getGalleryEntitiesActions(Context c) {
		HashMap<String, Action> actions = new HashMap<String, Action>();
		try {
			JSONObject gallery = new JSONObject(GlobalConstants.sharedPreferences.getString("advertorial_json", "{}")).optJSONObject("gallery_actions");
			Iterator<String> ids = gallery != null ? gallery.keys() : new ArrayList<String>().iterator();
			while (ids.hasNext()) {
				String id = ids.next();
				Action action = new Action();
				action.setAction(gallery.getJSONObject(id));
				actions.put(id, action);
			}
		} catch (JSONException e) {
			if (GlobalConstants.LOGENABLE)
				e.printStackTrace();
		}
		return actions;
	}

	/* Favourites (Favorites database) */

	private static ArrayList<String> favouriteIds() {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = favouritesDB().rawQuery("SELECT fav_entity_id FROM Favourite_Entity", null);
		while (cursor.moveToNext())
			ids.add(cursor.getString(0));
		cursor.close();
		return ids;
	}

	public static boolean isFavourite(String entityId) {
		Cursor cursor = favouritesDB().rawQuery("SELECT fav_entity_id FROM Favourite_Entity WHERE fav_entity_id = ?", new String[] { entityId });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public static boolean addFavouriteEntity(String entityId) {
		ContentValues values = new ContentValues();
		values.put("fav_entity_id", entityId);
		return favouritesDB().insertWithOnConflict("Favourite_Entity", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	public static boolean deleteFavouriteEntity(String entityId) {
		return favouritesDB().delete("Favourite_Entity", "fav_entity_id = ?", new String[] { entityId }) > 0;
	}

	/*
	 * Photos (Favorites database). A photo is named entity_<id>_<NEW_PATH_C>_<size> without
	 * extension, and its id is that name. Temp_Entity: the image files in the image folder;
	 * Photo_Status: photos queued (0) or downloaded (1); Photo_Entity: downloaded photos.
	 */

	/**
	 * Every image the content shows: the list/map thumbnail and first gallery image of each entity,
	 * the other gallery images (relation 0) and the video thumbnails (relation 31).
	 */
	private static HashMap<String, String> photoCatalogue() {
		HashMap<String, String> photos = new HashMap<String, String>();
		Cursor cursor = contentDB(GGApplication.getInstance()).rawQuery(
				"SELECT entEntityID, NEW_PATH_C, enrRelationID FROM Entity LEFT JOIN Entity_Relation ON enrEntityID = entEntityID WHERE NEW_PATH_C IS NOT NULL", null);
		while (cursor.moveToNext()) {
			String name = "entity_" + cursor.getString(0) + "_" + cursor.getString(1);
			String relation = cursor.getString(2);
			List<String> sizes = "31".equals(relation) ? Arrays.asList("_608_352") : "0".equals(relation) ? Arrays.asList("_640_426") : Arrays.asList("_640_426", "_220_220");
			for (String size : sizes)
				photos.put(name + size, name + size);
		}
		cursor.close();
		return photos;
	}

	/**
	 * Photos of the catalogue (which becomes GlobalConstants.photos) missing from Temp_Entity,
	 * name to id. insertIntoTempEntity must run first.
	 */
	public static HashMap<String, String> getPhotosNotPresentInAvailableTable() {
		GlobalConstants.photos = photoCatalogue();
		HashMap<String, String> missing = new HashMap<String, String>(GlobalConstants.photos);
		Cursor cursor = favouritesDB().rawQuery("SELECT photo_name FROM Temp_Entity", null);
		while (cursor.moveToNext())
			missing.remove(cursor.getString(0));
		cursor.close();
		return missing;
	}

	public static void insertIntoTempEntity(Context c) {
		File dir = GlobalConstants.getDirInstance(2, c);
		String[] files = dir != null ? dir.list() : null;
		SQLiteDatabase db = favouritesDB();
		db.beginTransaction();
		try {
			db.delete("Temp_Entity", null, null);
			for (int i = 0; files != null && i < files.length; i++) {
				ContentValues values = new ContentValues();
				values.put("photo_name", files[i].replace(GlobalConstants.getImagesExtensionType(), ""));
				db.insertWithOnConflict("Temp_Entity", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes name/id rows; a null id is the name. downloaded null leaves out that column.
	 */
	private static void putPhotos(String table, HashMap<String, String> photos, Integer downloaded) {
		SQLiteDatabase db = favouritesDB();
		db.beginTransaction();
		try {
			for (Map.Entry<String, String> photo : photos.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("photo_name", photo.getKey());
				values.put("photo_id", photo.getValue() != null ? photo.getValue() : photo.getKey());
				if (downloaded != null)
					values.put("downloaded", downloaded);
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void insertImagesToBeDownloadedToStatusTable(HashMap<String, String> photos) {
		putPhotos("Photo_Status", photos, 0);
	}

	public static void updateStatusInTable(HashMap<String, String> photos) {
		putPhotos("Photo_Status", photos, 1);
	}

	public static void insertDownloadedPhotosIntoEntityPhotoTable(HashMap<String, String> photos) {
		putPhotos("Photo_Entity", photos, null);
	}

	public static void deleteAllImagesToBeDownloaded() {
		favouritesDB().delete("Photo_Status", null, null);
	}

	/**
	 * Deletes the photos with these ids from Photo_Entity; null ids are skipped.
	 */
	public static void removeFromPhotoEntity(ArrayList<String> photoIds) {
		for (String id : photoIds) {
			if (id != null)
				favouritesDB().delete("Photo_Entity", "photo_id = ?", new String[] { id });
		}
	}

	/**
	 * Downloaded photos: id to their file in the image folder.
	 */
	public static HashMap<String, File> getStoredPhotos(Context c) {
		HashMap<String, File> stored = new HashMap<String, File>();
		Cursor cursor = favouritesDB().rawQuery("SELECT photo_id, photo_name FROM Photo_Entity", null);
		while (cursor.moveToNext())
			stored.put(cursor.getString(0), new File(GlobalConstants.getDirInstance(2, c), cursor.getString(1) + GlobalConstants.getImagesExtensionType()));
		cursor.close();
		return stored;
	}
}

/*
 * Loads the child entities of a chain entity and attaches them to that entity for its details
 * page. getChainChildrenEntities runs a single SQL query over the child ids, reuses any entities
 * already in GlobalConstants.cache, and adds the newly read ones to it.
 * setChainEntitiesForDetailsPage takes the children from the hidden-children cache (case 1) or
 * from the database (case 2). Both cases clear the chain group's attributes and pass the list to
 * the entity. The nested AsyncTask runs the same database load off the main thread and hands the
 * result to a target named by activity and selector strings.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import gr.pelviren.apps.android.cydatix.cache.EntitiesCache;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.database.tools.DBHelper;
import gr.pelviren.apps.android.cydatix.database.tools.SQLiteAdapter;
import gr.pelviren.apps.android.cydatix.entities.AttributesGroup;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

public class InnerChainEntitiesHandler{
	
	public Context context = null;
	/**
	 * Category id passed to entity deserialization when children are loaded from the database in
	 * case 2.
	 */
	public String catID = null;
	
	public InnerChainEntitiesHandler(Context ctx , String catIDreference){
		context = ctx;
		catID = catIDreference;
	}
	
	/**
	 * Returns an empty list for null or empty ids, and on any exception, which is printed only
	 * when LOGENABLE is set.
	 */
	public ArrayList<Entity> getChainChildrenEntities(Context mContext , ArrayList<String> chainChildrenIds,SQLiteDatabase db, String categoryID){
	    ArrayList<Entity> childrenEntities = new ArrayList<Entity>();
	    if(chainChildrenIds != null && chainChildrenIds.size() > 0){
	       
	       // The ids are joined by the DBHelper helper and placed directly into the IN(...) clause
	       // of the SQL text.
	       String ids = DBHelper.getCSVStringFromStringArrayList(chainChildrenIds);
	       // Only rows joined through relation 32 are returned, excluding entity types 0 and 24,
	       // and ordered by enrRank; every joined row adds one entry to the list.
	       String query = "SELECT * FROM Entity JOIN Entity_Relation ON enrEntityID = entEntityID AND enrRelationID = 32 WHERE entEntityTypeID <> 0 AND entEntityTypeID <> 24 AND entEntityID IN("+ids+") ORDER by enrRank";
	       
	       Cursor resultSet = null;
	       try{
	           resultSet = db.rawQuery(query,null);
	           if(resultSet != null){
	               Entity e;
	               while(resultSet.moveToNext()){
	                  String entityID = resultSet.getString(resultSet.getColumnIndex("entEntityID"));
	                  // Reuse cached entities, otherwise load them from the cursor and cache them
	                  if((GlobalConstants.cache != null) && GlobalConstants.cache.get(entityID) != null) {
	                      e = GlobalConstants.cache.get(entityID);
	  		        }else{
	  		            e = new Entity();
	  		            e.deserializeDataFromDB(mContext, resultSet,db,false,  categoryID);
	  		            // The shared cache is created lazily on the first miss.
	  		            if(GlobalConstants.cache == null){
	      	   	             GlobalConstants.cache = new EntitiesCache<String, Entity>();
	  		            }
	  		            GlobalConstants.cache.put(entityID, e);
	  		        }
	                   childrenEntities.add(e);
	               }
	           }
	       }catch (Exception e){
	           
	           if(GlobalConstants.LOGENABLE){
	               e.printStackTrace();
	           }
	       }finally{
	           // The cursor is closed in finally, so it is released even after an exception.
	           if(resultSet != null)
	               resultSet.close();
	       }
	    }
	    return childrenEntities;
	}

    public void setChainEntitiesForDetailsPage(Entity entity, int caseID) {
       
        // Case 1 reads from the hidden-children cache and case 2 reads from the database; any
        // other caseID leaves the entity unchanged.
        switch(caseID){
            case 1:
                if(entity.chainChildrenIds != null && entity.chainChildrenIds.size() > 0){
                    AttributesGroup ChainAttrGroup = null;
                    if( entity.attrGroupList != null && entity.attrGroupList.size() > 0){
                        // Every group with the ChainChildrenGroup rank has its attributes cleared,
                        // and the last such group is the one kept; if none matches, null is passed
                        // on.
                        for(int i = 0 ; i < entity.attrGroupList.size(); i= i+1){
                            if(entity.attrGroupList.get(i).GroupRankID == Enumerations.AttrGroupID.ChainChildrenGroup.getValue()){
                                ChainAttrGroup = entity.attrGroupList.get(i);
                                ChainAttrGroup.attributes = null;
                            }
                        }
                    }
                    ArrayList<Entity> childrenToBeDisplayed = new ArrayList<Entity>();
                    ArrayList<Entity> hiddenList = null;
                    Entity hiddenEntity = null;
                    Iterator<Entity> iter = null;
                    // If the hidden-children cache does not exist, case 1 sets nothing on the
                    // entity.
                    if(GlobalConstants.hiddenChainChildrencache != null){
                        hiddenList = GlobalConstants.hiddenChainChildrencache.get(entity.id);
                        
                        // Iterating over chainChildrenIds first keeps the result in id order; for
                        // example, ids [B, A] with hidden entities [A, B] give [B, A]. Ids are
                        // compared ignoring case.
                        for( int j= 0 ; j < entity.chainChildrenIds.size(); j= j +1){
                            if(hiddenList != null){
                                iter = hiddenList.iterator();
                                while(iter.hasNext()){
                                    hiddenEntity = iter.next();
                                    if(entity.chainChildrenIds.get(j).equalsIgnoreCase(hiddenEntity.id)){
                                        childrenToBeDisplayed.add(hiddenEntity);
                                    }
                                }
                            }
        
                        }
                        // The same list object is given to setChildrenChainList and stored in
                        // innerMapChildrenChainEntities.
                        entity.setChildrenChainList(childrenToBeDisplayed, context , ChainAttrGroup);
                        entity.innerMapChildrenChainEntities = childrenToBeDisplayed;
                    }
                }
                break;
            case 2:
                if(entity.chainChildrenIds != null && entity.chainChildrenIds.size() > 0){
                    AttributesGroup ChainEntityAttrGroup = null;
                    if( entity.attrGroupList != null && entity.attrGroupList.size() > 0){
                        for(int i = 0 ; i < entity.attrGroupList.size(); i= i+1){
                            if(entity.attrGroupList.get(i).GroupRankID == Enumerations.AttrGroupID.ChainChildrenGroup.getValue()){
                                ChainEntityAttrGroup = entity.attrGroupList.get(i);
                                ChainEntityAttrGroup.attributes = null;
                            }
                        }
                    }
                    
                    // The shared adapter is created lazily, using the database name stored in
                    // preferences.
                    if(GlobalConstants.sqliteAdapter == null){
            	    	 GlobalConstants.sqliteAdapter = new SQLiteAdapter(context.getApplicationContext(), GlobalConstants.getDatabaseNameFromPreferences());
            	    }
                    // Uses the catID given to the constructor as the category for deserialization.
                    ArrayList<Entity> childrenToBeDisplayed =  getChainChildrenEntities(context,entity.chainChildrenIds,GlobalConstants.sqliteAdapter.getDatabase(), catID);
                    entity.setChildrenChainList(childrenToBeDisplayed, context , ChainEntityAttrGroup);
                    entity.innerMapChildrenChainEntities = childrenToBeDisplayed;
                }
                break;
            default:
                break;
        }
    }
    
 	/**
 	 * Background variant of the database load; the result goes to a target activity and selector
 	 * instead of being returned.
 	 */
 	public class getChainChildrenEntitiesFromFilters extends AsyncTask<Void, Void, Void> {
 		ArrayList<Entity> childrenEntities = null;
 		boolean DesAll = false;
 		boolean NearMe = false;
 		int Sortby = 0;
 		Double Lat;
 		Double Longi;
 		String KeyWords;
 		Object responseMessage;
 		String targetDelegateActivityName = null;
 		String targetDelegateSelectorName = null;
 		boolean callAsyncTask = false;
        Context c = null;
        String catfltID  = null;
        String topCategoryID  = null;
        String locfltID = null;
        String radius = null;
        ArrayList<String> chainChildrenIDs  = null;
 		
 		public getChainChildrenEntitiesFromFilters( String targetDelegate, String selector , Context mContext, String catFltID, String locFltID, boolean deserializeAll, boolean nearMe,Double lat, Double lon, String keyword, int sortBy,String TopCategoryID , String Radius, ArrayList<String> chainChildrenIds) {
 			c = mContext;
 			catfltID = catFltID;
 			locfltID = locFltID;
 			DesAll = deserializeAll;
 			NearMe = nearMe;
 			Sortby = sortBy;
 			Lat = lat;
 			Longi = lon;
 			KeyWords = keyword;
 			targetDelegateActivityName = targetDelegate;
 			targetDelegateSelectorName = selector;
 			topCategoryID = TopCategoryID;
 			callAsyncTask = false;
 			radius = Radius;
 			chainChildrenIDs = chainChildrenIds;
 		}
 		
 		@Override
 		protected void onPreExecute() 
 		{	
 			 // Runs on the UI thread and starts with an empty list, which doInBackground replaces.
 			 childrenEntities = new ArrayList<Entity> ();
 		}
 		@Override
 		protected Void doInBackground(Void... unused) {
 			if(GlobalConstants.sqliteAdapter == null){
            	 GlobalConstants.sqliteAdapter = new SQLiteAdapter(c.getApplicationContext(), GlobalConstants.getDatabaseNameFromPreferences());
 			}
 			// Runs off the main thread and passes topCategoryID, not the filter ids, as the
 			// category.
 			childrenEntities = getChainChildrenEntities(c, chainChildrenIDs, GlobalConstants.sqliteAdapter.getDatabase(), topCategoryID);
 			return null;
 		}
 		@Override
 		protected void onPostExecute(Void unused) {
 			try {
 				if (callAsyncTask == false){
 					// The target is resolved by class and method name, and each reflective failure
 					// is caught and only printed when logging is enabled, so the caller receives
 					// nothing in that case.
 					CacheConstants.ExecuteResponseForHash(childrenEntities,  targetDelegateActivityName,  targetDelegateSelectorName, c);
 				}
 			} catch (IllegalArgumentException e) {
 				if(GlobalConstants.LOGENABLE)
 					e.printStackTrace();
 			} catch (ClassNotFoundException e ) {
 				if(GlobalConstants.LOGENABLE)
 					e.printStackTrace();
 			} catch (NoSuchMethodException e ) {
 				if(GlobalConstants.LOGENABLE)
 					e.printStackTrace();
 			} catch (IllegalAccessException e ) {
 				if(GlobalConstants.LOGENABLE)
 					e.printStackTrace();
 			} catch(InvocationTargetException e ) {
 				if(GlobalConstants.LOGENABLE)
 					e.printStackTrace();
 			} 
 		}
 	}
    
    
   
} //END OF CLASS

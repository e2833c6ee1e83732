/*
 * Holds one category filter's settings, filled from a database cursor row, from a JSON config
 * object, or from both, with labels chosen by the selected language index from per-language
 * arrays. The advertorial and banner setters attach sub-objects built from further JSON.
 * setInterstitial also starts an image download and caches the image as a PNG file, recording
 * success or failure in the shared-preference flag "interstitial_downloaded". When both
 * deserializers run, call order matters for filterName.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gr.pelviren.apps.android.cydatix.database.tools.DBHelper;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/* Filter Entity Class. */
	public class Filter {
		public String filterID;
		public String filterName;
		public String filterParentID;
		public int filterTypeID;
		public int filterLevel;
		public String filterPath;
		public int childrenNumber;
		public String filterCode;
		public String titleForReadMore;
		public String titleForSeeMore;
		/**
		 * Filled from the "learn_more" array through DBHelper.deserializeStringArray.
		 */
		public String[] learnMoreLabel;		
		public String categoryPath;
		public boolean isSpecial = false;
		/**
		 * The true defaults here and on showInSearch and facebookShareForParents match the
		 * fallbacks that deserializeDataFromJSON passes to optBoolean, so an absent key gives the
		 * same value as never parsing JSON.
		 */
		public boolean sortTabBar = true;
		public boolean resultsDirectly = false;
		public int resultsLevel = 0;
		public boolean sortByDate = false;
		public boolean showInSearch = true;
		/**
		 * Boxed so that null means the JSON gave no override; it is assigned only when
		 * "gallery_is_clickable_overwrite" exists and is not JSON null.
		 */
		public Boolean openGallery;
		public String homeScreenLabel;
		public String catClassificationName;
		public String locClassificationName;
		public String allClassificationName;
		public String byRecommendedLabel;
		public String shortName;
		public Advertorial advertorial;
		public Advertorial advertorialBelow;
		public Advertorial advertorialAbove;
		public Advertorial interstitial;
		public CategoryBanner cat_banner;
		public boolean facebookShareForParents = true;
		public String subTitleAll;
		public String subTitleType;
		public String subTitleLocation;
		public String subTitleRecommended;
		
		/**
		 * Reads the cursor's current row, so the caller must position it first and its query must
		 * return every flt column read here.
		 */
		public void deserializeDataFromDB(Cursor resultSet){
			this.filterID = resultSet.getString(resultSet.getColumnIndex("fltFilterID"));
			this.filterParentID = resultSet.getString(resultSet.getColumnIndex("fltParentID"));

			// A name already set, such as a localized one from deserializeDataFromJSON, is kept,
			// so parsing JSON first keeps the localized name over the database one.
			if(this.filterName==null)
				this.filterName = resultSet.getString(resultSet.getColumnIndex("fltName"));
			
			this.filterPath = resultSet.getString(resultSet.getColumnIndex("fltShortPath"));
			// Type and level come back as text; a null cell leaves the int unchanged (0 on a new
			// object), and a non-numeric one makes Integer.parseInt throw NumberFormatException.
			if(resultSet.getString(resultSet.getColumnIndex("fltTypeID"))!=null)
				this.filterTypeID = Integer.parseInt(resultSet.getString(resultSet.getColumnIndex("fltTypeID")));
			
			if(resultSet.getString(resultSet.getColumnIndex("fltLevel"))!=null)
				this.filterLevel = Integer.parseInt(resultSet.getString(resultSet.getColumnIndex("fltLevel")));
			
			this.filterCode = resultSet.getString(resultSet.getColumnIndex("fltCode"));
		
		}
		
		/**
		 * Method to deserialize categoryFilter Json Object to Filter Object.
		 * @param jsonObject
		 * @param context
		 */
		public void deserializeDataFromJSON(JSONObject jsonObject, Context context){
			// A JSONException ends parsing where it occurs; fields assigned earlier keep their new
			// values, and later ones keep their previous values.
			try {				
				
				//apply localization using the selected language's index
				int languageIdx = GlobalConstants.getIndexForSelectedLanguage();
				
				//get localization of Filter's Name
				JSONArray nameArray =jsonObject.optJSONArray("name"); 
				// Each localized label is an array indexed by language, and languageIdx must be
				// below its length. For example, index 1 on ["A","B"] gives "B".
				String namearray[] = null;
				if(nameArray!=null){
					namearray= new String[nameArray.length()];
					for(int i=0;i<namearray.length;i++){						
							namearray[i]=nameArray.getString(i);					
					}											
				}											
				if(namearray!=null){
					this.filterName = namearray[languageIdx]; //get localization based on selected language
				}
				
				this.filterID = GlobalConstants.getSecuredJSONString(jsonObject, "id");
				
				//get localization of Read More
				JSONArray readmoreArray =jsonObject.optJSONArray("read_more_label"); 
				String rmarray[] = null;
				if(readmoreArray!=null){
					rmarray= new String[readmoreArray.length()];
					for(int i=0;i<rmarray.length;i++){						
							rmarray[i]=readmoreArray.getString(i);					
					}											
				}
				
				//get localization of See More
				JSONArray seemoreArray =jsonObject.optJSONArray("see_more_label"); 
				String smarray[] = null;
				if(seemoreArray!=null){
					smarray= new String[seemoreArray.length()];
					for(int i=0;i<smarray.length;i++){						
						 smarray[i]=seemoreArray.getString(i);					
					}											
				}
				
				
				//get localization of navigation bar 
				JSONArray navBarArray =jsonObject.optJSONArray("short_name"); 
				String nvarray[] = null;
				if(navBarArray!=null){
					nvarray= new String[navBarArray.length()];
					for(int i=0;i<nvarray.length;i++){						
						nvarray[i]=navBarArray.getString(i);					
					}											
				}				
				
				if(nvarray!=null){
					this.shortName = nvarray[languageIdx];					
				}
				
				if(rmarray!=null){
					this.titleForReadMore = rmarray[languageIdx];					
				}				
								
				if(smarray!=null){
					this.titleForSeeMore = smarray[languageIdx];					
				}
				//END LOCALIZATION
						
				this.learnMoreLabel = DBHelper.deserializeStringArray(jsonObject.optJSONArray("learn_more"));
				this.categoryPath = GlobalConstants.getSecuredJSONString(jsonObject, "categoryFilterType");
				
				this.sortTabBar = jsonObject.optBoolean("has_sort_tab_bar",true);
				this.resultsDirectly = jsonObject.optBoolean("results_screen_directly");
				
				this.resultsLevel = jsonObject.optInt("results_level");
				
				// getBoolean throws when the value is not a boolean, which skips every assignment
				// after this one.
				if(!jsonObject.isNull("gallery_is_clickable_overwrite"))
					this.openGallery = jsonObject.getBoolean("gallery_is_clickable_overwrite");
			
				// Unlike the default-true keys above, sort_by_date falls back to false.
				this.sortByDate = jsonObject.optBoolean("sort_by_date", false);
				this.showInSearch =  jsonObject.optBoolean("show_in_search", true);
				
				//set variable which defines if to show facebook share for parents
				this.facebookShareForParents = jsonObject.optBoolean("facebook_share_for_parents", true);
				
				// Each of these keys resolves to null when absent or not an array; see
				// getTextForLanguage.
				this.homeScreenLabel = getTextForLanguage(jsonObject,"label_home_screen", languageIdx);
				this.catClassificationName = getTextForLanguage(jsonObject,"category_filters_classification", languageIdx);
				this.locClassificationName = getTextForLanguage(jsonObject,"location_filters_classification", languageIdx);
				this.allClassificationName =  getTextForLanguage(jsonObject,"all_classification", languageIdx);
				this.byRecommendedLabel = getTextForLanguage(jsonObject,"recommended_label", languageIdx);
				
				//SubTitles
				this.subTitleAll =  getTextForLanguage(jsonObject,"sub_all_classification", languageIdx);
				this.subTitleType = getTextForLanguage(jsonObject,"sub_category_filters_classification", languageIdx);
				this.subTitleLocation = getTextForLanguage(jsonObject,"sub_location_filters_classification", languageIdx);
				this.subTitleRecommended  = getTextForLanguage(jsonObject,"sub_recommended_label", languageIdx);

			} catch (JSONException e) {
				if(GlobalConstants.LOGENABLE)
					e.printStackTrace();				
			}			
		}
		
		/**
		 * True only for a null parentID together with filterTypeID 2. The parent id is passed in,
		 * not read from filterParentID.
		 */
		public boolean isTopLocation(String parentID){
			if(parentID==null && this.filterTypeID==2){
				return true;
			}else{
				return false;
			}				
		}
		
		/**
		 * This setter and the next two replace their field only for a non-null object, so a null
		 * argument leaves any earlier advertorial in place. They differ only in the two
		 * constructor flags.
		 */
		public void setAdvertorial(JSONObject jsonObject, Context context){
			if(jsonObject!=null){
				this.advertorial = new Advertorial(false,false);
				this.advertorial.setAdvertorial(jsonObject, context);
			}
		}
		
		public void setAdvertorialBelow(JSONObject jsonObject, Context context){
			if(jsonObject!=null){
				this.advertorialBelow = new Advertorial(false,true);
				this.advertorialBelow.setAdvertorial(jsonObject, context);
			}
		}
		
		public void setAdvertorialAbove(JSONObject jsonObject, Context context){
			if(jsonObject!=null){
				this.advertorialAbove = new Advertorial(true,false);
				this.advertorialAbove.setAdvertorial(jsonObject, context);
			}
		}
		
		public void setInterstitial(JSONObject jsonObject, final Context context){
			if(jsonObject!=null){
				this.interstitial = new Advertorial(false,false);
				this.interstitial.setAdvertorial(jsonObject, context);
				// The listener runs when the loader reports back, after this method has returned.
				// It reads ImagePath and bgName from the interstitial built just above, and it
				// captures context, which is why that parameter is final.
				GlobalConstants.loaderStatic.loadImage( interstitial.ImagePath, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// A failed download clears the flag, so the cached file is not marked as
						// usable.
						GlobalConstants.editor.putBoolean("interstitial_downloaded", false);
						GlobalConstants.editor.commit();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
						//cache image
						File  imagefile = new File(GlobalConstants.getDirInstance(1,context) + "/", GlobalConstants.DEVICE_DPI_NAME + "_" + interstitial.bgName);
						// Any older file with the same name is deleted first, so the new PNG takes
						// its place.
						if(imagefile.exists()){
							imagefile.delete();
						}
						
						//write the bytes in file
						FileOutputStream os = null;
										
						try {
							os = new FileOutputStream(imagefile);
							// PNG is lossless, so the quality value 100 is required by the call
							// but does not change the output.
							loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
							os.flush();
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
							try {
								if (os != null)
									os.close();
							} catch (Exception ignored) {
							}
							// On a write error the stream is closed, the flag is cleared and the
							// method returns before the success flag is set.
							GlobalConstants.editor.putBoolean("interstitial_downloaded", false);
							GlobalConstants.editor.commit();
							return;
						}
						// The flag is set true only after the PNG has been written, flushed and
						// closed.
						GlobalConstants.editor.putBoolean("interstitial_downloaded", true);
						GlobalConstants.editor.commit();
						
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
					
				});
				
			}
		}
		
		/**
		 * Replaces the banner only for a non-null object. The new banner gets the context and then
		 * parses the JSON itself.
		 */
		public void setCategoryBanner(JSONObject jsonObject, Context context){
			if(jsonObject!=null){
				this.cat_banner = new CategoryBanner(context);
				this.cat_banner.deserializeDataFromJSON(jsonObject);
			}
		}
		
		
		
		
		/**
		 * Returns null when the key is missing or not an array. An entry whose getString fails
		 * stays null in the copy. languageIdx must be below the array length.
		 */
		public String getTextForLanguage(JSONObject json,String classification, int languageIdx){
			String texts []= null;
			String text = null;
			JSONArray  localizedArray =json.optJSONArray(classification); 
			if(localizedArray!=null){
				texts= new String[localizedArray.length()];
				for(int i=0;i<texts.length;i++){						
					try {
						texts[i]=localizedArray.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}											
			}				
			if(texts!=null){
				text = texts[languageIdx];					
			}
			return text;
			
		}
		
	}

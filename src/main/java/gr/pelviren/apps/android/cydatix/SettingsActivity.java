/*
 * Builds the app's settings screen from a preference XML resource and keeps each row's summary in
 * step with the values stored in SharedPreferences. onCreate fills the header, registers a
 * receiver that closes the screen on "SETTINGS_CLOSE_BROADCAST", and wires the image, update,
 * language, distance, temperature and wind rows. onResume then rebuilds the images section from
 * cache sizes. The image rows either clear the image cache through an eviction task with a
 * progress dialog, or set cache_all_images and hand control to MainActivity. The update row needs
 * storage permission, and onRequestPermissionsResult resumes that flow. State is shared through
 * GlobalConstants.editor and sharedPreferences, and through the distance and radius fields that
 * several methods read.
 */
package gr.pelviren.apps.android.cydatix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.pelviren.apps.android.cydatix.customwidgets.CustomPreference;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler.OnEvictionProgress;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler.OnRetrieveRemainingImages;
import gr.pelviren.apps.android.cydatix.handlers.PermissionsHandler;
import gr.pelviren.apps.android.cydatix.parentviews.CustomPreferenceActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.HashMap;
import java.util.Locale;

public class SettingsActivity extends CustomPreferenceActivity {

	/**
	 * Null until the first eviction task calls init; onUpdate and finished use it after that.
	 */
	ProgressDialog evictionDialog;
	RelativeLayout rootView;
	TextView title,titleVersion;
	Typeface bold;
	SharedPreferences prefs;
	/**
	 * distance holds the current distance unit, read in onCreate and replaced by the distance
	 * change listener. radius holds the search_radius value read by SetDistanceRadius, and
	 * setupDistanceRadiusSetting reads it too.
	 */
	String radius,distance;
	/**
	 * Loaded from resource arrays in onCreate. setSummaryforWindorTemp matches stored values
	 * against the start of each name.
	 */
	String[] temperatureNames,WindNames;
	/**
	 * Indexed by the position found in WindNames, so it must keep the same order and length as
	 * WindNames.
	 */
	String[] WindNamesGreek;
	boolean open_language;
	PreferenceScreen preferenceScreen;
	PreferenceCategory imagesCategory;
	/**
	 * These, like imagesWIFIOption, are looked up only when images_async_engine_status is true,
	 * and stay null otherwise.
	 */
	CustomPreference deleteImages,downloadImages;
	CheckBoxPreference imagesWIFIOption;
	String languageValue;

	/**
	 * Finishes the screen when the close broadcast arrives. onCreate registers it and onDestroy
	 * unregisters it.
	 */
	private BroadcastReceiver receiverClose = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Makes the list redraw its rows, for example after a summary or title changed outside the
	 * framework's own change handling. Does nothing when the list has no adapter yet.
	 */
	public void refreshSettings() {
		ListView v = (ListView) rootView.findViewById(android.R.id.list);
		BaseAdapter ba = (BaseAdapter) v.getAdapter();
		if (ba != null) {
			ba.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so image counts reflect downloads or evictions done while the
		// screen was hidden.
		initImagesSection();
	}

	/**
	 * Works only when the image engine flag is set. It derives the number of images not yet cached
	 * as finalSize = totalImages - (cache + drawables). For example, total 5000, cache 1200 and
	 * drawables 300 give 3500. It then lays out the category for offline mode (cache_all_images)
	 * or online mode.
	 */
	public void initImagesSection() {
		if (GlobalConstants.sharedPreferences.getBoolean("images_async_engine_status",
				false)) {
			// -1 marks finalSize as not computed. It stays -1 when the stored total is missing or
			// zero.
			long totalImages = 0, finalSize = -1;
			String sizeImages = null;
			final long cache = ImagesHandler.dirSize(GlobalConstants.getDirInstance(2, this), 2);
			sizeImages = GlobalConstants.getTotalImagesSize();
			long drawablesCache=GlobalConstants.getTotalDrawablesSize();
			// A null or empty stored total leaves totalImages at 0. Any other value must parse as
			// a long, or parseLong throws.
			if (sizeImages != null && !sizeImages.equals("")) {
				totalImages = Long.parseLong(sizeImages);
			}
			if (totalImages > 0) {
				long finalDRCache = 0;
				// A stored drawables size of zero or less is treated as unknown, so it is measured
				// again through extractDrawablesSize.
				if(drawablesCache>0){
					finalDRCache=drawablesCache;
				}else{
					finalDRCache=GlobalConstants.extractDrawablesSize(this);
				}
				finalSize = totalImages - (cache+finalDRCache);
			}
			if (GlobalConstants.sharedPreferences.getBoolean("cache_all_images", false)) {
				// All images are cached (offline mode).
				imagesCategory
						.setTitle(String
								.format(getString(R.string.settings_group_images),
										getString(R.string.settings_group_images_subtitle_offline)));
				// In offline mode the Wi-Fi option is hidden. The online fallback below adds it
				// back.
				imagesCategory.removePreference(imagesWIFIOption);
				// Copied into final locals so the anonymous callback can capture them.
				final long finalTotal = finalSize, totalRaw = totalImages;
				new ImagesHandler(this).new RetrieveRemainingImages(
						new OnRetrieveRemainingImages() {
							@Override
							public void onResult(
									HashMap<String, String> remainingImages) {
								// A cache above 1 counts as images being present. Otherwise the
								// screen falls back to the online layout and clears
								// cache_all_images.
								if (cache > 1) {
									// Inside this branch cache is already above 1, so cacheNum
									// always ends as cache.
									long cacheNum=1;
									if(cache>1){cacheNum=cache;}
									deleteImages
											.setTitle(String
													.format(getString(R.string.settings_screen_switch_online),
															cacheNum));
									if (remainingImages != null
											&& remainingImages.size() > 0) {
										// The shown count has a floor of 1. For example, a
										// finalTotal of -1 or 0 shows as 1.
										long remainingNum=1;
										if(finalTotal>1){remainingNum=finalTotal;}
										downloadImages
												.setTitle(String
														.format(getString(R.string.settings_screen_download_restofimages),
																remainingNum));
									} else {
										imagesCategory
												.removePreference(downloadImages);
									}
								} else {
									imagesCategory
											.removePreference(deleteImages);
									imagesCategory
											.setTitle(String
													.format(getString(R.string.settings_group_images),
															getString(R.string.settings_group_images_subtitle_online)));
									downloadImages
											.setTitle(String
													.format(getString(R.string.settings_screen_switch_offline),
															totalRaw));
									imagesCategory.addPreference(imagesWIFIOption);
									// Committed so the next resume takes the online branch.
									GlobalConstants.editor.putBoolean(
											"cache_all_images", false);
									GlobalConstants.editor.commit();
								}
							}
						}).execute();
			} else {
				// Images are loaded online.
				imagesCategory.removePreference(deleteImages);
				// Online mode: the category title gets the online subtitle.
				imagesCategory
						.setTitle(String
								.format(getString(R.string.settings_group_images),
										getString(R.string.settings_group_images_subtitle_online)));
				// Shows the count still to download when it is known and positive. Otherwise it
				// shows the raw total.
				if (finalSize != -1 && finalSize > 0) {
					downloadImages
							.setTitle(String
									.format(getString(R.string.settings_screen_switch_offline),
											finalSize));
				} else {
					downloadImages
							.setTitle(String
									.format(getString(R.string.settings_screen_switch_offline),
											totalImages));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// closeActivity comes from the parent class. When it is set, nothing below runs, including
		// receiver registration, which is why onDestroy checks the same flag.
		if(closeActivity){
			this.finish();
		}else{
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		// Must run before any findPreference call below, which need the XML-defined rows.
		addPreferencesFromResource(R.xml.preferences);
		title = (TextView) findViewById(R.id.settings_header_title);
		titleVersion = (TextView) findViewById(R.id.settings_header_version);
		bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
		title.setText(getString(R.string.settings_screen_title));
		titleVersion.setText(getVersion());
		title.setTypeface(bold);
		titleVersion.setTypeface(bold);
		// Each registration here must pair with the unregister in onDestroy.
		IntentFilter filterClose = new IntentFilter("SETTINGS_CLOSE_BROADCAST");
		registerReceiver(receiverClose, filterClose);
		temperatureNames = getResources().getStringArray(R.array.temp_units);
		WindNames = getResources().getStringArray(R.array.wind_units);
		WindNamesGreek = getResources().getStringArray(R.array.wind_units_greek);
		preferenceScreen = getPreferenceScreen();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		distance = prefs.getString("distance_unit",
				GlobalConstants.DEFAULT_DISTANCE_UNIT);
		// Incremented by the language-row search below.
		int counter = 0;
		ListPreference Distancepref = (ListPreference) findPreference("distance_unit");
		ListPreference TempPref = (ListPreference) findPreference("temperature_unit");
		ListPreference WindPref = (ListPreference) findPreference("wind_unit");
		Preference languagePref = findPreference("language");
		CustomPreference update = (CustomPreference) findPreference("update_now");
		String tempValue = prefs.getString("temperature_unit",
				GlobalConstants.DEFAULT_TEMPERATURE_UNIT);
		String windValue = prefs.getString("wind_unit",
				GlobalConstants.DEFAULT_WIND_UNIT);
		languageValue = prefs.getString("language",
				GlobalConstants.DEFAULT_LANGUAGE);
		imagesCategory = (PreferenceCategory) findPreference("images_category");
		// When the image engine is off, the whole images category is removed (the else branch at
		// the end of this block).
		if (GlobalConstants.sharedPreferences.getBoolean("images_async_engine_status",
				false)) {
			imagesWIFIOption = (CheckBoxPreference) findPreference("wifi_images");
			// The checkbox shows the inverse of images_download_only_from_wifi: checked when the
			// flag is false.
			if (GlobalConstants.sharedPreferences.getBoolean(
					"images_download_only_from_wifi", false)) {
				imagesWIFIOption.setChecked(false);
			} else {
				imagesWIFIOption.setChecked(true);
			}
			deleteImages = (CustomPreference) findPreference("delete_images");
			downloadImages = (CustomPreference) findPreference("download_images");
			imagesWIFIOption
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							// Every click and change handler in this screen calls
							// footerManager.Close() first.
							footerManager.Close();
							if (newValue.toString().equals("true")) {
								((CheckBoxPreference) pref).setChecked(true);
								GlobalConstants.editor.putBoolean(
										"images_download_only_from_wifi",
										false);
								GlobalConstants.editor.commit();
							} else {
								((CheckBoxPreference) pref).setChecked(false);
								GlobalConstants.editor.putBoolean(
										"images_download_only_from_wifi",
										true);
								GlobalConstants.editor.commit();
							}
							// Returning false stops the framework from applying the new value. The
							// listener has already set the checkbox and written the inverted flag
							// itself.
							return false;
						}
					});
			deleteImages
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference pref) {
							footerManager.Close();
							clearImagesCacheDialog();
							// Returning false leaves the click unhandled, so the framework's
							// default click handling still runs.
							return false;
						}
					});
			downloadImages
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference pref) {
							footerManager.Close();
							// Switching to offline images needs a connection. The flag is
							// committed before MainActivity starts, and this screen then finishes.
							if (GlobalConstants.hasConnection(SettingsActivity.this)) {
								GlobalConstants.editor.putBoolean(
										"cache_all_images", true);
								GlobalConstants.editor.commit();
								Intent intentHome = new Intent(
										SettingsActivity.this, MainActivity.class);
								intentHome.putExtra("GUEST_ACTION_NUM", 3);
								intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentHome
										.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								SettingsActivity.this.startActivity(intentHome);
								SettingsActivity.this.overridePendingTransition(
										R.anim.push_right_in, R.anim.fadeout);
								SettingsActivity.this.finish();
								
							} else {
								// With no connection, the user gets a toast and an analytics event
								// is logged. Nothing is stored.
								Toast.makeText(
										SettingsActivity.this,
										getString(R.string.settings_option_notavailable_offline),
										Toast.LENGTH_SHORT).show();
								GlobalConstants
										.AnalyticsSendEvent(
												SettingsActivity.this,
												"ui_action",
												"in_app_update_android",
												"no_internet_check_for_available_images",
												0, true, true);
							}
							return false;
						}
					});
		} else {
			preferenceScreen.removePreference(imagesCategory);
		}
		// If storage permission is already held, the update manager starts at once. Otherwise a
		// permission request is made, and its answer is handled in onRequestPermissionsResult.
		update.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				footerManager.Close();
				if (PermissionsHandler.checkPermissionStorage(SettingsActivity.this)) {
					GlobalConstants.startUpdateManager(2, SettingsActivity.this);
				} else {
					PermissionsHandler.askForPermissionStorage(SettingsActivity.this,
							2);
				}
				return false;
			}
		});

		// The language row is kept only when more than one language exists and the option is
		// enabled.
		if (GlobalConstants.LANGUAGE_VALUES.length > 1 && GlobalConstants.SETTINGS_LANGUAGE_OPTION_ENABLED) {
			// returnIndexLanguages returns -1 for an unknown value, so the stored language must
			// appear in LANGUAGE_VALUES for this lookup to succeed.
			int result = returnIndexLanguages(languageValue);
			languagePref.setSummary(GlobalConstants.LANGUAGE_VALUES_NAMES[result]);
			if (this.getIntent().getExtras() != null) {
				if (this.getIntent().getExtras().getBoolean("language_open")) {
					int order = preferenceScreen
							.findPreference("settings_group_general").getOrder();
					PreferenceCategory cat;
					boolean found = false;
					// Count list rows up to the language preference.
					for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
						// Each category adds one to the counter, and each child before the
						// language row adds one more. For example, if language is the third child
						// of the first category, counter ends at 1 + 2 = 3. Assumes every
						// top-level entry is a PreferenceCategory and every child has a key.
						cat = (PreferenceCategory) preferenceScreen
								.getPreference(i);
						counter++;
						for (int j = 0; j < cat.getPreferenceCount(); j++) {
							if (cat.getPreference(j).getKey()
									.contentEquals("language")) {
								found = true;
								break;
							}
							counter++;
						}
						if (found) {
							break;
						}
					}
				}
			}
			languagePref
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							footerManager.Close();
							GlobalConstants.initLanguageSelector(SettingsActivity.this);
							return false;
						}
					});
		}else{
			// The language row sits in the general category, so it is removed from there.
			((PreferenceCategory) preferenceScreen.findPreference("settings_group_general")).removePreference(languagePref);
		}
		

		
			// The summary is set only for "km" or "miles", ignoring case. Any other value keeps
			// the summary from the XML.
			Distancepref
					.setEntries(GlobalConstants.DISTANCE_UNIT_VALUES_NAMES);
			Distancepref
					.setEntryValues(GlobalConstants.DISTANCE_UNIT_VALUES);
			if (distance.equalsIgnoreCase("km")) {
				Distancepref.setSummary(getString(R.string.settings_distance_km_name));
			} else if (distance.equalsIgnoreCase("miles")) {
				Distancepref.setSummary(getString(R.string.settings_distance_miles_name));
			}
			Distancepref
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							footerManager.Close();
							return false;
						}
					});
			Distancepref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							if (newValue.toString().equalsIgnoreCase("km")) {
								preference.setSummary(getString(R.string.settings_distance_km_name));
							} else if (newValue.toString().equalsIgnoreCase("miles")) {
								preference.setSummary(getString(R.string.settings_distance_miles_name));
							}
							// distance must be updated before SetDistanceRadius, which reads the
							// field. Returning true lets the framework store the new unit.
							distance = newValue.toString();
							SetDistanceRadius();
							return true;
						}
					});
		
		// Only the displayed entries change for the "el" locale. The entry values stay as defined
		// in the preference XML.
		if (GlobalConstants.getLocale(this).equalsIgnoreCase("el")) {
			WindPref.setEntries(WindNamesGreek);
		} else {
			WindPref.setEntries(WindNames);
		}
		// Mode 1 selects temperature and mode 2 selects wind.
		setSummaryforWindorTemp(TempPref, tempValue, 1);
		setSummaryforWindorTemp(WindPref, windValue, 2);
		TempPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				footerManager.Close();
				return false;
			}
		});
		// Returning true stores the chosen value after the summary is updated.
		TempPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setSummaryforWindorTemp(preference, newValue.toString(), 1);
				return true;
			}
		});
		WindPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				footerManager.Close();
				return false;
			}
		});
		WindPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setSummaryforWindorTemp(preference, newValue.toString(), 2);
				return true;
			}
		});
		}

	}

	/**
	 * Asks for confirmation before the cache is cleared. The eviction task must call init before
	 * onUpdate, because init is what creates evictionDialog. finished then dismisses the dialog,
	 * clears cache_all_images and switches the category to the online layout.
	 */
	public void clearImagesCacheDialog() {
		AlertDialog.Builder builder;

		// Uses the Material alert theme from API 21 (Lollipop) on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		} else{
			builder = new AlertDialog.Builder(this);
		}

		builder.setTitle(null);
		// Not cancelable, so the user must pick Yes or No.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.settings_clear_cache_warning));
		builder.setPositiveButton(getString(R.string.generic_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ImagesHandler(SettingsActivity.this).new evictCacheOnSessionRunning(
								new OnEvictionProgress() {
									@Override
									public void onUpdate(int current,int total) {
										evictionDialog.setProgress(current);
									}
									@Override
									public void init(int total) {
										evictionDialog = new ProgressDialog(SettingsActivity.this);
										evictionDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										evictionDialog.setMax(total);
										evictionDialog.setCancelable(false);
										evictionDialog.show();
									}
									@Override
									public void finished(boolean success) {
										if( evictionDialog != null &&evictionDialog.isShowing()) {
											evictionDialog.dismiss();
										}
										GlobalConstants.editor.putBoolean("cache_all_images", false);
										GlobalConstants.editor.commit();
										String sizeImages=GlobalConstants.getTotalImagesSize();
										long drawables=GlobalConstants.getTotalDrawablesSize();
										if(sizeImages!=null && !sizeImages.equals("")){
											// The offline size is the stored total minus
											// drawables. For example, 5000 - 300 = 4700. If the
											// stored total is missing or empty, the rows are left
											// unchanged.
											long offlineSize=Long.parseLong(sizeImages)-drawables;
											imagesCategory
													.setTitle(String
															.format(getString(R.string.settings_group_images),
																	getString(R.string.settings_group_images_subtitle_online)));
											downloadImages
													.setTitle(String
															.format(getString(R.string.settings_screen_switch_offline),
																	offlineSize));
											imagesCategory.removePreference(deleteImages);
											// Adds back rows that an earlier offline layout may
											// have removed.
											imagesCategory.addPreference(downloadImages);
											imagesCategory.addPreference(imagesWIFIOption);
										}
									}
								}).execute();
						}
				});

		// No only closes the dialog, which an AlertDialog button does by default.
		builder.setNegativeButton(getString(R.string.generic_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Linear, case-insensitive search of LANGUAGE_VALUES. Returns the first matching index, or -1
	 * when the value is absent or null.
	 */
	public int returnIndexLanguages(String value) {
		int res = -1;
		for (int i = 0; i < GlobalConstants.LANGUAGE_VALUES.length; i++) {

			if (GlobalConstants.LANGUAGE_VALUES[i].toString().equalsIgnoreCase(value)) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Finds the display name for a stored unit and sets it as the summary. Any caseMode other than
	 * 1 or 2 does nothing.
	 */
	public void setSummaryforWindorTemp(Preference pref, String value, int caseMode) {
		switch (caseMode) {
		case 1:
			// The value is uppercased with the default locale and matched as a prefix. For
			// example, "x" matches the first name starting with "X". With no match, index 0 is
			// used.
			int pos = 0;
			for (int i = 0; i < temperatureNames.length; i++) {
				if (temperatureNames[i]
						.startsWith(value.toUpperCase(Locale.getDefault()))) {
					pos = i;
					break;
				}
			}
			pref.setSummary(temperatureNames[pos]);
			break;

		case 2:
			// Wind values are matched as a prefix without changing case, and fall back to index 0.
			// The Greek array is then read at the same index.
			int posWind = 0;
			for (int i = 0; i < WindNames.length; i++) {
				if (WindNames[i].startsWith(value)) {
					posWind = i;
					break;
				}
			}
			if (GlobalConstants.getLocale(this).equalsIgnoreCase("el")) {
				pref.setSummary(WindNamesGreek[posWind]);
			} else {
				pref.setSummary(WindNames[posWind]);
			}

			break;
		}
	}

	/**
	 * Converts the stored search radius when the distance unit changes. DISTANCE_ARRAY_VALUES and
	 * DISTANCE_ARRAY_VALUES_MILES are read by the same index, so they must line up. For example, a
	 * radius found at index 2 of the old unit's array is replaced by index 2 of the new one. If no
	 * match is found, nothing is written.
	 */
	public void SetDistanceRadius() {
		radius = prefs.getString("search_radius",
				GlobalConstants.DEFAULT_DISTANCE_ARRAY_UNIT);
		int position = -1;
		// distance already holds the new unit here, so a switch to km looks up the old radius in
		// the miles array.
		if (distance.equalsIgnoreCase("Km")) {
			for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++) {
				if (GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString().equalsIgnoreCase(radius)) {
					position = i;
					break;
				}
			}
			// radius keeps the value read before this conversion, not the value just written.
			if(position>=0){
				GlobalConstants.editor.putString("search_radius",
						GlobalConstants.DISTANCE_ARRAY_VALUES[position].toString());
				GlobalConstants.editor.commit();
			}
		} else {
			for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++) {
				if (GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString().equalsIgnoreCase(radius)) {
					position = i;
					break;
				}
			}
			if(position>=0){
				GlobalConstants.editor.putString("search_radius",
						GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[position].toString());
				GlobalConstants.editor.commit();
			}
			
		}
	}

	/**
	 * Sets the radius row's entries to match the current unit, then shows the name at radius's
	 * index. A null or unmatched radius shows the first name.
	 */
	public void setupDistanceRadiusSetting() {
			ListPreference SearchRadiusPref = (ListPreference) findPreference("search_radius");
			if (distance.equalsIgnoreCase("Km")) {
				SearchRadiusPref.setEntryValues(GlobalConstants.DISTANCE_ARRAY_VALUES);
				SearchRadiusPref.setEntries(GlobalConstants.DISTANCE_ARRAY_NAMES_KM);
			} else {
				SearchRadiusPref.setEntryValues(GlobalConstants.DISTANCE_ARRAY_VALUES_MILES);
				SearchRadiusPref.setEntries(GlobalConstants.DISTANCE_ARRAY_NAMES_MILES);
			}
			int position = 0;
			if (distance.equalsIgnoreCase("Km")) {
				for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++) {
					if (GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString().equalsIgnoreCase(radius)) {
						position = i;
						break;
					}
				}
				SearchRadiusPref.setSummary(GlobalConstants.DISTANCE_ARRAY_NAMES_KM[position].toString());
			} else {
				for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++) {
					if (GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString().equalsIgnoreCase(radius)) {
						position = i;
						break;
					}
				}
				SearchRadiusPref.setSummary(GlobalConstants.DISTANCE_ARRAY_NAMES_MILES[position].toString());
			}
			// Updates the summary from the chosen value, falling back to index 0 when it is not
			// found. Returning true stores the value.
			SearchRadiusPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,Object newValue) {
							if (distance.equalsIgnoreCase("Km")) {
								// This position is a new local that shadows the outer one.
								int position = 0;
								for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES.length; i++) {
									if (GlobalConstants.DISTANCE_ARRAY_VALUES[i].toString()
											.equalsIgnoreCase(newValue.toString())) {
										position = i;
										break;
									}
								}
								preference.setSummary(GlobalConstants.DISTANCE_ARRAY_NAMES_KM[position].toString());
							} else {
								int position = 0;
								for (int i = 0; i < GlobalConstants.DISTANCE_ARRAY_VALUES_MILES.length; i++) {
									if (GlobalConstants.DISTANCE_ARRAY_VALUES_MILES[i].toString()
											.equalsIgnoreCase(newValue.toString())) {
										position = i;
										break;
									}
								}
								preference.setSummary(GlobalConstants.DISTANCE_ARRAY_NAMES_MILES[position]
										.toString());
							}
							return true;
						}
					});

	}

	@Override
	protected int getLayoutResourceId() {
		// Supplies the settings layout for this screen.
		return R.layout.settings;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when onCreate got past the closeActivity check, because that is the
		// only path that registered the receiver.
		if(!closeActivity){
			unregisterReceiver(receiverClose);	
		}
	}

	/**
	 * Builds the version label as "<label> <versionName> (<versionCode>C<config>D<db><patch>)".
	 * For example, name 2.1, code 40, config 7, db 3 and an empty patch give "… 2.1 (40C7D3)". The
	 * patch key is prefixed with the selected language. Returns null when the package lookup
	 * fails.
	 */
	public String getVersion() {

		String patchLocalVersion=GlobalConstants.sharedPreferences.getString(GlobalConstants.getSelectedLanguage() + "_executed_patch_version", "");
		String configV = GlobalConstants.sharedPreferences.getString("config_version", GlobalConstants.LOCAL_CONFIG_VERSION);
		String DBV = GlobalConstants.sharedPreferences.getString("db_versions", GlobalConstants.LOCAL_DB_VERSION);
		PackageInfo info;
		PackageManager manager;
		String v = null;
		manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
			v = getString(R.string.version) + " "
					+ info.versionName + " ("+info.versionCode+"C"+configV+"D"+DBV+patchLocalVersion+")";
		} catch (PackageManager.NameNotFoundException e) {
			if (GlobalConstants.LOGENABLE) {
				e.printStackTrace();
			}
		}
		return v;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Handles the storage request made by the update row. Location results are ignored, and
	    // other request codes go to the parent.
	    switch (requestCode) {

	        case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_LOCATION: {
	            break;
	        }
	        case PermissionsHandler.REQUEST_CODE_ASK_PERMISSION_STORAGE: {
	            // Set before the result is checked, so it applies to both grant and denial.
	            PermissionsHandler.freePermissionStorage = true;
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	GlobalConstants.editor.putBoolean("hasStoragePermission", true);
	            	GlobalConstants.editor.commit();
	            	// On grant, the permission is recorded and the update continues as if it had
	            	// been allowed from the start.
	            	GlobalConstants.startUpdateManager(2, this);
	            	break;
	            } else {
	            	// After a denial, a false rationale flag means the user chose not to be asked
	            	// again, so only the app settings page can grant it.
	            	boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
	            	if (!showRationale) {
	            		showGoForSettingsDialog(R.string.permission_never_ask_storage);
	            	}  else {
	            	    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
	            	        showRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_denied_storage);
	            	    }
	            	}
	            }
	            break;
	        }
	        default: {
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}

	/**
	 * Explains why storage access is needed, and asks again when the user agrees.
	 */
	public void showRationale(String permission, int message) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(SettingsActivity.this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(SettingsActivity.this);
		}
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(getApplicationContext().getString(R.string.change_settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionsHandler.askForPermissionStorage(SettingsActivity.this, 2);
					}
				});
		builder.setNegativeButton(getString(R.string.generic_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends the user to this app's system details page through a "package:" URI, where the
	 * permission can be granted by hand.
	 */
	public void showGoForSettingsDialog(int message) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(SettingsActivity.this,
					android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(SettingsActivity.this);
		}
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(getApplicationContext().getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				            Intent intent = new Intent();
				            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				            Uri uri = Uri.fromParts("package", getPackageName(), null);
				            intent.setData(uri);
				            startActivity(intent);
				            dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.generic_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});		
		AlertDialog alert = builder.create();
		alert.show();
	}

}

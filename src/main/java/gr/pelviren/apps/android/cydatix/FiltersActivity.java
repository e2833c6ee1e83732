/*
 * Builds the menu screen for one main filter, whose id, title and code come in as intent extras.
 * It offers up to four rows: all results, by type, by location and recommended, with a promo image
 * on top. onCreate binds the views, may switch the shared home item to the one matching the
 * filter, and then fills the title and each row; a row whose cache count is too low is hidden
 * together with its separator. SetPromo loads banner images in the background from the filter's
 * cat_banner, or from a default remote name. Its success callback sets hasBgImage, which onResume
 * reads before logging a promo view. onClick sends each row to another screen, or straight to the
 * one matching entity when there is a single result, and reads and writes shared state held in
 * GlobalConstants.
 */
package gr.pelviren.apps.android.cydatix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.CategoryBanner;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.entities.Filter;
import gr.pelviren.apps.android.cydatix.entities.PromoItem;
import gr.pelviren.apps.android.cydatix.handlers.ActionHandler;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class FiltersActivity extends TopActivity implements View.OnClickListener {
	private RelativeLayout filters_container;
	private ScrollView scroll_container;
	private RelativeLayout filters_row1;
	private RelativeLayout filters_row2;
	private RelativeLayout filters_row3;
	private RelativeLayout filters_row4;
	/**
	 * Key into GlobalConstants.mainfilters, taken from the "filterID" extra; it stays null when
	 * the intent has no extras, and is then concatenated as the text "null" into image names.
	 */
	private String filterId;
	/**
	 * Starts as the shared home item and is replaced in onCreate by the home item whose action cid
	 * matches filterId; setTitleAndSubtitle falls back on it.
	 */
	private PromoItem item;
	private FrameLayout back_frame;
	private TextView title;
	private TextView subTitle;
	private TextView backTitle;

	private ImageView filters_logo;
	private ImageView menu_screen_icon1;
	private ImageView menu_screen_icon2;
	private ImageView menu_screen_icon3;
	private ImageView menu_screen_icon4;
	private ImageView menu_back_arrow;
	private TextView filters_all;
	private TextView filters_Type;
	private TextView filters_location;
	private TextView filters_recommended;
	private TextView sub_filters_all;
	private TextView sub_filters_type;
	private TextView sub_filters_location;
	private TextView sub_filters_recommended;
	private RelativeLayout grey_separator1;
	private RelativeLayout grey_separator2;
	private RelativeLayout grey_separator3;
	private RelativeLayout grey_separator4;
	/**
	 * Set by SetPromo only when the filter has a banner; onClick (logo tap) and onResume do
	 * nothing banner-related while it is null.
	 */
	private CategoryBanner catBanner;
	/**
	 * Shared loader for default-image requests; the banner-specific branches in SetPromo create a
	 * fresh ImagesHandler for each load instead.
	 */
	ImagesHandler imageHandler = new ImagesHandler(FiltersActivity.this);
	private RelativeLayout mainLayout;
	private String activity_title = "";
	private ImageView bookingLogo;
	/**
	 * Becomes true only inside a background-image load callback that reported success, so onResume
	 * logs the promo view only once that load has finished.
	 */
	private boolean hasBgImage = false;
	/**
	 * Not used on this screen itself; it is forwarded unchanged to every child screen started from
	 * onClick.
	 */
	private String filterCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited closeActivity flag is set, the screen finishes at once and binds no
		// views, so no other method here may rely on the fields being set.
		if (closeActivity) {
			finish();
		} else {
			// Missing extras leave filterId and filterCode null and activity_title as the empty
			// string.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				filterId = bundle.getString("filterID");
				activity_title = bundle.getString("activity_title");
				filterCode =  bundle.getString("filterCode");
			}
			
			mainLayout = (RelativeLayout) findViewById(R.id.root_view);

			filters_logo = (ImageView) findViewById(R.id.filters_logo);
			menu_screen_icon1 = (ImageView) findViewById(R.id.menu_screen_row_icon1);
			menu_screen_icon2 = (ImageView) findViewById(R.id.menu_screen_row_icon2);
			menu_screen_icon3 = (ImageView) findViewById(R.id.menu_screen_row_icon3);
			menu_screen_icon4 = (ImageView) findViewById(R.id.menu_screen_row_icon4);
			menu_back_arrow = (ImageView) findViewById(R.id.menu_back_arrow);
			scroll_container = (ScrollView) findViewById(R.id.scroll_container);
			filters_all = (TextView) findViewById(R.id.filters_all);
			filters_Type = (TextView) findViewById(R.id.filters_type);
			filters_location = (TextView) findViewById(R.id.filters_location);
			filters_recommended = (TextView) findViewById(R.id.filters_recommended);
			sub_filters_all = (TextView) findViewById(R.id.sub_filters_all);
			sub_filters_type = (TextView) findViewById(R.id.sub_filters_type);
			sub_filters_location = (TextView) findViewById(R.id.sub_filters_location);
			sub_filters_recommended = (TextView) findViewById(R.id.sub_filters_recommended);
			filters_container = (RelativeLayout) findViewById(R.id.filters_container);
			filters_row1 = (RelativeLayout) findViewById(R.id.filters_row1);
			filters_row2 = (RelativeLayout) findViewById(R.id.filters_row2);
			filters_row3 = (RelativeLayout) findViewById(R.id.filters_row3);
			filters_row4 = (RelativeLayout) findViewById(R.id.filters_row4);
			back_frame = (FrameLayout) findViewById(R.id.back_frame);
			title = (TextView) findViewById(R.id.title);
			subTitle = (TextView) findViewById(R.id.subtitle);

			backTitle = (TextView) findViewById(R.id.back_title);
			bookingLogo = (ImageView) findViewById(R.id.booking_logo);

			grey_separator1 = (RelativeLayout) findViewById(R.id.home_screen_catrow_seperator2);
			grey_separator2 = (RelativeLayout) findViewById(R.id.home_screen_catrow_seperator3);
			grey_separator3 = (RelativeLayout) findViewById(R.id.home_screen_catrow_seperator4);
			grey_separator4 = (RelativeLayout) findViewById(R.id.home_screen_catrow_seperator5);

			// All four rows and the logo share this activity as their listener; onClick tells them
			// apart by comparing view identity.
			filters_row1.setOnClickListener(this);
			filters_row2.setOnClickListener(this);
			filters_row3.setOnClickListener(this);
			filters_row4.setOnClickListener(this);
			filters_logo.setOnClickListener(this);

			// set the logo depending on the mainfilters id
			int resid = GlobalConstants.getDrawable(GGApplication.getInstance(),
					GlobalConstants.replaceImgTags(GlobalConstants.filterPrefix
							+ filterId + "_image.jpg"));
			// The name is filterPrefix + filterId + "_image.jpg"; for a filter id of 7 it ends in
			// "7_image.jpg". The bundled drawable is shown first so something appears before
			// SetPromo's remote background load (backArrow true, iconImage false) can replace it.
			filters_logo.setImageResource(resid);
			filters_logo.setVisibility(View.VISIBLE);
			SetPromo(filters_logo, true, false, GlobalConstants.filterPrefix
					+ filterId + "_image.jpg");

			// When the current home item points at a different cid, the first entry of homeItems
			// with the same cid (compared ignoring case) becomes the item. Global category slots 1
			// to 3 and the home item are updated only when that cid also names a known filter.
			item = GlobalConstants.getHomeItem();
			if (item != null && item.action != null && item.action.cid != null
					&& filterId != null
					&& !filterId.equalsIgnoreCase(item.action.cid)) {
				for (int i = 0; i < GlobalConstants.homeItems.size(); i++) {
					if (GlobalConstants.homeItems.get(i).action != null
							&& GlobalConstants.homeItems.get(i).action.cid != null
							&& GlobalConstants.homeItems.get(i).action.cid
									.equalsIgnoreCase(filterId)) {
						item = GlobalConstants.homeItems.get(i);
						Filter cat = GlobalConstants.mainfilters
								.get(item.action.cid);
						if (cat != null) {
							// set the home item to navigate paths
							GlobalConstants.setCategoryInfo(cat.filterID, 1);
							GlobalConstants.setCategoryInfo(cat.filterName, 2);
							GlobalConstants.setCategoryInfo(cat.shortName, 3);
							GlobalConstants.setHomeItem(item, 1);
						}
						break;
					}
				}
			}

			// set title and row labels
			setTitleAndSubtitle();
			// Without a filter id only the type row is hidden; the other rows keep their layout
			// defaults and no labels, icons or counts are loaded.
			if (filterId != null) {
				Filter category = GlobalConstants.mainfilters.get(filterId); // get
																				// category
				setAllLabel(category); // set all icon and label
				setTypeLabel(category); // set type icon and label
				setLocationLabel(category); // set location icon and label
				setRecommendedLabel(category); // set recommended icon and label

			} else {
				filters_row2.setVisibility(RelativeLayout.GONE);

			}// else
		}// else
	}// onCreate

	/**
	 * Loads an image into v. iconImage chooses the banner's icon fields over its background
	 * fields, and defaultImageName is the fallback. With no filter id nothing happens. Any failed
	 * load leaves v as it was, because every callback acts only on success.
	 */
	public void SetPromo(final ImageView v, boolean backArrow,
			boolean iconImage, String defaultImageName) {

		if (filterId != null) {
			if (GlobalConstants.mainfilters != null
					&& GlobalConstants.mainfilters.get(filterId) != null
					&& GlobalConstants.mainfilters.get(filterId).cat_banner != null) {
				// Overwrites the field on each call; since every call uses the same filterId, all
				// calls store the same banner.
				catBanner = GlobalConstants.mainfilters.get(filterId).cat_banner;

				if (iconImage) {
					if (catBanner.iconName != null) {
						ImagesHandler ih = new ImagesHandler(FiltersActivity.this);
						ih.LoadWebAdAsync(v, catBanner.iconRemotePath,
								catBanner.iconName, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if (status == true) {
											v.setVisibility(ImageView.VISIBLE);
										}
									}
								}, null);

					} else {
						// The fallback URL is PROMO_REMOTEPATH_URL + DEVICE_DPI_NAME + "_" +
						// defaultImageName. With a DPI name D and an image name N, it is the base
						// followed by D_N, and N is also used as the local image name.
						imageHandler.LoadWebAdAsync(v,
								GlobalConstants.PROMO_REMOTEPATH_URL
										+ GlobalConstants.DEVICE_DPI_NAME
										+ "_" + defaultImageName,
								defaultImageName, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if (status == true) {
											v.setVisibility(ImageView.VISIBLE);	
										}
									}
								}, null);
					}
				} else {
					if (catBanner.bgName != null) {
						ImagesHandler ih = new ImagesHandler(
								FiltersActivity.this);
						ih.LoadWebAdAsync(v, catBanner.promoTopRemotePath,
								catBanner.bgName, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if (status == true) {
											// Recorded here, inside the callback, so onResume can
											// tell whether the promo background was actually shown
											// before logging it.
											hasBgImage = true;
											v.setVisibility(ImageView.VISIBLE);
											if (catBanner.bgColor != null){
												// The banner's background colour is applied only
												// after its image has loaded; Color.parseColor
												// throws IllegalArgumentException for a string it
												// cannot parse.
												mainLayout.setBackgroundColor(Color.parseColor(catBanner.bgColor));
											}
										
										}
									}
								}, null);

					} else {
						imageHandler.LoadWebAdAsync(v,
								GlobalConstants.PROMO_REMOTEPATH_URL
										+ GlobalConstants.DEVICE_DPI_NAME
										+ "_" + defaultImageName,
								defaultImageName, new ImagesHandler.OnImageLoading() {

									@Override
									public void onResult(boolean status) {
										if (status == true) {
											v.setVisibility(ImageView.VISIBLE);
										}
									}
								}, null);
					}
				}
			} else {
				// With no banner for this filter, both icon and background requests use the
				// default remote name built from the DPI name and defaultImageName.
				imageHandler.LoadWebAdAsync(v,
						GlobalConstants.PROMO_REMOTEPATH_URL
								+ GlobalConstants.DEVICE_DPI_NAME + "_"
								+ defaultImageName, defaultImageName,
						new ImagesHandler.OnImageLoading() {

							@Override
							public void onResult(boolean status) {
								if (status == true) {
									v.setVisibility(ImageView.VISIBLE);
								}
							}
						}, null);
			}

			// The arrow and back title are tinted only when a banner with a backArrowColor exists;
			// otherwise they keep their layout colours.
			if (backArrow) {
				if (catBanner != null) {
					if (catBanner.backArrowColor != null) {
						BitmapDrawable colouredArrow = getColoredBitmap(
								Color.parseColor(catBanner.backArrowColor),
								FiltersActivity.this, R.drawable.back_arrow);
						Bitmap bitmap = colouredArrow.getBitmap();
						menu_back_arrow.setImageBitmap(bitmap);
						backTitle.setTextColor(Color.parseColor(catBanner.backArrowColor));
					}
				}
			}
		}
	}

	/**
	 * Returns a recoloured copy of a drawable resource at the same size, in ARGB_8888. Each pixel
	 * is read and written one at a time, so the cost grows with width times height.
	 */
	private BitmapDrawable getColoredBitmap(int newColor, Context c, int source) {
	    Bitmap black = BitmapFactory.decodeResource(c.getResources(), source);
	    Bitmap bitmap = Bitmap.createBitmap(black.getWidth(), black.getHeight(), Bitmap.Config.ARGB_8888);

	    int A, R, G, B;
	    int pixel;
	    for (int x = 0; x < black.getWidth(); x++) {
	        for (int y = 0; y < black.getHeight(); y++) {
	            // get pixel color
	            pixel = black.getPixel(x, y);
	            // Only the packed value 0 (fully transparent black) is copied unchanged. For
	            // example, source 0x80000000 with newColor 0xFFFF0000 becomes 0x80FF0000.
	            if (pixel != 0) {
	                A = Color.alpha(pixel);
	                R = Color.red(newColor);
	                G = Color.green(newColor);
	                B = Color.blue(newColor);
	                // recolour every non-transparent pixel, keeping its alpha
	                pixel = Color.argb(A, R, G, B);
	            }
	            bitmap.setPixel(x, y, pixel);
	        }
	    }
	    return new BitmapDrawable(c.getResources(), bitmap);
	}

	@Override
	public void onBackClick(View v) {
		// Finishing before overridePendingTransition lets the slide-right animation apply to this
		// exit.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.filters;
	}

	@Override
	public void onClick(View v) {
		// Opens the type list, passing the id under "filterID" and the row's current label under
		// "subfilter_title"; the other rows use "fltCatID" and "subfilters_title" instead.
		if (v == filters_row2) {
			// GA Category.
			GlobalConstants.AnalyticsSendEvent(this, "ui_action",
					"home_filter_by_category_selection", "main_category="
							+ filterId, 0, true, true);

			Intent i2 = new Intent(FiltersActivity.this, CategoriesActivity.class);
			i2.putExtra("filterID", filterId);
			i2.putExtra("activity_title", this.title.getText());
			i2.putExtra("filterCode", filterCode);
			if (filters_Type.getText().toString() != null) {
				i2.putExtra("subfilter_title", filters_Type.getText()
						.toString());
			}
			startActivity(i2);
			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		} else if (v == filters_row1) {
			// The booking branch applies when booking is enabled and either filterId or category
			// slot 1 equals the accommodation id written as a decimal string, compared ignoring
			// case.
			if (GlobalConstants.BOOKING_ENABLED_CATEGORY
					&& ((filterId != null && (filterId
							.equalsIgnoreCase(Integer
									.toString(Enumerations.CategoryTypeID.ACCOMMODATION
											.getValue()))) || (GlobalConstants
							.getCategoryInfo(1) != null && GlobalConstants
							.getCategoryInfo(1).equalsIgnoreCase(
									Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION
											.getValue())))))) {
				String uriString = GlobalConstants.BOOKING_CATEGORY_URL;
				String lang = GlobalConstants.getSelectedLanguage();
				// A selected language of "gr" is sent as "el", so for example "gr" turns
				// "@@LANG@@" in the URL into "el". replaceAll reads its first argument as a regex,
				// and this one has no special characters.
				if (lang.equalsIgnoreCase("gr")) {
					lang = "el";
				}
				uriString = uriString.replaceAll("@@LANG@@", lang);
				// The same URL opens either in the in-app WebBrowser or in an external viewer
				// through ACTION_VIEW, depending on a global switch.
				if (!GlobalConstants.BOOKING_URL_OPEN_IN_EXTERNAL) {
					Intent i = new Intent(FiltersActivity.this, WebBrowser.class);
					i.putExtra("urlString", uriString);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(uriString));
					startActivity(i);
				}
				GlobalConstants
						.AnalyticsSendEvent(
								FiltersActivity.this,
								"ui_action",
								"booking.com",
								"screen=category_main&url=" + uriString,
								0, true, true);
			} else {
				// GA Category.
				GlobalConstants.AnalyticsSendEvent(this, "ui_action",
						"home_filter_all_selection", "main_category=" + filterId,
						0, true, true);
				int resultCount = CacheConstants.getCountAllEntitiesFromFilterId(filterId,
						this);
				// Exactly one entity skips the results list. An entity with url_content opens in
				// the browser; any other entity is placed alone in the shared innerDetailsPageList
				// for InnerDetailsPage to read. A count of 0 or more than 1 goes to ResultsList.
				if (resultCount == 1) {
					Filter category = GlobalConstants.mainfilters.get(filterId);
					Entity e = CacheConstants.getCompleteEntity(FiltersActivity.this,
							null, null, filterId, null, category.filterTypeID,
							false);
					// If the entity lookup returns null, the tap does nothing beyond the analytics
					// event already sent.
					if (e != null) {
						if (e.url_content != null) {
							Intent i = new Intent(FiltersActivity.this, WebBrowser.class);
							i.putExtra("urlString", GlobalConstants.replaceUrlUnits(e.url_content));
							i.putExtra("isFavourite", e.is_favourite);
							i.putExtra("entityId", e.id);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
						} else {
							// The shared list is replaced, not appended to, so the details page
							// sees only this entity.
							GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
							GlobalConstants.innerDetailsPageList.add(e);
							Intent i = new Intent(FiltersActivity.this,
									InnerDetailsPage.class);
							i.putExtra("fltCatID", filterId);
							i.putExtra("showAdvertorial", true);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
						}
					}
				} else {
				Intent i = new Intent(FiltersActivity.this, ResultsList.class);
				i.putExtra("fltCatID", filterId);
				// The "all" flag makes ResultsList show every entity of the filter, in contrast to
				// the "recommendation" flag used by the fourth row.
				i.putExtra("all", true);
				i.putExtra("activity_title", this.title.getText());
				i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
				i.putExtra("filterCode", filterCode);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

			}}
		} else if (v == filters_row3) {
			// GA Category.
			GlobalConstants.AnalyticsSendEvent(this, "ui_action",
					"home_filter_by_location_selection", "main_category="
							+ filterId, 0, true, true);
			
			Intent i3 = new Intent(FiltersActivity.this, LocationsActivity.class);
			i3.putExtra("fltCatID", filterId);
			i3.putExtra("activity_title", this.title.getText());
			i3.putExtra("filterCode", filterCode);
			// Level 1 marks the location list as starting at its top level for this filter.
			i3.putExtra("fltLevel", 1);
			if (filters_location.getText().toString() != null) {
				i3.putExtra("subfilters_title", filters_location.getText()
						.toString());
			}
			startActivity(i3);
			overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
		} else if (v == filters_row4) {
			// GA Category.
			GlobalConstants.AnalyticsSendEvent(this, "ui_action",
					"home_filter_recommended_selection", "main_category="
							+ filterId, 0, true, true);
			// Recommended entities are counted by the filter's filterCode, which is null when
			// filterId is not in mainfilters.
			int resultCount = CacheConstants.getCountOfRecommendedEntities(
					GlobalConstants.mainfilters.get(filterId) != null ? GlobalConstants.mainfilters.get(filterId).filterCode : null, this);
			if (resultCount == 1) {
				Filter category = GlobalConstants.mainfilters.get(filterId);
				Entity e = CacheConstants.getCompleteEntity(this,
						null, null, filterId, null, category.filterTypeID,
						true);
				if (e != null) {
					if (e.url_content != null) {
						Intent i = new Intent(FiltersActivity.this, WebBrowser.class);
						i.putExtra("urlString", GlobalConstants.replaceUrlUnits(e.url_content));
						i.putExtra("isFavourite", e.is_favourite);
						i.putExtra("entityId", e.id);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
					} else {
						GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
						GlobalConstants.innerDetailsPageList.add(e);
						Intent i = new Intent(FiltersActivity.this,
								InnerDetailsPage.class);
						// Unlike the first row, the details page gets its filter id from global
						// category slot 1, not from filterId.
						i.putExtra("fltCatID", GlobalConstants.getCategoryInfo(1));
						i.putExtra("showAdvertorial", true);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

					}
				}
			} else {
				Intent i = new Intent(FiltersActivity.this, ResultsList.class);
				i.putExtra("fltCatID", filterId);
				i.putExtra("recommendation", true);
				i.putExtra("activity_title", this.title.getText());
				i.putExtra("comingFrom", GlobalConstants.OPEN_RESULTS_LIST);
				i.putExtra("filterCode", filterCode);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

			}
		} else if (v == filters_logo) {
			// The logo acts only when the banner carries an action; its analytics label joins the
			// filter id, the DPI-prefixed background name and the action's own analytics string.
			if (catBanner != null) {
				if (catBanner.action != null) {
					ActionHandler actionHandler = new ActionHandler(
							catBanner.action, FiltersActivity.this, filterId, null);
					actionHandler.handleAction(actionHandler);

					// Analytics event log for promo advertisement.
					GlobalConstants
							.AnalyticsSendEvent(
									this,
									"promo_events",
									"menu_click",
									"top_category="
											+ filterId
											+ "&background_image="
											+ GlobalConstants.DEVICE_DPI_NAME
											+ "_"
											+ catBanner.bgName
											+ "&"
											+ catBanner.action
													.constructAnalyticsString(-1,
															-1), 0, true, true);
				}
			}
		}
	}

	/**
	 * The no-argument variant dims the back arrow and its title to half opacity before finishing
	 * with the same slide-right transition.
	 */
	public void onBackClick() {
		GlobalConstants.setAlpha(menu_back_arrow, 0.5F);
		GlobalConstants.setAlpha(backTitle, 0.5F);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}

	@Override
	public void onResume() {
		// The screen view is logged on every resume, including when returning from a child screen.
		super.onResume();
		// Log in analytics library.
		GlobalConstants.AnalyticsSendView(this,
				"home_filters");
		GlobalConstants.AnalyticsSendEvent(this, "screen_view",
				"home_filters", null, 0, true, true);

		if (catBanner != null) {
			if (catBanner.bgName != null) {
				// The promo view counts only when a banner background was named and its load
				// succeeded.
				if (hasBgImage) {
					// Advertising screen view
					GlobalConstants
							.AnalyticsSendEvent(
									this,
									"promo_events",
									"menu_view",
									"top_category="
											+ filterId
											+ "&background_image="
											+ GlobalConstants.DEVICE_DPI_NAME
											+ "_" + catBanner.bgName, 0, true,
									true);
				}
			}
		}
	}

	public void setAllLabel(Filter category) {
		// For the accommodation filter with booking enabled, the main label is hidden and the
		// booking logo and booking sub-label are shown instead.
		if (GlobalConstants.BOOKING_ENABLED_CATEGORY
				&& ((filterId != null && (filterId
						.equalsIgnoreCase(Integer
								.toString(Enumerations.CategoryTypeID.ACCOMMODATION
										.getValue()))) || (GlobalConstants
						.getCategoryInfo(1) != null && GlobalConstants
						.getCategoryInfo(1)
						.equalsIgnoreCase(
								Integer.toString(Enumerations.CategoryTypeID.ACCOMMODATION
										.getValue())))))
				&& GlobalConstants.BOOKING_ENABLED_CATEGORY) {
			bookingLogo.setVisibility(View.VISIBLE);
			filters_all.setVisibility(View.GONE);
			sub_filters_all.setVisibility(TextView.VISIBLE);
			bookingLogo.setImageResource(R.drawable.booking_logo);
			sub_filters_all.setText(R.string.booking_label);
		}

		// set all label
		if (category != null && category.allClassificationName != null) {
			filters_all.setText(category.allClassificationName);
		} else {
			// Shared preferences are created on first need; a missing key gives an empty label.
			if (GlobalConstants.sharedPreferences == null) {
				GlobalConstants.initSharedPreferences(this);
			}
			filters_all
					.setText(GlobalConstants.sharedPreferences.getString(
							"ALL_DEFAULT_LABEL_NAME", ""));

		}

		// set all sublabel
		if (category != null && category.subTitleAll != null) {
			sub_filters_all.setText(category.subTitleAll);
		}
		// All four row icons use the same name, filterIconPrefix + filterId + "_icon.png". Each
		// shows the bundled drawable first, then SetPromo tries the banner icon with no back-arrow
		// tint.
		menu_screen_icon1.setImageResource(GlobalConstants
				.getDrawable(GGApplication.getInstance(),
						GlobalConstants.replaceImgTags(GlobalConstants.filterIconPrefix
				+ filterId + "_icon.png")));
		SetPromo(menu_screen_icon1, false, true,
				GlobalConstants.filterIconPrefix + filterId + "_icon.png");
	}

	public void setTypeLabel(Filter category) {
		// The type row stays visible only when the filter has at least two children; with 0 or 1,
		// the row and its separator are hidden.
		if (CacheConstants.checkIfFilterHasChildren(filterId, this) > 1) {

			// set type label
			if (category != null && category.catClassificationName != null) {
				filters_Type.setText(category.catClassificationName);
			} else {
				if (GlobalConstants.sharedPreferences == null) {
					GlobalConstants.initSharedPreferences(this);
				}
				filters_Type
						.setText(GlobalConstants.sharedPreferences.getString(
								"CAT_DEFAULT_CLASSIFICATION_NAME", ""));

			}
			// set sub type label
			if (category != null && category.subTitleType != null) {
				sub_filters_type.setText(category.subTitleType);
			}
			menu_screen_icon2.setImageResource(GlobalConstants
					.getDrawable(GGApplication.getInstance(),
							GlobalConstants.replaceImgTags(GlobalConstants.filterIconPrefix
					+ filterId + "_icon.png")));
			SetPromo(menu_screen_icon2, false, true,
					GlobalConstants.filterIconPrefix + filterId + "_icon.png");

		} else {
			filters_row2.setVisibility(RelativeLayout.GONE);
			grey_separator2.setVisibility(RelativeLayout.GONE);
		}
	}

	public void setLocationLabel(Filter category) {
		// Locations are counted with a null second argument, and the row is shown only for two or
		// more.
		if (CacheConstants.getCountLocationsFromFilterID(filterId, null, this) > 1) {

			// set location label
			if (category != null && category.locClassificationName != null) {
				filters_location.setText(category.locClassificationName);
			} else {
				if (GlobalConstants.sharedPreferences == null) {
					GlobalConstants.initSharedPreferences(this);
				}
				filters_location.setText(GlobalConstants.sharedPreferences
						.getString("LOC_DEFAULT_CLASSIFICATION_NAME", ""));
			}
			// set sublocation label
			if (category != null && category.subTitleLocation != null) {
				sub_filters_location.setText(category.subTitleLocation);
			}

			menu_screen_icon3.setImageResource(GlobalConstants
					.getDrawable(GGApplication.getInstance(),
							GlobalConstants.replaceImgTags(GlobalConstants.filterIconPrefix
					+ filterId + "_icon.png")));
			SetPromo(menu_screen_icon3, false, true,
					GlobalConstants.filterIconPrefix + filterId + "_icon.png");
		} else {
			filters_row3.setVisibility(RelativeLayout.GONE);
			grey_separator3.setVisibility(RelativeLayout.GONE);
		}
	}

	public void setRecommendedLabel(Filter category) {

		// Unlike the type and location rows, one recommended entity is enough to show this row; a
		// null category hides it.
		if (category != null && CacheConstants.getCountOfRecommendedEntities(
				category.filterCode, this) > 0) {

			// set recommended label
			if (category != null && category.byRecommendedLabel != null) {
				filters_recommended.setText(category.byRecommendedLabel);
			} else {
				if (GlobalConstants.sharedPreferences == null) {
					GlobalConstants.initSharedPreferences(this);
				}
				filters_recommended
						.setText(GlobalConstants.sharedPreferences.getString(
								"REC_DEFAULT_LABEL_NAME", ""));

			}
			// set recommended sub label
			if (category != null && category.subTitleRecommended != null) {
				sub_filters_recommended.setText(category.subTitleRecommended);
			}
			menu_screen_icon4.setImageResource(GlobalConstants
					.getDrawable(GGApplication.getInstance(), GlobalConstants
							.replaceImgTags(GlobalConstants.filterIconPrefix
									+ filterId + "_icon.png")));
			SetPromo(menu_screen_icon4, false, true,
					GlobalConstants.filterIconPrefix + filterId + "_icon.png");
		} else {
			filters_row4.setVisibility(RelativeLayout.GONE);
			grey_separator4.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * The banner's values win over the home item's; the item's title and subtitle are used only
	 * when non-empty. Only NullPointerException is caught, so values set before it stay applied.
	 */
	public void setTitleAndSubtitle() {
		try {
			CategoryBanner cat_banner = null;
			HashMap<String, Filter> filters = GlobalConstants.mainfilters;
			if (filters != null && filterId != null) {
				if (filters.get(filterId) != null) {
					cat_banner = filters.get(filterId).cat_banner;
				}
			}
			if (cat_banner != null && cat_banner.title != null) {
				this.title.setText(cat_banner.title);
			} else if (item != null && item.title != null
					&& item.title.length() > 0) {
				this.title.setText(item.title);
			}
			if (cat_banner != null && cat_banner.titleColour != null) {
				this.title.setTextColor(Color
						.parseColor(cat_banner.titleColour));
			} else if (item != null && item.titleColor != null) {
				this.title.setTextColor(Color.parseColor(item.titleColor));
			}
			if (cat_banner != null && cat_banner.subtitle != null) {
				this.subTitle.setText(cat_banner.subtitle);
			} else if (item != null && item.subtitle != null
					&& item.subtitle.length() > 0) {
				this.subTitle.setText(item.subtitle);
			}
			if (cat_banner != null && cat_banner.subtitleColour != null) {
				this.subTitle.setTextColor(Color
						.parseColor(cat_banner.subtitleColour));
			} else if (item != null && item.subtitleColor != null
					&& item.subtitleColor.length() > 0) {
				this.subTitle.setTextColor(Color.parseColor(item.subtitleColor));
			}
		} catch (NullPointerException e) {
			// The exception is printed only when logging is enabled; otherwise the screen keeps
			// whatever was set so far.
			if (GlobalConstants.LOGENABLE) {
				e.printStackTrace();
			}
		}
	}

}// class

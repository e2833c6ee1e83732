/*
 * Builds the body of an entity details screen: each build method inflates one row template, fills
 * it from an Attribute or the entity, attaches tap handlers and appends it to the given
 * LinearLayout, so rows appear in call order. buildGalleryRow and buildSeasonalityRow instead fill
 * views already in the hosting activity's layout: the image pager, action buttons, banner slots
 * and the season badge. Taps mostly start other activities, often after placing the target entity
 * in the shared static GlobalConstants.innerDetailsPageList, and log analytics events. A loaded
 * main banner sets hasAdvertorialImage, which later gallery taps read to open that banner's
 * action. The context is cast to Activity, and to FragmentActivity for maps.
 */
package gr.pelviren.apps.android.cydatix.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gr.pelviren.apps.android.cydatix.GalleryHandler;
import gr.pelviren.apps.android.cydatix.InnerDetailsPage;
import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.WebBrowser;
import gr.pelviren.apps.android.cydatix.adapters.ShareIntentListAdapter;
import gr.pelviren.apps.android.cydatix.database.tools.CacheConstants;
import gr.pelviren.apps.android.cydatix.entities.Action;
import gr.pelviren.apps.android.cydatix.entities.Advertorial;
import gr.pelviren.apps.android.cydatix.entities.Attribute;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerBrowserHtml;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerContentActivity;
import gr.pelviren.apps.android.cydatix.innerdetails.InnerMapActivity;
import gr.pelviren.apps.android.cydatix.utilities.Enumerations;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one entity, its category settings and the context for its whole life. Every builder reads
 * the same private entity, and no setter for it is shown, so showing a different entity means
 * creating a new builder.
 */
public class DetailsModelBuilder {
    /**
     * Set to true by AdvertorialListener once the main banner (neither above nor below) has
     * loaded. GalleryAdapter reads it each time it creates a page and on every tap. While it is
     * true, taps open the category advertorial and the gallery_ad_view event is not sent. Pages
     * created before the banner finished loading have already logged that event.
     */
    public boolean hasAdvertorialImage;
    /**
     * Set to true by buildMapRow when no map is shown: no pin drawable, no connection, or
     * coordinates that do not parse. Each buildMapRow call first resets it to false.
     */
    boolean mapCordsFailed;
    private LayoutInflater vi;
    /**
     * Receives every row built here through addView, which appends, so the order of build calls is
     * the order on screen.
     */
    private LinearLayout container;
    private Entity entity;
    /**
     * When true, banner and gallery-ad lookups use the entity's own main category instead of
     * categoryID.
     */
    private boolean useMainCategory;
    /**
     * Gates all three banner slots in the display methods; when false, no banner image is
     * requested at all.
     */
    private boolean showAdvertorial;
    private Context mContext;
    /**
     * Loaded from the app's assets once per builder; Bold goes to titles and button labels,
     * Regular to body text.
     */
    private Typeface Regular, Bold;
    /**
     * Filter category ID sent on as the fltCatID extra, passed to the share check, and used for
     * banner lookups unless useMainCategory is set.
     */
    private String categoryID;
    /**
     * Maps entity IDs to the Action a gallery tap runs in place of opening the gallery; loaded
     * once from the cache in the constructor.
     */
    final HashMap<String, Action> galleryActions;

    /**
     * Only stores state and loads fonts and gallery actions; nothing is added to the container
     * until a build method runs. The context is later cast to Activity for transitions and to
     * FragmentActivity in buildMapRow, so it has to be an activity for those paths.
     */
    public DetailsModelBuilder(LinearLayout main_container, Context context, Entity entity,
                               String CatFilterID, boolean useMainCategory, boolean showAdvertorial) {
        this.container = main_container;
        this.mContext = context;
        this.entity = entity;
        vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Regular = Typeface.createFromAsset(context.getAssets(),
                "fonts/arial.ttf");
        Bold = Typeface.createFromAsset(context.getAssets(),
                "fonts/arialbd.ttf");
        this.categoryID = CatFilterID;
        this.useMainCategory = useMainCategory;
        this.showAdvertorial = showAdvertorial;
        galleryActions = CacheConstants.getGalleryEntitiesActions(context);

    }

    /**
     * Appends a static map row, or sets mapCordsFailed and adds nothing when the category pin
     * drawable is missing or there is no connection. The map is prepared asynchronously:
     * getMapAsync's callback places the markers later and may take the row out again when the
     * coordinates are bad. Once the map has loaded, a bitmap snapshot replaces the live map and
     * becomes the only tap target.
     */
    public void buildMapRow(final Attribute attr) {
        mapCordsFailed = false;
        // The pin is resolved by name from pinPrefix plus the entity's main category, so each
        // category needs its own pin resource; -1 means no such drawable exists.
        final int drPin = GlobalConstants.getDrawable(mContext, GlobalConstants.pinPrefix + entity.mainCategory);
        if (drPin != -1) {


            if (GlobalConstants.hasConnection(mContext)) {
                final View v = vi.inflate(R.layout.template_map, null);

                final RelativeLayout loader = (RelativeLayout) v.findViewById(R.id.template_map_view_loader);
                final ImageView mapSnap = (ImageView) v.findViewById(R.id.template_map_view_snap);
                // The map fragment is looked up by ID through the activity's support fragment
                // manager rather than inside the inflated view, which requires the context to be a
                // FragmentActivity.
                final Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().
                        findFragmentById(R.id.template_map_view);
                SupportMapFragment mapFragment = (SupportMapFragment) fragment;

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap mMap) {
                        // Zoom controls, every gesture and the compass are turned off, so the map
                        // is only a preview; interaction goes through the snapshot's click
                        // listener instead.
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        mMap.getUiSettings().setCompassEnabled(false);

                        LatLng pin;
                        // A chain parent with at least one child gets one marker per child; every
                        // other entity gets a single marker from this attribute's own coordinates.
                        if (entity.isChainParent && entity.innerMapChildrenChainEntities != null &&
                                entity.innerMapChildrenChainEntities.size() > 0) {
                            // points keeps one slot per child at the child's list position. A
                            // child without both lat and lon gets no marker and leaves its slot
                            // null, which the bounds step skips. Example: three children where the
                            // second lacks lon give [p0, null, p2] and two markers.
                            final LatLng[] points = new LatLng[entity.innerMapChildrenChainEntities.size()];
                            int position = 0;
                            for (Entity e : entity.innerMapChildrenChainEntities) {
                                if (e.lat != null && e.lon != null) {
                                    points[position] = new LatLng(e.lat, e.lon);
                                    final MarkerOptions options = new MarkerOptions()
                                            .title(e.name)
                                            .snippet(null)
                                            .position(points[position])
                                            .icon(BitmapDescriptorFactory.fromResource(drPin));
                                    mMap.addMarker(options);
                                }
                                position++;
                            }

                            // Fit the camera to all markers once the map has settled
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    // The 500 ms delay gives the map view time to be laid out
                                    // before newLatLngBounds without a size is used. Only non-null
                                    // points go into the builder, since LatLngBounds.Builder.build
                                    // needs at least one included point.
                                    final LatLngBounds.Builder b = new LatLngBounds.Builder();
                                    boolean included = false;
                                    for (LatLng m : points) {
                                        if (m != null) {
                                            b.include(m);
                                            included = true;
                                        }
                                    }
                                    // With no child coordinates there is nothing to fit.
                                    if (!included)
                                        return;
                                    LatLngBounds bounds = b.build();

                                    // Padding 0 lets the outermost child markers sit right on the
                                    // edge of the map.
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                                    mMap.moveCamera(cu);

                                }
                            }, 500);


                        } else {
                            // Coordinates come from the attribute's "lat" and "long" fields as
                            // strings. Either one missing or unparsable sets mapCordsFailed and
                            // takes the map row out again, since this runs after it was added.
                            String lat = attr.extraAttirbuteFields.get("lat");
                            String longi = attr.extraAttirbuteFields.get("long");
                            // getDoubleValue maps both a missing key and non-numeric text to null.
                            // Example: lat "37.9" and long "23.7" give a pin, while long "" gives
                            // null and the failure branch.
                            Double dLat = getDoubleValue(lat);
                            Double dLong = getDoubleValue(longi);
                            if (dLat != null && dLong != null) {


                                pin = new LatLng(dLat, dLong);
                                MarkerOptions options = new MarkerOptions()
                                        .title(entity.name)
                                        .snippet(null)
                                        .position(pin)
                                        .icon(BitmapDescriptorFactory.fromResource(drPin));
                                mMap.addMarker(options);
                                // A single pin gets a fixed zoom of 15 centred on it, unlike the
                                // chain case, which fits the camera to all children.
                                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(pin, 15);
                                mMap.moveCamera(center);
                            } else {
                                //Fail cords
                                mapCordsFailed = true;
                                container.removeView(v);
                            }
                        }
                        // The snapshot is taken only after the map reports it has loaded, so the
                        // bitmap holds the rendered map. This callback is set in both branches.
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            public void onMapLoaded() {
                                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap bitmap) {
                                        mapSnap.setImageBitmap(bitmap);
                                        mapSnap.setVisibility(View.VISIBLE);
                                        // Hiding the fragment's view leaves only the still image
                                        // on screen, and the loader is dismissed at the same
                                        // moment.
                                        fragment.getView().setVisibility(View.GONE);
                                        loader.setVisibility(View.GONE);
                                        mapSnap.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The entity is handed over by replacing the shared
                                                // static innerDetailsPageList with a one-item list,
                                                // not through intent extras. The same pattern comes
                                                // before every start of InnerDetailsPage and
                                                // InnerMapActivity in this class.
                                                GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                                                GlobalConstants.innerDetailsPageList.add(entity);
                                                Intent intent = new Intent(mContext, InnerMapActivity.class);
                                                mContext.startActivity(intent);
                                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }

                });
                // Only a failure already known at this point stops the add.
                if (!mapCordsFailed) {
                    container.addView(v);
                }
            } else {
                //no connection
                mapCordsFailed = true;
            }
        } else {
            //Fail pin
            mapCordsFailed = true;
        }

    }

    /**
     * Parses a coordinate string and returns null instead of throwing. A null argument makes
     * parseDouble throw NullPointerException, which the broad catch absorbs as well, so a missing
     * map key also yields null. Examples: "37.98" gives 37.98, " 23.7 " gives 23.7 because
     * parseDouble ignores surrounding whitespace, and "n/a" gives null. The stack trace is printed
     * only when LOGENABLE is set.
     */
    private Double getDoubleValue(String value) {
        Double result = null;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            if (GlobalConstants.LOGENABLE) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Appends a one-line link row (template7) with a bold title; a null title leaves the layout's
     * default text. The row is always added, but a tap acts only for INNER_ENTITY links on an
     * entity that is a chain child or chain parent; any other link type, or a non-chain entity,
     * makes the tap do nothing.
     */
    public void buildSingleOptionLinkRow(final Attribute attr) {

        View v = vi.inflate(R.layout.template7, null);
        TextView Template7Title = (TextView) v.findViewById(R.id.template7_title);

        Template7Title.setTypeface(Bold);
        if (attr.title != null) {
            Template7Title.setText(attr.title);
        }


        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // linkType is compared by calling equals on the attribute's value, so every
                // attribute passed to a row builder needs a non-null link type.
                if (attr.linkType.equals(Enumerations.LinkType.INNER_ENTITY)) {

                    // A chain child opens its parent, loaded by parentChainEntity.id; a chain
                    // parent opens its own record as loaded again by getCompleteEntity. Either way
                    // the next page gets the loaded entity, not this instance.
                    if (entity.isChainChild || entity.isChainParent) {

                        GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                        if (entity.isChainChild) {
                            GlobalConstants.innerDetailsPageList
                                    .add(CacheConstants.getCompleteEntity(mContext,
                                            entity.parentChainEntity.id, null, null, null, 0, false));
                        } else if (entity.isChainParent) {
                            GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(mContext,
                                    entity.id, null, null, null, 0, false));
                        }


                        Intent intent = new Intent(mContext, InnerDetailsPage.class);
                        // The chain flags tell InnerDetailsPage which side of the chain the user
                        // came from; both are sent if the entity is marked as child and parent.
                        intent.putExtra("fltCatID", categoryID);
                        if (entity.isChainChild) {
                            intent.putExtra("isComingFromChainChild", true);
                        }
                        if (entity.isChainParent) {
                            intent.putExtra("isComingFromChainParent", true);
                        }

                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                    }

                }

            }
        });


        container.addView(v);
    }


    /**
     * Appends a linked-entity card (template5) with title, text, an optional location line and a
     * logo. The text area is clickable only when the attribute's extra fields hold an "id": with a
     * "content_url" the tap opens that page in the in-app browser, otherwise it opens the linked
     * entity's details page.
     */
    public void buildEntityRow(final Attribute attr) {

        View v = vi.inflate(R.layout.template5, null);
        TextView Template5Title = (TextView) v.findViewById(R.id.template5_title);
        TextView Template5Text = (TextView) v.findViewById(R.id.template5_text);
        RelativeLayout Template5TitleContainer = (RelativeLayout) v.findViewById(R.id.template5_title_container);
        TextView Template5Location = (TextView) v.findViewById(R.id.template5_loc_text);
        ImageView Template5Logo = (ImageView) v.findViewById(R.id.template5_logo);
        ImageView Template5locIcon = (ImageView) v.findViewById(R.id.template5_loc_icon);
        RelativeLayout Template5TextCont = (RelativeLayout) v.findViewById(R.id.template5_text_container);

        Template5Title.setTypeface(Bold);
        Template5Text.setTypeface(Bold);

        Template5Location.setTypeface(Regular);
        if (attr.title != null && attr.title.length() > 0) {
            Template5Title.setText(attr.title);
        } else {
            // A missing or empty title hides the whole title container rather than leaving a blank
            // header; the text keeps the layout default when empty.
            Template5TitleContainer.setVisibility(View.GONE);
        }
        if (attr.text != null && attr.text.length() > 0) {
            Template5Text.setText(attr.text);
        }


        // The location text and its icon are shown or hidden together, and both need a non-empty
        // "location_name" value.
        if (attr.extraAttirbuteFields.containsKey("location_name")) {
            String text = attr.extraAttirbuteFields.get("location_name");
            if (text != null && text.length() > 0) {
                Template5Location.setVisibility(View.VISIBLE);
                Template5Location.setText(text);
                Template5locIcon.setVisibility(View.VISIBLE);
            } else {
                Template5Location.setVisibility(View.GONE);
                Template5locIcon.setVisibility(View.GONE);
            }
        } else {
            Template5Location.setVisibility(View.GONE);
            Template5locIcon.setVisibility(View.GONE);
        }


        // The logo loads 300 ms later through the main-thread handler, from the first entry only.
        // FileInnerImagesArray and InnerImageNames are read at index 0 as well, so whenever
        // InnerImagesArray has an entry they need one too. An empty or null array hides the logo.
        if (attr.InnerImagesArray != null && attr.InnerImagesArray.length > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    new ImagesHandler(mContext).LazyLoading(null, Template5Logo,
                            attr.FileInnerImagesArray[0],
                            attr.InnerImagesArray[0], attr.InnerImageNames[0],
                            true, 1, false, false, null);

                }
            }, 300);

        } else {
            Template5Logo.setVisibility(View.GONE);
        }


        if (attr.extraAttirbuteFields.containsKey("id")) {
            Template5TextCont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The content URL passes through replaceUrlUnits before it is sent, and the
                    // favourite flag is looked up by the same "id" value.
                    if (attr.extraAttirbuteFields.containsKey("content_url")) {

                        Intent intent = new Intent(mContext, WebBrowser.class);
                        intent.putExtra("urlString",
                                GlobalConstants.replaceUrlUnits(attr.extraAttirbuteFields.get("content_url")));
                        intent.putExtra("isFavourite",
                                CacheConstants.isFavourite(attr.extraAttirbuteFields.get("id")));
                        intent.putExtra("entityId", attr.extraAttirbuteFields.get("id"));
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);


                    } else {


                        // Otherwise the full entity is loaded by "id" and passed through the
                        // shared list. The loaded entity's chain flags, not this entity's, choose
                        // the extra, and child is checked before parent, so at most one flag is
                        // sent.
                        GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                        GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(mContext,
                                attr.extraAttirbuteFields.get("id"), null, null, null, 0, false));


                        Intent intent = new Intent(mContext, InnerDetailsPage.class);
                        intent.putExtra("fltCatID", categoryID);
                        if (GlobalConstants.innerDetailsPageList.get(0).isChainChild) {
                            intent.putExtra("isComingFromChainChild", true);
                        } else if (GlobalConstants.innerDetailsPageList.get(0).isChainParent) {
                            intent.putExtra("isComingFromChainParent", true);
                        }

                        // Both extras are sent as true regardless of this builder's own
                        // useMainCategory and showAdvertorial values.
                        intent.putExtra("useMainCategory", true);
                        intent.putExtra("showAdvertorial", true);

                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                    }

                }
            });
        }

        container.addView(v);
    }


    /**
     * Fills the seasonality badge that lives in the activity's layout, not in the container. It
     * shows only when both seasonalityID and the seasonality text are non-empty; otherwise the
     * outer container is hidden. ID 10314 picks the summer image, 10315 the winter image, and any
     * other ID keeps the image the layout declares.
     */
    public void buildSeasonalityRow(Activity act) {


        final LinearLayout seasonalityContainerInner = (LinearLayout) act.findViewById(R.id.seasonality_container_inner);
        LinearLayout seasonalityContainer = (LinearLayout) act.findViewById(R.id.seasonality_container);
        final TextView seasonalityText = (TextView) act.findViewById(R.id.seasonality_text);
        final ImageView seasonalityImage = (ImageView) act.findViewById(R.id.seasonality_img);

        if (entity.seasonalityID != null && !entity.seasonalityID.equals("") &&
                entity.seasonality != null && !entity.seasonality.equals("")) {

            // ID 10316 shows the badge at once with no animation; every other ID waits 500 ms and
            // then plays fast_slide_out on the inner container. Example: ID 10315 appears after
            // half a second with the winter image and the animation, while ID 10316 appears
            // immediately with the layout's default image.
            if (!entity.seasonalityID.equals("10316")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        seasonalityText.setText(entity.seasonality);
                        if (entity.seasonalityID.equals("10314")) {
                            seasonalityImage.setImageResource(R.drawable.summer);
                        } else if (entity.seasonalityID.equals("10315")) {
                            seasonalityImage.setImageResource(R.drawable.winter);
                        }
                        seasonalityContainerInner.startAnimation
                                (AnimationUtils.loadAnimation(mContext, R.anim.fast_slide_out));

                        seasonalityContainerInner.setVisibility(View.VISIBLE);

                    }
                }, 500);
            } else {

                seasonalityText.setText(entity.seasonality);
                if (entity.seasonalityID.equals("10314")) {
                    seasonalityImage.setImageResource(R.drawable.summer);
                } else if (entity.seasonalityID.equals("10315")) {
                    seasonalityImage.setImageResource(R.drawable.winter);
                }

                seasonalityContainerInner.setVisibility(View.VISIBLE);
            }


        } else {
            seasonalityContainer.setVisibility(View.GONE);
        }


    }

    /**
     * Appends the closing template; because addView appends, it ends up at the bottom only if it
     * is called after all other rows.
     */
    public void buildEndRow() {

        View v = vi.inflate(R.layout.template_end, null);

        container.addView(v);
    }

    /**
     * Appends a title-plus-body row (template2) and styles it by link type. Categories listed in
     * fullDescriptionIds with an HTML description get a headerless HTML body; everything else
     * shows the title when present and the body as HTML or plain text. INNER_TEXT and
     * INNER_ENTITY_LIST rows get the link background and a tap handler, and every other type hides
     * the arrow.
     */
    public void buildDoubleRow(final Attribute attr) {

        View v = vi.inflate(R.layout.template2, null);
        RelativeLayout Template2View = (RelativeLayout) v.findViewById(R.id.template2_global);
        TextView Template2Title = (TextView) v.findViewById(R.id.template2_title);
        TextView Template2Text = (TextView) v.findViewById(R.id.template2_textarea);
        ImageView template2Arrow = (ImageView) v.findViewById(R.id.template2_arrow);
        RelativeLayout Template2TitleContainer = (RelativeLayout) v.findViewById(R.id.template2_container_header);

        Template2Title.setTypeface(Bold);

        if (entity.mainCategory != null && GlobalConstants.fullDescriptionIds != null && GlobalConstants.fullDescriptionIds
                .contains(entity.mainCategory) && attr.has_html_desc) {

            String desc = attr.text;

            // Only on API level 10 (GINGERBREAD_MR1) are strong tags rewritten before parsing:
            // "<strong>Open</strong>" becomes "<b>Open</b>", and an opening tag with a style
            // attribute loses its strong name. The plain tag is replaced first, which does not
            // touch the styled form, so the third replace still finds it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
                desc = desc.replace("<strong>", "<b>");
                desc = desc.replace("</strong>", "</b>");
                desc = desc.replace("<strong style=", "<style=");
            }

            Template2TitleContainer.setVisibility(View.GONE);
            setTextViewHTML(Template2Text,
                    desc);
        } else {

            Template2Text.setTypeface(Regular);

            // The header is only ever switched to VISIBLE here; with no title it keeps whatever
            // visibility the layout declares.
            if (attr.title != null && attr.title.length() > 0) {
                Template2TitleContainer.setVisibility(View.VISIBLE);
                Template2Title.setText(attr.title);
            }

            if (attr.text != null && attr.text.length() > 0) {
                if (attr.has_html_desc) {
                    setTextViewHTML(Template2Text, attr.text);
                } else {
                    Template2Text.setText(attr.text);
                }
            }
        }

        // INNER_TEXT rows get the link styling every time, but a tap handler only when innerText
        // is non-empty.
        if (attr.linkType.equals(Enumerations.LinkType.INNER_TEXT)) {
            Template2View.setBackgroundResource(R.drawable.inner_modules_bg);
            Template2Text.setTextColor(mContext.getResources()
                    .getColorStateList(R.color.template2_color_text));
            Template2Title.setTextColor(mContext.getResources()
                    .getColorStateList(R.color.inner_details_black_color_title));
            if (attr.innerText != null && attr.innerText.length() > 0) {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // HTML content goes to InnerBrowserHtml with innerText sent as urlString
                        // and innerTitle as the title, plus the entity ID, favourite flag and
                        // filter category. Plain content goes to InnerContentActivity with
                        // attr.title and isHtml false. Missing titles are sent as empty strings in
                        // both cases.
                        if (attr.has_html_desc) {

                            Intent intent = new Intent(mContext, InnerBrowserHtml.class);
                            if (attr.innerTitle != null && attr.innerTitle.length() > 0) {
                                intent.putExtra("titleString", attr.innerTitle);
                            } else {
                                intent.putExtra("titleString", "");
                            }
                            intent.putExtra("urlString", attr.innerText);
                            intent.putExtra("entityId", entity.id);
                            intent.putExtra("isFavourite", entity.is_favourite);
                            intent.putExtra("fltCatID", categoryID);
                            intent.putExtra("isFromDetails", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                        } else {

                            Intent intent = new Intent(mContext, InnerContentActivity.class);
                            if (attr.title != null && attr.title.length() > 0) {
                                intent.putExtra("incTitle", attr.title);
                            } else {
                                intent.putExtra("incTitle", "");
                            }
                            intent.putExtra("incText", attr.innerText);
                            intent.putExtra("isHtml", false);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                        }


                    }
                });
            }

        } else if (attr.linkType.equals(Enumerations.LinkType.INNER_ENTITY_LIST)) {
            Template2View.setBackgroundResource(R.drawable.inner_modules_bg);
            Template2Text.setTextColor(mContext.getResources()
                    .getColorStateList(R.color.template2_color_text));
            Template2Title.setTextColor(mContext.getResources()
                    .getColorStateList(R.color.inner_details_black_color_title));
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder;
                    // Lollipop and later get the Material alert theme, older versions the default
                    // dialog theme; every picker dialog in this class makes the same choice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }


                    // Dialog items come from readMoreArrayNames, and the tapped index selects
                    // readMoreArrayIds at the same position, so the two arrays must stay parallel.
                    // Example: tapping the second name loads the entity with readMoreArrayIds[1].
                    builder.setTitle(null)
                            .setItems(entity.readMoreArrayNames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {

                                    GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                                    GlobalConstants.innerDetailsPageList.add(CacheConstants.getCompleteEntity(mContext,
                                            entity.readMoreArrayIds[item], null, null, null, 0, false));

                                    Intent intent = new Intent(mContext, InnerDetailsPage.class);
                                    intent.putExtra("fltCatID", categoryID);
                                    if (GlobalConstants.innerDetailsPageList.get(0).isChainChild) {
                                        intent.putExtra("isComingFromChainChild", true);
                                    } else if (GlobalConstants.innerDetailsPageList.get(0).isChainParent) {
                                        intent.putExtra("isComingFromChainParent", true);
                                    }

                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });
        } else {
            template2Arrow.setVisibility(View.GONE);
        }


        container.addView(v);


    }


    /**
     * Appends a video thumbnail row; entity.video is read without checks, so it has to be set
     * before this is called. A tap logs an analytics event and hands the URL to whichever app
     * handles ACTION_VIEW for it.
     */
    public void buildVideoRow() {


        View v = vi.inflate(R.layout.template6, null);
        ImageView Template6Video = (ImageView) v.findViewById(R.id.template_video_view);

        new ImagesHandler(mContext).LazyLoading(null, Template6Video,
                entity.video.videoImage, entity.video.videoImageID,
                entity.video.videoImageName, true, 1, false, false, null);


        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                        "entity_details_video_action",
                        "method=click&entity=" + entity.id,
                        0, true, true);


                String url = entity.video.videoUrl.trim();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;


                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            }
        });
        container.addView(v);
    }

    /**
     * Appends a bold section header; a null or empty group name sets empty text, so the header
     * still takes its place in the list.
     */
    public void buildSectionRow(String groupName) {


        View v = vi.inflate(R.layout.template3, null);
        TextView Template3Title = (TextView) v.findViewById(R.id.template3_title);

        Template3Title.setTypeface(Bold);
        if (groupName != null && groupName.length() > 0) {
            Template3Title.setText(groupName);
        } else {
            Template3Title.setText("");
        }
        container.addView(v);
    }

    /**
     * Appends the most general attribute row (template1): bold title, main text as HTML or plain
     * (hidden when empty) and optional subtext. The link type picks styling and tap behaviour:
     * INNER_TEXT opens inner content, PHONE, EMAIL and URL run the matching action, MAP opens the
     * map screen, and any other type gets no listener and the layout's default styling.
     */
    public void buildSingleRow(final Attribute attr) {

        View v = vi.inflate(R.layout.template1, null);
        RelativeLayout Template1View = (RelativeLayout) v.findViewById(R.id.template1_global);
        TextView Template1Title = (TextView) v.findViewById(R.id.template1_title);
        TextView Template1Row1 = (TextView) v.findViewById(R.id.template1_text_row1);
        TextView Template1Row2 = (TextView) v.findViewById(R.id.template1_text_row2);
        ImageView template1Arrow = (ImageView) v.findViewById(R.id.template1_arrow);

        Template1Title.setTypeface(Bold);
        Template1Row1.setTypeface(Regular);
        Template1Row2.setTypeface(Regular);

        if (attr.title != null && attr.title.length() > 0) {
            Template1Title.setText(attr.title);
        }




        if (attr.text != null && attr.text.length() > 0) {

            if(attr.has_html_desc){
                setTextViewHTML(Template1Row1, attr.text);
            }else{
                Template1Row1.setText(attr.text);

            }
        } else {
            Template1Row1.setVisibility(View.GONE);
        }

        if (attr.subtext != null && attr.subtext.length() > 0) {
            Template1Row2.setVisibility(View.VISIBLE);
            Template1Row2.setText(attr.subtext);
        } else {
            Template1Row2.setVisibility(View.GONE);
        }
        // INNER_TEXT rows always show the arrow and link colours, but get a tap handler only when
        // innerText is non-empty.
        if (attr.linkType.equals(Enumerations.LinkType.INNER_TEXT)) {
            template1Arrow.setVisibility(View.VISIBLE);
            Template1View.setBackgroundResource
                    (R.drawable.inner_modules_bg);
            Template1Row1.setTextColor(mContext.getResources().getColorStateList(R.color.template1_row1_color));
            Template1Title.setTextColor(mContext.getResources().getColorStateList(R.color.template1_title_text_color));
            Template1Row2.setTextColor(mContext.getResources().getColorStateList(R.color.template1_row2_text_color));
            if (attr.innerText != null && attr.innerText.length() > 0) {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Without a title, the attribute's group name becomes the page title
                        // instead.
                        Intent intent = new Intent(mContext, InnerContentActivity.class);
                        if (attr.title != null && attr.title.length() > 0) {
							intent.putExtra("incTitle", attr.title);
						} else {
							intent.putExtra("incTitle", attr.groupname);
						}
                        intent.putExtra("incText", attr.innerText);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);

                    }
                });
            }


        } else if (attr.linkType.equals(Enumerations.LinkType.PHONE) || attr.linkType.equals(Enumerations.LinkType.EMAIL)
                || attr.linkType.equals(Enumerations.LinkType.URL)) {
            Template1View.setBackgroundResource
                    (R.drawable.inner_modules_bg);
            Template1Title.setTextColor(mContext.getResources().getColorStateList(R.color.template1_title_text_color));
            Template1Row1.setTextColor(mContext.getResources().getColorStateList(R.color.template1_color_blue));

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Dialling needs a phone network; without one a generic dialog is shown and
                    // the tap ends there. A null phones array does nothing, and so does an empty
                    // one; one number dials straight away and more than one opens a picker.
                    if (attr.linkType.equals(Enumerations.LinkType.PHONE)) {

                        if (attr.phones != null) {


                            if (!GlobalConstants.hasPhoneNetwork(mContext)) {
                                GlobalConstants.GenericDialog(null, mContext
                                                .getString(R.string.device_does_not_support_email_or_sms_action),
                                        mContext, 3);
                                return;
                            }


                            if (attr.phones.length == 1) {

                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // Only the text before the first "(" is dialled, so a note after
                                // the number is dropped: "5550100(Reception)" opens the dialer
                                // with tel:5550100. ACTION_DIAL only fills in the dialer and does
                                // not place the call.
                                String[] parts = attr.phones[0].split("\\(");
                                intent.setData(Uri.parse("tel:" + parts[0]));
                                mContext.startActivity(intent);
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_call",
                                        entity.id,
                                        0, true, true);

                            } else if (attr.phones.length > 0) {
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(mContext);
                                }
                                builder.setTitle(null)
                                        .setItems(attr.phones, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {

                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                String[] parts = attr.phones[item].split("\\(");
                                                intent.setData(Uri.parse("tel:" + parts[0]));
                                                mContext.startActivity(intent);
                                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                                        "entity_call",
                                                        entity.id,
                                                        0, true, true);
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();


                            }

                        }


                    } else if (attr.linkType.equals(Enumerations.LinkType.EMAIL)) {

                        if (attr.emails != null) {
                            if (attr.emails.length == 1) {


                                // ACTION_SENDTO with a mailto URI offers apps that handle email
                                // addresses; no subject or body is added here, unlike the email
                                // button in setupFirstLayoutButtons.
                                Intent shareIntent = new Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.parse("mailto:" + attr.emails[0]));
                                mContext.startActivity(Intent.createChooser(shareIntent, "Email:"));
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_email",
                                        entity.id,
                                        0, true, true);

                            } else if (attr.emails.length > 0) {

                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(mContext);
                                }
                                builder.setTitle(null)
                                        .setItems(attr.emails, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {

                                                Intent shareIntent = new Intent(
                                                        Intent.ACTION_SENDTO,
                                                        Uri.parse("mailto:" + attr.emails[item]));
                                                mContext.startActivity(Intent.createChooser(shareIntent, "Email:"));
                                                GlobalConstants.AnalyticsSendEvent(mContext,
                                                        "ui_action",
                                                        "entity_email",
                                                        entity.id,
                                                        0, true, true);

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();


                            }
                        }
                    } else if (attr.linkType.equals(Enumerations.LinkType.URL)) {


                        if (attr.websites != null) {
                            if (attr.websites.length == 1) {

                                String url = attr.websites[0].trim();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    if (url.contains("facebook.com")) {
                                        url = "https://" + url;
                                    } else {
                                        url = "http://" + url;
                                    }
                                }
                                if (url.contains("@OPEN_EXTERNAL@")) {
                                    url = url.replace("@OPEN_EXTERNAL@", "");
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setData(Uri.parse(url));
                                    mContext.startActivity(viewIntent);

                                } else {
                                    Intent intent = new Intent(mContext, WebBrowser.class);
                                    intent.putExtra("urlString", url);

                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                                }
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_web",
                                        entity.id,
                                        0, true, true);

                            } else if (attr.websites.length > 0) {

                                // Labels drop the marker so the picker shows plain addresses, but
                                // the tapped index reads the original entry from attr.websites, so
                                // the marker still decides where the page opens.
                                String[] labels = new String[attr.websites.length];
                                int i = 0;
                                for (String s : attr.websites) {
                                    labels[i] = s.replace("@OPEN_EXTERNAL@", "");
                                    i++;
                                }
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(mContext);
                                }
                                builder.setTitle(null)
                                        .setItems(labels, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {


                                                String url = attr.websites[item].trim();
                                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                                    if (url.contains("facebook.com")) {
                                                        url = "https://" + url;
                                                    } else {
                                                        url = "http://" + url;
                                                    }
                                                }
                                                if (url.contains("@OPEN_EXTERNAL@")) {
                                                    url = url.replace("@OPEN_EXTERNAL@", "");
                                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                    viewIntent.setData(Uri.parse(url));
                                                    mContext.startActivity(viewIntent);
                                                } else {
                                                    Intent intent = new Intent(mContext, WebBrowser.class);
                                                    intent.putExtra("urlString", url);
                                                    mContext.startActivity(intent);
                                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                                                }
                                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                                        "entity_web",
                                                        entity.id,
                                                        0, true, true);


                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();


                            }
                        }
                    }


                }
            });
        } else if (attr.linkType.equals(Enumerations.LinkType.MAP)) {


            // The arrow and the tap both depend only on both keys being present, not on their
            // values being valid numbers.
            final boolean hasLat, hasLong;

            hasLat = attr.extraAttirbuteFields.containsKey("latitude");
            hasLong = attr.extraAttirbuteFields.containsKey("longitude");

            if (hasLat && hasLong) {
                template1Arrow.setVisibility(View.VISIBLE);
            } else {
                template1Arrow.setVisibility(View.GONE);
            }


            Template1View.setBackgroundResource
                    (R.drawable.inner_modules_bg);
            Template1Row1.setTextColor(mContext.getResources().getColorStateList(R.color.template1_row1_color));
            Template1Title.setTextColor(mContext.getResources().getColorStateList(R.color.template1_title_text_color));
            Template1Row2.setTextColor(mContext.getResources().getColorStateList(R.color.template1_row2_text_color));

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (hasLat && hasLong) {

                        // The map screen starts in transport mode with the station coordinates as
                        // the attribute's raw strings, the row text as station title, the row
                        // title as balloon description and the first caption, if any, as caption
                        // title; the entity itself travels through the shared list.
                        GlobalConstants.innerDetailsPageList = new ArrayList<Entity>();
                        GlobalConstants.innerDetailsPageList.add(entity);


                        Intent intent = new Intent(mContext, InnerMapActivity.class);
                        intent.putExtra("isFromTransporation", true);
                        if (attr.CaptionsArray != null && attr.CaptionsArray.length > 0) {
                            intent.putExtra("captionTitle", attr.CaptionsArray[0]);
                        }
                        intent.putExtra("StationTitle", attr.text);
                        intent.putExtra("ballonDescription", attr.title);
                        intent.putExtra("stationLat", attr.extraAttirbuteFields.get("latitude"));
                        intent.putExtra("stationLong", attr.extraAttirbuteFields.get("longitude"));
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                    }

                }
            });


        }

        container.addView(v);

    }


    /**
     * Wires the image pager, action buttons and banners found in the activity's layout; nothing is
     * added to the container. With a connection the adapter is set only when the ImagesHandler
     * task calls onFinished; offline it is built at once from the entity's arrays as they are.
     * Banners are requested straight away in both cases, without waiting for the images.
     */
    public void buildGalleryRow(final Activity act) {

        final ViewPager gallery = (ViewPager) act.findViewById(R.id.view_pager_details);
        final ImageView promoImage = (ImageView) act.findViewById(R.id.inner_details_promo);
        final ImageView promoImage2 = (ImageView) act.findViewById(R.id.below_promo);
        final ImageView promoImage3 = (ImageView) act.findViewById(R.id.above_banner);
        final FrameLayout promoFrame = (FrameLayout) act.findViewById(R.id.inner_details_promo_frame);
        final Button shareBT = (Button) act.findViewById(R.id.inner_details_buttons_share);
        final Button callBT = (Button) act.findViewById(R.id.inner_details_buttons_call);
        final Button emailBT = (Button) act.findViewById(R.id.inner_details_buttons_email);
        final Button webBT = (Button) act.findViewById(R.id.inner_details_buttons_web);

        final TextView shareBTtext = (TextView) act.findViewById(R.id.inner_details_buttons_share_text);
        final TextView callBTtext = (TextView) act.findViewById(R.id.inner_details_buttons_call_text);
        final TextView emailBTtext = (TextView) act.findViewById(R.id.inner_details_buttons_email_text);
        final TextView webBTtext = (TextView) act.findViewById(R.id.inner_details_buttons_web_text);
        final LinearLayout mainTextContainer = (LinearLayout) act.findViewById(R.id.buttons_container);
        final ImageView right = (ImageView) act.findViewById(R.id.arrow_right);
        final ImageView left = (ImageView) act.findViewById(R.id.arrow_left);
        final ImageView recommend = (ImageView) act.findViewById(R.id.inner_details_module_recommended_icon);

        shareBTtext.setTypeface(Bold);
        callBTtext.setTypeface(Bold);
        emailBTtext.setTypeface(Bold);
        webBTtext.setTypeface(Bold);

        setupFirstLayoutButtons(mainTextContainer, shareBT, callBT, emailBT,
                webBT, shareBTtext, callBTtext, emailBTtext, webBTtext);

        GallerySetup(gallery, promoFrame, promoImage, right,
                left, recommend);
        if (GlobalConstants.hasConnection(mContext)) {

            new ImagesHandler(mContext).new getAllAvailableImagesFromArray(
                    entity.imagesNames, entity.FileImagesArray,
                    entity.ImagesArray, new ImagesHandler.OnLazyArrayLoadingComplete() {

                @Override
                public void init() {


                }

                @Override
                public void onFinished() {
                    GalleryAdapter adapter = new GalleryAdapter(
                            entity.ImagesArray, entity.FileImagesArray,
                            entity.imagesNames, promoFrame, promoImage);
                    gallery.setAdapter(adapter);
                    // The arrows are refreshed once the adapter is set, since the page listener
                    // reacts only to later page changes.
                    manageGalleryArrows(gallery, left, right);

                }
            }).execute();
        } else {
            GalleryAdapter adapter = new GalleryAdapter(entity.ImagesArray,
                    entity.FileImagesArray, entity.imagesNames, promoFrame,
                    promoImage);
            gallery.setAdapter(adapter);
            // Offline, GallerySetup runs a second time after the adapter is set, replacing the
            // arrow and page listeners with equivalent new ones.
            GallerySetup(gallery, promoFrame, promoImage, right,
                    left, recommend);
            manageGalleryArrows(gallery, left, right);

        }


        checkAdvertorial(promoFrame, promoImage, promoImage2, promoImage3);


    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last, taking
     * imagesNames.length as the page count. Example with three images: page 0 shows only the right
     * arrow, page 1 shows both, page 2 only the left; with a single image both are hidden.
     */
    private void manageGalleryArrows(ViewPager gallery, ImageView left,
                                     ImageView right) {

        if (gallery.getCurrentItem() == 0 && entity.imagesNames.length > 1) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
        } else if (gallery.getCurrentItem() == 0
                && entity.imagesNames.length == 1) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else if (gallery.getCurrentItem() == entity.imagesNames.length-1) {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the featured badge and the listeners for both arrows and page changes; it never touches
     * the adapter, so it works before or after one is set.
     */
    private void GallerySetup(final ViewPager gallery,
                              final FrameLayout promoFrame,
                              final ImageView promoImage, final ImageView right,
                              final ImageView left, final ImageView recommend) {


        if (entity.is_featured) {
            recommend.setVisibility(View.VISIBLE);
        } else {
            recommend.setVisibility(View.GONE);
        }

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown ignores taps on a hidden arrow. The event is logged before the bound
                // check, so a tap at the edge is still counted; the move itself stays within 0 and
                // imagesNames.length - 1 and scrolls smoothly.
                if (right != null && right.isShown()) {

                    GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                            "entity_details_gallery_action",
                            "method=arrows_click&entity=" + entity.id,
                            0, true, true);

                    if (gallery.getCurrentItem() < entity.imagesNames.length - 1) {
                        gallery.setCurrentItem(gallery.getCurrentItem() + 1, true);
                    }
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (left != null && left.isShown()) {
                    GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                            "entity_details_gallery_action",
                            "method=arrows_click&entity=" + entity.id, 0, true, true);

                    if (gallery.getCurrentItem() > 0) {
                        gallery.setCurrentItem(gallery.getCurrentItem() - 1, true);
                    }

                }
            }
        });


        // Both a newly selected page and any change of scroll state refresh the arrows, so they
        // follow swipes as well as arrow taps.
        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

                manageGalleryArrows(gallery, left, right);

            }

            @Override
            public void onPageSelected(int arg0) {
                manageGalleryArrows(gallery, left, right);

            }
        });

    }


    /**
     * Pager adapter that builds one ImageView per image. getCount uses drawables, and each
     * position indexes drawables, Filedrawables and imageNames alike, so all three must be at
     * least that long. Each page's tap handler chooses between the main banner's action, a
     * per-entity gallery action, the full-screen gallery, or nothing.
     */
    public class GalleryAdapter extends PagerAdapter {

        int[] drawables;
        File[] Filedrawables;
        FrameLayout promoFrame;
        ImageView promoImage;
        String[] imageNames;
        LayoutInflater mInflater;
        ImagesHandler handler;


        /**
         * Keeps the given arrays as references; one ImagesHandler is shared by every page for its
         * cache lookups.
         */
        public GalleryAdapter(int[] drawables, File[] fileDrawables, String[] imageNames, FrameLayout promoFrame, ImageView promoImage) {
            this.drawables = drawables;
            this.Filedrawables = fileDrawables;
            this.imageNames = imageNames;
            this.promoFrame = promoFrame;
            this.promoImage = promoImage;


            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            handler = new ImagesHandler(mContext);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public View instantiateItem(final ViewGroup container,
                                    final int position) {
            ImageView view = new ImageView(mContext);
            Bitmap rsImage = null;
            // The bitmap lookup tries, in order: the page's File when it exists; a positive
            // drawable ID; a file named after the image in the directory from getDirInstance; and
            // finally the cache keyed by the bare image name. Example: no File and drawable ID 0
            // lead to the directory lookup, and if that file is absent, to the name lookup.
            if (Filedrawables[position] != null && Filedrawables[position].exists()) {
                rsImage = handler.returnFromCache(
                        Filedrawables[position].getAbsolutePath(), 0, 1);
            } else {
                if (drawables[position] > 0) {
                    rsImage = handler.returnFromCache(drawables[position] + "",
                            drawables[position], 2);
                } else {

                    File file = new File(
                            GlobalConstants.getDirInstance(2, mContext)
                                    + "/" + imageNames[position]);
                    if (file != null && file.exists()) {
                        rsImage = handler.returnFromCache(
                                file.getAbsolutePath(), 0, 1);
                    }

                }
            }

            if (rsImage == null) {
                rsImage = handler.returnFromCache(imageNames[position], 0, 1);

            }

            if (rsImage != null) {
                view.setImageBitmap(rsImage);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // A gallery ad view is logged each time a page with a bitmap is created, but only
                // when the entity has an entry in galleryActions and no main banner has loaded.
                // The pager can create the same page again after destroying it, and it is logged
                // again each time.
                if (entity.id != null && !hasAdvertorialImage) {
                    if (galleryActions.containsKey(entity.id)) {
                        GlobalConstants.AnalyticsSendEvent(mContext, "promo_events",
                                "gallery_ad_view",
                                "entity=" + entity.id,
                                0, true, true);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The category is chosen exactly as in checkAdvertorial, so the tap opens
                        // the action of the banner that was loaded.
                        final String tempCatIDForAdv;
                        if (useMainCategory) {
                            tempCatIDForAdv = entity.mainCategory;
                        } else {
                            tempCatIDForAdv = categoryID;
                        }


                        // Precedence on tap: a loaded main banner comes first, then this entity's
                        // entry in galleryActions, then the category's openGallery setting, and
                        // last the global IS_GALLERY_CLICKABLE flag.
                        if (hasAdvertorialImage) {


                            if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial != null) {


                                openAd(GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial,
                                        GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.action, tempCatIDForAdv);

                            }


                        } else {

                            if (entity.id != null && !hasAdvertorialImage) {
                                if (galleryActions.containsKey(entity.id)) {
                                    // Passing no advertorial makes openAd log gallery_ad_click
                                    // instead of a banner click; the return skips all gallery
                                    // handling.
                                    openAd(null, galleryActions.get(entity.id), tempCatIDForAdv);
                                    return;
                                }
                            }



                            // A non-null openGallery decides alone: true opens the gallery, false
                            // does nothing and logs nothing. Only when it is null does the global
                            // IS_GALLERY_CLICKABLE flag apply, and then the category must still
                            // exist in mainfilters.
                            if (entity.mainCategory != null && GlobalConstants.mainfilters.get(entity.mainCategory) != null &&
                                    GlobalConstants.mainfilters.get(entity.mainCategory).openGallery != null) {

                                if (GlobalConstants.mainfilters.get(entity.mainCategory).openGallery) {
                                    GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                            "entity_details_gallery_action",
                                            "method=click&is_clickable=true&entity=" + entity.id,
                                            0, true, true);
                                    Intent intent = new Intent(mContext, GalleryHandler.class);
                                    // Drawable IDs are sent as strings, so [12, 0] becomes ["12",
                                    // "0"]. The File array goes through the static
                                    // galleryDrawables rather than as an intent extra.
                                    String[] stringIds = new String[entity.ImagesArray.length];
                                    int count = 0;
                                    for (int i : entity.ImagesArray) {
                                        stringIds[count] = Integer.toString(i);
                                        count++;
                                    }

                                    GlobalConstants.galleryDrawables = entity.FileImagesArray;

                                    // position is the tapped page, so the full gallery opens on
                                    // the same image.
                                    intent.putExtra("position", position);
                                    intent.putExtra("captionNames", entity.ImagesCaptionsArray);
                                    intent.putExtra("drwids", stringIds);
                                    intent.putExtra("ImageNames", entity.imagesNames);

                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                                }


                            } else {


                                if (GlobalConstants.IS_GALLERY_CLICKABLE &&
                                        entity.mainCategory != null && GlobalConstants.mainfilters.get(entity.mainCategory) != null) {


                                    GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                            "entity_details_gallery_action",
                                            "method=click&is_clickable=true&entity=" + entity.id,
                                            0, true, true);

                                    String[] stringIds = new String[entity.ImagesArray.length];
                                    int count = 0;
                                    for (int i : entity.ImagesArray) {
                                        stringIds[count] = Integer.toString(i);
                                        count++;
                                    }

                                    Intent intent = new Intent(mContext, GalleryHandler.class);
                                    GlobalConstants.galleryDrawables = entity.FileImagesArray;

                                    intent.putExtra("position", position);
                                    intent.putExtra("captionNames", entity.ImagesCaptionsArray);
                                    intent.putExtra("drwids", stringIds);
                                    intent.putExtra("ImageNames", entity.imagesNames);

                                    mContext.startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
                                } else {
                                    // A non-clickable gallery still logs the tap, with
                                    // is_clickable=false.
                                    GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                            "entity_details_gallery_action",
                                            "method=click&is_clickable=false&entity=" + entity.id,
                                            0, true, true);


                                }

                            }

                        }

                    }
                });
            } else {
                // When no source yields a bitmap, the page shows the large placeholder and gets no
                // tap handler.
                view.setImageResource(R.drawable.placeholder_large);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // The page fills the pager and is itself the page key, which isViewFromObject compares
            // by identity and destroyItem removes.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }


    /**
     * Builds the plain-text share body: name, address and phones on separate lines, formatted into
     * share_sms_body with the app location name and the download URL, then the entity URL on a
     * final line. A single phone is appended bare; several are joined after the share_tel label.
     * Example: phones ["A", "B", "C"] append "<tel>: A, B, C", and ["A", "B"] append "<tel>: A,
     * B".
     */
    private String buildEntitySMSDetails(String url) {


        StringBuilder desc = new StringBuilder();

        if (entity.name != null) {
            desc.append(entity.name);
            desc.append("\n");
        }

        if (entity.address != null) {
            desc.append(entity.address);
            desc.append("\n");
        }


        if (entity.phones != null) {
            if (entity.phones.length == 1) {
                desc.append(entity.phones[0]);
            } else if (entity.phones.length > 1) {

                for (int i = 0; i < entity.phones.length; i++) {

                    if (i == 0) {
                        desc.append(mContext
                                .getString(R.string.share_tel)
                                + ": " + entity.phones[i] + ", ");
                    } else if (i + 1 == entity.phones.length) {
                        desc.append(entity.phones[i]);
                    } else {
                        desc.append(entity.phones[i] + ", ");
                    }
                }

            }
        }

        String resourceText = mContext.getString(R.string.share_sms_body);

        String urlFormatted = GlobalConstants.DOWNLOAD_APP_URL
                .replace("http://", "");
        String text = String.format(resourceText, desc.toString(),
                mContext.getString(GlobalConstants.getString(mContext,
                        GlobalConstants.APP_LOCATION_NAME)), urlFormatted);
        text = text + "\n" + url;


        return text;

    }


    /**
     * Same content as the SMS body but joined with <br>, with the share_tel label even for a
     * single phone, and formatted into share_email_body with the location name, the details, the
     * full download URL and the location name again, in that order. The caller runs the result
     * through Html.fromHtml, which treats the newline before the entity URL as plain whitespace.
     */
    private String buildEntityEmailDetails(String url) {

        StringBuilder desc = new StringBuilder();

        if (entity.name != null) {
            desc.append(entity.name);
            desc.append("<br>");
        }

        if (entity.address != null) {
            desc.append(entity.address);
            desc.append("<br>");
        }
        if (entity.phones != null) {
            if (entity.phones.length == 1) {
                desc.append(mContext.getString(R.string.share_tel) + ": "
                        + entity.phones[0]);
            } else if (entity.phones.length > 1) {

                for (int i = 0; i < entity.phones.length; i++) {

                    if (i == 0) {
                        desc.append(mContext
                                .getString(R.string.share_tel)
                                + ": " + entity.phones[i] + ", ");
                    } else if (i + 1 == entity.phones.length) {
                        desc.append(entity.phones[i]);
                    } else {
                        desc.append(entity.phones[i] + ", ");
                    }
                }

            }
        }

        String resourceText = mContext.getString(R.string.share_email_body);

        String text = String.format(resourceText, mContext
                        .getString(GlobalConstants.getString(mContext,
                                GlobalConstants.APP_LOCATION_NAME)), desc.toString(),
                GlobalConstants.DOWNLOAD_APP_URL,
                mContext.getString(GlobalConstants.getString(mContext, GlobalConstants.APP_LOCATION_NAME)));
        text = text + "\n" + url;


        return text;

    }


    /**
     * Formats twitter_share_message with the entity name, the location name and the URL; a result
     * longer than 110 characters is replaced by the backup message, which leaves out the entity
     * name. Example: a 130-character message falls back, while one of exactly 110 is kept.
     */
    public String formatTwitterShareMessage(String urlToShow) {

        String shareText = String.format(
                mContext.getString(R.string.twitter_share_message),
                entity.name,
                mContext.getString(GlobalConstants.getString(mContext,
                        GlobalConstants.APP_LOCATION_NAME)),
                urlToShow);
        if (shareText.length() > 110) {
            shareText = String.format(
                    mContext.getString(R.string.twitter_share_message_backup),
                    mContext.getString(GlobalConstants.getString(mContext,
                            GlobalConstants.APP_LOCATION_NAME)),
                    urlToShow);
        }
        return shareText;
    }


    public void displayAdvertorial(Advertorial ad, FrameLayout promoFrame, ImageView promoImage, String tempCatIDForAdv, String finalTempCatIDForAdv) {

        if ((GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.ImagePath != null
                || GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.imageFile != null)
                && showAdvertorial) {

            String path;

            if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.imageFile != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.imageFile.exists()) {

                path = "file://" + GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.imageFile.getAbsolutePath();
            } else {
                path = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.ImagePath;
            }


            GlobalConstants.getImageLoaderInstance(mContext)
                    .displayImage(path, promoImage,
                            new AdvertorialListener(ad, promoFrame, finalTempCatIDForAdv,
                                    false, ad.action));
        }
    }


    /**
     * Same as displayAdvertorial for the advertorialAbove slot; checkAdvertorial passes the
     * above_banner view as its target.
     */
    public void displayAdvertorialAbove(Advertorial above, FrameLayout promoFrame, ImageView promoImage, String tempCatIDForAdv, String finalTempCatIDForAdv) {
        if ((GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.ImagePath != null
                || GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.imageFile != null)
                && showAdvertorial) {


            String path;

            if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.imageFile != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.imageFile.exists()) {

                path = "file://" + GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.imageFile.getAbsolutePath();
            } else {
                path = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.ImagePath;
            }

            GlobalConstants.getImageLoaderInstance(mContext)
                    .displayImage(path, promoImage,
                            new AdvertorialListener(above, promoFrame,
                                    finalTempCatIDForAdv, false, above.action));
        }
    }


    /**
     * Same as displayAdvertorial for the advertorialBelow slot; checkAdvertorial passes the
     * below_promo view as its target.
     */
    public void displayAdvertorialBelow(Advertorial below, FrameLayout promoFrame, ImageView promoImage, String tempCatIDForAdv, String finalTempCatIDForAdv) {

        if ((GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.ImagePath != null
                || GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.imageFile != null)
                && showAdvertorial) {


            String path;

            if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.imageFile != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.imageFile.exists()) {

                path = "file://" + GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.imageFile.getAbsolutePath();
            } else {
                path = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.ImagePath;
            }


            GlobalConstants.getImageLoaderInstance(mContext)
                    .displayImage(path, promoImage,
                            new AdvertorialListener(below, promoFrame,
                                    finalTempCatIDForAdv, false, below.action));

        }
    }


    /**
     * Decides for each of the three banner slots whether to show it for this entity, skipping all
     * of them when the entity ID is in the black list. A slot shows when its entities list
     * contains the entity ID, or when it has no list and is either not only_free or the entity is
     * free. Example: only_free true, entities null and is_free false leave that slot empty; with
     * is_free true it shows.
     */
    public void checkAdvertorial(FrameLayout promoFrame, ImageView promoImage, ImageView promoImage2, ImageView promoImage3) {

        final String tempCatIDForAdv;
        // The key is the entity's main category when useMainCategory is set, otherwise the filter
        // category; a key with no mainfilters entry shows no banners.
        if (useMainCategory) {
            tempCatIDForAdv = entity.mainCategory;
        } else {
            tempCatIDForAdv = categoryID;
        }

        Advertorial ad;

        if (GlobalConstants.advertorial_black_list == null || !GlobalConstants.advertorial_black_list.contains(entity.id)) {

            if (GlobalConstants.mainfilters.get(tempCatIDForAdv) != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial != null) {


                ad = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial;
                // A non-null entities list that lacks this entity matches neither branch, so a
                // listed banner appears only on the entities it names.
                if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.entities != null && GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.entities
                        .contains(entity.id)) {

                    displayAdvertorial(ad, promoFrame, promoImage, tempCatIDForAdv, tempCatIDForAdv);

                } else if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.entities == null &&
                        (!GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.only_free || (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorial.only_free && entity.is_free))) {


                    displayAdvertorial(ad, promoFrame, promoImage, tempCatIDForAdv, tempCatIDForAdv);
                }

            }


            if (GlobalConstants.mainfilters.get(tempCatIDForAdv) != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove != null) {


                ad = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove;
                if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.entities != null && GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.entities
                        .contains(entity.id)) {

                    displayAdvertorialAbove(ad, promoFrame, promoImage3, tempCatIDForAdv, tempCatIDForAdv);

                } else if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.entities == null &&
                        (!GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.only_free || (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialAbove.only_free && entity.is_free))) {


                    displayAdvertorialAbove(ad, promoFrame, promoImage3, tempCatIDForAdv, tempCatIDForAdv);
                }

            }


            if (GlobalConstants.mainfilters.get(tempCatIDForAdv) != null &&
                    GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow != null) {


                ad = GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow;
                if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.entities != null && GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.entities
                        .contains(entity.id)) {

                    displayAdvertorialBelow(ad, promoFrame, promoImage2, tempCatIDForAdv, tempCatIDForAdv);

                } else if (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.entities == null &&
                        (!GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.only_free || (GlobalConstants.mainfilters.get(tempCatIDForAdv).advertorialBelow.only_free && entity.is_free))) {


                    displayAdvertorialBelow(ad, promoFrame, promoImage2, tempCatIDForAdv, tempCatIDForAdv);
                }

            }
        }
    }


    /**
     * Image-loader callback for one banner: on failure or cancellation it hides the target view,
     * and on success it shows the image, logs a view event and makes the view open the banner's
     * action.
     */
    private class AdvertorialListener implements ImageLoadingListener {

        FrameLayout promoFrame;
        String finalTempCatIDForAdv;
        boolean setPromoFrame;
        final Action action;
        final Advertorial ad;

        public AdvertorialListener(Advertorial ad, FrameLayout frame, String finalTempCatIDForAdv, boolean setPromoFrame, Action action) {

            this.promoFrame = frame;
            this.finalTempCatIDForAdv = finalTempCatIDForAdv;
            this.setPromoFrame = setPromoFrame;
            this.action = action;
            this.ad = ad;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

            view.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only the main banner sets hasAdvertorialImage; above and below banners leave gallery
            // taps as they were.
            if (!ad.isAbove && !ad.isBelow) {
                hasAdvertorialImage = true;
            }

            sendAnalyticsForAdvertorial(ad, finalTempCatIDForAdv);

            // Half the bitmap height becomes the promo frame's height only when setPromoFrame is
            // true; a 600 px image gives a 300 px frame. The frame's layout params are cast to
            // RelativeLayout params on that path, so the frame must sit in a RelativeLayout.
            int height = loadedImage.getHeight();
            int fHeight = height / 2;
            if (GlobalConstants.LOGENABLE) {
                Log.d("GG Details Promo Size", "Size: " + height + " Half Size: " + fHeight);
            }
            if (this.setPromoFrame) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        promoFrame.getLayoutParams();
                lp.height = fHeight;

                this.promoFrame.setLayoutParams(lp);

            }
            ((ImageView) view).setImageBitmap(loadedImage);
            view.setVisibility(View.VISIBLE);
            // The listener captures this banner's own action and category, so each loaded banner
            // opens its own action.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd(ad, action, finalTempCatIDForAdv);
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

            view.setVisibility(View.GONE);

        }

    }

    /**
     * Logs a view event named by slot, labelled with the category and DEVICE_DPI_NAME joined to
     * bgName by an underscore; a null advertorial logs nothing. Example: an above banner in
     * category 5 with bgName "top.png" logs entity_details_above_gallery_banner_view with
     * main_category=5 and filename <dpi>_top.png.
     */
    public void sendAnalyticsForAdvertorial(Advertorial advertorial, String finalTempCatIDForAdv) {
        if ((advertorial != null && advertorial.isAbove)) {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "entity_details_above_gallery_banner_view", "main_category=" + finalTempCatIDForAdv +
                            "&" + "entity_details_above_gallery_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName,
                    0, true, true);
        } else if (advertorial != null && advertorial.isBelow) {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "entity_details_below_gallery_banner_view", "main_category=" + finalTempCatIDForAdv +
                            "&" + "entity_details_below_gallery_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName,
                    0, true, true);
        } else if (advertorial != null) {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "advertorial_banner_view",
                    "main_category=" + finalTempCatIDForAdv +
                            "&" + "advertorial_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName,
                    0, true, true);

        }
    }

    /**
     * Click counterpart of sendAnalyticsForAdvertorial, with the same slot choice and label plus
     * the action's analytics string after an ampersand; advertorial and its action must both be
     * non-null.
     */
    public void sendAnalyticsForAdvertorialClick(Advertorial advertorial, String finalTempCatIDForAdv) {
        if (advertorial.isAbove) {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "entity_details_above_gallery_banner_click", "main_category=" + finalTempCatIDForAdv +
                            "&" + "entity_details_above_gallery_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName +
                            "&" + advertorial.action.constructAnalyticsString(-1, -1),
                    0, true, true);
        } else if (advertorial.isBelow) {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "entity_details_below_gallery_banner_click", "main_category=" + finalTempCatIDForAdv +
                            "&" + "entity_details_below_gallery_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName +
                            "&" + advertorial.action.constructAnalyticsString(-1, -1),
                    0, true, true);
        } else {
            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events", "advertorial_banner_click", "main_category=" + finalTempCatIDForAdv +
                            "&" + "advertorial_banner_filename=" + GlobalConstants.DEVICE_DPI_NAME + "_" + advertorial.bgName +
                            "&" + advertorial.action.constructAnalyticsString(-1, -1),
                    0, true, true);
        }
    }

    /**
     * Configures the share, call, email and web buttons under the gallery. The whole bar is hidden
     * when the main category is in noShareIds, or when shareEntityToFacebook is false and the
     * entity has no phones, emails or websites. Otherwise each button gets its drawable and
     * handler when its data is present, and is disabled at half alpha when not. The label colour
     * is the same in both states, so only alpha tells them apart.
     */
    public void setupFirstLayoutButtons(LinearLayout mainTextContainer,
                                        TextView shareBT, TextView callBT, TextView emailBT, TextView webBT,
                                        TextView shareBTtext, TextView callBTtext, TextView emailBTtext,
                                        TextView webBTtext) {

        if ((GlobalConstants.noShareIds != null && GlobalConstants.noShareIds
                .containsKey(entity.mainCategory))
                || !(GlobalConstants.shareEntityToFacebook(entity, categoryID) || entity.phones != null || entity.emails != null || entity.websites != null)) {
            mainTextContainer.setVisibility(View.GONE);
            return;
        }

        if (!(GlobalConstants.shareEntityToFacebook(entity, categoryID) || entity.phones != null || entity.emails != null || entity.websites != null)) {
            shareBT.setEnabled(false);
            shareBTtext.setTextColor(Color.parseColor("#56a8e1"));
            GlobalConstants.setAlpha(shareBTtext, 0.5f);
            GlobalConstants.setAlpha(shareBT, 0.5f);
        } else {
            shareBT.setBackgroundResource(R.drawable.details_share_bt);
            shareBTtext.setTextColor(Color.parseColor("#56a8e1"));
            shareBT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    // The picker lists every activity that accepts ACTION_SEND of text/plain
                    // through ShareIntentListAdapter, and the chosen one is targeted explicitly by
                    // package and class name.
                    Intent sharingIntent = new Intent(
                            android.content.Intent.ACTION_SEND);

                    sharingIntent.setType("text/plain");
                    List<ResolveInfo> activityList = mContext
                            .getPackageManager().queryIntentActivities(
                                    sharingIntent, 0);

                    final ShareIntentListAdapter shareAdapter =
                            new ShareIntentListAdapter(
                                    (Activity) mContext, activityList.toArray());


                    builder.setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            ResolveInfo info = (ResolveInfo) shareAdapter.getItem(item);
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            intent.setClassName(info.activityInfo.packageName,
                                    info.activityInfo.name);
                            intent.setType("text/plain");

                            // The share URL has %@ replaced by the entity ID and %lan by the
                            // selected language, with el sent as gr. Example: language el and ID
                            // 42 put 42 and gr into the two placeholders.
                            String choice = GlobalConstants.getSelectedLanguage();
                            if (choice.equalsIgnoreCase("el")) {
                                choice = "gr";
                            }

                            String url = GlobalConstants.SHARE_ENTITY_URL.replace("%@",
                                    entity.id).replace("%lan", choice);

                            // Targets are sorted by substrings of the package name, tested in
                            // order: "mail", "gm" or "Y! Mail" get an HTML email with a subject;
                            // sms, mms, talk, viber, whatsapp or skype get the SMS text and need a
                            // phone network; anything else gets only the URL. Email is tested
                            // first, so a package name that matches both lists is treated as
                            // email.
                            if (info.activityInfo.packageName.contains("mail")
                                    || info.activityInfo.packageName.contains("gm")
                                    || info.activityInfo.packageName.contains("Y! Mail")) {

                                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        String.format(
                                                mContext.getString(R.string.share_email_subject),
                                                entity.name));

                                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        Html.fromHtml(buildEntityEmailDetails(url)));
                                mContext.startActivity(intent);
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_share_email",
                                        entity.id,
                                        0, true, true);
                            } else if (info.activityInfo.packageName.contains("sms")
                                    || info.activityInfo.packageName.contains("mms")
                                    || info.activityInfo.packageName.contains("talk")
                                    || info.activityInfo.packageName.contains("viber")
                                    || info.activityInfo.packageName.contains("whatsapp")
                                    || info.activityInfo.packageName.contains("skype")) {
                                // Only this branch checks for a phone network, and when it stops
                                // it logs no event.
                                if (!GlobalConstants.hasPhoneNetwork(mContext)) {
                                    GlobalConstants.GenericDialog(null, mContext
                                                    .getString(R.string.device_does_not_support_email_or_sms_action),
                                            mContext, 3);
                                    return;
                                }
                                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        buildEntitySMSDetails(url));

                                mContext.startActivity(intent);
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_share_sms",
                                        entity.id,
                                        0, true, true);
                            } else {
                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                        "entity_share",
                                        entity.id,
                                        0, true, true);
                                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        url);
                                mContext.startActivity(intent);
                            }


                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();


                }
            });


        }
        // A non-null phones array enables the button; an empty array still enables it, but a tap
        // then does nothing after the network check. Numbers are cut at the first "(" as in the
        // phone rows.
        if (entity.phones != null) {
            callBT.setBackgroundResource(R.drawable.details_call_bt);
            callBTtext.setTextColor(Color.parseColor("#56a8e1"));
            callBT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!GlobalConstants.hasPhoneNetwork(mContext)) {
                        GlobalConstants.GenericDialog(null, mContext
                                        .getString(R.string.device_does_not_support_email_or_sms_action),
                                mContext, 3);
                        return;
                    }

                    if (entity.phones.length == 1) {

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        String[] parts = entity.phones[0].split("\\(");
                        intent.setData(Uri.parse("tel:" + parts[0]));
                        mContext.startActivity(intent);
                        GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                "entity_call",
                                entity.id,
                                0, true, true);

                    } else if (entity.phones.length > 0) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(mContext);
                        }
                        builder.setTitle(null)
                                .setItems(entity.phones,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int item) {

                                                Intent intent = new Intent(
                                                        Intent.ACTION_DIAL);
                                                String[] parts = entity.phones[item].
                                                        split("\\(");
                                                intent.setData(Uri.parse("tel:" +
                                                        parts[0]));
                                                mContext.startActivity(intent);

                                                GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                                        "entity_call",
                                                        entity.id,
                                                        0, true, true);


                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                }
            });


        } else {
            callBT.setEnabled(false);
            callBTtext.setTextColor(Color.parseColor("#56a8e1"));
            GlobalConstants.setAlpha(callBTtext, 0.5f);
            GlobalConstants.setAlpha(callBT, 0.5f);
        }
        if (entity.emails != null) {
            emailBT.setBackgroundResource(R.drawable.details_email_bt);
            emailBTtext.setTextColor(Color.parseColor("#56a8e1"));
            emailBT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    if (entity.emails.length == 1) {

                        String email = entity.emails[0];

                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + email));
                        // Unlike the email rows, this button fills the subject from
                        // entity_email_subject with the app location name, and the chooser title
                        // is fixed as "Send email".
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                String.format(
                                        mContext.getString(R.string.entity_email_subject),
                                        mContext.getString(GlobalConstants.getString(mContext,
                                                GlobalConstants.APP_LOCATION_NAME))));
                        mContext.startActivity(Intent.createChooser(intent,
                                "Send email"));
                        GlobalConstants.AnalyticsSendEvent(mContext,
                                "ui_action",
                                "entity_email",
                                entity.id,
                                0, true, true);

                    } else if (entity.emails.length > 0) {

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(mContext);
                        }
                        builder.setTitle(null)
                                .setItems(entity.emails,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {

                                                String email = entity.emails[item];

                                                Intent intent = new Intent(
                                                        Intent.ACTION_SENDTO,
                                                        Uri.parse("mailto:" + email));
                                                intent.putExtra(
                                                        android.content.Intent.EXTRA_SUBJECT,
                                                        String.format(
                                                                mContext.getString(R.string.entity_email_subject),
                                                                mContext
                                                                        .getString(GlobalConstants.getString(mContext,
                                                                                GlobalConstants.APP_LOCATION_NAME))));
                                                mContext.startActivity(Intent.createChooser(intent, "Send email"));
                                                GlobalConstants.AnalyticsSendEvent(mContext,
                                                        "ui_action",
                                                        "entity_email",
                                                        entity.id,
                                                        0, true, true);
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                }
            });

        } else {
            emailBT.setEnabled(false);
            emailBTtext.setTextColor(Color.parseColor("#56a8e1"));
            GlobalConstants.setAlpha(emailBTtext, 0.5f);
            GlobalConstants.setAlpha(emailBT, 0.5f);
        }
        if (entity.websites != null) {
            webBT.setBackgroundResource(R.drawable.details_web_bt);
            webBTtext.setTextColor(Color.parseColor("#56a8e1"));
            webBT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (entity.websites.length == 1) {

                        String url = entity.websites[0].trim();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (url.contains("facebook.com")) {
                                url = "https://" + entity.websites[0].trim();
                            } else {
                                url = "http://" + entity.websites[0].trim();
                            }
                        }
                        if (url.contains("@OPEN_EXTERNAL@")) {

                            url = url.replace("@OPEN_EXTERNAL@", "");
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                            viewIntent.setData(Uri.parse(url));
                            mContext.startActivity(viewIntent);

                        } else {
                            Intent intent = new Intent(mContext, WebBrowser.class);
                            intent.putExtra("urlString", url);

                            mContext.startActivity(intent);
                            ((Activity) mContext)
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.fadeout);
                        }
                        GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                "entity_web",
                                entity.id,
                                0, true, true);

                    } else if (entity.websites.length > 0) {


                        // Example: websites [a, null, b] give picker labels [a, b] after copyOf
                        // and sites [a, b, null] with i = 2, so tapping the second label opens b.
                        String[] labels = new String[entity.websites.length];
                        // The sites kept, at the same places as their labels.
                        final String[] sites = new String[entity.websites.length];
                        int i = 0; // skip null entries

                        for (String s : entity.websites) {
                            if (s != null) {
                                labels[i] = s.replace("@OPEN_EXTERNAL@", "");
                                sites[i] = s;
                                i++;
                            }
                        }

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(mContext);
                        }
                        // copyOf keeps only the first i labels, so null slots from skipped entries
                        // never reach the dialog.
                        builder.setTitle(null)
                                .setItems(Arrays.copyOf(labels, i), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int item) {


                                        String url = sites[item].trim();

                                        if (url != null) {
                                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                                if (url.contains("facebook.com")) {
                                                    url = "https://" + sites[item].trim();
                                                } else {
                                                    url = "http://" + sites[item].trim();
                                                }
                                            }
                                            if (url.contains("@OPEN_EXTERNAL@")) {

                                                url = url.replace("@OPEN_EXTERNAL@", "");
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                viewIntent.setData(Uri.parse(url));
                                                mContext.startActivity(viewIntent);
                                            } else {
                                                Intent intent = new Intent(
                                                        mContext,
                                                        WebBrowser.class);
                                                intent.putExtra("urlString",
                                                        url);
                                                mContext.startActivity(intent);
                                                ((Activity) mContext)
                                                        .overridePendingTransition(
                                                                R.anim.push_left_in,
                                                                R.anim.fadeout);
                                            }
                                        }
                                        GlobalConstants.AnalyticsSendEvent(mContext, "ui_action",
                                                "entity_web",
                                                entity.id,
                                                0, true, true);


                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                }
            });


        } else {
            webBT.setEnabled(false);
            webBTtext.setTextColor(Color.parseColor("#56a8e1"));
            GlobalConstants.setAlpha(webBT, 0.5f);
            GlobalConstants.setAlpha(webBTtext, 0.5f);
        }
    }

    /**
     * Runs the action through ActionHandler, then logs the click: as a slot-specific banner click
     * when an advertorial is given, otherwise as gallery_ad_click with the category, the entity ID
     * and the action's analytics string.
     */
    private void openAd(Advertorial ad, Action action, String finalTempCatIDForAdv) {
        ActionHandler handler = new ActionHandler(action, mContext, finalTempCatIDForAdv, "");
        handler.handleAction(handler);
        if (ad != null) {
            sendAnalyticsForAdvertorialClick(ad, finalTempCatIDForAdv);

        } else {

            GlobalConstants.AnalyticsSendEvent(mContext, "promo_events",
                    "gallery_ad_click",
                    "main_category=" +
                            finalTempCatIDForAdv + "&entity_id=" +
                            entity.id + "&" +
                            action.constructAnalyticsString(-1, -1),
                    0, true, true);
        }


    }


    /**
     * Renders HTML into the TextView and replaces each URLSpan with a ClickableSpan over the same
     * range with the same flags, so links bypass URLSpan's own handling. tel: links open with
     * ACTION_VIEW; any other URL goes through checkHttp into the in-app WebBrowser together with
     * the entity ID. replaceUrlUnits runs on every URL first.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {

                int start = strBuilder.getSpanStart(urls[i]);
                int end = strBuilder.getSpanEnd(urls[i]);
                int flags = strBuilder.getSpanFlags(urls[i]);

                // The loop index is copied to a final local so each span's handler reads its own
                // entry of urls.
                final int index = i;

                ClickableSpan clickable = new ClickableSpan() {
                    public void onClick(View view) {

                        String url = GlobalConstants.replaceUrlUnits
                                (urls[index].getURL());
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, WebBrowser.class);
                            intent.putExtra("urlString", GlobalConstants.checkHttp(url));
                            intent.putExtra("entityId", entity.id);
                            mContext.startActivity(intent);
                            ((Activity) mContext)
                                    .overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.fadeout);
                        }


                    }
                };
                strBuilder.removeSpan(urls[i]);
                strBuilder.setSpan(clickable, start, end, flags);
                // LinkMovementMethod lets the clickable spans receive taps; it is set only when
                // the text holds at least one link.
                text.setMovementMethod(LinkMovementMethod.getInstance());

            }
        }
        // The text is set whether or not links were found, so this also serves as plain HTML
        // rendering.
        text.setText(strBuilder);

    }
}

/*
 * Shows a map for the first entry of GlobalConstants.innerDetailsPageList, either as one pin per
 * chain child or as a single pin, plus a tram or metro station pin when the intent marks the
 * screen as coming from transport. onCreate reads the extras and sets the title, setupMapView
 * waits for the map and installs click listeners, and initMap then places the markers and fits the
 * camera. The user's position is fetched through NetLoc only on demand from onMySpot or
 * onDirections, and the shared locationResult callback adds a marker for it, refits the camera
 * and, if directions were pending, opens a maps URL. The fields point, myPoint and
 * directionsSelectedLat/Lon carry state between these steps.
 */
package gr.pelviren.apps.android.cydatix.innerdetails;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.cluster.CustomInfoWindowAdapter;
import gr.pelviren.apps.android.cydatix.entities.Entity;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

import java.util.ArrayList;

public class InnerMapActivity extends 	TopActivity {

	//PROPERTIES
	
	protected ProgressDialog myProgressDialog = null;
    /**
     * Position of the single entity; it stays null in chain mode, and the location callback, the
     * marker click listener and onMySpot all branch on that.
     */
    LatLng point = null;
    /**
     * User's last fetched position; it is null until locationResult receives a location, which
     * makes onDirections and onMySpot request one first.
     */
    LatLng myPoint = null;
    /**
     * Station coordinates from the extras, parsed with Double.parseDouble in initMap only when
     * isFromTransporation is true.
     */
    String stationLat;
    String stationLong;
    /**
     * Raw coordinates behind myPoint, reused as the start point of the directions URL.
     */
    double Lat, Long;
    /**
     * Set only in the transport branch of initMap; onMySpot adds it to the fitted points when it
     * is non-null.
     */
    LatLng pointStation;
    NetLoc myLocation;
    /**
     * Set by onDirections when the location must be fetched first; the callback clears it on every
     * outcome.
     */
    boolean isLoadingDirections = false;
    boolean isFromTransporation = false;
	String captionTitle;
    String StationTitle;
    String ballonDescription;
    /**
     * Directions destination; 0.0 on either coordinate is treated as no destination chosen.
     */
    Double directionsSelectedLat = 0.0;
    Double directionsSelectedLon = 0.0;
    /**
     * Created in onMapReady; its image is reset on each marker click before another one is loaded.
     */
    CustomInfoWindowAdapter markersAdapter;
    TextView title;
    String activityTitle;
    Typeface bold;
	GoogleMap gmapView;
	 ImageView directionsButton;

	//METHODS
	public NetLoc.LocationResult locationResult = new NetLoc.LocationResult() {

		// Runs for every NetLoc request made by onMySpot or onDirections, so it handles both the
		// plain zoom case and the pending directions case.
		@Override
		public void gotLocation(Location location,int locationStatus) {
			
			// The field is nulled after dismissing so onDestroy does not dismiss the same dialog
			// again.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
				myProgressDialog = null;
			}

			// These three status values are handed to GlobalConstants.alertLocationErrors, and any
			// pending directions request is dropped.
			if (locationStatus == 500 || locationStatus == 400 || locationStatus ==600) {
				if(myProgressDialog != null &&  myProgressDialog.isShowing()) myProgressDialog.dismiss();//stigmi gia na min meinei "katharizei" to dakakaki
				isLoadingDirections = false;
				GlobalConstants.alertLocationErrors(InnerMapActivity.this, locationStatus, false);
			} else if (location != null) {
				Lat = location.getLatitude();
				Long = location.getLongitude();
				myPoint = new LatLng(Lat, Long);
				// gmapView is assigned in onMapReady, so this marker needs the map to have loaded
				// already.
				gmapView.addMarker(new MarkerOptions()
					.title(getString(R.string.generic_map_my_location))
					.position(myPoint)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.spot)));
				// point is set only by the single-entity branch of initMap; when it is null the
				// screen shows a chain (or no pin yet), so all chain points plus the user's location
				// are fitted.
				if (point != null){
					zoomToPoints(point, myPoint);
				}else{
					// For a chain of three entities geo has four slots, and slot 3 gets myPoint;
					// slots left null by entities without coordinates are skipped by zoomToPoints.
					LatLng[] geo = calculatePointForChains();
					//replacing the last point with the my location lat/long
					geo[geo.length-1] = myPoint;
					zoomToPoints(geo);
				}
					 
				if(isLoadingDirections){
					 isLoadingDirections = false;
					   if (myPoint != null && directionsSelectedLat != 0 && directionsSelectedLon != 0) {
							String url = "http://maps.google.com/?saddr=" + Lat + "," + Long + "&daddr=" + directionsSelectedLat+ "," + directionsSelectedLon;
							// ACTION_VIEW with this URL lets the system pick whichever app handles
							// it.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
					   }else{
			     			Toast.makeText(getApplicationContext(),getString(R.string.inner_map_select_pin_for_directions), Toast.LENGTH_SHORT).show();	
					   }
				 }
			}else {
				 // A null location with a status outside the error set also cancels pending
				 // directions.
				 isLoadingDirections = false;
				 Toast.makeText(getApplicationContext(), getString(R.string.location_not_determined), Toast.LENGTH_SHORT).show();
			 }
		   }
	  };
	
	/**
	 * Returns one slot per chain entity plus a trailing empty slot that callers fill with the
	 * user's location. Entities without lat or lon leave a null slot, and the index still advances
	 * so slots keep list order. An entity without a chain list gives only the trailing slot.
	 */
	public LatLng[] calculatePointForChains(){
		
		// Index 0 of innerDetailsPageList is the entity this screen shows; get(0) throws if the
		// list is empty.
		ArrayList<Entity> chain = GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities;
		int size = (chain != null ? chain.size() : 0) + 1;//auksise to size kata 1 wste na valw meta ton teleftaio deikti to my location
		LatLng[] geo = new LatLng[size];
		int index = 0;
		if (chain != null) for (Entity e : chain) {
			if (e.lat != null && e.lon != null) {
				geo[index] = new LatLng(e.lat, e.lon);
			}
			index++;
		}
		
		return geo;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 // The inherited closeActivity flag ends the activity before any extras or views are read.
		 super.onCreate(savedInstanceState);
		 
		if(closeActivity){
			finish();
		}else{
		        
			// Extras are optional; without them the strings stay null and isFromTransporation
			// stays false.
			Bundle bundle = getIntent().getExtras();
		        
			if (bundle != null) {
				// getBoolean returns false when the key is absent.
				this.isFromTransporation = bundle.getBoolean("isFromTransporation");
				this.captionTitle = bundle.getString("captionTitle");
		            
				this.stationLat = bundle.getString("stationLat");
				this.stationLong = bundle.getString("stationLong");
	            this.StationTitle = bundle.getString("StationTitle");
	            this.ballonDescription = bundle.getString("ballonDescription");
		     }
			
		
		     ((TextView) this.findViewById(R.id.header_title)).setVisibility(View.GONE);
			 // The large header replaces the regular one hidden above.
			 title = (TextView) this.findViewById(R.id.header_title_large);
		 	
			 title.setVisibility(View.VISIBLE);
			 bold = Typeface.createFromAsset(this.getAssets(), "fonts/arialbd.ttf");
			 title.setTypeface(bold);
		
			 directionsButton = (ImageView) findViewById(R.id.inner_map_directions);
		
		     //Load Title
		     if (!isFromTransporation){
		    	 // The title comes from the entity's name unless the screen was opened from
		    	 // transport, which uses the captionTitle extra.
		    	 activityTitle = GlobalConstants.innerDetailsPageList.get(0).name;
		     }else{
		    	 activityTitle = captionTitle;
		     }
		     title.setText(activityTitle);

			setupMapView();
		}
	 }
	
	public void setupMapView(){
		
		// The cast assumes the inner_map_view fragment in the layout is a SupportMapFragment.
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.inner_map_view);
		SupportMapFragment mapFragment = (SupportMapFragment) fragment;
	   
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
				 gmapView = map;
				 gmapView.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
				 gmapView.getUiSettings().setZoomControlsEnabled(true);
				 gmapView.getUiSettings().setCompassEnabled(true);
				 gmapView.getUiSettings().setAllGesturesEnabled(true);
				 gmapView.getUiSettings().setMapToolbarEnabled(false);
				 gmapView.setTrafficEnabled(true);
				 
		   		 markersAdapter = new CustomInfoWindowAdapter(InnerMapActivity.this);
		   		 gmapView.setInfoWindowAdapter(markersAdapter);
		   		 gmapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		   			 @Override
		   			 public void onInfoWindowClick(Marker marker) {
		   				 // Clicking an open info window only closes it.
		   				 marker.hideInfoWindow();
		   		  	 }
		   		 });
		   		 
		   		 // Returning true consumes the click and skips the map's default marker handling;
		   		 // returning false leaves it in place.
		   		 gmapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
		   			 
		   			 //check if it is bus station or from chain
		   			 @Override
		   			 public boolean onMarkerClick(Marker marker) {

		   				  // Cleared first so an image from a previously clicked marker is not
		   				  // shown in the new info window.
		   				  markersAdapter.setDRImage(null);
		   				  // In single mode only the entity marker loads its image: the my-location
		   				  // marker has no snippet and the station marker is excluded by its title.
		   				  if (point != null) {
		   					if (marker.getSnippet() != null && !marker.getTitle().equalsIgnoreCase(StationTitle)) {
		   						(new ImagesHandler(InnerMapActivity.this)).new performMarkerClickAction(markersAdapter,gmapView, marker,GlobalConstants.innerDetailsPageList.get(0).mapImageFile,GlobalConstants.innerDetailsPageList.get(0).mapImage, GlobalConstants.innerDetailsPageList.get(0).mapImageName).execute();
		   						return true;
		   					}
		   				  } else {	  
		  					  // In chain mode the marker's title picks the chain entity, which
		  					  // also becomes the directions destination; no match, as for the
		  					  // my-location marker, clears the destination.
		  					  int index = searchWithTitle(marker.getTitle());
		   					  if(index != -1){
		   							directionsSelectedLat = GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.get(index).lat;
		   							directionsSelectedLon = GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.get(index).lon;
		   							Entity child = GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.get(index);
		   							(new ImagesHandler(InnerMapActivity.this)).new performMarkerClickAction(markersAdapter,gmapView, marker,child.mapImageFile,child.mapImage, child.mapImageName).execute();
		   							return true;
		   					  }else{
		   						  directionsSelectedLat = 0.0;
		   						  directionsSelectedLon = 0.0;
		   					  }
		  				  }
		   				 return false;
		   			 }
		   		});

			// initMap runs 500 ms after the map is ready, on the thread that created this Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initMap();
				}
			}, 500);
		}
	});

}
	
	
	/**
	 * Case-insensitive match against chain entity names; the first match wins and -1 means no
	 * match or an empty or null list. Each name must be non-null.
	 */
	public int searchWithTitle(String title) {
		int index = -1;
		if (GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities != null
				&& GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.size() > 0) {
			for (int i = 0; i < GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.size(); i++) {
				if (GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.get(i).name.equalsIgnoreCase(title)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}

	public void initMap(){	
		
		// The chain branch needs isChainParent and at least one chain child; anything else falls
		// through to the single-entity branch.
		if(GlobalConstants.innerDetailsPageList.get(0).isChainParent && GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities != null && GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.size() > 0){
			// Every chain pin uses the icon found from pinPrefix plus the parent's mainCategory.
			int drPin = GlobalConstants.getDrawable(this, GlobalConstants.pinPrefix+GlobalConstants.innerDetailsPageList.get(0).mainCategory);
			// Sized exactly to the list, without the trailing slot that calculatePointForChains
			// adds.
			LatLng[] geo = new LatLng[GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities.size()];
			int index = 0;
			for(Entity e : GlobalConstants.innerDetailsPageList.get(0).innerMapChildrenChainEntities){
				if(e.lat != null && e.lon != null){
					// This local variable shadows the field, so the field point stays null in
					// chain mode.
					LatLng point = new LatLng(e.lat, e.lon );
								String address = "";
								if( e.address != null && ! e.address.equals("")){
									address = e.address;
								}
								gmapView.addMarker(new MarkerOptions()
									.title(e.name)
									.snippet(address)
									.position(point)
									.icon(BitmapDescriptorFactory.fromResource(drPin)));
							
					geo[index] = point;
				}
				index ++;
			}
			// Fits all chain pins; entities without coordinates leave null slots that zoomToPoints
			// skips.
			zoomToPoints(geo);
				
		}else{
		
				// The single pin needs lat, lon and a non-empty mainCategory; otherwise nothing is
				// drawn and the camera does not move.
				if( GlobalConstants.innerDetailsPageList.get(0).lat != null && GlobalConstants.innerDetailsPageList.get(0).lon != null && GlobalConstants.innerDetailsPageList.get(0).mainCategory != null && !GlobalConstants.innerDetailsPageList.get(0).mainCategory.equals("") && GlobalConstants.innerDetailsPageList.get(0).mainCategory.length() > 0 ){
						
						// The entity itself is the default directions destination, so the
						// directions button works here without a pin click.
						directionsSelectedLat = GlobalConstants.innerDetailsPageList.get(0).lat;
						directionsSelectedLon = GlobalConstants.innerDetailsPageList.get(0).lon;
						point = new LatLng(GlobalConstants.innerDetailsPageList.get(0).lat, GlobalConstants.innerDetailsPageList.get(0).lon );
						int drPin = GlobalConstants.getDrawable(this, GlobalConstants.pinPrefix + GlobalConstants.innerDetailsPageList.get(0).mainCategory);
						String address = "";
						if( GlobalConstants.innerDetailsPageList.get(0).address != null && ! GlobalConstants.innerDetailsPageList.get(0).address.equals("")){
								address = GlobalConstants.innerDetailsPageList.get(0).address;
						}
						gmapView.addMarker(new MarkerOptions()
					  				.title(GlobalConstants.innerDetailsPageList.get(0).name)
					  				.snippet(address)
					  				 .position(point)
					  				 .icon(BitmapDescriptorFactory.fromResource(drPin)));
			        
			          
	     
			          //in case station -> isFromTransportation
			          if (isFromTransporation) {	        	  
			        	  // parseDouble throws if the station extras are missing or not numeric.
			        	  pointStation = new LatLng(Double.parseDouble(stationLat), Double.parseDouble(stationLong));//----->station from whom with started the gps
				          // The icon is chosen by comparing ballonDescription case-insensitively
				          // with the tram and metro strings.
				          int drawType = 0;
				          if (ballonDescription.equalsIgnoreCase(getString(R.string.innerdetails_screen_access_by_tram))) {
				        	  drawType = R.drawable.trans_tram;
				          } else if (ballonDescription.equalsIgnoreCase(getString(R.string.innerdetails_screen_access_by_metro))) {
				        	  drawType = R.drawable.trans_metro;
				          }
			
				          gmapView.addMarker(new MarkerOptions()
						  	.title(StationTitle)
						  	.position(pointStation)
						  	.snippet(ballonDescription)
						  	.icon(BitmapDescriptorFactory.fromResource(drawType)));
			          
			        	  // Fits both the entity and the station it was reached from.
			        	  LatLng[] geo = { point, pointStation };
				          zoomToPoints(geo);
			          }else{
			        	  zoomToSpot(point, 12);
			          }
				}
		}
	}
	
	public void zoomToSpot(LatLng spot, float zoomLevel) {

		// The zoom is applied at once with moveCamera and only the centering animates, so the pan
		// happens at the final zoom level.
		CameraUpdate centerZoom = CameraUpdateFactory.newLatLng(spot);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomLevel);
		gmapView.moveCamera(zoom);
		gmapView.animateCamera(centerZoom);
	}

    public void onDirections(View view) {
    			// Three cases: location and destination known opens maps directly, destination
    			// without location fetches the location first, and no destination asks the user to
    			// pick a pin.
    			if (myPoint != null && directionsSelectedLat != 0 && directionsSelectedLon != 0) {
		            String url = "http://maps.google.com/?saddr=" + Lat + "," + Long + "&daddr=" + directionsSelectedLat + "," + directionsSelectedLon;
		            Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(url));
		            startActivity(i);
		        }else if(myPoint == null && directionsSelectedLat != 0 && directionsSelectedLon != 0){
		    		// Makes the callback open directions once the location arrives.
		    		isLoadingDirections = true;
		    		myProgressDialog = ProgressDialog.show(this, "", getString(R.string.generic_retreiving_location), true);
		    		myLocation = new NetLoc();
		    		myLocation.getLocation(this, locationResult);
		    	}else{
		     			Toast.makeText(getApplicationContext(),getString(R.string.inner_map_select_pin_for_directions), Toast.LENGTH_SHORT).show();
		    	}
    }
    
    
	@Override
	public void onBackClick(View v) {
		// overridePendingTransition is called right after finish so the exit uses these
		// animations.
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}
	
	public void onMySpot(View view) {
		
		// A known location is reused without fetching again; only a null myPoint triggers NetLoc.
		if(myPoint != null){
				if (point != null ) {
					// In transport mode the station is kept in view together with the entity and
					// the user.
					if(pointStation != null){
						LatLng[] geo = { point, pointStation, myPoint };
						zoomToPoints(geo);
					}else{
						LatLng[] geo = { point, myPoint };
						zoomToPoints(geo);
					}
				} else if (point == null) {
					
					LatLng[] geo = calculatePointForChains();
					//replacing the last point with the my location lat/long
					geo[geo.length-1] = myPoint;
					zoomToPoints(geo);
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.generic_error_message),Toast.LENGTH_SHORT);
					toast.show();
				}
				
		}else{
			// isLoadingDirections is not set here, so the callback only places the marker and
			// zooms.
			myProgressDialog = ProgressDialog.show(this, "", getString(R.string.generic_retreiving_location), true);
			myLocation = new NetLoc();
			myLocation.getLocation(this, locationResult);
		}
	}

	/**
	 * Null entries are skipped. With no non-null point the camera stays where it is, since
	 * LatLngBounds.Builder.build() throws when nothing was included.
	 */
	public void zoomToPoints(LatLng... geoPoint) 
	{
		if(geoPoint != null && geoPoint.length != 0){
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			boolean included = false;
			for (LatLng m : geoPoint) {
				if(m != null){ b.include(m); included = true; }
			}
			if(!included) return;
			LatLngBounds bounds = b.build();
	
			// With DEVICE_WIDTH 1080 and DEVICE_HEIGHT 1920 the padding is 1080 * 0.10 = 108
			// pixels.
			int padding = (int) (Math.min(GlobalConstants.DEVICE_WIDTH, GlobalConstants.DEVICE_HEIGHT) * 0.10); // offset from edges
																										// of the map 10% of
																										// min(width, height) of
																										// the screen
			// Move camera.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			gmapView.animateCamera(cu);
		}
	}
	
	public void Cancelback(View v) {
		
		Intent i = new Intent();
		// The caller gets RESULT_OK with an empty intent.
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.fadeout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog's window does not outlive the activity.
		if(myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	@Override
	protected int getLayoutResourceId() {
		// The ids looked up in onCreate and setupMapView must exist in this layout.
		return R.layout.inner_map;
	}
}

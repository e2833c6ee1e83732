/*
 * Stores a center point plus an int distance and converts the point to a Maps LatLng or an android
 * Location.
 */
package gr.pelviren.apps.android.cydatix.entities;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoLocation {

	public Double latitude;
	public Double longitude;
	public int distance;
	
	public GeoLocation(Double lat, Double longi, int dist){
		this.latitude = lat;
		this.longitude = longi;
		this.distance = dist;
	}
	
	public LatLng getCenterGeo(){
		LatLng point = null;
		if(this.latitude!=null && this.longitude!=null){
			point = new LatLng(this.latitude, this.longitude);
		}		
		return point;
	}
	
	/**
	 * Always returns a Location; when either coordinate is null, getCenterGeo gives null and the
	 * Location keeps its default coordinates.
	 */
	public Location getCenterLocation(){
		Location loc = new Location("Center Point");
		LatLng p= getCenterGeo();
		if(p!=null){
			loc.setLatitude(p.latitude);
			loc.setLongitude(p.longitude);
		}
			
		return loc;
	}
}

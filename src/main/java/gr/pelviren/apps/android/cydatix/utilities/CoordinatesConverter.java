/*
 * Converts a latitude/longitude pair in degrees into projected x/y metres. ComputeLF2XY turns the
 * point into earth-centred Cartesian coordinates with geodeticToCartesian, shifts them by a fixed
 * translation, recovers latitude and longitude on the same ellipsoid with the iterative
 * cartesianToGeodetic, and projects them with transverseMercatorForward about a 24° central
 * meridian. Results come back through RefObject holders whose argValue each callee overwrites, so
 * holders are created before each call and unwrapped after it. radii and meridianArc supply the
 * curvature radii and meridian arc that the series formulas need; the Hatt pair uses its own
 * hard-coded ellipsoid and an origin passed in as arguments.
 */
package gr.pelviren.apps.android.cydatix.utilities;

public class CoordinatesConverter
{
	private static final int ONE = 1;
	private static final int THREE = 3;
	private static final int FIVE = 5;
	/**
	 * Evaluates to 1.5, the same exponent radii writes literally for the meridian radius.
	 */
	private static final double ONE_AND_HALF = (ONE + (0.5*ONE));
	
	/**
	 * Altitude in metres that ComputeLF2XY feeds into geodeticToCartesian; being static it is
	 * shared by every call, and at its initial 0.0 the input points are taken to lie on the
	 * ellipsoid.
	 */
	private static double height = 0.0D;
	
	//======================================================
	private static void geodeticToCartesian(double lat, double lon, double alt, double a, double e
			, RefObject<Double> x, RefObject<Double> y, RefObject<Double> z)
	{
		
		/****************************************************************************************
		*parameters:		
		*a: semi-major axis
		*e: eccentricity squared
		*lat: latitude (radians)
		*lon: longitude (radians)
		*alt: altitude (meters)

		*x: x-coordinate (Cartesian)
		*y: y-coordinate (Cartesian)
		*z: z-coordinate (Cartesian)
		*****************************************************************************************/
		
		double n = a / Math.sqrt(1 - e*Math.sin(lat)*Math.sin(lat)); 
		// n is the prime-vertical radius; x and y split the equatorial distance (n + alt)·cos(lat)
		// by longitude, while z shrinks n by (1 − e) for the flattened polar axis. Example: lat =
		// lon = alt = 0 gives n = a, x = a, y = z = 0.
		x.argValue = (n + alt)*Math.cos(lat)*Math.cos(lon);
		y.argValue = (n + alt)*Math.cos(lat)*Math.sin(lon);
		z.argValue = ((1 - e)*n + alt)*Math.sin(lat);
	

	}
	//======================================================
	private static void hattForward(double lat0, double lon0, double lat, double lon
								   , RefObject<Double> x, RefObject<Double> y)
	{
		double e1 = 0;
		double n0 = 0;
		double r0 = 0;		
		// Ellipsoid constants are fixed here instead of taken as parameters, so both Hatt methods
		// ignore the a and e that ComputeLF2XY uses.
		double a = 6377397.155;
		double e = 0.0066743722;
		
		// radii writes its outputs into these holders; the zero seeds are overwritten and read
		// back below.
		RefObject<Double> r0Ref = new RefObject<Double>(r0);
		RefObject<Double> n0Ref = new RefObject<Double>(n0);
		RefObject<Double> e1Ref = new RefObject<Double>(e1);
		
		// Radii are evaluated at the origin latitude lat0, not at the point, so the series below
		// are expansions around the origin.
		radii(a, e, lat0, r0Ref, n0Ref, e1Ref);
		
		r0 = r0Ref.argValue.doubleValue();
		n0 = n0Ref.argValue.doubleValue();
		e1 = e1Ref.argValue.doubleValue();
		
		double diflat = lat - lat0;
		double diflon = lon - lon0;

		// Third-order series in the offsets from the origin; when lat = lat0 and lon = lon0 every
		// term has a zero factor and x = y = 0.
		x.argValue = Math.cos(lat0)*n0*diflon 
				- Math.sin(lat0)*r0*diflat*diflon 
				- (Math.cos(lat0)*r0*(2 + 9*e1*Math.pow(Math.sin(lat0), 2))*diflon*Math.pow(diflat, 2) / 6) 
				- (Math.cos(lat0)*n0*Math.pow(Math.sin(lat0), 2)*Math.pow(diflon, 3)) / 6;
		// The leading term r0·diflat is the distance along the meridian; the remaining terms
		// correct for the longitude offset and the change in curvature.
		y.argValue = r0*diflat + (Math.cos(lat0)*n0*Math.sin(lat0)*Math.pow(diflon, 2) / 2) 
				+ (r0*r0*3*e1*Math.sin(lat0)*Math.cos(lat0)*Math.pow(diflat,2)/2/n0) 
				+ ((1 - 4*Math.sin(lat0)*Math.sin(lat0) + Math.pow(Math.cos(lat0), 4)*e1)*r0*diflat*Math.pow(diflon, 2)/6) ;
	}
	//======================================================
	private static void hattInverse(double f0, double l0, double x, double y, RefObject<Double> f, RefObject<Double> l)
	{
		double e1 = 0;
		double n0 = 0;
		double r0 = 0;		
		double a = 6377397.155;
		double e = 0.0066743722;
		
		RefObject<Double> r0Ref = new RefObject<Double>(r0);
		RefObject<Double> n0Ref = new RefObject<Double>(n0);
		RefObject<Double> e1Ref = new RefObject<Double>(e1);
		
		radii(a, e, f0, r0Ref, n0Ref, e1Ref);
		
		r0 = r0Ref.argValue.doubleValue();
		n0 = n0Ref.argValue.doubleValue();
		e1 = e1Ref.argValue.doubleValue();
		
		// Inverse of the forward series: with x = y = 0 it returns exactly f0 and l0, and
		// otherwise starts from f0 + y/r0 and l0 + x/(n0·cos f0).
		f.argValue = f0 + (y/r0)
				- (Math.tan(f0)*Math.pow(x,2)/(2*r0*n0)) 
				- (3*e1*Math.tan(f0)*Math.pow(Math.cos(f0),2)*Math.pow(y,2)/(2*r0*n0))
				- ((1 + 3*Math.pow(Math.tan(f0),2) + Math.pow(Math.cos(f0),2)*e1 - 9*e1*Math.pow(Math.sin(f0),2))*Math.pow(x,2)*y / (6*r0*Math.pow(n0,2)));
		l.argValue = l0 + (x/(n0*Math.cos(f0)))
				+ (Math.tan(f0)*x*y/(n0*n0*Math.cos(f0)))
				- (Math.pow(Math.tan(f0),2)*Math.pow(x,3)/(3*Math.pow(n0,3)*Math.cos(f0)))
				+ ((1 + 3*Math.pow(Math.tan(f0),2) + Math.pow(Math.cos(f0),2)*e1)*x*Math.pow(y,2)/(3*Math.pow(n0,3)*Math.cos(f0)));		
	}
	//======================================================
	private static void radii(double a, double e, double lat, RefObject<Double> radius, RefObject<Double> n, RefObject<Double> e1) {

		// Second eccentricity squared from the first; e = 0.0066743722 gives e1 ≈ 0.0067192.
		e1.argValue = e / (1 - e);	
		// Meridian radius of curvature; it is a(1 − e) at the equator and a/√(1 − e) at the poles,
		// where it equals n.
		radius.argValue = (a *(1 - e))/(Math.pow((1 - e * Math.sin(lat) * Math.sin(lat)), 1.5));
		// Prime-vertical radius, the same expression geodeticToCartesian computes inline; it
		// equals a at the equator.
		n.argValue = a / Math.sqrt(1 - e*Math.sin(lat)*Math.sin(lat));
	}
	//======================================================
	private static void transverseMercatorForward(double lat, double lon, double a, double e, RefObject<Double> east, RefObject<Double> nort, RefObject<Double> g, RefObject<Double> k) {

		double n = 0;
		double radius = 0;
		double e1 = 0;		
		
		double m0 = 0;
		double m2 = 0;
		double m4 = 0;
		double m6 = 0;
		double merlen = 0;

		// central meridian at 24 degrees (in radians)
		double diflon = lon - 0.41887902047863906;
		
		RefObject<Double> radiusRef = new RefObject<Double>(radius);
		RefObject<Double> nRef = new RefObject<Double>(n);
		RefObject<Double> e1Ref = new RefObject<Double>(e1);
		
		// Unlike hattForward, the radii here come from the point's own latitude.
		radii(a, e, lat, radiusRef, nRef, e1Ref);
		
		radius = radiusRef.argValue.doubleValue();
		n = nRef.argValue.doubleValue();
		e1 = e1Ref.argValue.doubleValue();

		// Easting before scaling, a series in odd powers of diflon up to the fifth; on the central
		// meridian diflon = 0, so x = 0.
		double x = n*Math.cos(lat)*diflon + 
		          (n*Math.pow(Math.cos(lat), 3))*(1 - Math.pow(Math.tan(lat), 2) + e1*Math.pow(Math.cos(lat),2))*Math.pow(diflon, 3)/6 + 
		          (n*Math.pow(Math.cos(lat), 5))*(5 - 18*Math.pow(Math.tan(lat), 2) + Math.pow(Math.tan(lat),4) + 14*e1*Math.pow(Math.cos(lat),2) - 58*e1*Math.pow(Math.sin(lat),2))*Math.pow(diflon, 5) / 120 ;

		RefObject<Double> merlenRef = new RefObject<Double>(merlen);
		RefObject<Double> m0Ref = new RefObject<Double>(m0);
		RefObject<Double> m2Ref = new RefObject<Double>(m2);
		RefObject<Double> m4Ref = new RefObject<Double>(m4);
		RefObject<Double> m6Ref = new RefObject<Double>(m6);
		
		// merlen, the arc length from the equator to lat, is the base of the northing below.
		meridianArc(a, e, lat, merlenRef, m0Ref, m2Ref, m4Ref, m6Ref);
		
		merlen = merlenRef.argValue.doubleValue();
		m0 = m0Ref.argValue.doubleValue();
		m2 = m2Ref.argValue.doubleValue();
		m4 = m4Ref.argValue.doubleValue();
		m6 = m6Ref.argValue.doubleValue();

		// Northing before scaling: merlen plus even powers of diflon, so a point on the central
		// meridian gets y = merlen, and the equator there gets 0.
		double y = merlen + 
		           (n*Math.sin(lat)*Math.cos(lat)*Math.pow(diflon,2)/2) + 
		           (n*Math.sin(lat)*Math.pow(Math.cos(lat),3))*(5 - Math.pow(Math.tan(lat),2) + 9*e1*Math.pow(Math.cos(lat),2))*Math.pow(diflon, 4)/24 + 
		           (n*Math.sin(lat)*Math.pow(Math.cos(lat),5))*(61 - 58*Math.pow(Math.tan(lat),2) + Math.pow(Math.tan(lat),4))*Math.pow(diflon,6)/720;

		// using standard values for k0 and the false easting
		east.argValue = 0.9996 * x + 500000;
		// No false northing is added, so southern latitudes, where merlen is negative, give
		// negative values.
		nort.argValue = 0.9996 * y;

		// Meridian convergence in radians, led by sin(lat)·diflon; every term has a sin(lat) and a
		// diflon factor, so it is zero on the central meridian and on the equator.
		g.argValue = Math.sin(lat)*diflon +
				 (Math.sin(lat)*Math.pow(Math.cos(lat), 2)*(1 + 3*e1*Math.pow(Math.cos(lat),2) + 2*e1*e1*Math.pow(Math.cos(lat),4))*Math.pow(diflon, 3)/3 +
				 (Math.sin(lat)*Math.pow(Math.cos(lat), 4)*(2 - Math.pow(Math.tan(lat),2))*Math.pow(diflon, 5)/15)) ;

		// Point scale factor series, equal to 1 on the central meridian. Example: lat 38° and
		// three degrees off the meridian (diflon ≈ 0.0524) give about 1.00085 before the 0.9996
		// scaling.
		k.argValue = 1 + (Math.pow(Math.cos(lat),2)*(1 + e1*Math.pow(Math.cos(lat),2))*Math.pow(diflon, 2)/2 +
			 (Math.pow(Math.cos(lat),4)*(1 - 4*Math.pow(Math.tan(lat),2) + 14*e1*Math.pow(Math.cos(lat),2))*Math.pow(diflon, 4)/24));		 
		// Applied after the series so the central meridian ends at exactly 0.9996, the factor also
		// used for east and nort.
		k.argValue = k.argValue*0.9996;
	}
	//======================================================
	private static void meridianArc(double a, double e, double lat, RefObject<Double> merlen, RefObject<Double> m0
			, RefObject<Double> m2, RefObject<Double> m4, RefObject<Double> m6) {

		// The coefficients depend only on a and e; lat enters only through merlen below.
		m0.argValue = a * (1 - e/4 - 3*Math.pow(e,2)/64 - 5*Math.pow(e,3)/256);
		m2.argValue = ((3*a/8) * (e +  Math.pow(e,2)/4 + 15*Math.pow(e,3)/128));
		m4.argValue = ((15*a/256) * (Math.pow(e,2) + 3*Math.pow(e,3)/4));
		m6.argValue = (35*a*Math.pow(e,3)/3072);

		// Odd in lat: zero at the equator and negative for southern latitudes.
		merlen.argValue = m0.argValue.doubleValue()*lat - m2.argValue.doubleValue()*Math.sin(2*lat)
				+ m4.argValue.doubleValue()*Math.sin(4*lat) 
				- m6.argValue.doubleValue()*Math.sin(6*lat);
	}
	//======================================================
	// meridian arc length by a series in e; the result is not used
	private static void meridianArcInverse(double a, double e, double lat, double merlen, double m0, double m2, double m4, double m6) {

		// d, d1 and d2 are series coefficients in e; the sixth-harmonic coefficient is written
		// inline in arc.
		double d = 1 + 3*e/4 + 45*Math.pow(e,2)/64 + 175*Math.pow(e,3)/256;
		double d1 = 3*e/8 + 15*Math.pow(e,2)/32 + 525*Math.pow(e,3)/1024;
		double d2 = 15*Math.pow(e,2)/256 + 105*Math.pow(e,3)/1024;
		double arc = a*(1 - e)*(d*lat - Math.sin(2*lat)*d1 + Math.sin(4*lat)*d2
				- Math.sin(6*lat)*(35*Math.pow(e,3)/3072));
	}
	//======================================================
	private static void cartesianToGeodetic(RefObject<Double> f, RefObject<Double> l, RefObject<Double> h, double a, double e, double x, double y, double z) {
	
		/*
		*parameters:
		*a: semi-major axis
		*e: eccentricity squared

		*x: x-coordinate (Cartesian)
		*y: y-coordinate (Cartesian)
		*z: z-coordinate (Cartesian)

		*lat: latitude (radians)
		*lon: longitude (radians)	
		*h: altitude (meters)
		*/
		f.argValue = 0.0;
		h.argValue = 0.0;
		// Longitude needs no iteration: atan2 gives it directly in (−π, π] from the equatorial
		// components.
		l.argValue = Math.atan2(y, x);

		// With n = a and h = 0, the first pass gets tanlat = z / (p·(1 − e)).
		double n = a;
		double p = Math.sqrt(x*x + y*y);
		double lat;
		do {
			
			// Each pass refines latitude from the previous pass's n and h; the order lat, then n,
			// then h matters because each step uses the one before.
			double tanlat = (z*(h.argValue + n)) / (p*(h.argValue + n*(1 - e))); 
			lat = Math.atan(tanlat);
			n = a / Math.sqrt(1 - e*Math.sin(lat)*Math.sin(lat)); 
			// Height is the distance from the point to where its ellipsoid normal meets the polar
			// axis, minus n.
			h.argValue = Math.sqrt(p*p + Math.pow(z + n*e*Math.sin(lat),2)) - n;
			// Convergence is tested by rebuilding x from the current lat and h and comparing it
			// with the input x; the loop has no other exit, so it runs until the difference is at
			// most 0.005 m.
			double xt = (n + h.argValue.doubleValue())*Math.cos(lat)*Math.cos(l.argValue.doubleValue());
			if (Math.abs(x - xt) <= .005f) break;

		} while (true);
		// f keeps its 0.0 seed until the loop ends, then takes the final latitude.
		f.argValue = lat;
	}
	//======================================================	
	public static void ComputeLF2XY(double latIn, double lonIn, RefObject<Double> xOut, RefObject<Double> yOut)
	{
		double pi = Math.PI;
		// Degrees-to-radians factor 2π/360; for example 24° gives 0.41888 rad, the central
		// meridian used by transverseMercatorForward.
		double DEGREES_TO_RADIANS = 2 * pi / 360.0;
		double GRS80_SEMI_MAJOR_AXIS = 6378137.0;
		
		double mellArchSemiMajorAxis = GRS80_SEMI_MAJOR_AXIS;
		
		// Squared eccentricity, as geodeticToCartesian expects; the same a and e serve the forward
		// and backward Cartesian conversions, so only the translation below moves the point.
		double eccentricity = 0.00669438;
		double rlat = latIn*DEGREES_TO_RADIANS;
		double rlong = lonIn*DEGREES_TO_RADIANS;
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		
		RefObject<Double> xRef = new RefObject<Double>(x);
		RefObject<Double> yRef = new RefObject<Double>(y);
		RefObject<Double> zRef = new RefObject<Double>(z);
		
		// Uses the static height as the input altitude.
		geodeticToCartesian(rlat, rlong, height, mellArchSemiMajorAxis, eccentricity, xRef, yRef, zRef);
		

		x = xRef.argValue.doubleValue();
		y = yRef.argValue.doubleValue();
		z = zRef.argValue.doubleValue();
		
		// tranformation parameters
		double dx = 199.723;
		double dy = -74.03;
		double dz = -246.018;

		// A pure translation in Cartesian space, with no rotation or scale, so every point is
		// shifted by the same vector.
		x += dx;
		y += dy;
		z += dz;

		double rlatn = 0;
		double rlongn = 0;
		double alt = 0.0;
		double gon = 0.0;
		double kap = 0.0;
		
		RefObject<Double> rlatnRef = new RefObject<Double>(rlatn);
		RefObject<Double> rlongnRef = new RefObject<Double>(rlongn);
		RefObject<Double> altRef = new RefObject<Double>(alt);
		
		// Back to radians on the same ellipsoid; the projection below takes only the latitude and
		// longitude.
		cartesianToGeodetic(rlatnRef, rlongnRef, altRef, mellArchSemiMajorAxis, eccentricity, x, y, z);

		rlatn = rlatnRef.argValue.doubleValue();
		rlongn = rlongnRef.argValue.doubleValue();
		alt = altRef.argValue.doubleValue();
		
		RefObject<Double> gonRef = new RefObject<Double>(gon);
		RefObject<Double> kapRef = new RefObject<Double>(kap);
		
		// xOut receives the easting, offset by 500000, and yOut the northing, both in metres
		// scaled by 0.9996.
		transverseMercatorForward(rlatn, rlongn, mellArchSemiMajorAxis, eccentricity, xOut, yOut, gonRef, kapRef);

		gon = gonRef.argValue.doubleValue();
		kap = kapRef.argValue.doubleValue();
	}
}

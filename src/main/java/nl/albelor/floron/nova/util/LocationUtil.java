/*
 * Converts positions between WGS84 latitude/longitude and the Dutch RD grid using polynomial
 * series around a fixed reference point. It also formats RD results as text and picks the better
 * of two location fixes. Each forward conversion scales the degree offsets from the reference
 * point by FACTOR and passes them to calcRDx and calcRDy, while convertDutchGridtoWSG84 runs the
 * inverse series. Static methods return a fresh RDLocatie, but the instance overloads taking
 * IGeoPoint, Location or LatLng overwrite and return the shared locRD field, which the
 * pretty-string methods then format. RDLocatie keeps the RD x in its longitude and the RD y in its
 * latitude.
 */
package nl.albelor.floron.nova.util;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Getter;
import lombok.Setter;

import nl.albelor.floron.nova.model.common.RDLocatie;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.api.IGeoPoint;

public class LocationUtil {

	/**
	 * Two fixes more than one minute (60000 ms) apart in either direction are decided on age alone
	 * in isBetterLocation.
	 */
	private static final long TOO_OLD_LOCATION_DELTA = 1000 * 60 * 1; // 1 min
	/**
	 * How many meters worse a newer fix from the same provider may be and still be accepted by
	 * isBetterLocation.
	 */
	private static final int TOO_UNACCURATE_LOCATION_DELTA = 25;
	/**
	 * Callers read this through the Lombok getter; no conversion in this class writes it.
	 */
	private @Getter @Setter Location locWSG84 = new Location("wrn0");
	/**
	 * Holds the result of the last instance conversion: every instance convertWSG84toDutchGrid
	 * overload writes into this same object and returns it, so a kept reference changes with the
	 * next call on this instance.
	 */
	private @Getter @Setter RDLocatie locRD = new RDLocatie();
	/**
	 * Turns a difference in degrees into units of 10,000 arcseconds (3600 / 10000 = 0.36), the
	 * unit calcRDx and calcRDy take.
	 */
	static final double FACTOR = 0.36;
	/**
	 * Reference point of the series: a zero offset from it makes both series sum to zero, so it
	 * maps to exactly RD 155000/463000.
	 */
	static final double LATITUDEREFPOINT = 52.1551744; // φ52
														// uitgangspunt WSG84
														// latlong
	static final double LONGTITUDEREFPOINT = 5.38720621; // λ uitgangspunt WSG84 latlong

	static double calcLatitude() {
		final double latitude = 0.0;
		return latitude;
	}

	static double calcLongitude() {
		final double longitude = 0;
		return longitude;
	}
	
	public LocationUtil() {
		
	}
	
	/**
	 * Gives the RD x and y as plain meters joined by a slash, for example 155000/463000 at the
	 * reference point, and leaves locRD untouched.
	 */
	public String convertWSG84toDutchGridAsPrettyString(LatLong latlong) {
		RDLocatie rdlocatie = convertWSG84toDutchGrid(latlong);
		
		return rdlocatie.getLongitude() + "/" + rdlocatie.getLatitude();
	}
	
	public String convertWSG84toDutchGridAsPrettyStringWithSeparator(LatLong latlong) {
		RDLocatie rdlocatie = convertWSG84toDutchGrid(latlong);
		
		return locRDStringWithSeparator(rdlocatie);
	}
	
	/**
	 * Builds a fresh RDLocatie. Accuracy and altitude are set to zero because a LatLong carries
	 * neither.
	 */
	public static RDLocatie convertWSG84toDutchGrid(LatLong latlong) {
		RDLocatie rdlocatie = new RDLocatie();
		
		final double dPhi = (latlong.getLatitude() - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (latlong.getLongitude() - LONGTITUDEREFPOINT) * FACTOR;
		rdlocatie.setLongitude(calcRDx(dPhi, dLam));
		rdlocatie.setLatitude(calcRDy(dPhi, dLam));
		
		// de losse accuracy en altitude zijn niet bekend, dus op nul zetten
		rdlocatie.setAccuracy(0);
		rdlocatie.setAltitude(0);
		
		return rdlocatie;
	}
	
	/**
	 * Uses the same series as the LatLong version but copies the fix's accuracy and altitude,
	 * rounded to whole meters; the altitude is narrowed to float before rounding.
	 */
	public static RDLocatie doConvertWSG84toDutchGrid(Location locwsg84) {
		RDLocatie rdlocatie = new RDLocatie();
		
		final double dPhi = (locwsg84.getLatitude() - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (locwsg84.getLongitude() - LONGTITUDEREFPOINT) * FACTOR;
		rdlocatie.setLongitude(calcRDx(dPhi, dLam));
		rdlocatie.setLatitude(calcRDy(dPhi, dLam));
		
		rdlocatie.setAccuracy(Math.round(locwsg84.getAccuracy()));
		rdlocatie.setAltitude(Math.round((float)locwsg84.getAltitude()));
		
		return rdlocatie;
	}

	/**
	 * Formats x/y without a separator or padding; the accuracy and altitude of the temporary
	 * RDLocatie are never set.
	 */
	public static String doConvertWSG84toDutchGridAsPrettyString(LatLong latlong) {
		RDLocatie rdlocatie = new RDLocatie();
		
		final double dPhi = (latlong.latitude - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (latlong.longitude - LONGTITUDEREFPOINT) * FACTOR;
		rdlocatie.setLongitude(calcRDx(dPhi, dLam));
		rdlocatie.setLatitude(calcRDy(dPhi, dLam));
		
		return rdlocatie.getLongitude() + "/" + rdlocatie.getLatitude();
	}

	public static RDLocatie convertWSG84toDutchGridStatic(Location locwsg84) {
		RDLocatie rdlocatie = new RDLocatie();
		
		final double dPhi = (locwsg84.getLatitude() - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (locwsg84.getLongitude() - LONGTITUDEREFPOINT) * FACTOR;
		rdlocatie.setLongitude(calcRDx(dPhi, dLam));
		rdlocatie.setLatitude(calcRDy(dPhi, dLam));
		
		rdlocatie.setAccuracy(Math.round(locwsg84.getAccuracy()));
		rdlocatie.setAltitude(Math.round((float)locwsg84.getAltitude()));
		
		return rdlocatie;
	}

	/**
	 * Sums the x series in meters, truncates it toward zero, then adds 155000; for example, a
	 * series value of 1234.9 becomes 1234 and then 156234.
	 */
	static int calcRDx(double dphi, double dlam) {
		
		  final double Rx = (190094.945 * dlam)
			  + ( -11832.228 * dlam * dphi )
			  + ( -114.221 * dlam * Math.pow(dphi, 2 ) )
			  + ( -32.391 * Math.pow( dlam, 3 ) )
			  + -0.705 * dphi
			  + (-2.340 * dlam * Math.pow(dphi, 3 ) )
			  + (-0.608 * dphi * Math.pow( dlam, 3 ) )
			  + (-0.008 * Math.pow(dlam, 2) )
			  + ( 0.148 * Math.pow(dphi, 2) * Math.pow(dlam, 3) );
		  
		  return (int)Rx + 155000;

	}

	/**
	 * Sums the y series in meters, truncates it toward zero, then adds 463000; for example, -500.7
	 * becomes -500 and then 462500.
	 */
	static int calcRDy(double dphi, double dlam) {

		final double Ry = (309056.544 * dphi )
			+ (3638.893 * Math.pow( dlam, 2) )
			+ (73.077 * Math.pow(dphi, 2) ) 
			+ (-157.984 * dphi * Math.pow( dlam, 2 ) )
			+ ( 59.788 * Math.pow( dphi, 3 )  )
			+ ( 0.433 * dlam )
			+ ( -6.439 * Math.pow(dphi, 2) * Math.pow(dlam, 2) )
			+ ( -0.032 * dphi * dlam )
			+ ( 0.092 * Math.pow( dlam, 4 ) )
			+ ( -0.054 * dphi * Math.pow( dlam, 4 ) );

		return (int)Ry + 463000;
	}

	/**
	 * Rekent een RD-coördinaat om naar een WSG84-locatie.
	 * 
	 * @param x
	 *            x-waarde als locatie als input
	 * @param y
	 *            y-waarde als locatie als input
	 * @return De WSG84-locatie als output
	 */
	public static Location convertDutchGridtoWSG84(int x, int y) {
		// x goes into longitude and y into latitude, the same way the forward conversions store RD
		// coordinates.
		RDLocatie locatie = new RDLocatie();
		
		locatie.setLatitude(y);
		locatie.setLongitude(x);
		
		return convertDutchGridtoWSG84(locatie);
	}
	
	/**
	 * Rekent een RD-locatie om naar een WSG84-locatie.
	 * 
	 * @param locatie
	 *            De RDlocatie als input
	 * @return De WSG84-locatie als output
	 */
	public static Location convertDutchGridtoWSG84(RDLocatie locatie) {
		// Geef RD en referentiepunt in meters op.
		// Variabelen voor RD:
		long x0 = 155000;
		long y0 = 463000;
		long x = locatie.getLongitude();
		long y = locatie.getLatitude();

		// Bereken benodigde gegevens uit de invoer:
		double dx = ((1E-5) * (x - x0));
		// Both offsets are in units of 100 km, so x = 255000 gives dx = 1.0.
		double dy = ((1E-5) * (y - y0));

		// Bereken benodigde gegevens uit module 1:
		double dphi = (3235.65389 * dy) + (-32.58297 * Math.pow(dx, 2))
				+ (-0.2475 * Math.pow(dy, 2)) + (-0.84978 * Math.pow(dx, 2) * dy)
				+ (-0.0655 * Math.pow(dy, 3)) + (-0.01709 * Math.pow(dx, 2) * Math.pow(dy, 2))
				+ (-0.00738 * dx) + (0.0053 * Math.pow(dx, 4))
				+ (-0.00039 * Math.pow(dx, 2) * Math.pow(dy, 3))
				+ (0.00033 * Math.pow(dx, 4) * dy) + (-0.00012 * dx * dy);

		double dlambda = (5260.52916 * dx) + (105.94684 * dx * dy)
				+ (2.45656 * dx * Math.pow(dy, 2)) + (-0.81885 * Math.pow(dx, 3))
				+ (0.05594 * dx * Math.pow(dy, 3)) + (-0.05607 * Math.pow(dx, 3) * dy)
				+ (0.01199 * dy) + (-0.00256 * Math.pow(dx, 3) * Math.pow(dy, 2))
				+ (0.00128 * dx * Math.pow(dy, 4)) + (0.00022 * Math.pow(dy, 2))
				+ (-0.00022 * Math.pow(dx, 2)) + (0.00026 * Math.pow(dx, 5));

		// Converts arcseconds to degrees and adds them to the reference point of the forward
		// series, so RD 155000/463000 maps back to exactly 52.1551744, 5.38720621.
		double phi = 52.1551744 + (dphi / 3600);
		double lam = 5.38720621 + (dlambda / 3600);

		// The returned Location carries only latitude and longitude; its time, accuracy and
		// altitude stay at their defaults.
		Location locwsg84 = new Location("dummyprovider");
		locwsg84.setLatitude(phi);
		locwsg84.setLongitude(lam);

		return locwsg84;
	}

	/**
	 * Rounds half up to the given number of decimals via BigDecimal, so round(3.14159, 2) is 3.14
	 * and round(2.5, 0) is 3.0. A negative places value throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Decides whether a new fix should replace the last known one, first by age and then by
	 * accuracy and provider.
	 */
	public static boolean isBetterLocation(Location loclocation, Location loclastKnownLocation) {
		if (loclastKnownLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		final long timeDelta = loclocation.getTime() - loclastKnownLocation.getTime();
		final boolean isSignificantlyNewer = timeDelta > TOO_OLD_LOCATION_DELTA;
		final boolean isSignificantlyOlder = timeDelta < -TOO_OLD_LOCATION_DELTA;
		final boolean isNewer = timeDelta > 0;

		// If it's been more than a minute since the current location, use
		// the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than a minute older, it is
			// considered worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int currentAccuracy = (int) loclocation.getAccuracy();
		if (!loclocation.hasAccuracy() || currentAccuracy == 0)
			currentAccuracy = 100000;
		int lastKnownAccuracy = (int) loclastKnownLocation.getAccuracy();
		if (!loclastKnownLocation.hasAccuracy() || lastKnownAccuracy == 0)
			lastKnownAccuracy = 100000;
		// A missing or zero accuracy counts as 100000 m, so such a fix loses to any fix with a
		// real accuracy. Example: a newer fix at 20 m against 10 m gives a delta of 10, less
		// accurate but within 25, so it wins if the provider is the same; at 40 m the delta is 30
		// and it loses.
		final int accuracyDelta = currentAccuracy - lastKnownAccuracy;
		final boolean isLessAccurate = accuracyDelta > 0;
		final boolean isMoreAccurate = accuracyDelta < 0;
		final boolean isSignificantlyLessAccurate = accuracyDelta > TOO_UNACCURATE_LOCATION_DELTA;

		// Check if the old and new location are from the same provider
		final boolean isFromSameProvider = isSameProvider(loclocation.getProvider(), loclastKnownLocation.getProvider());

		// Determine location quality using a combination of accuracy and
		// recency
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			// The provider matters only here: a newer but less accurate fix from another provider
			// falls through to false.
			return true;
		}
		return false;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same, but a null and a non-null provider do not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Location.isFromMockProvider exists from API level 18 on, so devices below that always report
	 * false.
	 */
	public static boolean isMockSettingsON(Context context, Location loc) {
		// returns true if the location comes from a mock provider
		if (Build.VERSION.SDK_INT >= 18) {
			return loc.isFromMockProvider();
		} else {
			return false;
		}
	}
	
	public String convertWSG84toDutchGridAsPrettyString(IGeoPoint geoPoint) {
		// Overwrites the shared locRD and formats it as plain x/y meters.
		locRD = convertWSG84toDutchGrid(geoPoint);
		
		return locRD.getLongitude() + "/" + locRD.getLatitude();
	}
	
	public String convertWSG84toDutchGridAsPrettyStringWithSeparator(IGeoPoint geoPoint) {
		locRD = convertWSG84toDutchGrid(geoPoint);
		
		return locRDStringWithSeparator(locRD);
	}
	
	/**
	 * Wraps the LatLng in a new Location so the Location overload runs. That Location's default
	 * accuracy and altitude of 0 end up in locRD, unlike the fixed 1 that the LatLng overload
	 * sets.
	 */
	public String convertWSG84toDutchGridAsPrettyStringWithSeparator(LatLng latLng) {
		Location loc = new Location("location");
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		
		locRD = convertWSG84toDutchGrid(loc);
		return locRDStringWithSeparator(locRD);
	}
	
	public String convertWSG84toDutchGridAsPrettyStringWithSeparator(Location geoPoint) {
		locRD = convertWSG84toDutchGrid(geoPoint);
		
		return locRDStringWithSeparator(locRD);
	}

	/**
	 * Shows RD meters as kilometers with a dot before the last three digits, pads x on the left
	 * with zeros to seven characters, and wraps the result in spaces: x 12345 and y 463000 give "
	 * 012.345/463.000 ". Each value needs at least three digits for the insert position to be
	 * valid.
	 */
	private String locRDStringWithSeparator(RDLocatie rdlocatie) {
		StringBuilder nombre = new StringBuilder(Long.toString(rdlocatie.getLongitude()));
		nombre.insert(Long.toString(rdlocatie.getLongitude()).length()-3, ".");
		
		// x-waarde links aanvullen met nullen tot 7 tekens
		String sRd = ("0000000" + nombre.toString()).substring(nombre.length());
		// y gets the same dot but no padding.
		nombre = new StringBuilder(Long.toString(rdlocatie.getLatitude()));
		nombre.insert(Long.toString(rdlocatie.getLatitude()).length()-3, ".");
		
		return " " + sRd + "/" + nombre.toString() + " ";
	}
	
	public String convertWSG84toDutchGridAsPrettyString(LatLng latLng) {
		Location loc = new Location("location");
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		
		locRD = convertWSG84toDutchGrid(loc);
		
		return locRD.getLongitude() + "/" + locRD.getLatitude();
	}
	
	public String convertWSG84toDutchGridAsPrettyString(Location loc) {
		locRD = convertWSG84toDutchGrid(loc);
		
		return locRD.getLongitude() + "/" + locRD.getLatitude();
	}
	
	/**
	 * Writes into the shared locRD and returns it; accuracy and altitude get the fixed value 1
	 * because a geo point carries neither.
	 */
	public RDLocatie convertWSG84toDutchGrid(IGeoPoint geoPoint) {
		final double dPhi = (geoPoint.getLatitude() - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (geoPoint.getLongitude() - LONGTITUDEREFPOINT) * FACTOR;
		locRD.setLongitude(calcRDx(dPhi, dLam));
		locRD.setLatitude(calcRDy(dPhi, dLam));
		
		// de losse accuracy en altitude zijn niet bekend, dus op een vaste waarde zetten
		locRD.setAccuracy(Math.round(1));
		locRD.setAltitude(1);
		
		return locRD;
	}

	/**
	 * Writes into the shared locRD and returns it; accuracy and altitude come from the fix,
	 * rounded to whole meters.
	 */
	public RDLocatie convertWSG84toDutchGrid(Location loc) {
		final double dPhi = (loc.getLatitude() - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (loc.getLongitude() - LONGTITUDEREFPOINT) * FACTOR;
		locRD.setLongitude(calcRDx(dPhi, dLam));
		locRD.setLatitude(calcRDy(dPhi, dLam));
		
		locRD.setAccuracy(Math.round(loc.getAccuracy()));
		locRD.setAltitude(Math.round((float)loc.getAltitude()));
		
		return locRD;
	}

	public RDLocatie convertWSG84toDutchGrid(LatLng latlng) {
		final double dPhi = (latlng.latitude - LATITUDEREFPOINT) * FACTOR;
		final double dLam = (latlng.longitude - LONGTITUDEREFPOINT) * FACTOR;
		locRD.setLongitude(calcRDx(dPhi, dLam));
		locRD.setLatitude(calcRDy(dPhi, dLam));
		
		// de losse accuracy en altitude zijn niet bekend, dus op een vaste waarde zetten
		locRD.setAccuracy(Math.round(1));
		locRD.setAltitude(1);
		
		return locRD;
	}

}

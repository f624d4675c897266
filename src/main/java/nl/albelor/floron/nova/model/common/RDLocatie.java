package nl.albelor.floron.nova.model.common;

/**
 * A point in the Dutch RD grid, in whole metres. RD x is held as longitude and RD y as latitude;
 * getX and getY give the same values. LocationUtil does the conversions.
 */
public class RDLocatie {

	private int longitude;
	private int latitude;
	private int accuracy;
	private int altitude;

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public int getX() {
		return longitude;
	}

	public int getY() {
		return latitude;
	}
}

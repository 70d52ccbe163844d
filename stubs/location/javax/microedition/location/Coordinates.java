package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Coordinates (a GPS device is not available here): a point in degrees
 * and metres, and the great-circle distance between two points.
 */
public class Coordinates {
	// mean earth radius in metres
	private static final double EARTH_RADIUS = 6371000.0D;

	private double latitude;
	private double longitude;
	private float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public float getAltitude() {
		return this.altitude;
	}

	/**
	 * Great-circle distance in metres (haversine formula on a sphere of the mean earth radius).
	 */
	public float distance(Coordinates to) {
		double lat1 = Math.toRadians(this.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLon = Math.sin(Math.toRadians(to.longitude - this.longitude) / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}

package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Location (a GPS device is not available here): one fix from the track
 * file. An invalid fix has no coordinates.
 */
public class Location {
	private QualifiedCoordinates coordinates;
	private long timestamp;

	Location(QualifiedCoordinates coordinates, long timestamp) {
		this.coordinates = coordinates;
		this.timestamp = timestamp;
	}

	public boolean isValid() {
		return this.coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return this.coordinates;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
}

package javax.microedition.location;

/**
 * Stand-in for the JSR-179 QualifiedCoordinates (a GPS device is not available here). The track
 * file gives no accuracies, so it only carries the point.
 */
public class QualifiedCoordinates extends Coordinates {
	public QualifiedCoordinates(double latitude, double longitude, float altitude) {
		super(latitude, longitude, altitude);
	}
}

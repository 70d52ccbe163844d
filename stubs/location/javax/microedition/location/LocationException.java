package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationException (a GPS device is not available here).
 */
public class LocationException extends Exception {
	public LocationException() {
	}

	public LocationException(String message) {
		super(message);
	}
}

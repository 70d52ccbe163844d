package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationListener (a GPS device is not available here).
 */
public interface LocationListener {
	public void locationUpdated(LocationProvider provider, Location location);

	public void providerStateChanged(LocationProvider provider, int newState);
}

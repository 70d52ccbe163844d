/*
 * Background thread that, after a 20-second wait, gets a LocationProvider for fixed criteria and
 * either registers a LocationHandler for periodic updates or takes one fix, depending on the
 * owner's smart and MS-based flags. The static accessors let other classes read and set
 * lastFixTime, reach the owner and trigger resetProvider or locate. Recovery resets the provider
 * and calls locate again, repeating the wait. The status messages are built but never output.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

final class LocationThread extends Thread {
	private final GpsState owner;

	private Criteria criteria;
	private LocationProvider provider;
	private int interval;
	private int timeout;
	private int maxAge;

	private long lastFixTime;
	private long lastResetTime;

	/**
	 * Forces smart mode on and MS-based mode off in the owner, so unless these change before run,
	 * locate takes the listener branch.
	 */
	public LocationThread(GpsState owner) {
		this.owner = owner;

		this.lastFixTime = System.currentTimeMillis();
		// A reset time of -1 makes the time since the last reset very large, so the first reset is
		// never held back.
		this.lastResetTime = -1;
		this.criteria = new Criteria();
		// Listener interval and timeout are 20 seconds; a max age of -1 asks for the provider's
		// default.
		this.criteria.setPreferredResponseTime(20);
		this.owner.setSmartMode(true);
		this.owner.setMsBased(false);
		this.criteria.setCostAllowed(true);
		this.criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
		this.interval = 20;
		this.timeout = 20;
		this.maxAge = -1;
	}

	static long setLastFixTime(LocationThread thread, long value) {
		return thread.lastFixTime = value;
	}

	static long getLastFixTime(LocationThread thread) {
		return thread.lastFixTime;
	}

	static long getLastResetTime(LocationThread thread) {
		return thread.lastResetTime;
	}

	static GpsState getOwner(LocationThread thread) {
		return thread.owner;
	}

	static void resetProviderOf(LocationThread thread) {
		thread.resetProvider();
	}

	static void locateOf(LocationThread thread) {
		thread.locate();
	}

	public final void run() {
		String s = "Starting Updates: "
				+ GpsState.formatTime(System.currentTimeMillis());

		this.locate();
	}

	/**
	 * Detaches the listener before resetting, then drops the provider so the next locate obtains a
	 * new one; provider must be non-null when this is called.
	 */
	private void resetProvider() {
		this.lastResetTime = System.currentTimeMillis();
		this.provider.setLocationListener(null, 0, 0, 0);
		this.provider.reset();
		this.provider = null;
	}

	private void locate() {
		try {
			try {
				// wait 20 seconds before requesting a provider
				this.sleep(20000L);
			} catch (Throwable t) {
				t.toString();
			}

			// A null provider means none fits the criteria, and the thread then ends.
			this.provider = LocationProvider.getInstance(this.criteria);

			if (this.provider == null)
				return;

			// The listener is used when smart mode is on and either MS-based mode is off or it is
			// on with fallBackCounter below 2; any other combination takes a single fix.
			if (((this.owner.isSmartMode()) && (this.owner.isMsBased()) && (this.owner
					.getFallBackCounter() < 2))
					|| ((this.owner.isSmartMode()) && (!this.owner.isMsBased()))) {
				if (this.owner.isMsBased()) {
					String message = "SmartMode in MS-Based mode. fallBackCounter: "
							+ this.owner.getFallBackCounter();
				}

				this.provider.setLocationListener(new LocationHandler(this),
						this.interval, this.timeout, this.maxAge);
			} else {
				if (this.owner.isMsBased()) {
					String message = "SmartMode in MS-Assisted mode. fallBackCounter: "
							+ this.owner.getFallBackCounter();
				}

				Location l = null;

				try {
					// Waits up to 100 seconds for one fix.
					l = this.provider.getLocation(100);
				} catch (InterruptedException ie) {
					String message = "InterruptedException thrown by getLocation(): "
							+ ie.getMessage();
				} catch (LocationException le) {
					String message = "LocationException thrown by getLocation(): "
							+ le.getMessage();
				}

				// With no fix, MS-based mode clears the counter and starts over; otherwise the
				// thread ends.
				if (l == null) {
					if (this.owner.isMsBased()) {
						this.owner.setFallBackCounter(0);
						this.resetProvider();
						this.locate();
					}

					return;
				}

				if (l.isValid()) {
					this.lastFixTime = System.currentTimeMillis();

					String message = "Valid single fix: "
							+ String.valueOf(l.getQualifiedCoordinates()
									.getLatitude())
							+ ", "
							+ String.valueOf(l.getQualifiedCoordinates()
									.getLongitude());

					// After a valid fix, MS-based mode restarts; otherwise the thread ends after
					// this one fix.
					if (this.owner.isMsBased()) {
						this.owner.setFallBackCounter(0);
						this.resetProvider();
						this.locate();
					}
				} else if ((System.currentTimeMillis() - this.lastFixTime >= 20000L)
						&& (System.currentTimeMillis() - this.lastResetTime >= 20000L)) {
					String message = "Resetting Location Provider because: \nInvalid fixes for "
							+ String.valueOf((System
									.currentTimeMillis()
									- this.lastFixTime) / 1000L)
							+ " seconds"
							+ "\nNo provider reset for "
							+ String
									.valueOf((System
											.currentTimeMillis() - this.lastResetTime) / 1000L)
							+ " seconds";

					if (this.owner.isMsBased()) {
						this.owner.setFallBackCounter(0);
						this.resetProvider();
						this.locate();
						return;
					}

					this.resetProvider();
					this.locate();
				}
			}
		} catch (LocationException le) {
			// A LocationException from getInstance is recorded in DebugLog under "GpsError".
			DebugLog.getInstance().setError("GpsError", le);
		}
	}
}

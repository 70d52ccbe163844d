package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Criteria (a GPS device is not available here). It keeps the values it
 * is given; the stand-in provider answers every criteria with the same track.
 */
public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	private int preferredResponseTime = NO_REQUIREMENT;
	private boolean costAllowed = true;
	private int horizontalAccuracy = NO_REQUIREMENT;

	public Criteria() {
	}

	public void setPreferredResponseTime(int time) {
		this.preferredResponseTime = time;
	}

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setHorizontalAccuracy(int accuracy) {
		this.horizontalAccuracy = accuracy;
	}
}

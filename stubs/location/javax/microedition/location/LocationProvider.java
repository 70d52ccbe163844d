package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the JSR-179 LocationProvider (a GPS device is not available here). Its fixes come
 * from the track file named by the system property gps.track, one fix a line: "lat lon alt", or
 * "invalid" for an invalid fix, or "unavailable" for the provider turning TEMPORARILY_UNAVAILABLE.
 * The track starts over after its last line; each fix is stamped with the current time.
 */
public class LocationProvider {
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	private final Vector lines;
	private int next = 0;
	// the thread that hands fixes to the listener; replacing it stops the one before
	private volatile Thread updater = null;

	private LocationProvider(Vector lines) {
		this.lines = lines;
	}

	/**
	 * Reads the whole track file; an unset property, a file that can't be read or one with no
	 * lines throws LocationException.
	 */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String track = System.getProperty("gps.track");
		Vector lines = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(String.valueOf(track)));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0)
						lines.addElement(line.trim());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new LocationException("track file " + track + ": " + e.getMessage());
		}
		if (lines.size() == 0)
			throw new LocationException("track file " + track + " has no fixes");
		return new LocationProvider(lines);
	}

	/**
	 * Hands one line to the listener every interval seconds, the first at once. A null listener
	 * stops the updates.
	 */
	public void setLocationListener(final LocationListener listener, final int interval,
			int timeout, int maxAge) {
		if (listener == null) {
			this.updater = null;
			return;
		}
		this.updater = new Thread() {
			public void run() {
				long due = System.currentTimeMillis();
				while (updater == this) {
					String line = nextLine();
					if (line.equals("unavailable")) {
						listener.providerStateChanged(LocationProvider.this, TEMPORARILY_UNAVAILABLE);
					} else {
						listener.locationUpdated(LocationProvider.this, toLocation(line));
					}
					// at a fixed rate, so the time the listener takes does not shift the next fix
					due += interval * 1000L;
					try {
						Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		this.updater.start();
	}

	/**
	 * getLocation never blocks here, so there is no pending request to abort.
	 */
	public void reset() {
	}

	/**
	 * Returns the next fix at once; an "unavailable" line throws LocationException.
	 */
	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		String line = nextLine();
		if (line.equals("unavailable"))
			throw new LocationException("provider temporarily unavailable");
		return toLocation(line);
	}

	private synchronized String nextLine() {
		String line = (String) this.lines.elementAt(this.next);
		this.next = (this.next + 1) % this.lines.size();
		return line;
	}

	private static Location toLocation(String line) {
		long now = System.currentTimeMillis();
		if (line.equals("invalid"))
			return new Location(null, now);
		String[] parts = line.split("\\s+");
		return new Location(new QualifiedCoordinates(Double.parseDouble(parts[0]),
				Double.parseDouble(parts[1]), Float.parseFloat(parts[2])), now);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Await.waitFor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenleren.midlet.SessionState;

/**
 * The GPS path: LocationHandler takes the fixes of the stand-in provider.
 */
public class LocationHandlerTest {
	// metres in one degree of latitude on the stand-in's sphere
	private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File track;
	private final GpsState gps = new GpsState();

	@Before
	public void useTrack() throws IOException {
		track = folder.newFile("track.txt");
		System.setProperty("gps.track", track.getPath());
		gps.setSettings(SessionState.getInstance());
	}

	private void writeTrack(String lines) throws IOException {
		FileWriter writer = new FileWriter(track);
		writer.write(lines);
		writer.close();
	}

	/**
	 * The speed reported for two fixes two seconds apart on the track, moving north by the given
	 * metres; the second fix is then GpsState's last fix.
	 */
	private double speedOver(double metres) throws Exception {
		final double latitude = 10.0 + metres / METRES_PER_DEGREE;
		writeTrack("10.0 20.0 5\n" + latitude + " 20.0 5\n");
		GpsState.lastFix = null;
		LocationProvider provider = LocationProvider.getInstance(new Criteria());
		provider.setLocationListener(new LocationHandler(new LocationThread(gps)), 2, 2, -1);
		waitFor("the second fix", () -> GpsState.lastFix != null && GpsState.lastFix.getCoord().latitude == latitude);
		provider.setLocationListener(null, 0, 0, 0);
		ElementAttributes attributes = new ElementAttributes();
		GpsState.lastFix.writeTo(attributes);
		return ((Double) attributes.get("speed")).doubleValue();
	}

	@Test
	public void speedFromTwoFixesAndTheLastFix() throws Exception {
		// 1000 * 20 m / 2000 ms * 3
		assertEquals(30.0, speedOver(20), 0);
		LocationReport fix = gps.getLastFix();
		assertEquals(20.0, fix.getCoord().longitude, 0);
		SessionState session = SessionState.getInstance();
		assertEquals(String.valueOf(fix.getCoord().latitude), session.streetName);
		assertEquals("20.0", session.postalCode);
	}

	@Test
	public void speedIsRoundedByItsFirstDecimalAndUnder2IsZero() throws Exception {
		// 1.5 * metres gives 12.25, 12.75 and 1.95
		assertEquals(12.0, speedOver(12.25 / 1.5), 0);
		assertEquals(13.0, speedOver(12.75 / 1.5), 0);
		assertEquals(0.0, speedOver(1.95 / 1.5), 0);
	}

	/** A fix with the given time; null coordinates make it invalid. */
	private static Location fix(QualifiedCoordinates coordinates, long time) throws Exception {
		Constructor<Location> constructor = Location.class.getDeclaredConstructor(QualifiedCoordinates.class, long.class);
		constructor.setAccessible(true);
		return constructor.newInstance(coordinates, time);
	}

	@Test
	public void aFixWithThePreviousFixTimeIsKeptWithSpeedZero() throws Exception {
		LocationHandler handler = new LocationHandler(new LocationThread(gps));
		handler.locationUpdated(null, fix(new QualifiedCoordinates(10.0, 20.0, 5), 1000L));
		handler.locationUpdated(null, fix(new QualifiedCoordinates(10.001, 20.0, 5), 1000L));
		assertEquals(10.001, GpsState.lastFix.getCoord().latitude, 0);
		ElementAttributes attributes = new ElementAttributes();
		GpsState.lastFix.writeTo(attributes);
		assertEquals(0.0, ((Double) attributes.get("speed")).doubleValue(), 0);
	}

	@Test
	public void anInvalidFixSoonAfterAValidOneDoesNotResetTheProvider() throws Exception {
		LocationThread thread = new LocationThread(gps);
		// no reset yet, and the last valid fix is from now
		new LocationHandler(thread).locationUpdated(null, fix(null, System.currentTimeMillis()));
		assertEquals(-1, LocationThread.getLastResetTime(thread));
	}

	@Test
	public void invalidFixResetsTheProviderAndAsksForANewOne() throws Exception {
		writeTrack("invalid\n");
		GpsState.lastFix = null;
		final LocationThread thread = new LocationThread(gps);
		thread.start();
		// locate waits 20 s before it asks for a provider, and again after the reset
		waitFor("the reset", () -> LocationThread.getLastResetTime(thread) > 0, TimeUnit.SECONDS.toMillis(30));
		writeTrack("1.5 2.5 0\n");
		waitFor("a fix from a new provider", () -> GpsState.lastFix != null, TimeUnit.SECONDS.toMillis(30));
		assertEquals(1.5, GpsState.lastFix.getCoord().latitude, 0);
	}
}

/*
 * Turns location-provider callbacks into the app's shared GPS state. For each valid fix it derives
 * a speed from the previous position held in GpsState's static fields, rounds it to a whole
 * number, stores the new position and time, and publishes a LocationReport through
 * GpsState.lastFix while copying the coordinate text into the settings. Invalid fixes, once 20
 * seconds have passed with neither a valid fix nor a reset, and every TEMPORARILY_UNAVAILABLE
 * event reset the provider through the owning LocationThread and start locating again.
 */
package unnamed;

import java.util.Date;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

final class LocationHandler implements LocationListener {
   private final LocationThread thread;

   public final void locationUpdated(LocationProvider provider, Location location) {
      if(location.isValid()) {
         // Records the time of this valid fix on the thread before processing, which restarts the
         // 20-second window checked for invalid fixes.
         LocationThread.setLastFixTime(this.thread, System.currentTimeMillis());
         if(location != null) {
            LocationReport report = new LocationReport();
            System.out.println("###### Fetching GPS data: ");
            long timestamp = location.getTimestamp();
            QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
            double latitude = coordinates.getLatitude();
            double longitude = coordinates.getLongitude();
            String latitudeText = String.valueOf(coordinates.getLatitude());
            String longitudeText = String.valueOf(coordinates.getLongitude());
            float speed;
            // Speed is 0 when there is no previous position yet, when the current fix is at 0,0 or
            // when no time has passed since the previous fix.
            if(GpsState.getLatitude() == 0.0D && GpsState.getLongitude() == 0.0D) {
               speed = 0.0F;
            } else if(latitude == 0.0D && longitude == 0.0D || timestamp <= GpsState.getTimestamp()) {
               speed = 0.0F;
            } else {
               long elapsed = timestamp - GpsState.getTimestamp();
               Coordinates current = new Coordinates(latitude, longitude, coordinates.getAltitude());
               Coordinates previous = new Coordinates(GpsState.getLatitude(), GpsState.getLongitude(), coordinates.getAltitude());
               // Distance is in meters and elapsed time in milliseconds, so 1000 × meters ÷ ms is
               // meters per second, then scaled by 3: 100 m in 10000 ms gives 10 × 3 = 30.
               speed = 1000.0F * previous.distance(current) / elapsed * 3.0F;
            }

            StringBuffer line = new StringBuffer();
            line.append("   speedCalculated  ");
            line.append(speed);
            System.out.println(line.toString());
            // Anything below 2, such as 1.9, is reported as 0.
            if(speed < 2.0F) {
               line = new StringBuffer().append("   speed is less then 2.0   ");
               line.append(speed);
               System.out.println(line.toString());
               speed = 0.0F;
               line = new StringBuffer().append("speed After making it 0 ");
               line.append(0.0F);
               System.out.println(line.toString());
            } else {
               // rounds the speed by its first decimal digit
               double parsedSpeed = Double.parseDouble((new StringBuffer()).append("").append(speed).append("").toString());
               String dot = new String(".");
               String speedText = new String((new StringBuffer()).append("").append(speed).append("").toString());
               // Reads the character right after the point in the float's text: 7.46 gives digit 4
               // and is floored to 7, while 7.5 gives 5 and is raised to 8.
               int digitIndex = speedText.indexOf(dot) + 1;
               char firstDecimal = speedText.charAt(digitIndex);
               int digit = Integer.parseInt((new Character(firstDecimal)).toString());
               if(digit < 5) {
                  line = new StringBuffer().append("  speed Before truncation  ");
                  line.append(speed);
                  System.out.println(line.toString());
                  speed = (float)Math.floor(parsedSpeed);
                  line = new StringBuffer().append("  speed After truncation  ");
                  line.append(speed);
                  System.out.println(line.toString());
               } else if(digit >= 5) {
                  line = new StringBuffer().append("speed Before truncation ");
                  line.append(speed);
                  System.out.println(line.toString());
                  speed = (float)Math.ceil(parsedSpeed);
                  line = new StringBuffer().append("speed After truncation ");
                  line.append(speed);
                  System.out.println(line.toString());
               }
            }

            // The new position is saved before the report is built, so it becomes the baseline for
            // the next fix even if building the report below throws.
            GpsState.setLatitude(latitude);
            GpsState.setLongitude(longitude);
            GpsState.setTimestamp(timestamp);
            float altitude = coordinates.getAltitude();
            // The report time comes from the fix's own timestamp, not the device clock.
            Date date = new Date(timestamp);
            line = new StringBuffer().append("Date Created from timestamp  ");
            line.append(date);
            System.out.println(line.toString());

            try {
               report.setTime(date);
               // Fix type 0, and -1 for accuracy, course, satellites and both coordinate
               // accuracies, are fixed values here; only time, speed, altitude and coordinates
               // come from the fix.
               report.setFixType(0);
               report.setAccuracy(-1);
               report.setSpeed(speed);
               report.setCourse(-1);
               report.setAltitude(altitude);
               report.setSatellites(-1);
               report.getExtra().put("api", "cdma");
               report.getExtra().put("number-of-sats", (new StringBuffer()).append(-1).append("").toString());
               report.getExtra().put("assistanceUsed", (new StringBuffer()).append(false).append("").toString());
               report.getExtra().put("latitude", latitudeText);
               report.getExtra().put("longitude", longitudeText);
               GpsCoordinates position = report.getCoord();
               position.horizontalAccuracy = -1;
               position.verticalAccuracy = -1;
               position.setLatitude(latitudeText);
               position.setLongitude(longitudeText);
               position.format = "DD.DDDD";
               report.setCoord(position);
               // Published through the static field, so every GpsState instance sees this same
               // report.
               GpsState.lastFix = report;
               if(LocationThread.getOwner(this.thread).settings != null) {
                  // Latitude text goes into streetName and longitude text into postalCode, which
                  // the menu's status view shows in those rows.
                  LocationThread.getOwner(this.thread).settings.streetName = (new StringBuffer()).append(latitudeText).append("").toString();
                  LocationThread.getOwner(this.thread).settings.postalCode = (new StringBuffer()).append(longitudeText).append("").toString();
               }
            } catch (Exception e) {
               DebugLog.getInstance().setError("GpsError", e);
               e.printStackTrace();
            }
         }

         StringBuffer message = new StringBuffer();
         message.append("Valid multiple fix: ");
         message.append(location.getQualifiedCoordinates().getLatitude());
         message.append(", ");
         message.append(location.getQualifiedCoordinates().getLongitude());
         message.toString();
      } else if(System.currentTimeMillis() - LocationThread.getLastFixTime(this.thread) >= 20000L && System.currentTimeMillis() - LocationThread.getLastResetTime(this.thread) >= 20000L) {
         StringBuffer message = new StringBuffer();
         message.append("Resetting Location Provider because: \n");
         message.append("Invalid fixes for ");
         message.append((System.currentTimeMillis() - LocationThread.getLastFixTime(this.thread)) / 1000L);
         message.append(" seconds");
         message.append("\n");
         message.append("No provider reset for ");
         message.append((System.currentTimeMillis() - LocationThread.getLastResetTime(this.thread)) / 1000L);
         message.append(" seconds");
         message.toString();
         // The reset count only grows while the owner's reset-pending flag is set.
         if(GpsState.isResetPending(LocationThread.getOwner(this.thread))) {
            GpsState.incrementResetCount(LocationThread.getOwner(this.thread));
         }

         // Resets the provider, then starts locating again, in the same order as
         // providerStateChanged.
         LocationThread.resetProviderOf(this.thread);
         LocationThread.locateOf(this.thread);
      }

   }

   /**
    * Only TEMPORARILY_UNAVAILABLE causes a reset. AVAILABLE and OUT_OF_SERVICE are ignored.
    */
   public final void providerStateChanged(LocationProvider provider, int newState) {
      switch(newState) {
      case LocationProvider.AVAILABLE:
      case LocationProvider.OUT_OF_SERVICE:
      default:
         break;
      case LocationProvider.TEMPORARILY_UNAVAILABLE:
         // Unlike the invalid-fix path, this resets at once with no 20-second check, and stamping
         // the fix time here restarts the window the invalid-fix path measures.
         LocationThread.setLastFixTime(this.thread, System.currentTimeMillis());
         if(GpsState.isResetPending(LocationThread.getOwner(this.thread))) {
            GpsState.incrementResetCount(LocationThread.getOwner(this.thread));
         }

         LocationThread.resetProviderOf(this.thread);
         LocationThread.locateOf(this.thread);
      }

   }

   /**
    * Keeps the thread so the handler can reach its timers and its owning GpsState.
    */
   LocationHandler(LocationThread thread) {
      this.thread = thread;
   }
}

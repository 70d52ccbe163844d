/*
 * Keeps the GPS side's shared state: the last built location report and the previous fix's
 * position and time live in static fields that the location listener reads and overwrites, while
 * reset bookkeeping and positioning-mode flags live in each instance. startThread hands this
 * instance to a new LocationThread, and the static helpers that take a GpsState argument let that
 * thread and its listener reach the private reset fields. setSettings should come before
 * initialize so the status text can be written.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.midlet.MIDlet;

import fenleren.midlet.SessionState;

public final class GpsState {
   private boolean initialized = false;
   /**
    * Replaced by the location listener after each valid fix it processes and null until the first
    * one, so callers of getLastFix must allow null.
    */
   static LocationReport lastFix = null;
   private StateHolder session = null;
   SessionState settings = null;
   /**
    * Position of the previous fix, shared by all instances; the listener treats 0,0 as having no
    * previous position and reports speed 0 for it.
    */
   private static double latitude = 0.0D;
   private static double longitude = 0.0D;
   private static long timestamp = 0L;
   private boolean sawFix = true;
   private int resetCount = 2;
   private boolean resetPending = false;
   private boolean smartMode = false;
   private boolean msBased = false;
   private int fallBackCounter = 0;

   public GpsState() {
      String[] modes = new String[]{"StandAlone(m)", "Data Optimal(m)", "Speed Optimal(m)", "MS-Based(m)", "Accuracy Optimal(s)", "PDE Calculate(s)", "Cellsite(s)", "Cellsite(m)", "Default", "SmartMode", "Standalone(s)"};
   }

   /**
    * Builds "[day-hour:minute:second]" in the default time zone with no zero padding; HOUR is the
    * 12-hour field, so 14:05:09 on the 3rd gives "[3-2:5:9]".
    */
   public static String formatTime(long millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(millis));
      StringBuffer buffer = new StringBuffer();
      buffer.append("[");
      int value = calendar.get(Calendar.DAY_OF_MONTH);
      buffer.append(value);
      buffer.append("-");
      value = calendar.get(Calendar.HOUR);
      buffer.append(value);
      buffer.append(":");
      value = calendar.get(Calendar.MINUTE);
      buffer.append(value);
      buffer.append(":");
      value = calendar.get(Calendar.SECOND);
      buffer.append(value);
      buffer.append("]");
      return buffer.toString();
   }

   public final void setSettings(SessionState settings) {
      this.settings = settings;
   }

   public final boolean isInitialized() {
      return this.initialized;
   }

   /**
    * Marks the instance initialized; the status text is only written when setSettings ran first.
    */
   public final void initialize(MIDlet midlet) {
      this.initialized = true;
      if(this.settings != null) {
         this.settings.lastResponse = "initialized";
      }

   }

   public final LocationReport getLastFix() {
      return lastFix;
   }

   public final StateHolder getSession() {
      return null;
   }

   public final void startThread() {
      LocationThread thread = new LocationThread(this);
      thread.start();
   }

   public final void setSmartMode(boolean smartMode) {
      this.smartMode = smartMode;
   }

   public final boolean isSmartMode() {
      return this.smartMode;
   }

   public final void setMsBased(boolean msBased) {
      this.msBased = msBased;
   }

   public final boolean isMsBased() {
      return this.msBased;
   }

   public final void setFallBackCounter(int fallBackCounter) {
      this.fallBackCounter = fallBackCounter;
   }

   public final int getFallBackCounter() {
      return this.fallBackCounter;
   }

   static boolean setSawFix(GpsState state, boolean value) {
      state.sawFix = true;
      return true;
   }

   static boolean clearResetPending(GpsState state, boolean value) {
      state.resetPending = false;
      return false;
   }

   static boolean isSawFix(GpsState state) {
      return state.sawFix;
   }

   static boolean isResetPending(GpsState state) {
      return state.resetPending;
   }

   static int getResetCount(GpsState state) {
      return state.resetCount;
   }

   static int clearResetCount(GpsState state, int value) {
      state.resetCount = 0;
      return 0;
   }

   /**
    * Returns the count before the increment, so a count of 2 returns 2 and leaves 3.
    */
   static int incrementResetCount(GpsState state) {
      return state.resetCount++;
   }

   static double getLatitude() {
      return latitude;
   }

   static double getLongitude() {
      return longitude;
   }

   static long getTimestamp() {
      return timestamp;
   }

   static double setLatitude(double value) {
      return latitude = value;
   }

   static double setLongitude(double value) {
      return longitude = value;
   }

   static long setTimestamp(long value) {
      return timestamp = value;
   }
}

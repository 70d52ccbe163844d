package fenleren.midlet;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DebugLog;
import unnamed.GpsState;
import unnamed.HttpSender;
import unnamed.LocationReport;
import unnamed.LocationUpdateMessage;
import unnamed.MenuScreen;
import unnamed.StateHolder;

/**
 * MIDlet that loads the configuration, starts the HTTP sender and the GPS engine, and runs a loop
 * that queues location updates and animates the menu screen.
 */
public class GPSMidlet extends MIDlet implements Runnable {
       private Display display = null;
       private MenuScreen mainForm = null;
       private boolean running = false;
       private Thread mainThread = null;
       private long nextRunTime = -1;
       private HttpSender httpThread = null;
       private GpsState gpsEngine = null;
       private SessionState session =null;
       private boolean started = false;
       private int sentCount = 0;

    public GPSMidlet() {
    }



    public void startApp() {
        // startApp can be called again after pauseApp. This flag stops the threads and screens
        // from being created a second time.
        if (started) return;
        // create resources
        SignalMonitorFactory.createSignalMonitor();

        /* persistent configuration */

        ConfigStore.loadConfig();

        // Application properties seed the record store only when no saved configuration was read,
        // so later starts keep the saved device id and server address.
        if (!ConfigStore.configLoaded) { // first run
            // take the values from the application properties
            ConfigStore.deviceId = getAppProperty("FenleRen-DeviceID");
            ConfigStore.serverIp = getAppProperty("FenleRen-HTTP-SERVERIP");
            ConfigStore.storeId = getAppProperty("FenleRen-StoreID");
            ConfigStore.saveConfig();
        }

        // Frequency and service path come from the application properties on every start, never
        // from the record store. parseInt throws if the property is missing or not a number, which
        // ends startApp before any thread starts.
        ConfigStore.frequency = Integer.parseInt(getAppProperty("FenleRen-HTTP-Frequency"));
        ConfigStore.servicePath =  getAppProperty("FenleRen-HTTP-PATH");

        String DOM_Prefix =getAppProperty("FenleRen-DOM-PREFIX");
        String DOM_Suffix =getAppProperty("FenleRen-DOM-SUFFIX");



        /* create and share resources */
        session = SessionState.getInstance();
        try
        {
            httpThread = new HttpSender();
            httpThread.setStatusView(session);
            httpThread.setState(0);
            httpThread.start();
        }
        catch (Exception e)
        {
            DebugLog.getInstance().log("Error create http-thread");
            e.printStackTrace();
        }

        // If the engine fails, startup goes on without it. run() then never builds a report, so no
        // location update is queued.
        try
        {
            DebugLog.getInstance().log("Creating GpsEngine");
            gpsEngine = new GpsState();
            gpsEngine.setSettings(session);
            gpsEngine.initialize(this);
            gpsEngine.startThread();
            DebugLog.getInstance().log("GpsEngine started");
        }
        catch (Exception e)
        {
            DebugLog.getInstance().log("GpsEngine failed");
        }

        // controll objects
        display = Display.getDisplay(this);

        mainForm = new MenuScreen(this);
        mainForm.setState(1);
        display.setCurrent(mainForm);

        // start work
        startMainThread();

        // Set last, so an exception earlier in startApp leaves it false and the next startApp
        // tries again.
        started = true;
    }

    public void startMainThread() {
        mainThread = new Thread(this);
        mainThread.start();
    }

    /**
     * Main loop. Every 10 seconds it builds a location update; on every pass it steps the pulse
     * animation and sleeps 50 ms. It ends after destroyApp clears running.
     */
    public void run() {
        running = true;
        // first run after 10 secs
        nextRunTime = System.currentTimeMillis() + 10 * 1000;


        StateHolder state = null;
        LocationReport report = null;

        while(running) {

            try{
                long currentTime = System.currentTimeMillis();

                // send a location update every 10 seconds
                if (currentTime >= nextRunTime)
                {
                    String signal = "";
                    try {
                        signal = SignalMonitorFactory.createSignalMonitor().takeText();
                    } catch (Exception ex) {
                        signal = "";
                    }


                    // The next run is counted from this pass, not from the previous due time, so a
                    // late pass shifts the schedule instead of catching up.
                    nextRunTime = currentTime + 10 * 1000;

                    report = null;

                    if (gpsEngine != null && gpsEngine.isInitialized()) {
                        state = gpsEngine.getSession();
                        report = gpsEngine.getLastFix();

                        // Without a fix, a zeroed report is still sent so the server sees the
                        // device and its signal text.
                        if (report == null) {
                            report = new LocationReport();
                            report.setMethod(0);
                            report.setCourse(0);
                            report.setSpeed(0);
                            report.setSpeedUncert(0);
                            report.setAltitude(0);
                            report.setAltUncert(0);
                            report.getExtra().put("failedCount", "0");
                            report.getExtra().put("signalStrength", signal);
                        }

                        report.setTime(new java.util.Date(System.currentTimeMillis()));
                        // errCode is 1 in both branches; only the status texts differ.
                        if (state != null) {
                            report.setErrCode(1);
                            report.setConnStatus(null);
                            report.setRespStatus(null);
                        } else {
                            report.setErrCode(1);
                            report.setConnStatus("Status UnKnown");
                            report.setRespStatus("Response UnKnown");
                        }
                    }

                    if (report != null) {
                        LocationUpdateMessage msg = new LocationUpdateMessage();
                        msg.messageId = ConfigStore.deviceId;
                        msg.time = new java.util.Date(System.currentTimeMillis());
                        msg.type = "LocationUpdate";
                        msg.addGpsFix(report);

                        // the first report is marked with speed 999
                        if (this.sentCount == 0)
                        {
                            // sentCount only goes from 0 to 1, so this happens once per
                            // application start.
                            report.setSpeed(999);
                            sentCount++;
                        }

                        // A message is queued only while the sender is in state 0. Otherwise this
                        // update is dropped and not retried.
                        if (httpThread.getState() == 0)
                            httpThread.enqueue(msg);
                    }
                }

                // pulseCounter rises to 9, then falls to 0, then rises again.
                if (session.pulseDirection > 0) {
                    session.pulseCounter++;
                    if (session.pulseCounter > 8) session.pulseDirection = -1;
                } else {
                    session.pulseCounter--;
                    if (session.pulseCounter < 1) session.pulseDirection = 1;
                }

                // Whole seconds until the sender's next attempt, negative once that time has
                // passed. For example, 4500 ms ahead gives 4.
                session.secondsLeft = ((httpThread.nextAttemptTime - currentTime) / 1000);

                // Both branches sleep 50 ms so the loop never spins. A ready frame is processed
                // before the pause and flushed after it.
                if (mainForm.shown) {
                    mainForm.updateFrame();
                    Thread.sleep(50);
                    mainForm.flushGraphics();
                } else {
                    Thread.sleep(50);
                }

            } catch (Exception ex) {
                // An exception ends only the current pass; the loop keeps running.
                DebugLog.getInstance().log("thread-error " + ex.toString());
            }
        }
    }

    public void exit() {
        try {
            destroyApp(true);
        } catch (Exception ex) {
        }
        ;
    }

    public void pauseApp() {
    }

    /**
     * Clearing running lets run() finish its current pass and return. The thread is not
     * interrupted.
     */
    public void destroyApp(boolean unconditional) {
        running = false;
        mainThread = null;
        notifyDestroyed();
    }



}

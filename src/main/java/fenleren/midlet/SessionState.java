package fenleren.midlet;

/**
 * Shared application state (singleton)
 */
public final class SessionState {
    private SessionState () {
    }

    static private SessionState instance =null;

    public String statusText = "";

    public int errorCount = 0;

    public int pendingCount = 0;

    public int pollCount = 0;

    public String signalText = "";

    public long lastUpdate = 0;

    public String lastResponse = "";

    public String orderNumber = "";
    public String cityName = "";
    public String streetName = "";
    public String postalCode = "";

    /**
     * Driven by the main loop: pulseCounter stays between 0 and 9, and pulseDirection is 1 or -1.
     */
    public int pulseCounter = 0;
    public int pulseDirection = 1;
    public long secondsLeft = 0;



    /**
     * Created on the first call. startApp calls this before it starts the threads that share the
     * instance.
     */
    static public SessionState getInstance()
    {
        if (instance == null)
            instance = new SessionState();

        return instance;
    }

}

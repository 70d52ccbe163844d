package fenleren.midlet;

import unnamed.TextHolder;

public final class SignalMonitorFactory {

    /**
     * Returns a new TextHolder on every call; callers never share one instance.
     */
    static public TextHolder createSignalMonitor()
    {
        return new TextHolder();
    }

}

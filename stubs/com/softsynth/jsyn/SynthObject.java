/*
 * Stand-in base of JSyn units and circuits: it only records whether the object was started.
 */
package com.softsynth.jsyn;

public class SynthObject
{
    boolean started = false;

    public static void enableTracking(boolean enable)
    {
    }

    public void start()
    {
        started = true;
    }

    public void stop()
    {
        started = false;
    }

    public boolean isStarted()
    {
        return started;
    }
}

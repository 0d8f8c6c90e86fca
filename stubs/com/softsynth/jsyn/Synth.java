/*
 * Stand-in for the JSyn audio engine, written for this project from its callers: no sound is
 * made. It keeps the frame rate given at start and runs a real tick clock, FRAMES_PER_TICK frames
 * a tick, that advances with wall-clock time from the last start.
 */
package com.softsynth.jsyn;

public class Synth
{
    public static final int FRAMES_PER_TICK = 64;

    static double frameRate = 44100d;
    static long startNanos = System.nanoTime();

    public static void requestVersion(int version)
    {
    }

    public static void initialize()
    {
    }

    public static void startEngine(int flags)
    {
        start(flags, 44100d, AudioDevice.getDefaultInputDeviceID(), 2, AudioDevice.getDefaultOutputDeviceID(), 2);
    }

    public static void start(int flags, double rate, int inputDevice, int inputChannels, int outputDevice, int outputChannels)
    {
        frameRate = rate;
        startNanos = System.nanoTime();
    }

    public static double getFrameRate()
    {
        return frameRate;
    }

    public static int getFramesPerTick()
    {
        return FRAMES_PER_TICK;
    }

    public static double getTickRate()
    {
        return frameRate / FRAMES_PER_TICK;
    }

    public static int getTickCount()
    {
        return (int) ((System.nanoTime() - startNanos) * getTickRate() / 1e9);
    }

    /** Returns early, with the interrupt consumed, when the thread is interrupted. */
    public static void sleepUntilTick(int tick)
    {
        long millis = (long) ((tick - getTickCount()) * 1000d / getTickRate());
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // the caller goes on at once, as after a wake-up
            }
        }
    }
}

/*
 * Stand-in for JSyn's audio device list: one default device with two inputs and two outputs.
 */
package com.softsynth.jsyn;

public class AudioDevice
{
    public static int getDefaultInputDeviceID()
    {
        return 0;
    }

    public static int getDefaultOutputDeviceID()
    {
        return 0;
    }

    public static int getMaxInputChannels(int deviceID)
    {
        return 2;
    }

    public static int getMaxOutputChannels(int deviceID)
    {
        return 2;
    }
}

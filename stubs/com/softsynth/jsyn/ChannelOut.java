/*
 * Stand-in for a JSyn audio output channel: no audio goes out; it keeps its channel number.
 */
package com.softsynth.jsyn;

public class ChannelOut extends SynthObject
{
    public SynthInput input = new SynthInput();
    public final int channel;

    public ChannelOut(int channel)
    {
        this.channel = channel;
    }
}

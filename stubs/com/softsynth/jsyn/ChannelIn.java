/*
 * Stand-in for a JSyn audio input channel: no audio comes in; it keeps its channel number.
 */
package com.softsynth.jsyn;

public class ChannelIn extends SynthObject
{
    public SynthOutput output = new SynthOutput();
    public final int channel;

    public ChannelIn(int channel)
    {
        this.channel = channel;
    }
}

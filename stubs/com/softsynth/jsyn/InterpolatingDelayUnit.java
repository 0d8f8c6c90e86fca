/*
 * Stand-in for a JSyn delay line: it delays nothing; it keeps its longest delay and its ports.
 */
package com.softsynth.jsyn;

public class InterpolatingDelayUnit extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthInput delay = new SynthInput();
    public SynthOutput output = new SynthOutput();
    public final double maxDelaySeconds;

    public InterpolatingDelayUnit(double maxDelaySeconds)
    {
        this.maxDelaySeconds = maxDelaySeconds;
    }
}

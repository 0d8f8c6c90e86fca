/*
 * Stand-in for JSyn's variable-rate mono sample player; see SampleReader. The rate, in frames per
 * second, starts at the engine's frame rate, which plays a sample at its own speed.
 */
package com.softsynth.jsyn;

public class SampleReader_16V1 extends SampleReader
{
    public SynthInput rate = new SynthInput();

    public SampleReader_16V1()
    {
        rate.set(Synth.getFrameRate());
    }
}

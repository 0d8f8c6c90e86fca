/*
 * Stand-in for a JSyn unit, written for this project from its callers: it plays nothing; its sample port keeps what is queued on it.
 */
package com.softsynth.jsyn;

public class SampleReader extends SynthObject
{
    public SynthInput amplitude = new SynthInput();
    public SynthOutput output = new SynthOutput();
    public SynthSampleQueue samplePort = new SynthSampleQueue();
}

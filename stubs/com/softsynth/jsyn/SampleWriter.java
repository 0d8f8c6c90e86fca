/*
 * Stand-in for a JSyn unit, written for this project from its callers: it records nothing; its sample port keeps what is queued on it.
 */
package com.softsynth.jsyn;

public class SampleWriter extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthSampleQueue samplePort = new SynthSampleQueue();
}

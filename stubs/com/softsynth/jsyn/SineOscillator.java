/*
 * Stand-in for a JSyn unit, written for this project from its callers: it computes no signal; its ports keep what is set on them.
 */
package com.softsynth.jsyn;

public class SineOscillator extends SynthObject
{
    public SynthInput frequency = new SynthInput();
    public SynthInput amplitude = new SynthInput();
    public SynthOutput output = new SynthOutput();
}

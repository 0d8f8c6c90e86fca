/*
 * Stand-in for a JSyn unit, written for this project from its callers: it filters nothing; its ports keep what is set on them.
 */
package com.softsynth.jsyn;

public class Filter_BandPass extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthInput frequency = new SynthInput();
    public SynthInput amplitude = new SynthInput();
    public SynthInput Q = new SynthInput();
    public SynthOutput output = new SynthOutput();
}

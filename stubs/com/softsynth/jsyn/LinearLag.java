/*
 * Stand-in for a JSyn unit, written for this project from its callers: no ramp is computed; its ports keep what is set on them.
 */
package com.softsynth.jsyn;

public class LinearLag extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthInput time = new SynthInput();
    public SynthOutput output = new SynthOutput();
}

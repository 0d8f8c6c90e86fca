/*
 * Stand-in for a JSyn unit, written for this project from its callers: no curve is computed; its ports keep what is set on them.
 */
package com.softsynth.jsyn;

public class ExponentialLag extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthInput halfLife = new SynthInput();
    public SynthPort current = new SynthPort();
    public SynthOutput output = new SynthOutput();
}

/*
 * Stand-in for a JSyn unit, written for this project from its callers: it reads nothing; it keeps the table set on its table port.
 */
package com.softsynth.jsyn;

public class WaveShaper extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthOutput output = new SynthOutput();
    public SynthTablePort tablePort = new SynthTablePort();
}

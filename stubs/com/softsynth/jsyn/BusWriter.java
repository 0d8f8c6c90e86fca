/*
 * Stand-in for a JSyn unit, written for this project from its callers: it writes nothing; it keeps the bus connections.
 */
package com.softsynth.jsyn;

public class BusWriter extends SynthObject
{
    public SynthInput input = new SynthInput();
    public SynthOutput busOutput = new SynthOutput();
}

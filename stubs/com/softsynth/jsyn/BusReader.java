/*
 * Stand-in for a JSyn unit, written for this project from its callers: it sums nothing; it keeps the bus connections.
 */
package com.softsynth.jsyn;

public class BusReader extends SynthObject
{
    public SynthInput busInput = new SynthInput();
    public SynthOutput output = new SynthOutput();
}

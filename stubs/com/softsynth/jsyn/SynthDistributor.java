/*
 * Stand-in for a JSyn circuit port that hands one signal on to several inputs; see SynthPort.
 */
package com.softsynth.jsyn;

public class SynthDistributor extends SynthPort
{
    public SynthDistributor(SynthCircuit circuit, String name)
    {
        circuit.addPort(this);
    }
}

/*
 * Stand-in for a JSyn circuit: it keeps the units and ports added to it and starts and stops its
 * units with itself.
 */
package com.softsynth.jsyn;

import java.util.ArrayList;

public class SynthCircuit extends SynthObject
{
    public SynthOutput output;

    ArrayList<SynthObject> units = new ArrayList<SynthObject>();
    ArrayList<SynthPort> ports = new ArrayList<SynthPort>();

    public void add(SynthObject unit)
    {
        units.add(unit);
    }

    public void addPort(SynthPort port)
    {
        ports.add(port);
    }

    public void start()
    {
        super.start();
        for (SynthObject unit : units) unit.start();
    }

    public void stop()
    {
        super.stop();
        for (SynthObject unit : units) unit.stop();
    }
}

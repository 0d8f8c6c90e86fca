/*
 * Stand-in for a JSyn port: no signal flows, but the port keeps the last value set on it, with the
 * tick it was set for, and the ports it is connected to.
 */
package com.softsynth.jsyn;

import java.util.ArrayList;

public class SynthPort
{
    double value;
    int time;
    ArrayList<SynthPort> connections = new ArrayList<SynthPort>();

    public void set(double value)
    {
        this.value = value;
    }

    public void set(int time, double value)
    {
        this.time = time;
        this.value = value;
    }

    public double get()
    {
        return value;
    }

    public double getCurrent()
    {
        return value;
    }

    public void connect(SynthPort other)
    {
        connections.add(other);
        other.connections.add(this);
    }

    public boolean isConnectedTo(SynthPort other)
    {
        return connections.contains(other);
    }
}

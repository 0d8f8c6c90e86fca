/*
 * Stand-in for a JSyn port: no signal flows, but the port keeps the last value set on it, with the
 * tick it was set for, and the ports it is connected to. A port never set that is connected to an
 * output carrying a signal (an EnvelopePlayer's) reads that output.
 */
package com.softsynth.jsyn;

import java.util.ArrayList;

public class SynthPort
{
    double value;
    int time;
    boolean isSet;
    ArrayList<SynthPort> connections = new ArrayList<SynthPort>();

    public void set(double value)
    {
        isSet = true;
        this.value = value;
    }

    public void set(int time, double value)
    {
        this.time = time;
        set(value);
    }

    public double get()
    {
        if (!isSet) {
            for (SynthPort other : connections) {
                if (other.isSignal()) {
                    return other.get();
                }
            }
        }
        return value;
    }

    public double getCurrent()
    {
        return value;
    }

    boolean isSignal()
    {
        return false;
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

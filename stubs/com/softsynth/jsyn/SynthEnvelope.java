/*
 * Stand-in for a JSyn envelope: it keeps its (duration, value) frames in memory.
 */
package com.softsynth.jsyn;

public class SynthEnvelope
{
    double[] data;

    public SynthEnvelope(double[] data)
    {
        this.data = data.clone();
    }

    public int getNumFrames()
    {
        return data.length / 2;
    }

    public void write(int startFrame, double[] source, int offset, int numFrames)
    {
        System.arraycopy(source, offset * 2, data, startFrame * 2, numFrames * 2);
    }

    public void read(int startFrame, double[] target, int offset, int numFrames)
    {
        System.arraycopy(data, startFrame * 2, target, offset * 2, numFrames * 2);
    }
}

/*
 * Stand-in for a JSyn wave table: it keeps its values in memory.
 */
package com.softsynth.jsyn;

/**
 * Keeps table values in a Java short array; allocate replaces the array, dropping earlier values.
 */
public class SynthTable
{
    short[] data = new short[0];

    public SynthTable()
    {
    }

    public SynthTable(int numFrames)
    {
        allocate(numFrames);
    }

    public void allocate(int numFrames)
    {
        data = new short[numFrames];
    }

    public int getNumFrames()
    {
        return data.length;
    }

    public void write(short[] source)
    {
        write(0, source, 0, source.length);
    }

    public void write(int startFrame, short[] source, int offset, int numFrames)
    {
        System.arraycopy(source, offset, data, startFrame, numFrames);
    }

    public void read(int startFrame, short[] target, int offset, int numFrames)
    {
        System.arraycopy(data, startFrame, target, offset, numFrames);
    }
}

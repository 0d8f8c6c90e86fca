/*
 * Stand-in for JSyn's 16-bit sample: it keeps its frames, interleaved by channel, in memory.
 */
package com.softsynth.jsyn;

/**
 * Keeps frames in a Java short array, interleaved by channel; allocate replaces the array,
 * dropping earlier data.
 */
public class SynthSample
{
    short[] data = new short[0];
    int channels = 1;

    public SynthSample()
    {
    }

    public SynthSample(int numFrames)
    {
        allocate(numFrames, 1);
    }

    public void allocate(int numFrames, int channels)
    {
        this.channels = channels;
        data = new short[numFrames * channels];
    }

    public int getNumFrames()
    {
        return data.length / channels;
    }

    public int getChannelsPerFrame()
    {
        return channels;
    }

    public void write(short[] source)
    {
        write(0, source, 0, source.length / channels);
    }

    public void write(int startFrame, short[] source, int offset, int numFrames)
    {
        System.arraycopy(source, offset, data, startFrame * channels, numFrames * channels);
    }

    public void read(int startFrame, short[] target, int offset, int numFrames)
    {
        System.arraycopy(data, startFrame * channels, target, offset, numFrames * channels);
    }
}

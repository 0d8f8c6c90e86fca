/*
 * Stand-in for JSyn's stream of recorded audio from a sample port: no engine records anything, so
 * after start each read delivers the frames asked for, as silence.
 */
package com.softsynth.jsyn.util;

import com.softsynth.jsyn.SynthSampleQueue;

public class SampleQueueInputStream
{
    SynthSampleQueue port;
    int channels;
    boolean started = false;

    public SampleQueueInputStream(SynthSampleQueue port, int bufferFrames, int channels)
    {
        this.port = port;
        this.channels = channels;
    }

    public void start(int time)
    {
        started = true;
    }

    /** Returns the number of frames read: all that are asked for once started, else none. */
    public int read(short[] target, int offset, int numFrames)
    {
        if (!started) return 0;
        java.util.Arrays.fill(target, offset, offset + numFrames * channels, (short) 0);
        return numFrames;
    }
}

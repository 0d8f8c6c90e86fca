/*
 * Stand-in for a JSyn sample port; see SynthDataQueue. A whole sample is queued as its frame count.
 */
package com.softsynth.jsyn;

public class SynthSampleQueue extends SynthDataQueue
{
    public synchronized void queue(SynthSample sample, int startFrame, int numFrames)
    {
        add(sample, 0, startFrame, numFrames, false);
    }

    public synchronized void queue(int time, SynthSample sample, int startFrame, int numFrames)
    {
        add(sample, time, startFrame, numFrames, false);
    }

    public synchronized void queueLoop(SynthSample sample)
    {
        add(sample, 0, 0, sample == null ? 0 : sample.getNumFrames(), true);
    }

    public synchronized void queueLoop(int time, SynthSample sample, int startFrame, int numFrames)
    {
        add(sample, time, startFrame, numFrames, true);
    }
}

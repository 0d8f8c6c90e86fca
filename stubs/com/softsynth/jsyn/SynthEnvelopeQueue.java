/*
 * Stand-in for a JSyn envelope port; see SynthDataQueue.
 */
package com.softsynth.jsyn;

public class SynthEnvelopeQueue extends SynthDataQueue
{
    public synchronized void queue(SynthEnvelope envelope)
    {
        add(envelope, 0, 0, envelope.getNumFrames(), false);
    }

    public synchronized void queue(int time, SynthEnvelope envelope)
    {
        add(envelope, time, 0, envelope.getNumFrames(), false);
    }

    public synchronized void queueLoop(SynthEnvelope envelope)
    {
        add(envelope, 0, 0, envelope.getNumFrames(), true);
    }
}

/*
 * Stand-in for a JSyn unit, written for this project from its callers: it plays nothing; its envelope port keeps what is queued on it.
 * Its output reads amplitude (1 until set) times the value of that envelope at the clock's current tick; see SynthEnvelopeQueue.
 */
package com.softsynth.jsyn;

public class EnvelopePlayer extends SynthObject
{
    public SynthInput amplitude = new SynthInput();
    public SynthInput rate = new SynthInput();
    public SynthEnvelopeQueue envelopePort = new SynthEnvelopeQueue();
    public SynthOutput output = new SynthOutput()
    {
        public double get()
        {
            return amplitude.get() * envelopePort.valueAt(Synth.getTickCount());
        }

        boolean isSignal()
        {
            return true;
        }
    };

    public EnvelopePlayer()
    {
        amplitude.set(1.0);
    }
}

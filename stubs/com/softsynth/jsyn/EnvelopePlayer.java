/*
 * Stand-in for a JSyn unit, written for this project from its callers: it plays nothing; its envelope port keeps what is queued on it.
 */
package com.softsynth.jsyn;

public class EnvelopePlayer extends SynthObject
{
    public SynthInput amplitude = new SynthInput();
    public SynthInput rate = new SynthInput();
    public SynthOutput output = new SynthOutput();
    public SynthEnvelopeQueue envelopePort = new SynthEnvelopeQueue();
}

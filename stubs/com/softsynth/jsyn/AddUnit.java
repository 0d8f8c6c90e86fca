/*
 * Stand-in for a JSyn unit, written for this project from its callers: it computes no signal; its ports keep what is set on them.
 */
package com.softsynth.jsyn;

public class AddUnit extends SynthObject
{
    public SynthInput inputA = new SynthInput();
    public SynthInput inputB = new SynthInput();
    public SynthOutput output = new SynthOutput();
}

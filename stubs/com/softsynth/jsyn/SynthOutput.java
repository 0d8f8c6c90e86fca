/*
 * Stand-in for a JSyn unit port; see SynthPort.
 */
package com.softsynth.jsyn;

public class SynthOutput extends SynthPort
{
}

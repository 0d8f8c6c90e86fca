/*
 * Stand-in for JSyn's fixed-rate mono sample player; see SampleReader.
 */
package com.softsynth.jsyn;

public class SampleReader_16F1 extends SampleReader
{
}

/*
 * Stand-in for JSyn's mono sample recorder; see SampleWriter.
 */
package com.softsynth.jsyn;

public class SampleWriter_16F1 extends SampleWriter
{
}

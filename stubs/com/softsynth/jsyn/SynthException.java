/*
 * Stand-in for JSyn's unchecked engine error.
 */
package com.softsynth.jsyn;

public class SynthException extends RuntimeException
{
    public SynthException(String message)
    {
        super(message);
    }
}

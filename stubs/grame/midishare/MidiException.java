/*
 * Stand-in for MidiShare's error when a client can't be opened or connected.
 */
package grame.midishare;

public class MidiException extends Exception
{
}

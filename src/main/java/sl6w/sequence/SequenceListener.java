/*
 * Receives each sequencer step, its scheduled tick and its step length in ticks.
 */
package sl6w.sequence;

public interface SequenceListener {

	public void sequenceEvent (int sequencePosition, int eventTime, int tickRate);

	
}

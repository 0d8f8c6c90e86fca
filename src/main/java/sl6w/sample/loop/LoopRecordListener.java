/*
 * Receives each finished loop; LoopRecorder calls it on every registered listener, and LoopPlayer
 * implements it.
 */
package sl6w.sample.loop;

public interface LoopRecordListener {
	
	/** Receives the recorded loop.
	 * @param frameLength Length of the loop in frames, with fades.
	 * @param eventCount The number of sequence events that
	 * recording received.
	 */
	public void loopRecordDone(short[] loopData, int frameLength, int eventCount, int preFadeFrames);
	
}

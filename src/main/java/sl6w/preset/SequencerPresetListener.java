/*
 * Receives values from SequencerPreset.activatePreset: transpositions and reverse flags by
 * zero-based track number, then the global scalar settings.
 */
package sl6w.preset;

public interface SequencerPresetListener {

	public void presetTransposition(int trackNumber, int value);
	
	public void presetReverseFlag(int trackNumber, boolean value);
	
	public void presetTempoMultiplier(double value);
	
	public void presetSampleDelta(double value);
	
	public void presetEnvelopeType(int envelope);
	
	public void presetTempo(double value);
	
	public void presetDelayScalar(double value);
	
}

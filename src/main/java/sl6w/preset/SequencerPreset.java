/*
 * Holds one named set of sequencer settings read from config and replays them to a
 * SequencerPresetListener. Per-track transpositions and reverse flags sit in lists whose position
 * is the track number, while the scalar settings start at -1 to mean unset. activatePreset sends
 * the list entries first and then only the scalar values that were given.
 */
package sl6w.preset;

import java.util.ArrayList;
import java.util.Iterator;

public class SequencerPreset {

	String name = null;
	
	/** value of each stepSequencerTrack's selected transposition in ascending track order */
	ArrayList transpositions = new ArrayList();
	/** flags for each StepSequencerTrack's reverse button in ascending track order */
	ArrayList reverseFlags = new ArrayList();
	/**
	 * -1 means unset here and in the fields below; activatePreset skips any field still at -1, so
	 * -1 itself can never be passed on as a real value.
	 */
	double grainDelta = -1.;
	/** used to fill loop playback speed variation among the loop playback units */
	double tempoMultiplier = -1.;
	double delayScalar = -1.;
	/** (notes per second) for arpegiator */
	double tempo = -1.;
	int envelopeType = -1;
	
	public SequencerPreset() {
		
	}
	
	public void addTransValue(int value) {
		transpositions.add(new Integer(value));
	}
	
	/**
	 * Inserting at pos shifts later entries up by one, which changes the track numbers they are
	 * sent to.
	 */
	public void addTransValue(int pos, int value) {
		transpositions.add(pos, new Integer(value));
	}
	
	public void addReverseFlag(boolean value) {
		reverseFlags.add(new Boolean(value));
	}
	
	public void addReverseFlag(int pos, boolean value) {
		reverseFlags.add(pos, new Boolean(value));
	}
	
	public void setGrainDelta(double grainDelta) {
		this.grainDelta = grainDelta;
	}
	
	/**
	 * used to fill the playback speed variation among the loop playback units
	 */
	public void setTempoMultiplier(double tempoMultiplier) {
		this.tempoMultiplier = tempoMultiplier;
	}
	
	/**
	 * used to control tempo of arpegiator
	 */
	public void setTempo(double tempo) {
		this.tempo = tempo;
	}
	
	/**
	 * <p>Goes through the SequencerPresetListener interface to activate the changes contained within
	 * this preset. Values left at -1 are not sent.</p>
	 */
	public void activatePreset(SequencerPresetListener listener) {
		System.out.println("\nPreset "+name);
		// load transpositions
		int index = 0;
		if (!transpositions.isEmpty()){
			Iterator transIter = transpositions.iterator();
			while (transIter.hasNext()) {
				// Track numbers follow list order from 0, so the first stored value goes to track
				// 0 and the third to track 2.
				listener.presetTransposition(index, ((Integer)transIter.next()).intValue());
				index++;
			}
		}
		// load reverse states
		index = 0;
		if (!reverseFlags.isEmpty()) {
			Iterator revIter = reverseFlags.iterator();
			while (revIter.hasNext()) {
				listener.presetReverseFlag(index, ((Boolean)revIter.next()).booleanValue());
				index++;
			}
		}
		// load all other preset changes
		if (grainDelta != -1.) listener.presetSampleDelta(grainDelta);
		if (tempoMultiplier != -1.) listener.presetTempoMultiplier(tempoMultiplier);
		if (envelopeType != -1) listener.presetEnvelopeType(envelopeType);
		if (tempo != -1.) listener.presetTempo(tempo);
		if (delayScalar != -1.) listener.presetDelayScalar(delayScalar);
	}
	
	public void setEnvelopeType(int envelopeType) {
    	this.envelopeType = envelopeType;
	}
	
	protected String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	protected void setDelayScalar(double delayScalar) {
		this.delayScalar = delayScalar;
	}
	
}

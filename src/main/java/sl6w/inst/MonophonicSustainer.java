/*
 * Turns incoming note-ons into a monophonic line on a `KeyboardSamplerEventHandler`: each mapped
 * key sends its target pitch on, then releases the previously sounding target. Note-offs from the
 * keyboard are ignored, so a target keeps playing until another mapped key is pressed. Pressing
 * the key of the target already playing retriggers it with a fast release, and the pressed key
 * also decides whether all color changers are enabled.
 */
package sl6w.inst;

import java.util.HashMap;
import java.util.Iterator;

import sl6w.midi.RealTimeEventHandler;
import sl6w.util.IntWrapper;

public class MonophonicSustainer implements RealTimeEventHandler {

	int midiChannel = ALL_CHANNELS;
	KeyboardSamplerEventHandler eventHandler;
	int lastOnPitch = 0;
	/**
	 * Maps a source pitch to the target pitch sent to the handler; keys and values are
	 * `IntWrapper` instances.
	 */
	HashMap pitchMap;

	//If this map contains a particular key, then the color changers
	//will be enabled until another key in the pitchMap is pressed.
	HashMap colorChangerMap;

	/**
	 * A single mutable key is reused for every lookup, so it holds the latest incoming pitch.
	 */
	IntWrapper incomingPitch = new IntWrapper(0);
	
	/**
	 * A target of -1 sends note-off for every mapped target pitch.
	 */
	public static final int ALL_NOTES_OFF_PITCH = -1;
	
	public MonophonicSustainer(KeyboardSamplerEventHandler eventHandler) {
		this.eventHandler = eventHandler;
		pitchMap = new HashMap(5);
		colorChangerMap = new HashMap(5);
	}

	public void mapPitch(IntWrapper sourcePitch, IntWrapper targetPitch) {
		pitchMap.put(sourcePitch,targetPitch);
	}

	public void mapColorChangerTrigger(IntWrapper pitch) {
		colorChangerMap.put(pitch,null);
	}

	@Override
	public void handleChannelPressure(int touch, int channel) { }

	@Override
	public void handleControlChange(int controllerNumber, int value,
			int channel) { }

	/**
	 * Left empty so that released keys keep their target sounding.
	 */
	@Override
	public void handleNoteOff(int pitch, int velocity, int channel) { }

	/**
	 * Uses the handler's own channel so its channel check accepts these note-offs.
	 */
	void mappedPitchesOff() {
		Iterator mapIter = pitchMap.values().iterator();
		while(mapIter.hasNext()) {
			IntWrapper pitchReturn = (IntWrapper)mapIter.next();
			eventHandler.handleNoteOff(pitchReturn.getValue(),0,eventHandler.midiChannel);
		}
	}
	
	@Override
	public void handleNoteOn(int pitch, int velocity, int channel) {
		
	    System.out.println("pitch: " + pitch);
		// Zero-velocity note-ons and notes on other channels are dropped before any mapping.
		if(velocity==0 || (midiChannel!=ALL_CHANNELS && midiChannel!=channel)) {
			System.out.println("cha"+channel);
			return;
		}

		incomingPitch.setValue(pitch);
		// Unmapped pitches leave `lastOnPitch` and the color changers unchanged.
		IntWrapper pitchReturn = (IntWrapper)pitchMap.get(incomingPitch);
		System.out.println("pitch: " + pitch);
		if(pitchReturn!=null) {
			
			// After the all-off pass, processing continues: -1 is sent as a note-on, the previous
			// target is released, and -1 becomes `lastOnPitch`.
			if(pitchReturn.getValue()==ALL_NOTES_OFF_PITCH) {
				mappedPitchesOff();
			}
			// Setting decay to controller value 0 makes `decayRate` 0.01, so the release half-life
			// is at most 0.01. The saved `lastDecayValue` is restored before the new note-on.
			if(lastOnPitch==pitchReturn.getValue()) {
				//Retrigger the same note: release it with zero decay, then restore the decay
				int lastDecay = eventHandler.lastDecayValue;
				eventHandler.handleControlChange(KeyboardSamplerEventHandler.DECAY_CNTRL, 0, eventHandler.midiChannel);
				eventHandler.handleNoteOff(lastOnPitch,0,eventHandler.midiChannel);
				eventHandler.handleControlChange(KeyboardSamplerEventHandler.DECAY_CNTRL, lastDecay, eventHandler.midiChannel);
				try {
					// Blocks the calling thread for 15 ms between the fast release and the new
					// attack.
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				eventHandler.handleNoteOn(pitchReturn.getValue(),velocity,eventHandler.midiChannel);
			}
			else {
				// The new note starts before the old one stops, so there is no silent gap. On the
				// first press the release goes to the starting `lastOnPitch` of 0.
				eventHandler.handleNoteOn(pitchReturn.getValue(),velocity,eventHandler.midiChannel);
				eventHandler.handleNoteOff(lastOnPitch,0,eventHandler.midiChannel);
			}
			// Membership is checked with the same reused key, so the color changers follow
			// whichever mapped key was pressed last.
			if(colorChangerMap.containsKey(incomingPitch)) {
				System.out.println("color true");
				eventHandler.enableAllColorChangers(true);
			}	
			else {
				System.out.println("color false");
				eventHandler.enableAllColorChangers(false);
			}
			// Records the target pitch, not the key pressed, so two keys mapped to one target
			// count as a retrigger.
			lastOnPitch = pitchReturn.getValue();
		}
	}

	@Override
	public void handlePitchBend(int bendValue, int channel) { }

	@Override
	public void handleProgramChange(int value, int channel) { }

	public void setReceiveChannel(int channel) {
		midiChannel = channel;
	}
}

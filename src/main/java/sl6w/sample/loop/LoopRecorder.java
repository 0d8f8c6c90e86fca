/*
 * Marks loop start and stop at sequence events and cuts the loop from the end of a shared sample
 * buffer. record and stopRecording act at once, snapping back to the last event, when nearer that
 * event than the expected next one; otherwise sequenceEvent acts on the next event. Events are
 * counted while recording, and finishLoop fades the cut and hands it with its lengths to every
 * listener.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.Synth;

import sl6w.sample.SampleBuffer;
import sl6w.sequence.SequenceListener;
import sl6w.util.dsp.Fade;

public class LoopRecorder implements SequenceListener {
	SampleBuffer sampleBuffer;
	LoopRecordListener[] listeners;
	private short[] loopData;
	/**
	 * tickRate comes from the latest sequenceEvent and is 0 before the first one.
	 */
	int lastSequenceTick, tickRate;
	public static final int FADE_FRAMES = (int) (.02 * Synth.getFrameRate());
	
	public static final int NOT_RECORDING = 0;
	public static final int RECORD_REQUEST = 1;
	public static final int RECORDING = 2;
	public static final int STOP_REQUEST = 3;
	int recordState;
	
	int numFrames;
	int loopStart;
	int loopStop;
	
	int sequenceEventLength = 0;
	int recordedEventLength = 0;
	
	public LoopRecorder(SampleBuffer sampleBuffer, 
			LoopRecordListener[] listeners) {
		this.listeners = listeners;
		this.sampleBuffer = sampleBuffer;
	}
	
	protected synchronized void stopRecording() {
		if (recordState == RECORDING) {
			int tick = Synth.getTickCount();
			// Immediate stops snap loopStop back to the last event, e.g. last 1000, tickRate 100,
			// tick 1020: 20 < 80.
			if (tick - lastSequenceTick < lastSequenceTick + tickRate - tick) {
				loopStop = lastSequenceTick;
				stopState();
			}
			else recordState = STOP_REQUEST;
		}
	}
	
	public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {
		lastSequenceTick = Synth.getTickCount();
		this.tickRate = tickRate;
		if (recordState == RECORD_REQUEST) {
			loopStart = lastSequenceTick;
			recordState();
		} else if (recordState == STOP_REQUEST) {	
			loopStop = lastSequenceTick;
			// Counts the event on which the deferred stop lands.
			sequenceEventLength++;
			stopState();
		} else if (recordState == RECORDING) {
			sequenceEventLength++;
		}
	}
	
	void recordState() {
		recordState = RECORDING;
		sequenceEventLength = 0;
	}
	
	void stopState() {
		finishLoop();
		recordState = NOT_RECORDING;
	}
	
	/** Cuts the loop from the end of the sample buffer, fades it and passes it to the listeners. */
	void finishLoop() {
		loopData = sampleBuffer.getSampleData();
		recordedEventLength = sequenceEventLength; 
		// Loop length is the tick span between the two events in frames, plus FADE_FRAMES of
		// pre-roll, clamped to the buffer length.
		numFrames = Synth.getFramesPerTick() * (loopStop - loopStart);
		numFrames += FADE_FRAMES;
		if (numFrames > loopData.length) {
			numFrames = loopData.length;
		}
		// The loop is taken as the last numFrames of the buffer: its first FADE_FRAMES are faded
		// in, everything before is zeroed, and the final FADE_FRAMES are faded out, all in the
		// array getSampleData returned.
		Fade.equalPowerFadeIn(loopData, loopData, FADE_FRAMES, loopData.length - numFrames);
		for (int i = 0; i < loopData.length - numFrames; i++) {
			loopData[i] = 0;
		}
		Fade.equalPowerFadeOut(loopData, loopData, FADE_FRAMES, 
				loopData.length - FADE_FRAMES);

		for (int i = 0; i < listeners.length; i++) {
			listeners[i].loopRecordDone(loopData, numFrames, recordedEventLength, 
					FADE_FRAMES);
		}
	}
	
	protected synchronized void record() {
		if (recordState == NOT_RECORDING) {
			int tick = Synth.getTickCount();
			// Same nearest-event test as stopRecording; an immediate start snaps loopStart back to
			// the last event.
			if (tick - lastSequenceTick < lastSequenceTick + tickRate - tick) {
				loopStart = lastSequenceTick;
				recordState();
			} else recordState = RECORD_REQUEST; 
		}
	}
	
}

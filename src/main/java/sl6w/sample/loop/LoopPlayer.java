/*
 * Plays recorded loops in step with sequence events using two identical voices, each an envelope
 * driver feeding a wave shaper whose output is scaled by a slewed fader and summed on a bus.
 * loopRecordDone stores a new loop in the alternate table and requests playback; the next
 * sequenceEvent starts a voice and later events count up to the loop's length in events, then hand
 * over to the other voice with continueLoop. A handover raises the new voice's fader before the
 * loop boundary by the pre-roll and lowers the old one at the boundary. Both drivers queue the one
 * shared driverEnvelope that setupPlayer rewrites, and the overdubber is always pointed at the
 * voice just started.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.WaveShaper;

import java.awt.Color;

import sl6w.gui.SequenceClickLight;
import sl6w.sequence.SequenceListener;

/**
 * Plays back recorded loops in sync with the master sequence rate.  Two players
 * alternate so that each new pass of the loop is faded up while the other one
 * is faded down.
 */
public class LoopPlayer extends SynthCircuit implements SequenceListener, LoopRecordListener {
	/**
	 * loopTable1 and loopTable2 alternate; tableOne says which holds the newest loop.
	 */
	SynthTable loopTable1, loopTable2;
	int preRollFrames = 0;
	int loopLengthFrames = 0;
	
	public final static int NOT_PLAYING = 0;
	public final static int PLAY_REQUEST = 1;
	public final static int PLAYING = 2;
	public final static int STOP_REQUEST = 3;
	public final static int FADE_OFF = 0;
	public final static int FADE_ON = 1;
	public final static double FADE_SLEW_SECS = .005;
	int playState = NOT_PLAYING;
	/**
	 * True when voice 1 is next to start; each start or handover flips it.
	 */
	boolean playOne = true;
	boolean tableOne = false;
	/**
	 * When set, the voice's next continueLoop reselects its table and rewrites the envelope before
	 * queuing it.
	 */
	boolean setupDriver1 = true;
	boolean setupDriver2 = true;
	
	protected EnvelopePlayer driver1;
	private WaveShaper waveShaper1;
	LinearLag fader1;
	MultiplyUnit scalar1;
	BusWriter out1;
	boolean reverse = false;
	
	protected EnvelopePlayer driver2;
	private WaveShaper waveShaper2;
	LinearLag fader2;
	MultiplyUnit scalar2;
	BusWriter out2;
	Overdubber overdubber;
	BusReader outReader;
	
	protected SynthEnvelope driverEnvelope;
	double[] synthData;
	int sequenceEventLength;
	int eventCounter = 0;
	int maxSampleSizeFrames;
	int overdubStartFrame = -1;
	int overdubEndFrame = -1;
	int lastSequenceTick;
	int tickRate;
	int loopStartTick;
	double playbackRate = 1.0;
	SequenceClickLight loopLight;
	
	boolean signalLight = false;

	public LoopPlayer(int maxSampleSizeFrames, Overdubber overdubber) {
		this.maxSampleSizeFrames = maxSampleSizeFrames;
		this.overdubber = overdubber;
		loopTable1 = new SynthTable(maxSampleSizeFrames);
		loopTable2 = new SynthTable(maxSampleSizeFrames);
		// Envelope pairs (duration, value); setupPlayer rewrites the start value, the ramp
		// duration and the end value.
		synthData = new double[] {0.0, -1.0, 1.0, 1.0};
		driverEnvelope = new SynthEnvelope(synthData);
		
		driver1 = new EnvelopePlayer();
		waveShaper1 = new WaveShaper();
		waveShaper1.tablePort.setTable(loopTable1);
		scalar1 = new MultiplyUnit();
		fader1 = new LinearLag();
		out1 = new BusWriter();
		
		driver1.output.connect(waveShaper1.input);
		
		this.overdubber.setTrackDriver(driver1);
		
		waveShaper1.output.connect(scalar1.inputA);
		fader1.output.connect(scalar1.inputB);
		scalar1.output.connect(out1.input);
		
		driver2 = new EnvelopePlayer();
		waveShaper2 = new WaveShaper();
		// Both voices start on loopTable1; the table is reselected before each voice first plays.
		waveShaper2.tablePort.setTable(loopTable1);
		scalar2 = new MultiplyUnit();
		fader2 = new LinearLag();
		out2 = new BusWriter();
		
		driver2.output.connect(waveShaper2.input);
		
		waveShaper2.output.connect(scalar2.inputA);
		fader2.output.connect(scalar2.inputB);
		scalar2.output.connect(out2.input);
		
		outReader = new BusReader();
		out1.busOutput.connect(outReader.busInput);
		out2.busOutput.connect(outReader.busInput);
		// Both faders start at 0, so the circuit is silent until a voice is started.
		faders1Down(0); faders2Down(0);
		
		add(driver1); add(waveShaper1); add(fader1); add(scalar1); add(out1);
		add(driver2); add(waveShaper2); add(fader2); add(scalar2); add(out2);
		add(outReader);
		output = outReader.output;
	}

	public synchronized void loopRecordDone(short[] loopData, int frameLength, 
			int sequenceEventLength, int preFadeFrames) {
		// Flipping first means the new loop goes into the table that is not being read by the
		// current loop.
		tableOne = !tableOne;
		if (tableOne) { loopTable1.write(loopData); overdubber.setTrackTable(loopTable1); }
		else { loopTable2.write(loopData); overdubber.setTrackTable(loopTable2); }
		loopLengthFrames = frameLength;
		preRollFrames = preFadeFrames;
		this.sequenceEventLength = sequenceEventLength;
		// Forces both voices to pick up the new table and length on their next handover.
		setupDriver1 = true;
		setupDriver2 = true;
		playLoop();
	}
	
	protected synchronized void stopPlaying() {
		if (playState == PLAYING) { stopLoop(0, FADE_SLEW_SECS); playState = NOT_PLAYING; }
	}
	
	/** Requests playback at the next sequence event. */
	void playLoop() {
		playState = PLAY_REQUEST;
	}
		
	protected synchronized void play() {
		if (playState == NOT_PLAYING) playLoop();
	}
	
	private void faders1Down(int tickTime) {
		fader1.time.set(tickTime, FADE_SLEW_SECS);
		fader1.input.set(tickTime, 0);
	}
	
	private void faders2Down(int tickTime) {
		fader2.time.set(tickTime, FADE_SLEW_SECS);
		fader2.input.set(tickTime, 0);
	}
	
	private void faders1Up(int tickTime) {
		fader1.time.set(tickTime, FADE_SLEW_SECS);
		fader1.input.set(tickTime, 1);
	}
	
	private void faders2Up(int tickTime) {
		fader2.time.set(tickTime, FADE_SLEW_SECS);
		fader2.input.set(tickTime, 1);
	}
	
	/** Starts the next player immediately with its fader up, schedules the other fader down half way in */
	void startLoop(int framesOffset) {
		// Skips the recorder's fade-in pre-roll so playback begins at the loop's start point.
		int frameToStartAt = preRollFrames + framesOffset;
		if (playOne) {
			if (tableOne) waveShaper1.tablePort.setTable(loopTable1);
			else waveShaper1.tablePort.setTable(loopTable2);
			setupPlayer(frameToStartAt);
			faders1Up(0);
			// The other voice is lowered half a loop from now, converted from frames to ticks,
			// letting it run out its current pass.
			faders2Down((int) (Synth.getTickCount() + (loopLengthFrames * 0.5/ Synth.getFramesPerTick())));
			driver1.envelopePort.clear(0);
			driver1.envelopePort.queue(0, driverEnvelope);
			playOne = false;
			overdubber.setTrackDriver(driver1);
		} else {
			if (tableOne) waveShaper2.tablePort.setTable(loopTable1);
			else waveShaper2.tablePort.setTable(loopTable2);
			setupPlayer(frameToStartAt);
			faders2Up(0);
			faders1Down((int) (Synth.getTickCount() + (loopLengthFrames * 0.5/ Synth.getFramesPerTick())));
			driver2.envelopePort.clear(0);
			driver2.envelopePort.queue(0, driverEnvelope);
			playOne = true;
			overdubber.setTrackDriver(driver2);
		}
	}
	
	/**
	 * Continues the loop by swapping players at the given time, starting the next
	 * player early by the pre-roll.
	 */
	void continueLoop(int playTime) {
		// Truncates to whole ticks; e.g. 882 pre-roll frames at 64 frames per tick give 13 ticks.
		int preRollTicks = preRollFrames / Synth.getFramesPerTick();
		// Starting the next pass early by the pre-roll plays its fade-in before the boundary at
		// playTime, e.g. playTime 1000 gives loopStartTick 987.
		loopStartTick = playTime - preRollTicks;
		if (playOne) {
			if (setupDriver1) {
				if (tableOne) waveShaper1.tablePort.setTable(loopTable1);
				else waveShaper1.tablePort.setTable(loopTable2);
				setupPlayer(0);
				setupDriver1 = false;
			}
			// Fader up one tick and driver clear two ticks before the queued start, so the old
			// queue is gone and the gain is rising when the ramp begins.
			faders1Up(loopStartTick - 1);
			faders2Down(playTime);
			driver1.envelopePort.clear(loopStartTick - 2);
			driver1.envelopePort.queue(loopStartTick, driverEnvelope);
			playOne = false;
			overdubber.setTrackDriver(driver1);
		} else {
			if (setupDriver2) {
				if (tableOne) waveShaper2.tablePort.setTable(loopTable1);
				else waveShaper2.tablePort.setTable(loopTable2);
				setupPlayer(0);
				setupDriver2 = false;
			}
			faders2Up(loopStartTick - 1);
			faders1Down(playTime);
			driver2.envelopePort.clear(loopStartTick - 2);
			driver2.envelopePort.queue(loopStartTick, driverEnvelope);
			
			playOne = true;
			overdubber.setTrackDriver(driver2);
		}
	}
	
	/**
	 * Fades out and stops playback at event time.
	 */
	void stopLoop(int eventTime, double fadeTime) {
		// The voice faded out is the one started last; the other, silent, driver is cleared at once.
		if (!playOne) {
			fader1.time.set(eventTime, fadeTime);
			fader1.input.set(eventTime, 0);
			// Clears the driver only after the fade slew has run, converted from seconds to ticks.
			driver1.envelopePort.clear((int)(eventTime + (Synth.getTickRate() * FADE_SLEW_SECS)));
			driver2.envelopePort.clear();
		} else { 
			fader2.time.set(eventTime, fadeTime);
			fader2.input.set(eventTime, 0);
			driver2.envelopePort.clear((int)(eventTime + (Synth.getTickRate() * FADE_SLEW_SECS)));
			driver1.envelopePort.clear();
		}
	}
	
	protected synchronized void overdubOn() {
		if (playState == PLAYING) overdubber.overdubOn();
	}
	
	protected synchronized void overdubOff() {
		if (playState == PLAYING) overdubber.overdubOff();
	}
	
	/** Writes the driver envelope ramp covering the loop from framesOffset, reversed if set. */
	void setupPlayer(int framesOffset) {
		// The ramp covers the loop from framesOffset to its end, which sits at the top of the
		// table.
		double sampleLength = loopLengthFrames - framesOffset;
		double duration = sampleLength / Synth.getFrameRate(); 
		// The wave shaper spans -1..1 over the whole table, so a fraction f of the table needs a
		// span of 2f: 88200 of 441000 frames gives 0.4, a ramp from 0.6 to 1.
		double segment = 2 * (sampleLength / this.maxSampleSizeFrames);
		if (!reverse) {
			synthData[1] = 1 - segment;
			synthData[2] = duration;
			synthData[3] = 1;
		} else {
			// Reversed, the ramp runs from the table end down to 1 − segment.
			synthData[3] = 1 - segment;
			synthData[2] = duration;
			synthData[1] = 1;
		}
		// Writes both envelope frames, so drivers queuing driverEnvelope from now on get the new
		// ramp.
		driverEnvelope.write(0, synthData, 0, 2);
	}
	
	public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {
		lastSequenceTick = Synth.getTickCount();
		this.tickRate = tickRate;
		if (playState == PLAY_REQUEST) {
			// Fades out whatever was playing before starting the fresh voice at once.
			stopLoop(0, FADE_SLEW_SECS);
			startLoop(0);
			playState = PLAYING;
			// A one-event loop must schedule its next pass on the same event, as the counter logic
			// would otherwise wait a further event.
			if (this.sequenceEventLength == 1) continueLoop(eventTime);
			signalLight = true;
			eventCounter = 1;
			overdubber.setEventCounter(1);
		} else if (playState == PLAYING) {
			eventCounter += 1;
			// When the count reaches the loop length in events, the other voice takes over at this
			// event's time and counting restarts.
			if (eventCounter >= sequenceEventLength) {
				continueLoop(eventTime);
				eventCounter = 0;
			}
			// Count 1 marks the first event of a pass, which is what the light shows.
			if (eventCounter == 1) {
				signalLight = true;
			}
		}
		if (signalLight && loopLight != null) {
			this.loopLight.setNextColor(Color.RED);
			signalLight = false;
		}
	}
	
	protected synchronized void undoOverdub() {
		if (playState == PLAYING) overdubber.undo();
	}
	
	protected synchronized void togglePlay() {
		if (playState == PLAYING) {
			stopPlaying();
		} else if (playState == NOT_PLAYING) {
			play();
		}
	}
	
	public void setLoopLight(SequenceClickLight loopLight) {
		this.loopLight = loopLight;
	}

	protected void reverse(boolean reverse) {
		// The new direction takes effect on each voice's next handover, not immediately.
		setupDriver1 = true;
		setupDriver2 = true;
		this.reverse = reverse;
	}

}

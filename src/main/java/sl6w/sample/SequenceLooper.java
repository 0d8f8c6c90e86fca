/*
 * Records incoming audio in chunks taken once per sequence event into one of two tables, then
 * loops the finished take through a wave shaper driven by a ramp envelope. Audio enters through
 * the sample writer and is queued by the input stream. Each sequenceEvent reads one event's worth
 * of frames, copies them into the record table while recording, and handles pending stop and play
 * requests. record and stopRecording act at once when the current tick is nearer the last event
 * than the expected next one; otherwise they leave a request for the next event. Stopping swaps
 * the tables and crossfades the end of the take.
 */
package sl6w.sample;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.WaveShaper;
import com.softsynth.jsyn.util.SampleQueueInputStream;

import sl6w.sequence.SequenceListener;
import sl6w.util.dsp.Fade;

/**
 * Sequence aware loop sampler class for storing a linear sample that is 
 * played back in time with a master sequencer rate.
 */
public class SequenceLooper extends SynthCircuit implements SequenceListener {
	/** 10 second loop buffer. */
	public final static int BUFFER_SIZE = (int) (10.0 * Synth.getFrameRate()); 
	/** Fade length in seconds applied at the loop end to avoid clicking. */
	public final static double FADE_SIZE = .01;
	/**
	 * Holds the latest read from the audio stream; only the first lastReadSize entries are valid.
	 */
	short[] incomingSamples;
	short[] recordSamples;
	/**
	 * Each fade array holds FADE_SIZE × frame rate frames, e.g. 441 frames at 44100 Hz.
	 */
	short[] fadeIn = new short[(int)(FADE_SIZE * Synth.getFrameRate())];
	short[] fadeOut = new short[(int)(FADE_SIZE * Synth.getFrameRate())];
	short[] fade = new short[(int)(FADE_SIZE * Synth.getFrameRate())];
	/**
	 * Next write position in the record table; doStopRecording turns it into tableSize and resets
	 * it to 0.
	 */
	private int lastIndex = 0;
	protected int tableSize = 0;
	private int autoStopCount = 0;
	/**
	 * -1 means no automatic stop; a take stops when autoStopCount equals this value.
	 */
	private int autoStopLength = -1;
	int lastReadSize = 0;
	public SynthInput input;
	private SampleWriter_16F1 sampler;
	/** Two tables alternating between recording and playback. */
	SynthTable[] playbackTables = new SynthTable[2];
	/**
	 * Index of the table being played; the other one, |playingTable − 1|, is recorded into, so
	 * starting at 1 sends the first take to table 0.
	 */
	int playingTable = 1;
	private AddUnit offset;
	private SampleQueueInputStream audioStream;
	
	private int recordState = NOT_RECORDING;
	private int playState = NOT_PLAYING;
	public static final int NOT_PLAYING = 0;
	public static final int PLAY_REQUEST = 1;
	public static final int PLAYING = 2;
	public static final int STOP_PLAY_REQUEST = 4;
	public static final int NOT_RECORDING = 0;
	public static final int RECORD_REQUEST = 1;
	public static final int RECORDING = 2;
	public static final int STOP_RECORDING_REQUEST = 3;
	
	/**
	 * Used as the tick distance between sequence events, both by the nearest-event test and to
	 * size each read.
	 */
	private int tickRate = 0;
	private int lastSequenceTick = 0;
	
	protected EnvelopePlayer driver;
	protected SynthEnvelope driverEnvelope;
	private WaveShaper waveShaper;
	
	public SequenceLooper(double sequenceRate) {
		tickRate = (int) (Synth.getTickRate() * sequenceRate);
		waveShaper = new WaveShaper();
		sampler = new SampleWriter_16F1();
		audioStream = new SampleQueueInputStream(sampler.samplePort, BUFFER_SIZE, 1);
		driver = new EnvelopePlayer();
		// Envelope data is (duration, value) pairs: jump to -1 at once, then ramp to 1 over one
		// second before the driver rate scales it.
		driverEnvelope = new SynthEnvelope(new double[] {0.0, -1.0, 1.0, 1.0});
		offset = new AddUnit();
		driver.output.connect(offset.inputA);
		
		incomingSamples = new short[BUFFER_SIZE];
		recordSamples = new short[BUFFER_SIZE];
		// Pair of tables for alternating record and playback
		playbackTables[0] = new SynthTable(); playbackTables[1] = new SynthTable();
		playbackTables[0].allocate(BUFFER_SIZE); playbackTables[1].allocate(BUFFER_SIZE);
		
		waveShaper.tablePort.setTable(playbackTables[0]);
		// Signal path is driver → offset → waveShaper, so the scaled and shifted ramp picks the
		// table position.
		offset.output.connect(waveShaper.input);
		// Components
		add(driver); add(waveShaper); add(sampler); add(offset);
		addPort(input = sampler.input);
		output = waveShaper.output;
	}

	public void setSequenceRate(double rate) {
		tickRate = (int) (rate * Synth.getTickRate());
	}
	
	/** Copies the last fill.length samples of the last read into fill. */
	protected void fillFadeRegion(short[] fill) {
		// A read no longer than fill leaves fill unchanged, so it keeps whatever it held before.
		if (lastReadSize > fill.length) {
			int j = 0;
			for(int i = lastReadSize - fill.length; i < lastReadSize; i++) {
				fill[j] = incomingSamples[i];
				j++;
			}
		}
	}
	
	/** Starts the circuit and the incoming audio stream. */
	public void start() {
		super.start();
		audioStream.start(0);
	}
	
	/** Records and stops automatically after the given number of sequence events. 
	 * @param steps */
	public synchronized void autoStopRecord(int steps) {
		if (recordState == NOT_RECORDING) {
			autoStopLength = steps;
			autoStopCount = 0;
			record();
		}
	}
	
	/**
	 * Starts recording now if closer to the last sequence event, otherwise at the next one.
	 */
	public synchronized void record() {
		if (recordState == NOT_RECORDING) {
			int tick = Synth.getTickCount();
			System.out.println("rec");
			// Elapsed ticks since the last event are compared with ticks left until the expected
			// next one: with last 1000, tickRate 100 and tick 1030, 30 < 70 so recording starts
			// now.
			if (tick - lastSequenceTick < lastSequenceTick + tickRate - tick) doRecord();
			else recordState = RECORD_REQUEST; 
		}
	}
	
	public synchronized void stopRecording() {
		if (recordState == RECORDING) {
			int tick = Synth.getTickCount();
			if (tick - lastSequenceTick < lastSequenceTick + tickRate - tick) {
				doStopRecording();
				// Playback itself begins in the next sequenceEvent, which sees PLAY_REQUEST.
				playState = PLAY_REQUEST; // then play
			}
			else recordState = STOP_RECORDING_REQUEST;
		}
	}
	
	protected void doRecord() {
		recordState = RECORDING;
		int recTable = Math.abs(playingTable - 1);
		// Writes the read taken at the latest event, so an immediate start also keeps the audio
		// read just before the call.
		// A take that reaches the end of the table keeps its first BUFFER_SIZE frames.
		int writeSize = Math.min(lastReadSize, BUFFER_SIZE - lastIndex);
		playbackTables[recTable].write(lastIndex, incomingSamples, 0, writeSize);
		lastIndex += writeSize;
		if (autoStopLength > 0) {
			autoStopCount += 1;
		}
	}
	
	protected void doStopRecording() {
		recordState = NOT_RECORDING;
		this.tableSize = lastIndex;
		this.lastIndex = 0;
		autoStopLength = -1;
		// After the swap the newly recorded table is the playing one, so the fade is written into
		// it.
		playingTable = Math.abs(playingTable - 1);
		// Add fade
		addFade(playbackTables[playingTable]);
	}
	
	/** Must be called AFTER incomingSamples alterations. */
	protected void addFade(SynthTable table) {
		// Fill fadeOut with the end of the last read
		fillFadeRegion(fadeOut);
		// Crossfade into the samples captured before recording started
		Fade.equalPowerFade(fadeIn, fadeOut, fade);
		// Overwrites the last fade.length frames of the take with the mix of the end of the last
		// read and the audio captured before recording began, so the wrap-around avoids a click.
		table.write(this.tableSize - fade.length, fade, 0, fade.length);
	}
	
	/** Loops our synth envelope to drive our wavetable. */
	protected void runDriver() {
		driver.envelopePort.queueLoop(driverEnvelope);
	}
	
	/** Direct start of playback of the current table. */
	public void play() {
		playState = PLAYING;
		waveShaper.tablePort.setTable(playbackTables[playingTable]);
		// The one-second ramp then lasts tableSize frames; e.g. 22050 frames at 44100 Hz gives
		// rate 2, half a second.
		double rate = Synth.getFrameRate()/tableSize;
		driver.rate.set(rate);
		// Scale and offset the driver to cover only the recorded part of the table
		double segment = (double) tableSize / BUFFER_SIZE;
		driver.amplitude.set(segment);
		// With segment 0.5 the ramp -1..1 becomes -0.5..0.5, then -1..0 after the offset, which
		// covers just the first half of the table.
		offset.inputB.set(segment - 1.0);
		// Clearing first makes the driver start the looped ramp from its beginning.
		driver.envelopePort.clear();
		runDriver();
	}
	
	public void stopPlaying() {
		driver.envelopePort.clear();
	}
	
	/**
	 * Master tick sequencer clock.  Keeps the fade in region when not recording, reads
	 * the incoming samples, writes them to the record table when recording, stops
	 * recording on request or when the automatic stop length is reached, and starts
	 * playback if requested.
	 */
	public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {
		// Must run before the read below overwrites incomingSamples, so fadeIn keeps the audio
		// from before recording.
		if (recordState == NOT_RECORDING || recordState == RECORD_REQUEST) fillFadeRegion(fadeIn);
		// Uses the field this.tickRate, not the tickRate parameter.
		lastReadSize = audioStream.read(incomingSamples, 0, this.tickRate * Synth.getFramesPerTick());
		if (recordState == RECORD_REQUEST || recordState == RECORDING) {
			doRecord();
		} else if (recordState == STOP_RECORDING_REQUEST) {
			doStopRecording();
			playState = PLAY_REQUEST;
		}
		// With autoStopLength at -1 the count, never negative, cannot match, so only auto-stop
		// takes end here.
		if (autoStopCount == autoStopLength) {
			doStopRecording();
			playState = PLAY_REQUEST;
		}
		// Stored after the handling above for the nearest-event test in record and stopRecording.
		lastSequenceTick = Synth.getTickCount();
		if (playState == PLAY_REQUEST) {
			play();
		}
	}
	
}

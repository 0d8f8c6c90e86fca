/*
 * Plays stored samples in step with a sequencer, using one sample reader and one amplitude
 * envelope player per sample. Each step event picks the voice at the internal step counter, clears
 * its queues, and schedules an envelope plus a segment of sample one tick rate after the event
 * time. While sampling is on, the voice records the sequence position it was given; when sampling
 * is off, it replays those recorded positions. A linear lag per voice smooths level changes into
 * the envelope amplitude.
 */
package sl6w.sequence;

import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SampleReader_16V1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;

import sl6w.util.IntWrapper;

public class SequenceSamplePlayer extends SynthCircuit implements SequenceListener {

	protected SynthSample samples[];

	SampleReader_16V1 players[];
	EnvelopePlayer ampEnvPlayers[];
	LinearLag envLags[];

	/**
	 * Voice count for the step counter; it must not exceed samples.length, since step indexes the
	 * per-sample arrays.
	 */
	IntWrapper totalSteps;
	int step = 0;
	int frameTime;
	double sampleTime;


	public static final double SLEW_TIME = .02; // mimimum time to get on and off
												// for sample to prevent clicking

	SynthEnvelope ampEnvs[];

	int currentEnvelope = 0;
	public static final int TOTAL_ENVELOPES = 5;
	public static final int STRAIGHT_ENV = 0;
	public static final int PARABOLIC_ENV = 1;
	public static final int FORWARD_ENV = 2;
	public static final int REVERSE_ENV = 3;
	public static final int TRIANGLE_ENV = 4;

	boolean sampling = true;
	double sizeWaiting;

	int sampleMap[];
	SynthOutput[] outputs;

	public SequenceSamplePlayer(SynthSample samples[], int sampleFrames, int totalSteps) {

		this.samples = samples;
		sampleMap = new int[samples.length];
		this.totalSteps = new IntWrapper(totalSteps);

		frameTime = sampleFrames;

		sampleTime = sampleFrames / Synth.getFrameRate();
		sizeWaiting = sampleTime;

		// Each shape's segment durations sum to 1.0, so the envelope rate set on each event
		// stretches the shape over sampleTime.
		SynthEnvelope slewEnvelope = new SynthEnvelope(new double[] { SLEW_TIME, 1.0, 1.0 - 2 * SLEW_TIME, 1.0, SLEW_TIME, 0.0 }); // slew up, hold, slew down
		SynthEnvelope parabolicEnvelope = makeParabolicEnvelope(); // parabolic

		SynthEnvelope forwardEnvelope = new SynthEnvelope(new double[] { SLEW_TIME, 1.0, 1.0 - SLEW_TIME, 0.0 }); // slew up, linear fall
		SynthEnvelope reverseEnvelope = new SynthEnvelope(new double[] { 1.0 - SLEW_TIME, 1.0, SLEW_TIME, 0.0 }); // linear rise, slew fall

		SynthEnvelope triangleEnvelope = new SynthEnvelope(new double[] { 0.5, 1.0, 0.5, 0.0 }); // triangle

		ampEnvs = new SynthEnvelope[] { slewEnvelope, parabolicEnvelope, forwardEnvelope, reverseEnvelope,
											triangleEnvelope };

		players = new SampleReader_16V1[this.samples.length];
		ampEnvPlayers = new EnvelopePlayer[this.samples.length];

		envLags = new LinearLag[this.samples.length];
		
		outputs = new SynthOutput[this.samples.length];

		for (int i = 0; i < players.length; i++) {

			players[i] = new SampleReader_16V1();
			ampEnvPlayers[i] = new EnvelopePlayer();
			envLags[i] = new LinearLag();
			
			outputs[i] = players[i].output;

			envLags[i].output.connect(ampEnvPlayers[i].amplitude);
			envLags[i].input.set(1.0);
			envLags[i].time.set(.002);
			
			ampEnvPlayers[i].output.connect(players[i].amplitude);

			add(envLags[i]);
			add(players[i]);
			add(ampEnvPlayers[i]);

		}

	}

	public SequenceSamplePlayer(SynthSample samples[], int sampleFrames) {
		this(samples, sampleFrames, samples.length);
	}
	
	public void setLevel(double level) { 
		for (int i = 0; i < envLags.length; i++) {
			envLags[i].input.set(level);
		}
	}

	private SynthEnvelope makeParabolicEnvelope() {

		double totalPoints = 100;

		// 100 loop points plus a final zero point give 202 values, which make 101 segments of
		// 1/101 each.
		double[] data = new double[(int) ((totalPoints * 2) + 2)];

		double time = 1.0 / (totalPoints + 1);
		for (int i = 0; i < data.length - 2; i += 2) {

			data[i] = time;

			// The curve rises from 0 at i=0 to 1 at i=100 and falls to 0.0396 at i=198.
			double amp = ((i / totalPoints) - 1);

			amp = Math.abs((Math.pow(amp, 2) - 1));

			data[i + 1] = amp;
		}

		data[data.length - 2] = time;
		data[data.length - 1] = 0;

		return new SynthEnvelope(data);
	}

	/**
	 * Size is in seconds. While not sampling, it only waits in sizeWaiting until setSampling(true)
	 * applies it; for example, 0.5 at 44100 frames per second gives 22050 frames.
	 */
	public synchronized void setSampleSize(double size) {

		sizeWaiting = size;

		if (sampling) {
			frameTime = (int) (size * Synth.getFrameRate());
			sampleTime = size;

		}
	}

	public synchronized final void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {

		// Events are scheduled a full step after the sequencer's event time.
		int doTime = eventTime + tickRate;

		if (sampling) {
			sampleMap[step] = sequencePosition;
		}

		// When not sampling, this reuses the position recorded for this voice earlier.
		int samplePosition = sampleMap[step];

		// Clearing first drops anything still queued for this voice, so the new segment replaces
		// it at doTime.
		ampEnvPlayers[step].envelopePort.clear(doTime);
		players[step].samplePort.clear(doTime);

		// multiply the duration of the sample by users preference
		// TODO adjust rate for differing samplerates
		ampEnvPlayers[step].rate.set(doTime, 1.0/sampleTime * (1.0/(players[step].rate.getCurrent() / 44100.0)));
		
		ampEnvPlayers[step].envelopePort.queue(doTime, ampEnvs[currentEnvelope]);
		players[step].samplePort.queue(doTime, samples[samplePosition], 0, frameTime);

		// Pre-increment, then wrap; for example, step 3 with 4 total steps becomes 0.
		step = ++step % totalSteps.getValue();
	}

	public SynthOutput[] getOutputs() {

		return outputs;

	}

	public SampleReader_16V1[] getPlayers() {
		return players;
	}

	public void setTotalSteps(int totalSteps) {
		this.totalSteps.setValue(totalSteps);
	}

	public IntWrapper getTotalSteps() {
		return totalSteps;
	}

	public void setSampling(boolean sampling) {
		this.sampling = sampling;

		if (this.sampling)
			setSampleSize(sizeWaiting);
	}

	public void setCurrentEnvelope(int currentEnvelope) {
		// The index follows the order of ampEnvs, matching the *_ENV constants.
		if (currentEnvelope < ampEnvs.length){
			this.currentEnvelope = currentEnvelope;
			System.out.println("envelope changed to type: " + currentEnvelope);
		}
	}
	
	public int getCurrentEnvelope() {
		return currentEnvelope;
	}

}

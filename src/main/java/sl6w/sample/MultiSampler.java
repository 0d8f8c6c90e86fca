/*
 * One key's sampler: several LoopingSamplers, each with its own inner samplers, that share the
 * key's input, amplitude and output. Takes go to the LoopingSamplers in turn, so a new take
 * replaces the oldest one while the others keep looping. Color, pitch bend and the unmuted count
 * go to every LoopingSampler, and a SequenceColorChanger can move the color on sequence steps.
 */
package sl6w.sample;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthDistributor;
import com.softsynth.jsyn.SynthInput;

public class MultiSampler extends SynthCircuit {

	public SynthDistributor input;
	public SynthInput amplitude;

	LoopingSampler[] samplers;
	/** index of the LoopingSampler that takes the next recording */
	int nextSampler = 0;
	LoopingSampler recordingSampler = null;
	int subSamplers;
	LinearLag amplitudeLag;
	BusReader mixOut;
	SequenceColorChanger colorChanger;

	/**
	 * @param samplersPerKey LoopingSamplers that take turns recording
	 * @param subSamplers inner samplers of each LoopingSampler
	 * @param asynchronous gives the inner samplers random loop lengths
	 * @param autoPlay loops each take as soon as it is recorded
	 * @param colorChangerEnabled whether the color changer starts enabled
	 */
	public MultiSampler(int samplersPerKey, int subSamplers, double maxRecTimeSeconds,
			boolean asynchronous, boolean autoPlay, boolean colorChangerEnabled) {
		this.subSamplers = subSamplers;
		input = new SynthDistributor(this, "input");
		amplitudeLag = new LinearLag();		add(amplitudeLag);
		amplitudeLag.time.set(.004);
		addPort(amplitude = amplitudeLag.input);
		mixOut = new BusReader();			add(mixOut);

		samplers = new LoopingSampler[samplersPerKey];
		for (int i = 0; i < samplers.length; i++) {
			samplers[i] = new LoopingSampler(subSamplers, maxRecTimeSeconds, asynchronous, autoPlay);
			add(samplers[i]);
			input.connect(samplers[i].input);
			amplitudeLag.output.connect(samplers[i].amplitude);
			BusWriter mixIn = new BusWriter();	add(mixIn);
			samplers[i].output.connect(mixIn.input);
			mixIn.busOutput.connect(mixOut.busInput);
		}
		output = mixOut.output;
		colorChanger = new SequenceColorChanger(this);
		colorChanger.setEnabled(colorChangerEnabled);
	}

	/** Silences the LoopingSampler whose turn it is and records into it; ignored while recording. */
	public void recordStart() {
		if (recordingSampler != null && recordingSampler.isRecording()) return;
		recordingSampler = samplers[nextSampler];
		nextSampler = (nextSampler + 1) % samplers.length;
		recordingSampler.playStop();
		recordingSampler.recordStart();
	}

	public void recordStop() {
		if (recordingSampler != null) recordingSampler.recordStop();
	}

	/** Stops every take from playing; the next take goes to the first LoopingSampler again. */
	public void clear() {
		for (int i = 0; i < samplers.length; i++) {
			samplers[i].playStop();
		}
		nextSampler = 0;
	}

	public void setColor(double color) {
		for (int i = 0; i < samplers.length; i++) {
			samplers[i].setColor(color);
		}
	}

	public void setPitchBend(double pitchBendSemitones) {
		for (int i = 0; i < samplers.length; i++) {
			samplers[i].setPitchBend(pitchBendSemitones);
		}
	}

	public void setUnmutedSamplers(int activeCount) {
		for (int i = 0; i < samplers.length; i++) {
			samplers[i].setUnmutedSamplers(activeCount);
		}
	}

	/** The inner samplers of one LoopingSampler, the range of setUnmutedSamplers. */
	public int getTotalInnerSamplers() {
		return subSamplers;
	}

	public SequenceColorChanger getColorChanger() {
		return colorChanger;
	}
}

/*
 * Records its input into a ring of short samples, one per sequencer step: on each step the writer
 * starts on the sample at the step's position, at the step's time, for the sample size. The ring's
 * samples are handed to SequenceSamplePlayers, which replay them a step later.
 */
package sl6w.sample;

import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;

import sl6w.sequence.SequenceListener;

public class RingSampler extends SynthCircuit implements SequenceListener {

	SynthSample[] samples;
	SampleWriter_16F1 writer;
	int sampleFrameSize = 0;

	public RingSampler(int ringSize) {
		samples = new SynthSample[ringSize];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = new SynthSample();
		}
		writer = new SampleWriter_16F1();
		add(writer);
	}

	public void connectToInput(SynthOutput source) {
		source.connect(writer.input);
	}

	/** Later steps record this many seconds; the samples grow to hold it. */
	public synchronized void setSampleSize(double seconds) {
		sampleFrameSize = (int) (seconds * Synth.getFrameRate());
		for (int i = 0; i < samples.length; i++) {
			if (samples[i].getNumFrames() < sampleFrameSize) samples[i].allocate(sampleFrameSize, 1);
		}
	}

	public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {
		writer.samplePort.clear(eventTime);
		writer.samplePort.queue(eventTime, samples[sequencePosition % samples.length], 0, sampleFrameSize);
	}

	public SynthSample[] getSamples() {
		return samples;
	}

	public int getSampleFrameSize() {
		return sampleFrameSize;
	}

	public int getRingSize() {
		return samples.length;
	}
}

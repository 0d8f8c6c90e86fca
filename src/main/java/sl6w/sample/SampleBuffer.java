/*
 * Records its input without end into a ring of bufferSizeFrames frames. The write position is
 * worked out from the engine's tick count since start, so the buffer can hand out its contents
 * unwrapped in time order, the newest frame last, together with where the ring was cut.
 */
package sl6w.sample;

import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthSample;

import sl6w.util.IntWrapper;

public class SampleBuffer extends SynthCircuit {

	public SynthInput input;

	SampleWriter_16F1 writer;
	SynthSample sample;
	int bufferSizeFrames;
	/** tick at which the writer began looping over the ring */
	int startTick = 0;

	public SampleBuffer(int bufferSizeFrames) {
		this.bufferSizeFrames = bufferSizeFrames;
		sample = new SynthSample(bufferSizeFrames);
		writer = new SampleWriter_16F1();
		add(writer);
		addPort(input = writer.input);
	}

	/** Starts (or restarts) recording the ring from its first frame. */
	public void start() {
		super.start();
		writer.samplePort.clear();
		writer.samplePort.queueLoop(sample);
		startTick = Synth.getTickCount();
	}

	public int getBufferSizeFrames() {
		return bufferSizeFrames;
	}

	/** The frame the writer will write next. */
	int getWritePosition() {
		return (int) (((long) (Synth.getTickCount() - startTick) * Synth.getFramesPerTick()) % bufferSizeFrames);
	}

	public short[] getSampleData() {
		return getSampleData(new IntWrapper(-1));
	}

	/**
	 * Returns a copy of the ring, oldest frame first, and sets seam to the write position it was
	 * cut at.
	 */
	public short[] getSampleData(IntWrapper seam) {
		int pos = getWritePosition();
		short[] data = new short[bufferSizeFrames];
		sample.read(pos, data, 0, bufferSizeFrames - pos);
		sample.read(0, data, bufferSizeFrames - pos, pos);
		seam.setValue(pos);
		return data;
	}

	/** Frames from ring position a forward to position b, across the wrap. */
	public int getDistanceBetweenSampleLocations(int a, int b) {
		return ((b - a) % bufferSizeFrames + bufferSizeFrames) % bufferSizeFrames;
	}
}

/*
 * Records the circuit input into one fixed buffer and, when recording stops, builds a crossfaded
 * loop per sampler from the take, then plays all of them as staggered looping voices summed on a
 * bus. Each voice passes through its own mute gain before the bus, and its rate comes from the
 * color setting plus a shared pitch bend. Calls go recordStart, recordStop, then playStart, which
 * recordStop calls itself when autoPlay is set.
 */
package sl6w.sample;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SampleReader_16V1;
import com.softsynth.jsyn.SampleWriter;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthSample;

import java.util.Random;

import sl6w.util.dsp.Fade;

/**
 * Records its input into a sample buffer and loops the recording through
 * several samplers, each playing a crossfaded loop with its own playback
 * length, mute and playback rate.
 * 
 * The overall amplitude is scaled by sqrt(n)/n, n being the number of samplers,
 * to keep the summed output in check.
 */

public class LoopingSampler extends SynthCircuit {

	public SynthInput input;
	
	/**
	 * Synth tick counts at record start and stop; their difference times frames per tick gives
	 * samplesRecorded.
	 */
	int startTick = -1;
	int endTick = -1;

	/** if the recorded segment is longer than this
	 * then break the read into segments of this size */
	public static int SEGMENT_READ_SIZE = 5000;

	LinearLag lag;
	MultiplyUnit inputScaler;
	SampleReader_16V1[] samplers;
	SynthSample[] playSamples;
	BusWriter[] mixIns;
	/**
	 * the playback length of each loop as % of the recorded length
	 */
	float[] playbackLengths;
	SampleWriter writer;
	SynthSample recSample;
	double pitchBendSemitones = 0.;
	
	public SynthInput amplitude;
	BusReader mixOut;
	
	/** ratio of increase when rising a semitone */
	public static double SEMITONE_COEF = Math.pow(2., 1./12.);
	
	boolean playing = false;
	boolean recording = false;

	/**
	 * the length in frames of the last recording,
	 * used to decide if it's too short and to parse the loops
	 */
	int samplesRecorded = 0;

	boolean autoPlay;
	int prevFramesMoved = 0;
	
	double[] samplerRates;
	MultiplyUnit amplitudeScaler;
	
	MultiplyUnit[] outputScalars;
	LinearLag[] muteLags;
	int mutedSamplers = 0;	// number of muted samplers, counted from the end
	
	/**
	 * <p>controls the playback rates of the loopers, from 0 to 1.</p>
	 * <p>At .5 every active sampler plays at unity rate. Above .5 a growing
	 * number of samplers is shifted up an octave; below .5 a growing number
	 * is shifted down one octave and then two.</p>
	 */
	double color = .5;
	
	/*
	 * fade in and out times for the in-line mutes
	 */
	public static double MUT_FADE_IN = .03;
	public static double MUT_FADE_OUT = .03;
	
	/**
	 * 
	 * @param totalSamplers number of looping samplers
	 * @param maximumTableSizeSeconds length of the recording buffer
	 * @param inAutoPlay when a recording is complete, should it be looped immediately
	 */
	public LoopingSampler(int totalSamplers, double maximumTableSizeSeconds, boolean inAutoPlay) {

		amplitudeScaler = new MultiplyUnit();
		add(amplitudeScaler);
		addPort(amplitude = amplitudeScaler.inputA);
		// sqrt(n)/n equals 1/sqrt(n): with 4 samplers each voice's amplitude is scaled by 0.5.
		amplitudeScaler.inputB.set(Math.pow(totalSamplers, .5)/totalSamplers);
		
		autoPlay = inAutoPlay;
		mixOut = new BusReader();		add(mixOut);
		
		samplers = new SampleReader_16V1[totalSamplers];
		mixIns = new BusWriter[totalSamplers];			 
		playbackLengths = new float[totalSamplers];

		samplerRates = new double[totalSamplers];

		outputScalars = new MultiplyUnit[totalSamplers];
		muteLags = new LinearLag[totalSamplers];
		
		playSamples = new SynthSample[totalSamplers];
		
		
		// The buffer size is fixed here: 10 seconds at 44100 Hz gives 441000 frames, and
		// recordStop builds no loops from a take that fills it.
		recSample = new SynthSample((int)(maximumTableSizeSeconds*Synth.getFrameRate()));
			
		for (int i = 0; i < samplers.length; i++) {
			samplers[i] = new SampleReader_16V1();		add(samplers[i]);
			amplitudeScaler.output.connect(samplers[i].amplitude);
			
			outputScalars[i] = new MultiplyUnit();		add(outputScalars[i]);
			muteLags[i] = new LinearLag();				add(muteLags[i]);
			// Each voice's mute lag drives the second input of its multiplier, so mute changes
			// glide over the lag time instead of cutting.
			muteLags[i].output.connect(outputScalars[i].inputB);
			muteLags[i].input.set(1.);
			muteLags[i].time.set(MUT_FADE_OUT);
			
			mixIns[i] = new BusWriter();
			playSamples[i] = new SynthSample();
			playbackLengths[i] = 1.0F;
			mixOut.busInput.connect(mixIns[i].busOutput);
			add(mixIns[i]);
			
			samplers[i].output.connect(outputScalars[i].inputA);
			mixIns[i].input.connect(outputScalars[i].output);
		}
		writer = new SampleWriter_16F1();					add(writer);
		addPort(input = writer.input);
		
		super.output = mixOut.output;
	}
	
	protected void setSamplerRate(int sampler) {
		// One semitone step is base*(2^(1/12)-1), and the bend adds that step linearly: at base
		// 44100 the step is about 2622, so a +2 bend gives about 49345 and +12 gives about 75568,
		// not 88200.
		double semiTone = (samplerRates[sampler]*SEMITONE_COEF)-samplerRates[sampler];
		samplers[sampler].rate.set(samplerRates[sampler]+(pitchBendSemitones*semiTone));
	}
	
	public void unmuteSampler() {
		// The front muted sampler ramps up; with 4 samplers and 3 muted, the count becomes 2 and
		// sampler 1 ramps up. Rates are not reapplied here, unlike setUnmutedSamplers.
		if (mutedSamplers > 0) {
			--mutedSamplers;
			muteLags[muteLags.length-mutedSamplers-1].time.set(MUT_FADE_IN);
			muteLags[muteLags.length-mutedSamplers-1].input.set(1.);
		}
	}
	
	public void muteSampler() {
		// The count is capped at length-1, so the highest index muted here is 1 and sampler 0
		// always stays on through this path; with 4 samplers and 1 muted, sampler 2 fades out.
		if (mutedSamplers < samplers.length-1) {
			++mutedSamplers;
			muteLags[muteLags.length-mutedSamplers].time.set(MUT_FADE_OUT);
			muteLags[muteLags.length-mutedSamplers].input.set(0.);
		}
	}
	
	/**
	 * <p>Unmutes the first specified number of samplers, muting
	 * the rest, keeping count.</p>  Ramp times are MUT_FADE_IN for the
	 * unmuted and MUT_FADE_OUT for the muted.
	 */
	public void setUnmutedSamplers(int activeCount) {

		// Counts outside 1..length change nothing; otherwise the first activeCount voices ramp up,
		// the rest ramp down, and setColor reapplies rates to the new active set.
		if (activeCount > 0 && activeCount <= muteLags.length) {
			int i = 0;
			for (; i < activeCount; i++) {
				muteLags[i].input.set(1.);
				muteLags[i].time.set(MUT_FADE_IN);
			}
			for (; i < muteLags.length; i++) {
				muteLags[i].time.set(MUT_FADE_OUT);
				muteLags[i].input.set(0.);
			}
		} 
		else return;
		
		mutedSamplers = muteLags.length - activeCount;
		setColor(color);
	}
	
	public void setColor(double newColor) {
		if (newColor >= 0 && newColor <= 1) {
			double rate = Synth.getFrameRate();
			// Rates are in frames per second, so the frame rate is unity speed. Color 0..1 maps to
			// -1..1; with 4 active samplers, color .75 gives 0.5 and round(0.5*4) = 2 samplers an
			// octave up.
			double centeredColor = (newColor-.5)*2;
			int activeSamplers = samplers.length - mutedSamplers;

			long shiftedSamplers = Math.round(centeredColor*activeSamplers);
			int moved = 0;
			
			// octave up
			if (shiftedSamplers > 0) {
				for (int i = 0; i < shiftedSamplers; i++) {
					samplerRates[i] = rate*2.;
					setSamplerRate(i);
					++moved;
				}
			}
			// one or two octaves down
			else if (shiftedSamplers < 0) {
								
				// Below .5, halfSpeed first counts samplers at half rate or lower and quarterSpeed
				// those at quarter rate: color .125 with 4 active gives centered -.75, halfSpeed
				// round(1.5*4)=6 capped to 4, quarterSpeed round(.5*4)=2, so 2 play at quarter
				// rate and 2 at half.
				int halfSpeed = (int)Math.round((-centeredColor/.5)*activeSamplers);
				if (halfSpeed > activeSamplers) {
					halfSpeed = activeSamplers;
				}
				int quarterSpeed = (int)Math.round((-(centeredColor+.5)/.5)*activeSamplers);
				if (quarterSpeed < 0) {
					quarterSpeed = 0;
				}
				
				halfSpeed = halfSpeed - quarterSpeed;
				
				
				
				int i = 0;
				for (; i < quarterSpeed; i++) {
					samplerRates[i] = rate*.25;
					setSamplerRate(i);
					++moved;
				}
				for (; i < quarterSpeed + halfSpeed; i++) {
					samplerRates[i] = rate*.5;
					setSamplerRate(i);
					++moved;
				}
				
			}
			// reset everything else to unity
			for (int i = moved; i < activeSamplers; i++) {
				samplerRates[i] = rate;
				setSamplerRate(i);
			}
		}
			
		// Stored even when outside 0..1, in which case no rate changes.
		color = newColor;
	}
	
	/**
	 * @param asynchronous gives every sampler but the first a random loop
	 * length between 50% and 100% of the recording
	 */
	public LoopingSampler(int totalSamplers, double maximumTableSizeSeconds, boolean asynchronous, boolean inAutoPlay) {

		this(totalSamplers, maximumTableSizeSeconds, inAutoPlay);
		if (asynchronous) {
			Random rand = new Random();
			playbackLengths[0] = 1.0F;
			for (int i = 1; i < playbackLengths.length; i++) {
				// nextFloat is in [0,1), so lengths fall in [0.5,1.0); they are fixed at
				// construction and reused for every take, while sampler 0 always keeps the full
				// take.
				playbackLengths[i] = (float)((rand.nextFloat()/2.)+.5);
			}
		}
	}
	
	protected void normalizeOverdub(short[] first, short[] second) {
		
		short[] toReturn = new short[first.length];
		int i = 0;
		while (i < first.length) {
			toReturn[i] = (short)((first[i]+second[i])*.7071);
			i++;
		}
	}

	public void recordStart() {
		if (!recording) {
			recording = true;
			// Queues the whole buffer once on the writer; a second call while recording is
			// ignored.
			writer.samplePort.queue(recSample, 0, recSample.getNumFrames());
			startTick = Synth.getTickCount();
		}
	}
	
	/**
	 * Reads the source into outputData in segments of SEGMENT_READ_SIZE frames.
	 * @param source the sample to read from
	 * @param outputData where the read data is going
	 */
	protected void segmentedRead(SynthSample source, short[] outputData) {

		boolean lastRead = false;
		int outPos = 0;
		
		while (!lastRead) {
			
			// Reads chunk by chunk into the same offset: 12000 frames go as 5000, 5000, 2000, and
			// a length that is an exact multiple ends with a zero-frame read.
			int endPoint = outPos+SEGMENT_READ_SIZE;
			int readFrames = SEGMENT_READ_SIZE; 
			
			if (endPoint > outputData.length) {
				endPoint = outputData.length;
				readFrames = outputData.length-outPos;
				lastRead = true;
			}
		
			source.read(outPos, outputData, outPos, readFrames);
			outPos = endPoint;
		}
	}

	
	public void recordStop() {

		if (recording) {
			endTick = Synth.getTickCount();
			writer.samplePort.clear();
			recording = false;
			// The length is counted in whole ticks: with 64 frames per tick, 100 ticks gives 6400
			// frames.
			samplesRecorded = (endTick-startTick)*Synth.getFramesPerTick();
			if (samplesRecorded > 0 && samplesRecorded < recSample.getNumFrames()) {
				short[] sourceData = new short[samplesRecorded];
				recSample.read(0,sourceData,0,sourceData.length);					
				
				for (int i = 0; i < playSamples.length; i++) {
					// Each loop is its set fraction of the take: 6400 frames at 0.75 gives 4800.
					int loopFrames = (int)(samplesRecorded*playbackLengths[i]);
					int offset = (int)((samplesRecorded - loopFrames)/2.);
					playSamples[i] = overlapFadeSample(sourceData, loopFrames, offset, playSamples[i]);
					setColor(color);		
				}
				if (autoPlay) playStart();
			}
		}
	}
	
	public void playStart() {
		float tickTotal = (float)samplesRecorded/Synth.getFramesPerTick(); 
		int now = Synth.getTickCount();
		for (int i = 0; i < samplers.length; i++) {
			// Start times spread evenly over one take length in ticks: with 4 samplers and 100
			// ticks, voices start at now+0, +25, +50 and +75.
			int startTime = (int)(now+(double)(tickTotal*i)/samplers.length);
			int pos = i;		// interleave odd samplers with the second half
			// Odd slots are mapped into the other half: with 4 samplers slot 1 plays sampler 3 and
			// slot 3 plays sampler 1, so starts alternate between halves. Where half the count is
			// odd that would land on an even sampler, so each slot plays its own.
			if (i%2 == 1 && (samplers.length/2)%2 == 0) {
				pos = (i+(samplers.length/2))%samplers.length;
			}
			samplers[pos].samplePort.queueLoop(startTime, playSamples[pos], 0, playSamples[pos].getNumFrames());
		}
		playing = true;
	}
	
	/**
	 * assumes that the write samplingRate and readSamplingRate are equal
	 */
	protected SynthSample overlapFadeSample(short[] sourceData, int outputLength, int offset, SynthSample toReturn) {
		
		int frameCount = outputLength;
		
		// An odd frame is dropped before halving: 4801 gives halves of 2400, from source frames
		// 0..2399 and 2400..4799.
		if (frameCount%2 != 0) {
			frameCount--;
		}
		frameCount = frameCount/2;
		short[] firstHalf;
		short[] secondHalf;
		
		firstHalf = new short[frameCount];
		secondHalf = new short[frameCount];
		
		System.arraycopy(sourceData, offset, firstHalf, 0, frameCount);
		System.arraycopy(sourceData, frameCount+offset, secondHalf, 0, frameCount);
		
		// Fade.equalPowerFade fills fade from the two halves; the one extra slot then receives the
		// first frame's value.
		short[] fade = new short[firstHalf.length+1];
		
		Fade.equalPowerFade(firstHalf, secondHalf, fade);
		fade[fade.length-1] = fade[0];

		short[] destData;
		destData = new short[fade.length*2];

		// destData holds fade twice back to back, 4802 frames for halves of 2400, written as a
		// single-channel sample of exactly that size.
		for (int i = 0; i < destData.length; i++) {
			if (i < fade.length) {				
				destData[i] = fade[i];
			}
			else {
				destData[i] = fade[i - fade.length];
			}
		}

		toReturn.allocate(destData.length,1);
		toReturn.write(destData);
		
		return toReturn;
	}
	
	public void playStop() {
		if (playing) {
			for (int i = 0; i < samplers.length; i++) {
				// Only the play queues are cleared; the recorded loops stay, so playStart can
				// restart them.
				samplers[i].samplePort.clear();
			}
			playing = false;
		}
	}
	
	public long getSamplesRecorded() {
		return samplesRecorded;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	/**
	 * Bends the playback rate of every sampler by the given number of semitones.
	 * @param pitchBendSemitones
	 */
	public void setPitchBend(double pitchBendSemitones) {
		this.pitchBendSemitones = pitchBendSemitones;
		// Every sampler is updated, muted ones included, from its last base rate.
		for (int i = 0; i < samplers.length; i++) {
			setSamplerRate(i);
		}
	}
	
	public int getTotalSamplers() {
		return samplers.length;
	}
	
	protected double getColor() {
		return color;
	}
	
}

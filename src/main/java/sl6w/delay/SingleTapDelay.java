/*
 * Single-tap feedback delay circuit whose output is only the delayed signal. The input is scaled
 * by an input level and written onto a bus, together with the delay's own output scaled by a
 * feedback level. The sum on the bus feeds the delay line. Delay time, feedback and input level
 * each pass through a linear lag, so changes ramp instead of jumping.
 */
package sl6w.delay;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.InterpolatingDelayUnit;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthInput;

public class SingleTapDelay extends SynthCircuit{
	public SynthInput input;

	/**
	 * The buffer is sized for up to MAX_DELAY_TIME_SEC, six seconds.
	 */
	InterpolatingDelayUnit delay = new InterpolatingDelayUnit(MAX_DELAY_TIME_SEC);
	
	MultiplyUnit feedbackMult = new MultiplyUnit();
	MultiplyUnit inputMult = new MultiplyUnit();

	BusWriter multWriter;
	BusWriter delayWriter;
	BusReader delayReader;

	LinearLag timeLag = new LinearLag();
	LinearLag feedLag = new LinearLag();
	LinearLag inputLag = new LinearLag();
	
	public SingleTapDelay() {
		multWriter =new BusWriter();
		delayWriter = new BusWriter();
		delayReader = new BusReader();
		
		inputLag.output.connect(inputMult.inputB);
		inputMult.output.connect(delayWriter.input);
		// delayWriter and multWriter both write into delayReader's bus, which sums fresh input and
		// recirculated output into the delay line.
		delayWriter.busOutput.connect(delayReader.busInput);
		delayReader.output.connect(delay.input);
		delay.output.connect(feedbackMult.inputA);
		feedbackMult.output.connect(multWriter.input);
		multWriter.busOutput.connect(delayReader.busInput);

		timeLag.output.connect(delay.delay);
		feedLag.output.connect(feedbackMult.inputB);
		timeLag.time.set(4/1000d);
		feedLag.time.set(4/1000d);
		inputLag.time.set(4/1000d);
		// Feedback starts at zero, so the delay repeats only once until setFeedbackLevel is
		// called.
		feedLag.input.set(0d);
		
		add(delay);
		add(feedbackMult);
		add(timeLag);
		add(feedLag);
		add(inputLag);
		add(delayReader);
		add(multWriter);
		add(delayWriter);
		add(inputMult);
		
		addPort(input = inputMult.inputA);
		
		output=delay.output;
	}
	
	/**
	 * slewRate is set as the ramp time before the target, so the move uses it; setDelayTime(0.5,
	 * 0.1) glides to half a second over 0.1 seconds.
	 */
	public void setDelayTime(double value,double slewRate){
		timeLag.time.set(slewRate);
		timeLag.input.set(value);
	}
	
	/**
	 * Each pass round the loop multiplies the signal by this level, so 0.5 makes every repeat half
	 * as loud as the one before.
	 */
	public void setFeedbackLevel(double level){
		feedLag.input.set(level);
	}
	public void setInputLevel(double level){
		inputLag.input.set(level);
	}
	public static final double MAX_DELAY_TIME_SEC=6d;
}

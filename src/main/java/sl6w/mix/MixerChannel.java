/*
 * Multiplies an incoming signal by a gain that glides linearly to each new level, so level changes
 * ramp instead of jumping; the circuit's input and output are the multiplier's own ports.
 */
package sl6w.mix;

import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthInput;

/**
 * Controls the amplitude of a single channel of audio mixing.
 */

public class MixerChannel extends SynthCircuit {
	
	MultiplyUnit mult = new MultiplyUnit();
	/** used to smooth ramp output to avoid clicks */
	LinearLag lag = new LinearLag();	
	public SynthInput input;
	
	/**
	 * sets up the basic routing for an incoming signal
	 * 
	 */
	public MixerChannel() {
		lag.output.connect(mult.inputB);
		// A 4 ms glide time, with the gain starting at 1.0 so a new channel passes audio at full
		// level.
		lag.time.set(.004);
		lag.input.set(1.0);
		add(mult); 					add(lag);
		
		addPort(input = mult.inputA);
		addPort(output = mult.output);
	}
	
	/**
	 * set the target amplitude between 0. and 1. to which the channel
	 * will linear ramp to
	 */
	public void setLevel(double level) {
		lag.input.set(level);
	}
}

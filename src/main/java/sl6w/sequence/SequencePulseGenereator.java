/*
 * Encodes each sequencer step as the height of a pulse so that another unit can recover the
 * position. On a step event the amplitude and adder offset are set from the position, a rising
 * envelope is queued at once and a falling one half a step later. The circuit output is the
 * envelope before the offset, and main feeds it straight into a proxy.
 */
package sl6w.sequence;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthEnvelope;

public class SequencePulseGenereator extends SynthCircuit implements SequenceListener {

	SynthEnvelope pulseStart;
	SynthEnvelope pulseEnd;
	EnvelopePlayer player;
	ChannelOut out;
	AddUnit offset;
	
	private double totalSteps;
	
	public SequencePulseGenereator(int outputChannel, int totalSteps) {
		
		pulseStart = new SynthEnvelope (new double [] {
					0.0, -1.0, 0.0, 1.0});
		pulseEnd = new SynthEnvelope(new double [] {0.0, -1.0});

		player = new EnvelopePlayer ();
		offset = new AddUnit();
		
		out = new ChannelOut(outputChannel);
		
		player.output.connect(offset.inputA);
		offset.output.connect(out.input);
			
		this.totalSteps = totalSteps;
			
		add(player);
		add(offset);
		add(out);
		
		output = player.output;
		
		}

	public void sequenceEvent(int sequencePosition, int eventTime, int tickRate) { 
			
		// Position 2 of 8 gives 0.375, and the proxy's round(0.375*8)-1 returns 2.
		double scale = (sequencePosition+1)/totalSteps;
		
		player.amplitude.set(scale);
		// The channel then swings between -1 and 2*scale-1.
		offset.inputB.set(scale - 1.0);
		player.envelopePort.queue(pulseStart);
		player.envelopePort.queue((int)(Synth.getTickCount() + (tickRate * .5)), pulseEnd);
	}
	
	
	public static void main (String args[]) {
		
		
		Synth.startEngine(32);
		
		int sequencerSteps = 8;
		
		SequencePulseGenereator pulser = new SequencePulseGenereator(1, sequencerSteps);
		SequenceListener listeners[] = {pulser};
		StepSequencer sequencer = new StepSequencer(sequencerSteps, 1.0, listeners);
					
		
		SequencerProxy proxy = new SequencerProxy(1, new SequenceListener[0], sequencerSteps);

			
		pulser.output.connect(proxy.input);
		pulser.start();
		proxy.start();
		
		sequencer.start();
	
	}
}

/*
 * Recovers sequencer steps from a pulse signal by polling its input every SEQ_PROXY_RATE
 * milliseconds on a maximum-priority thread. Each new positive value yields a step, either decoded
 * from the pulse height or counted up by one, and is handed to the listeners. start runs the
 * circuit and then the polling thread; stop stops the circuit and ends the loop after its current
 * sleep.
 */
package sl6w.sequence;

import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthDistributor;
import com.softsynth.jsyn.SynthException;

public class SequencerProxy extends SynthCircuit implements Runnable {

	//the rate at which SequenceProxy polls for synchronisation
	//signals
	public static final int SEQ_PROXY_RATE = 10;

	SequenceListener listeners[];
	Thread t;
	volatile boolean run = false;

	//pulse that tells where in the step sequence the remote
	//sequence is
	ChannelIn pulseChannel;

	public SynthDistributor input;

	private double lastValue = -1;
	double totalSteps;

	private boolean remoteStep = true;

	private long step = -1;

	private int lastStepTick;

	public SequencerProxy (int inputChannel, SequenceListener listeners[], int totalSteps) {

		this.listeners = listeners;
		t = new Thread(this);
		t.setPriority(Thread.MAX_PRIORITY);
		this.totalSteps = totalSteps;

		pulseChannel = new ChannelIn(inputChannel);
		input = new SynthDistributor(this, "input");

		add(pulseChannel);
	}


	public void stop() {
		run = false;
		super.stop();
	}


	protected void pollSignal() {

		while ( run ) {

			double value = input.get();

			if ((value > 0) && (value != lastValue)) {

				if (remoteStep) {
					// Undoes the pulser's (position+1)/totalSteps scaling; for example, 0.375 with
					// 8 steps gives 2.
					step = (Math.round(value * totalSteps))-1;
				} else {
					step += 1;
				}

				System.out.println(step);
				// The step length handed on is the time since the previous step.
				int now = Synth.getTickCount();
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].sequenceEvent((int) step, now, now - lastStepTick);
				}
				lastStepTick = now;
				lastValue = value;

			} else {

				// Resetting lastValue lets a later pulse of the same height count as a new step.
				if ( value <= 0) {
					lastValue = -1;
				}
			}


			try {
				Thread.sleep(SEQ_PROXY_RATE);
			} catch (InterruptedException e) {
				// interruption only ends the current wait
			}
			
		}
	}

	public void run () {

		try {
			run = true;
			lastStepTick = Synth.getTickCount();
			pollSignal();
		} catch (SynthException e) {
			e.printStackTrace();
		}

	}

	public void start() {

		super.start();
		t.start();

	}

}

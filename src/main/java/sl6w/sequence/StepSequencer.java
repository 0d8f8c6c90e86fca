/*
 * Drives listeners from its own thread, calling each one once per step with the step index, its
 * scheduled tick and the step length in ticks. The loop sleeps until LATENCY ticks before each
 * step's time, so listeners get about one step to schedule ahead. doubleTime halves the step
 * length, halfTime restores it on an even step, and stepNow restarts timing from the current tick.
 */
package sl6w.sequence;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;

public class StepSequencer implements Runnable {

	SequenceListener listeners[];
	Thread t;
	int totalSteps;
	int step = -1;
	int tickRate;

	volatile boolean run = false;

	private int startTime;
	public static int LATENCY;
	private volatile int interruptTick = -1;

	private int doubleTimeCounter = 0;

	private static final int DOUBLE_TIME_OFF = 0;
	private static final int DOUBLE_TIME_ON = 1;
	private static final int DOUBLE_TIME_DISARM = 2;
	private int doubleTimeState = DOUBLE_TIME_OFF;

	public StepSequencer(int totalSteps, double rate, SequenceListener listeners[]) {

		this.totalSteps = totalSteps;
		setRate(rate);
		this.listeners = listeners;
		t = new Thread(this);

		// The first step is half a second after the sequencer is made.
		startTime = Synth.getTickCount() + (int) (Synth.getTickRate() * .5);

	}

	public void stopSequencer () {
		run = false;
	}
	
	public void setRate(double rate) {

		// For example, rate 0.5 with 1000 ticks per second gives 500 ticks per step.
		tickRate = (int) (rate * Synth.getTickRate());
		LATENCY = tickRate;
	}
	
	public void doubleTime () {
	
		doubleTimeCounter = 0;
		doubleTimeState = DOUBLE_TIME_ON;
		// Compound assignment truncates, so 125 ticks becomes 62.
		tickRate *= 0.5;
	
	}
	
	public void halfTime() {
		doubleTimeState = DOUBLE_TIME_DISARM;
	}

	public double getRate() {
		return tickRate / Synth.getTickRate();
	}

	public void stepNow() {

		interruptTick = Synth.getTickCount();
		t.interrupt();
	}

	private void sequence () {

		Synth.sleepUntilTick(startTime-LATENCY);

		int nextTime = startTime;

		while ( run ) {

			sequence (nextTime);

			// while in double time, track parity so the normal rate resumes on an even step
			if (doubleTimeState == DOUBLE_TIME_ON) {
				doubleTimeCounter ++;				
				doubleTimeCounter = doubleTimeCounter % 2;
			} else if (doubleTimeState == DOUBLE_TIME_DISARM) {
				if (doubleTimeCounter % 2 == 0) {
					tickRate *=2;
					doubleTimeState = DOUBLE_TIME_OFF;
				} else {
					doubleTimeCounter ++;
					doubleTimeCounter = doubleTimeCounter % 2;		
				}
			}

			nextTime += tickRate;

			Synth.sleepUntilTick(nextTime-LATENCY);

			// stepNow() restarts the timing from the tick it was called at
			if (interruptTick != -1) {
				// For example, an interrupt at tick 1030 with 500-tick steps puts the next step at
				// 1530.
				nextTime = interruptTick+tickRate;
				interruptTick = -1;
			}

		}
	}

	private void sequence (int nextTime) {

		// step starts at -1, so the first event is step 0.
		step = ++step % totalSteps;
		for (int i = 0; i < listeners.length; i++) {

			listeners[i].sequenceEvent(step, nextTime, tickRate);
		}
	}

	public void run () {

		try {
			run = true;
			sequence();
		} catch (SynthException e) {
			e.printStackTrace();
		}

	}

	public void setTotalSteps ( int totalSteps ) {
		this.totalSteps = totalSteps;
	}

	public void start() {

		t.start();

	}

}

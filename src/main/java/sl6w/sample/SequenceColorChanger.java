/*
 * Moves a MultiSampler's color in a falling staircase on sequence steps while enabled: each step
 * lowers it by colorChangeOnStep from colorHigh, and after stepsToChange steps it starts again at
 * colorHigh. The color never goes below 0. While disabled, steps change nothing.
 */
package sl6w.sample;

import sl6w.sequence.SequenceListener;

public class SequenceColorChanger implements SequenceListener {

	MultiSampler sampler;
	boolean enabled = false;
	double colorHigh = .5;
	double colorChangeOnStep = 0.;
	int stepsToChange = 2;
	/** steps taken down from colorHigh, 0 to stepsToChange - 1 */
	int stepCount = 0;

	public SequenceColorChanger(MultiSampler sampler) {
		this.sampler = sampler;
	}

	public void sequenceEvent(int sequencePosition, int eventTime, int tickRate) {
		if (!enabled) return;
		stepCount = (stepCount + 1) % stepsToChange;
		sampler.setColor(Math.max(0., colorHigh - stepCount * colorChangeOnStep));
	}

	public void setColorChangeOnStep(double colorChangeOnStep) {
		this.colorChangeOnStep = colorChangeOnStep;
	}

	public int getStepsToChange() {
		return stepsToChange;
	}

	public void setStepsToChange(int stepsToChange) {
		this.stepsToChange = stepsToChange;
		stepCount = 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Enabling starts the staircase again from colorHigh on the next step. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		stepCount = stepsToChange - 1;
	}

	public void toggleEnabled() {
		setEnabled(!enabled);
	}

	public double getColorHigh() {
		return colorHigh;
	}

	public void setColorHigh(double colorHigh) {
		this.colorHigh = colorHigh;
	}
}

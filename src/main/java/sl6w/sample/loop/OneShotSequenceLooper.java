/*
 * Plays a recorded loop a single time per play() call, because the driver envelope is queued once
 * rather than looped. The end of the table still gets the same crossfade as in SequenceLooper.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.SynthTable;

import sl6w.util.dsp.Fade;

/**
 * A sequence looper that plays the recorded loop once per play() call instead of repeating it.
 */
public class OneShotSequenceLooper extends SequenceLooper
{
    public OneShotSequenceLooper(double sequenceRate)
    {
        super(sequenceRate);
    }

    public void runDriver()
    {
        // queue plays the envelope one time; the base class uses queueLoop, which repeats it.
        driver.envelopePort.queue(driverEnvelope);
    }

    protected void addFade(SynthTable table)
    {
        fillFadeRegion(fadeOut);
        Fade.equalPowerFade(fadeIn, fadeOut, fade);
        table.write(tableSize - fade.length, fade, 0, fade.length);
    }
}

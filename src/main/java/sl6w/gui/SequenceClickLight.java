/*
 * Turns each event from a step sequencer into a short sine click and a flash of a circle drawn in
 * a window, accenting every pulseMod-th event. The sequencer calls sequenceEvent(), which queues
 * an envelope on the click oscillator's amplitude at the event's time. Under the object's monitor,
 * it also appends the event time and a strong/weak flag to two parallel queues and calls notify().
 * run() works on its own thread, started by start(): it wakes, drains both queues, sleeps until
 * each event's tick, lights the circle for 100 ms and then blacks it out. Key presses toggle the
 * click and pick the next accent interval.
 */
package sl6w.gui;

import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.SineOscillator;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthOutput;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sl6w.sequence.SequenceListener;
import sl6w.sequence.StepSequencer;
import sl6w.util.DataStructures;

public class SequenceClickLight
    extends JFrame
    implements SequenceListener, Runnable, KeyListener
{

    public static final int SIZE = 300;

    boolean audioOn = true;
    boolean lightOn = true;
    SineOscillator tone;
    EnvelopePlayer player;
    /**
     * Envelope frames are duration/value pairs: rise to 1 over 0.0015 s, then fall back to 0 over
     * 0.010 s, so each click is short and ends silent.
     */
    SynthEnvelope env = new SynthEnvelope(new double[] { 0, 0,
                                          .0015, 1,
                                          .010, 0 });
    JPanel lightPanel;
    /**
     * Created in the constructor but only started by start(); it runs run().
     */
    Thread t;

    public SynthOutput  output;

    /**
     * pulseMod is the accent interval in use; modWaiting holds the one picked by a key press and
     * is copied into pulseMod at the end of every sequenceEvent(), so a change lands between
     * events. pulseCounter starts at -1 so the first event counts as 0 and is accented.
     */
    int pulseMod = 1;
    int modWaiting = 1;
    int pulseCounter = -1;

    /**
     * The job run() is currently showing, filled in by retrieveJob().
     */
    int clickTime;
    boolean strongLight;

    // queued light jobs, handed from sequenceEvent() to run()
    int[] clickJobQueue = new int[10];
    /**
     * Both queues grow together in sequenceEvent() and shrink together in retrieveJob(), so the
     * same position in each describes the same event.
     */
    int clickJobQueueLength = 0;

    boolean[] strongLightQueue = new boolean[10];
    int strongLightQueueLength = 0;

    /**
     * One-shot color override: the next strong or weak flash uses it instead of its default, then
     * it resets to null.
     */
    Color nextColor = null;

    public SequenceClickLight()
    {
	this(880);
    }

    /**
     * The envelope player drives the oscillator's amplitude, so the tone is silent except while an
     * envelope plays; output is the signal callers connect to an audio channel.
     */
    public SequenceClickLight(double freq)
    {
	tone = new SineOscillator();
	player = new EnvelopePlayer();
	tone.frequency.set(freq);
	player.output.connect(tone.amplitude);
        lightPanel = new JPanel();
	getContentPane().add(lightPanel);
	setTitle("Click Light: Press SPACE to mute");
	setSize(SIZE, SIZE + 23);
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	addKeyListener(this);
	show();
	t = new Thread(this);
	output = tone.output;
    }

    /**
     * Call once, since a Java Thread can only be started once.
     */
    public void start()
    {
	tone.start();
	player.start();
	t.start();
    }

    public void setNextColor(Color nextColor)
    {
        this.nextColor = nextColor;
    }

    protected void lightStrongOn(Graphics g)
    {
        if (nextColor == null)
        {
            nextColor = Color.YELLOW;
        }
	g.setColor(nextColor);
	g.fillOval(0, 0, SIZE, SIZE);
        nextColor = null;
    }

    protected void lightWeakOn(Graphics g)
    {
        if (nextColor == null)
        {
            nextColor = Color.LIGHT_GRAY;
        }
	g.setColor(nextColor);
	g.fillOval(0, 0, SIZE, SIZE);
        nextColor = null;
    }

    protected void lightOff(Graphics g)
    {
	g.setColor(Color.BLACK);
	g.fillOval(0, 0, SIZE, SIZE);
    }

    // Schedules the click and queues the light job; run() shows the light.
    public void   sequenceEvent(int   sequencePosition,
				int   eventTime,
				int   tickRate)
    {
	boolean strong;

	pulseCounter++;
	// Worked example with pulseMod 3: the counter runs 0,1,2,3 and resets to 0 after 3, so events
	// 1, 4, 7 click. With pulseMod 1 every event clicks.
	if ((pulseCounter % pulseMod == 0) && (audioOn))
	  {
	    // Clearing the port at eventTime before queueing makes each click play its envelope from
	    // the start.
	    player.envelopePort.clear(eventTime);
	    player.envelopePort.queue(eventTime, env);
	  }
	if (lightOn)
	{
	    // strong light on the pulse, weak light otherwise
	    synchronized (this)
	    {
		if ((pulseCounter % pulseMod == 0))
		{
		    strong = true;
		}
		else
		{
		    strong = false;
		}

		clickJobQueueLength = DataStructures.enqueueInt(clickJobQueue,
							        clickJobQueueLength,
							        eventTime);
		strongLightQueueLength = DataStructures.enqueueBoolean(strongLightQueue,
								       strongLightQueueLength,
								       strong);
		notify(); //tell run() that a job is ready
	    } // end synch block
	} // end if light on

	if ((pulseCounter == pulseMod))
	  {
	    pulseCounter = 0;
	  }
	pulseMod = modWaiting;
    }

    public void setClickFrequency(double frequency)
    {
	tone.frequency.set(frequency);
    }

    public void setAudioOn(boolean audioOn)
    {
	this.audioOn = audioOn;
    }

    public void setLightOn(boolean lightOn)
    {
	this.lightOn = lightOn;
    }

    // takes the next queued job into clickTime / strongLight
    private synchronized void retrieveJob()
    {
	// Takes the next event time and strength off the queues and shortens both lengths by one;
	// run() calls it only while a job is queued.
	clickTime = DataStructures.dequeueInt(clickJobQueue, clickJobQueueLength);
	clickJobQueueLength--;
	strongLight = DataStructures.dequeueBoolean(strongLightQueue, strongLightQueueLength);
	strongLightQueueLength--;
    }

    public void run()
    {
        while (true)
        { // endless loop

            synchronized(this)
            {
                try
                {
                    // Blocks, unless a job is already queued, until sequenceEvent() calls notify();
                    // the inner loop then handles every job queued so far.
                    if (clickJobQueueLength == 0) wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // ok, we've been woken up!

            while (clickJobQueueLength > 0) // handle all queued jobs
            {
                retrieveJob();

                // Waits for the synth engine to reach the event's tick, so the flash lines up with
                // the click scheduled at the same time.
                Synth.sleepUntilTick(clickTime);
                Graphics g = lightPanel.getGraphics();
                if (strongLight)
                {
                    lightStrongOn(g);
                }
                else
                {
                    lightWeakOn(g);
                }
                g.dispose();
                try
                {
                    // Keeps the circle lit for 100 ms before it goes black.
                    Thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }

                g = lightPanel.getGraphics();
                lightOff(g);
                g.dispose();
            }
        }
    }

    public static void main(String[] args)
    {
	// Demo: starts the engine, drives this object from an 8-step sequencer at 0.5, and sends the
	// click to output channel 0.
	Synth.startEngine(32);
	SequenceClickLight click = new SequenceClickLight();
	StepSequencer seq = new StepSequencer(8, .5, new SequenceListener[] {click});
	ChannelOut out = new ChannelOut(0);
	click.output.connect(out.input);
	out.start();
	click.start();
	seq.start();
    }

    /**
     * The next sequenceEvent() still overwrites pulseMod with modWaiting at its end.
     */
    public void setPulseMod(int pulseMod)
    {
	this.pulseMod = pulseMod;
    }

    public void keyPressed(KeyEvent keyEvent)
    {

	// Space toggles only the click; the light keeps flashing. Keys 1 to 9 set modWaiting to 1 to
	// 9.
	if (keyEvent.getKeyCode() == KeyEvent.VK_SPACE)
	{
                audioOn = !audioOn;
	}

        else if (keyEvent.getKeyCode() == KeyEvent.VK_1)
        {
            modWaiting = 1;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_2)
        {
            modWaiting = 2;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_3)
        {
            modWaiting = 3;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_4)
        {
            modWaiting = 4;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_5)
        {
            modWaiting = 5;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_6)
        {
            modWaiting = 6;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_7)
        {
            modWaiting = 7;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_8)
        {
            modWaiting = 8;
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_9)
        {
            modWaiting = 9;
        }

    }

    public void keyReleased(KeyEvent keyEvent)
    {

    }

    public void keyTyped(KeyEvent keyEvent)
    {

    }

}

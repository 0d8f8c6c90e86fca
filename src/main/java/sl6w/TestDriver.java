/*
 * Builds a live-input step sequencer. Audio from one input channel is captured into a ring of
 * eight short samples that two players replay step by step, while a second input feeds a looper.
 * Per-slot mixers sum both players onto one bus, which goes to a single-tap delay and, together
 * with the dry signal, to the first output; the looper goes to the second output. A
 * StreamSequencerEventHandler takes MIDI and the frame's key events to control mixers, players,
 * delay and looper. The command-line arguments give, in order, the two input channels, the two
 * output channels and the MIDI receive channel.
 */
package sl6w;

import com.softsynth.jsyn.AudioDevice;
import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.SampleReader_16V1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthObject;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import sl6w.delay.SingleTapDelay;
import sl6w.inst.StreamSequencerEventHandler;
import sl6w.midi.RealTimeEventHandler;
import sl6w.midi.RealTimeMidiController;
import sl6w.mix.MixerChannel;
import sl6w.sample.RingSampler;
import sl6w.sample.loop.Looper;
import sl6w.sequence.SequenceListener;
import sl6w.sequence.SequenceSamplePlayer;
import sl6w.sequence.StepSequencer;

public class TestDriver extends JFrame{
	
	JTextArea textarea;
	
	/**
	 * Length of the looper's buffer in seconds; main multiplies it by the engine frame rate.
	 */
	public static final int LOOPER_MAX_TIME_SECS = 12;
	
	int[] controllerNumbers={1,5,4,6,35,33,34,22};
	
	MixerChannel[] mixers;
	MixerChannel[] mixers2;
	
	public static void main(String[] args) {
		// Created before the engine starts; the frame serves as the key-event target that is wired
		// up at the end of setup.
		TestDriver driver = new TestDriver();
		
		Synth.requestVersion(142);
		Synth.initialize();
		
		// Opens the default input and output devices with all of their channels at 44100 Hz.
		Synth.start(0,44100d,AudioDevice.getDefaultInputDeviceID(),AudioDevice.getMaxInputChannels(AudioDevice.getDefaultInputDeviceID()),AudioDevice.getDefaultOutputDeviceID(),AudioDevice.getMaxOutputChannels(AudioDevice.getDefaultOutputDeviceID()));
		SynthObject.enableTracking(true);
		
		ChannelIn input1 = new ChannelIn(Integer.parseInt(args[0]));
		ChannelIn input2 = new ChannelIn(Integer.parseInt(args[1]));
		
		RingSampler ring = new RingSampler(8);

		ring.connectToInput(input1.output);
		ring.setSampleSize(.25d);
		
		SequenceSamplePlayer player = new SequenceSamplePlayer(ring.getSamples(),ring.getSampleFrameSize());
		
		SequenceSamplePlayer auxPlayer = new SequenceSamplePlayer(ring.getSamples(),ring.getSampleFrameSize(),6);
		
	    // At 44100 frames per second this is 44100 × 12 = 529200 frames.
	    int loopFrames = (int)(Synth.getFrameRate()*LOOPER_MAX_TIME_SECS);
		Looper looper = new Looper(loopFrames,input2.output);
		
		// All six listeners share one StepSequencer, which gets as many steps as the ring has
		// slots, eight here.
		SequenceListener[] listeners={
				ring,
				player,
				auxPlayer,
				looper.getLoopRecorder(),
				looper.getOverdubber(),
				looper.getLoopPlayer()
		};
		StepSequencer sequencer = new StepSequencer(ring.getRingSize(),.25d,listeners);
		
		ChannelOut out1 = new ChannelOut(Integer.parseInt(args[2]));
		
		ChannelOut out2 = new ChannelOut(Integer.parseInt(args[3]));
		
		BusReader outBus = new BusReader();
		
		BusWriter[] writers = new BusWriter[ring.getRingSize()];
		BusWriter[] writers2 = new BusWriter[ring.getRingSize()];
		driver.mixers = new MixerChannel[ring.getRingSize()];
		driver.mixers2 = new MixerChannel[ring.getRingSize()];
		// For each ring slot i, output i of each player passes through its own MixerChannel and
		// BusWriter onto outBus, so both players' slots are summed there.
		for(int i=0;i<driver.mixers.length;i++){
			driver.mixers[i]=new MixerChannel();
			driver.mixers2[i]=new MixerChannel();
			player.getOutputs()[i].connect(driver.mixers[i].input);
			auxPlayer.getOutputs()[i].connect(driver.mixers2[i].input);
			BusWriter writer = new BusWriter();
			driver.mixers[i].output.connect(writer.input);
			writer.busOutput.connect(outBus.busInput);
			writers[i]=writer;
			
			BusWriter writer2 = new BusWriter();
			driver.mixers2[i].output.connect(writer2.input);
			writer2.busOutput.connect(outBus.busInput);
			writers2[i]=writer2;
		}
		
		SingleTapDelay delay = new SingleTapDelay();
		BusWriter delayWriter = new BusWriter();
		BusWriter thruWriter = new BusWriter();
		BusReader delayReader = new BusReader();
		// outBus feeds both the delay and a dry path; their writers share delayReader's bus, which
		// sums the wet and dry signals before out1.
		outBus.output.connect(delay.input);
		outBus.output.connect(thruWriter.input);
		delay.output.connect(delayWriter.input);
		
		looper.output.connect(out2.input);
		
		thruWriter.busOutput.connect(delayReader.busInput);
		delayWriter.busOutput.connect(delayReader.busInput);
		delayReader.output.connect(out1.input);
		
		// The handler gets the two mixer arrays and the two players' sample readers as parallel
		// two-element arrays with the main player first. It also gets the sequencer, ring, delay
		// and looper it may act on.
		StreamSequencerEventHandler eventHandler = new StreamSequencerEventHandler(
				new MixerChannel[][]{driver.mixers,driver.mixers2},
				new SampleReader_16V1[][]{player.getPlayers(),auxPlayer.getPlayers()},
				sequencer,
				ring,
				new SequenceSamplePlayer[]{player,auxPlayer},
				player.getTotalSteps(),
				auxPlayer.getTotalSteps(),
				new SingleTapDelay[]{delay},
				looper
		);
		eventHandler.setReceiveChannel(Integer.parseInt(args[4]));
		new RealTimeMidiController(new RealTimeEventHandler[]{eventHandler});
		driver.addKeyListener(eventHandler);
		
		// Units are started only after every connection is made; the sequencer starts last, after
		// every unit its listeners drive.
		for(int i = 0; i<driver.mixers.length;i++){
			writers[i].start();
			driver.mixers[i].start();
			writers2[i].start();
			driver.mixers2[i].start();
		}
		thruWriter.start();
		delayWriter.start();
		delayReader.start();
		delay.start();
		looper.start();
		outBus.start();
		out1.start();
		out2.start();
		input1.start();
		input2.start();
		ring.start();
		player.start();
		auxPlayer.start();
		sequencer.start();
		
	}

	/**
	 * Shows a small titled window with a disabled text area; the window receives the key events
	 * routed to the event handler.
	 */
	public TestDriver() {
		super("StreamSequencer");
		textarea = new JTextArea(10, 15);
		textarea.setText("w1r3s.und3r.t3ns10n");
		textarea.setEnabled(false);
		getContentPane().add(textarea);
		setSize(350, 100);

		setTitle("StreamSequencer");
		show();
	}
}

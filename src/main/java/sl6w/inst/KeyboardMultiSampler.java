/*
 * Builds a sampling instrument circuit. One audio input is distributed to seven MultiSampler
 * units; each unit's output is scaled by its own ExponentialLag envelope and written to a bus that
 * one of the output readers reads back. MIDI comes in through a RealTimeMidiController that feeds
 * a key handler and a MonophonicSustainer. Both are given this circuit, and the sustainer gets
 * pitch mappings. A StepSequencer steps each sampler's color changer. main() parses channel
 * arguments, starts the JSyn engine, wires a live input or a looped AIFF file into the circuit and
 * its outputs, then keeps the process running.
 */
package sl6w.inst;

import com.softsynth.jsyn.AudioDevice;
import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SampleReader_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthDistributor;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthObject;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSampleAIFF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.MidiUnavailableException;

import sl6w.filter.WanderingFilterPattern;
import sl6w.midi.RealTimeEventHandler;
import sl6w.midi.RealTimeMidiController;
import sl6w.sample.MultiSampler;
import sl6w.sequence.SequenceListener;
import sl6w.sequence.StepSequencer;
import sl6w.util.IntWrapper;
import sl6w.util.gui.ConsoleRedirectRunnable;

public class KeyboardMultiSampler
    extends SynthCircuit
{

    
    /**
     * Every constructor call sets this to 7 before the per-key arrays are sized from it.
     */
    public static int TOTAL_KEY_SAMPLERS = 9;
    
    // Initial color changer constants
    public static final double DEFAULT_COLOR_CHNGR_STEP_SIZE = 0.2421875;
    public static final double DEFAULT_COLOR_CHNGR_SEQ_RATE = 0.1171875;
    
    public static final String FILTER_FLAG = "-f";
    /**
     * main() reads live audio from an input channel when true, otherwise it loops a sample file.
     */
    public static boolean LIVE_INPUT = true;

    boolean rec = false;
    RealTimeMidiController midiApp;

    MultiSampler[] samplers;
    /**
     * For key sampler i, samplers[i] feeds playMults[i].inputA and playEnvs[i] feeds inputB;
     * playWriters[i] sends the product to one output reader's bus.
     */
    ExponentialLag[] playEnvs;
    MultiplyUnit[] playMults;
    BusWriter[] playWriters;
    BusReader[] outReaders;
    MultiplyUnit mainOut;
    /**
     * mainEnv and filter stay null unless the constructor takes the two-output filter branch;
     * start() and stop() test filter for that.
     */
    LinearLag mainEnv = null;
    SynthOutput[] outs;

    WanderingFilterPattern filter = null;

    public SynthDistributor input;
    
    /**
     * attackRate becomes each key envelope's half-life.
     */
    double attackRate = 0.01;
    double decayRate = 0.1;
    double mainFadeTime = .02;
    
    StepSequencer sequencer;
    
    /**
     * samplersPerKey, subSamplers and maxRecTimeSeconds go to each MultiSampler. outputs is the
     * number of output signals, except that outputs of 2 with filterFlag yields the filter's two
     * outputs, fed from a single reader.
     */
    public KeyboardMultiSampler(int samplersPerKey,
                                int subSamplers,
                                double maxRecTimeSeconds,
                                int outputs,
                                int midiReceiveChannel,
                                boolean filterFlag)
        throws MidiUnavailableException
    {

        
        TOTAL_KEY_SAMPLERS = 7;
        KeyboardSamplerEventHandler7Samplers keyHandler;
        MonophonicSustainer sus;
        keyHandler = new KeyboardSamplerEventHandler7Samplers(this);
        keyHandler.setReceiveChannel(midiReceiveChannel);
        sus = new MonophonicSustainer(keyHandler);
        // Several input pitches map onto one target: 36 and 43 both to 60, 38 and 44 to 62, 40 and
        // 45 to 64.
        sus.mapPitch(new IntWrapper(36),
                     new IntWrapper(60));

        sus.mapPitch(new IntWrapper(38),
                     new IntWrapper(62));
        
        sus.mapPitch(new IntWrapper(40),
                     new IntWrapper(64));
        
        sus.mapPitch(new IntWrapper(43),
                     new IntWrapper(60));
        
        sus.mapPitch(new IntWrapper(44),
                     new IntWrapper(62));

        sus.mapPitch(new IntWrapper(45),
                     new IntWrapper(64));

        // Also allow these keys to trigger color changes
        sus.mapColorChangerTrigger(new IntWrapper(43));
        sus.mapColorChangerTrigger(new IntWrapper(44));
        sus.mapColorChangerTrigger(new IntWrapper(45));
        

        // Pitch 41 is mapped to the all-notes-off target rather than to a note number.
        sus.mapPitch(new IntWrapper(41),
                     new IntWrapper(MonophonicSustainer.ALL_NOTES_OFF_PITCH));
        
        midiApp = new RealTimeMidiController(new RealTimeEventHandler[] {
                keyHandler,
                sus});
        
        // Every key sampler's input is connected to this distributor, so one source signal reaches
        // all of them.
        input = new SynthDistributor(this, "input");
        
        // Signal path here: reader 0 goes to mainOut.inputA, and mainEnv, held at 1.0 with
        // mainFadeTime as its lag time, goes to inputB. The product feeds the filter, and outs are
        // the filter's two outputs.
        if ((outputs == 2) && (filterFlag))
        {
            outReaders = new BusReader[1];
            outReaders[0] = new BusReader();
            add(outReaders[0]);
            filter = new WanderingFilterPattern(2, 6);
            filter.setQ(0);
            add(filter);
            mainEnv = new LinearLag();
            mainEnv.input.set(1.0);
            mainEnv.time.set(mainFadeTime);
            add(mainEnv);
            mainOut = new MultiplyUnit();
            add(mainOut);
            outReaders[0].output.connect(mainOut.inputA);
            mainEnv.output.connect(mainOut.inputB);
            mainOut.output.connect(filter.input);
            
            outs = new SynthOutput[2];
            outs[0] = filter.getOutputs()[0];
            outs[1] = filter.getOutputs()[1];
            
         System.out.println("Main level control && Wandering Band-Pass Filters created."); 
        }
        else
        {
            // One reader per output, and each reader's output is used directly as an out.
            outs = new SynthOutput[outputs];
            outReaders = new BusReader[outputs];
            for (int i = 0; i < outputs; i++)
            {
                outReaders[i] = new BusReader();
                outs[i] = outReaders[i].output;
                add(outReaders[i]);
            }
        }
        
        samplers = new MultiSampler[TOTAL_KEY_SAMPLERS];
        playEnvs = new ExponentialLag[TOTAL_KEY_SAMPLERS];
        playMults = new MultiplyUnit[TOTAL_KEY_SAMPLERS];
        playWriters = new BusWriter[TOTAL_KEY_SAMPLERS];
        int nextReader = 0;
        for (int i = 0; i < samplers.length; i++)
        {
            samplers[i] = new MultiSampler(samplersPerKey,
                                           subSamplers,
                                           maxRecTimeSeconds,
                                           true, true, false);
            input.connect(samplers[i].input);
            add(samplers[i]);
            playEnvs[i] = new ExponentialLag();
            add(playEnvs[i]);
            playEnvs[i].halfLife.set(attackRate);
            // The envelope target starts at 0, so each key sampler stays silent until something
            // raises its playEnvs input.
            playEnvs[i].input.set(0.0);
            playMults[i] = new MultiplyUnit();
            samplers[i].output.connect(playMults[i].inputA);
            playEnvs[i].output.connect(playMults[i].inputB);
            playWriters[i] = new BusWriter();
            playMults[i].output.connect(playWriters[i].input);
            // spread the key samplers round-robin over the output readers
            playWriters[i].busOutput.connect(outReaders[nextReader].busInput);
            // With 3 readers, samplers 0 to 6 go to readers 0,1,2,0,1,2,0; in the filter branch
            // there is one reader, so all go to reader 0.
            nextReader++;
            nextReader %= outReaders.length;

            add(playWriters[i]);
            add(playMults[i]);
            // Sampler amplitude starts at 0.7; the envelope above still gates it.
            getKeySamplerAmplitude(i).set(0.7);
        }
          
        // Create and connect default sequence
        ArrayList colorChangers = new ArrayList(getSamplers().length);
        for(int i=0; i < getSamplers().length; i++)
        {
          colorChangers.add(getSamplers()[i].getColorChanger());
        }
        
        SequenceListener[] listeners = 
          (SequenceListener[]) colorChangers.toArray(
            new SequenceListener[colorChangers.size()]);
        
        // Built with 8 steps at 0.25; its rate is replaced below, and it only runs once start() is
        // called.
        sequencer = new StepSequencer(8, .25, listeners);
        
        // Initialize default colors for all samplers
        for(int i=0; i < getSamplers().length; i++)
        {
          getSamplers()[i].getColorChanger().setColorChangeOnStep(
            DEFAULT_COLOR_CHNGR_STEP_SIZE);
        }
        
        // Also initialize default rate
        sequencer.setRate(DEFAULT_COLOR_CHNGR_SEQ_RATE);
    }

    /**
     * Returns null for an index at or past the number of samplers; a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public  SynthInput getKeySamplerAmplitude(int keySampler)
    {
        SynthInput toReturn = null;
        if (keySampler < samplers.length)
        {
            toReturn = samplers[keySampler].amplitude;
        }

        return toReturn;
    }

    public void setAllSamplersColor(double color)
    {
        for (int i =0; i < samplers.length; i++)
        {
            setKeySamplerColor(i, color);
        }
    }
    
    /**
     * Indexes at or past the end are ignored.
     */
    public void setKeySamplerColor(int keySampler, double color)
    {
        if (keySampler < samplers.length)
        {
            samplers[keySampler].setColor(color);
        }
    }

    public void start()
    {
        // Starts the circuit's units first, then the filter automation when the filter exists,
        // then the color sequencer.
        super.start();
        if (filter != null)
        {
            filter.startAutomation();
        }
        sequencer.start();
    }

    public void stop()
    {
        super.stop();
        if (filter != null)
        {
            filter.stopAutomation();
        }
    }
    
    public SynthOutput[] getOuts()
    {
        return outs;
    }

    /**
     * Applies the same bend, in semitones, to every key sampler.
     */
    public void setPitchBend(double pitchBendSemitones)
    {
      for (int i = 0; i < samplers.length; i++)
      {
        samplers[i].setPitchBend(pitchBendSemitones);
      }
    }
    
    /// Main
    
    public static void main(String[] args)
    {

        args = ConsoleRedirectRunnable.extractConsoleRedirectArgument(
                args, "Mnemonica");
  
        boolean filterFlag = false;
        
        // Removes each "-f" and sets filterFlag, e.g. {"-f","0","1","2","5"} becomes
        // {"0","1","2","5"}.
        for (int i =0; i < args.length; i++)
        {
            if (args[i].equals(FILTER_FLAG))
            {
                filterFlag = true;
                String [] newArgs = new String[args.length - 1];
                for (int j = 0; j < i; j++)
                {
                    newArgs[j] = args[j];
                }
                for (int j = i + 1; j < args.length; j++)
                {
                    newArgs[j-1] = args[j];
                }
                args = newArgs;
            }
        }
        
        // The remaining layout is: args[0] is the input channel, args[1] to args[length-2] are
        // output channels, and the last argument is the MIDI receive channel. Example:
        // {"0","1","2","5"} means input 0, outputs 1 and 2, MIDI channel 5.
        if (args.length < 3)
        {
            System.err.println("Need arguments for audio input channel, " +
                               "audio output channel(s), and midi receive channel");
            System.exit(1);
        }

        Synth.requestVersion( 142 );
        Synth.initialize();
        // Runs the engine at 44100 Hz on the default input and output devices, opening as many
        // channels as each reports.
        Synth.start(0, 44100.0,
                    AudioDevice.getDefaultInputDeviceID(),
                    AudioDevice.getMaxInputChannels(AudioDevice.getDefaultInputDeviceID()),
                    AudioDevice.getDefaultOutputDeviceID(),
                    AudioDevice.getMaxOutputChannels(AudioDevice.getDefaultOutputDeviceID()));
        SynthObject.enableTracking(true);

        SynthOutput source = null;
        if (!LIVE_INPUT)
        {
            SynthSampleAIFF sample = null;
            try (FileInputStream fis = new FileInputStream("//Users//performer//classWork//generals//piece//soft//samples//pianoTest2.aif"))
            {
                sample = new SynthSampleAIFF( fis );
            }
            catch(FileNotFoundException e1)
            {
                e1.printStackTrace();
            }
            catch(SynthException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            if (sample == null)
            {
                System.exit(1);
            }
            // loop the sample
            SampleReader_16F1 sampler = new SampleReader_16F1();
            sampler.amplitude.set(1.0);
            source = sampler.output;
            sampler.start();
            sampler.samplePort.queueLoop( sample );
        }
        else
        {

             // audio input
             int thisIn = Integer.parseInt(args[0]);
             ChannelIn in = new ChannelIn(thisIn);
             source = in.output;
             in.start();
             System.out.println("input channel: " + thisIn + " assigned.");

        }

        KeyboardMultiSampler keySampler = null;
        try
        {
            // try 2 samplers per key
            keySampler = new KeyboardMultiSampler(2,
                                                  8,
                                                  10.0,
                                                  args.length - 2,
                                                  Integer.parseInt(args[args.length - 1]),
                                                  filterFlag);
        }
        catch(MidiUnavailableException e3)
        {
            e3.printStackTrace();
            System.exit(1);
        }
        
        source.connect(keySampler.input);

        // audio output(s)
        for (int i = 1; i < args.length -1; i++)
        {
            int thisOut = Integer.parseInt(args[i]);
            ChannelOut out = new ChannelOut(thisOut);
            keySampler.getOuts()[i-1].connect(out.input);
            out.start();
            System.out.println("output channel: " + thisOut + " assigned.");
        }
        keySampler.start();
        
        // Sets every key sampler's color to 0.5 once the circuit is running.
        keySampler.setAllSamplersColor(0.5); 
        
        // Sleeps in 3-second steps forever so main never returns.
        while (true)
        {
            try
            {
                Thread.sleep(3000);
            }
            catch(InterruptedException e2)
            {
                e2.printStackTrace(); 
            }
        }
    }

    /**
     * Returns the internal array itself, so callers see and change the live samplers.
     */
    protected MultiSampler[] getSamplers()
    {
      return samplers;
    }
    
    protected StepSequencer getSequencer()
    {
      return sequencer;
    }
}

/*
 * Builds a live audio looper in a small Swing window, with one audio source feeding both a
 * recording buffer and an overdub path. The constructor wires the source into a SampleBuffer for
 * the first take and into an Overdubber for later layers. A LoopRecorder tells the LoopPlayer and
 * the Overdubber when a take is finished, and the player's output is the looper's output. The main
 * method starts the synth, routes an input channel through the looper to an output channel, and
 * lets a step sequencer and MIDI events drive it. Recording and playback changes reach the
 * recorder and player through the forwarding methods here.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.AudioDevice;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthObject;
import com.softsynth.jsyn.SynthOutput;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import sl6w.inst.StreamSequencerEventHandler;
import sl6w.midi.RealTimeEventHandler;
import sl6w.midi.RealTimeMidiController;
import sl6w.sample.SampleBuffer;
import sl6w.sequence.SequenceListener;
import sl6w.sequence.StepSequencer;

public class Looper extends JFrame
{
    public SynthOutput output;
    public SynthOutput audioSource;

    SampleBuffer recorderBuffer;
    SampleBuffer overdubBuffer;
    Overdubber overdubber;
    LoopPlayer loopPlayer;
    LoopRecorder loopRecorder;

    JTextArea textarea = new JTextArea(10, 15);

    /**
     * bufferSizeFrames sets the length of both sample buffers and therefore the longest loop; main
     * passes the frame rate times a number of seconds.
     */
    public Looper(int bufferSizeFrames, SynthOutput audioSource)
    {
        super("SoftLooper");

        textarea.setText("w1r3s.und3r.t3ns10n");
        textarea.setEnabled(false);
        getContentPane().add(textarea);

        setSize(350, 100);
        setLocation(0, 100);
        setTitle("SoftLooper");
        show();

        this.audioSource = audioSource;
        recorderBuffer = new SampleBuffer(bufferSizeFrames);
        overdubBuffer = new SampleBuffer(bufferSizeFrames);

        overdubber = new Overdubber(overdubBuffer);

        // The same source feeds both paths, so a new take and an overdub layer come from the same
        // input without rewiring.
        this.audioSource.connect(overdubber.overdubSource);
        this.audioSource.connect(recorderBuffer.input);

        loopPlayer = new LoopPlayer(bufferSizeFrames, overdubber);
        // The player and overdubber get the finished take from the recorder, so both must exist
        // before the recorder is built.
        loopRecorder = new LoopRecorder(recorderBuffer,
                new LoopRecordListener[]{loopPlayer, overdubber});
        output = loopPlayer.output;
    }

    /**
     * Starts the player and overdubber before the two buffers; the recorder is not started here.
     */
    public void start()
    {
        loopPlayer.start();
        overdubber.start();
        recorderBuffer.start();
        overdubBuffer.start();
    }

    public LoopPlayer getLoopPlayer()
    {
        return loopPlayer;
    }

    public LoopRecorder getLoopRecorder()
    {
        return loopRecorder;
    }

    public Overdubber getOverdubber()
    {
        return overdubber;
    }

    public void overdubOn()
    {
        loopPlayer.overdubOn();
    }

    public void overdubOff()
    {
        loopPlayer.overdubOff();
    }

    public void undoOverdub()
    {
        loopPlayer.undoOverdub();
    }

    public void play()
    {
        loopPlayer.play();
    }

    public void stopPlaying()
    {
        loopPlayer.stopPlaying();
    }

    public void reverse(boolean reverse)
    {
        loopPlayer.reverse(reverse);
    }

    public void togglePlay()
    {
        loopPlayer.togglePlay();
    }

    public void record()
    {
        loopRecorder.record();
    }

    public void stopRecording()
    {
        loopRecorder.stopRecording();
    }

    /**
     * One control drives both actions: while the player is playing it turns overdub on or off, and
     * otherwise it starts or stops a fresh recording.
     */
    public void recordOrOverdub(boolean enable)
    {
        if (loopPlayer.playState == LoopPlayer.PLAYING) {
            if (enable)  {
                loopPlayer.overdubOn();
            }  else {
                loopPlayer.overdubOff();
            }
        }  else {
            if (enable) {
                loopRecorder.record();
            } else  {
                loopRecorder.stopRecording();
            }
        }
    }


    public static void main(String[] args)
    {

        Synth.requestVersion(142);
        Synth.initialize();
        // Opens audio at 44100 frames per second with two input channels and every output channel
        // of the default output device.
        Synth.start(0, 44100.0, AudioDevice.getDefaultInputDeviceID(), 2, AudioDevice.getDefaultOutputDeviceID(), AudioDevice.getMaxOutputChannels(AudioDevice.getDefaultOutputDeviceID()));

        SynthObject.enableTracking(true);
        // args[0] is the input channel index, args[1] the output channel index, and args[2] the
        // loop length in seconds, so 8 seconds at 44100 gives a 352800 frame buffer.
        ChannelIn input = new ChannelIn(Integer.parseInt(args[0]));
        Looper looper = new Looper((int) (Synth.getFrameRate() * Integer.parseInt(args[2])), input.output);

        // The recorder, overdubber and player all get the sequencer's step events, in this order.
        SequenceListener[] recListeners = {looper.getLoopRecorder(), looper.getOverdubber(), looper.getLoopPlayer()};
        StepSequencer sequencer = new StepSequencer(4, .01, recListeners);

        ChannelOut out = new ChannelOut(Integer.parseInt(args[1]));
        looper.output.connect(out.input);
        StreamSequencerEventHandler eventHandler = new StreamSequencerEventHandler(null, null,
                sequencer, null, null, null, null, null, looper);
        new RealTimeMidiController(new RealTimeEventHandler[]{eventHandler});
        looper.addKeyListener(eventHandler);

        // The input starts first so audio is flowing before the looper and sequencer begin
        // consuming it.
        input.start();
        looper.start();
        out.start();
        sequencer.start();
    }
}

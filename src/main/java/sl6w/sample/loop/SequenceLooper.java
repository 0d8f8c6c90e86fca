/*
 * Records live input into one of two tables in blocks read at each sequencer event, and plays the
 * other table as a loop. Starting and stopping a recording snap to the nearer sequencer event:
 * either at once, or as a request that sequenceEvent carries out. Stopping swaps the tables,
 * crossfades the end of the take with the audio from just before it, and requests playback.
 * Playback uses an envelope ramp, scaled and offset, to sweep a WaveShaper across only the
 * recorded part of the table.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.WaveShaper;
import com.softsynth.jsyn.util.SampleQueueInputStream;

import sl6w.sequence.SequenceListener;
import sl6w.util.dsp.Fade;

/**
 * A sequence-driven looper.  Will record on any sequence event requested.  The sequence rate passed in at
 * construction determines the length of audio read per sequence event.
 */
public class SequenceLooper extends SynthCircuit implements SequenceListener
{
    /**
     * Ten seconds of frames, which is the largest take and the size of each table.
     */
    public static final int BUFFER_SIZE = (int) (10d * Synth.getFrameRate());
    /**
     * Crossfade length in seconds, so 441 frames at 44100 frames per second.
     */
    public static final double FADE_SIZE = 0.01d;

    short[] incomingSamples;
    short[] recordSamples;
    short[] fadeIn = new short[(int) (FADE_SIZE * Synth.getFrameRate())];
    short[] fadeOut = new short[(int) (FADE_SIZE * Synth.getFrameRate())];
    short[] fade = new short[(int) (FADE_SIZE * Synth.getFrameRate())];
    private int lastIndex = 0;
    protected int tableSize = 0;

    private int autoStopCount = 0;
    private int autoStopLength = -1;
    int lastReadSize = 0;

    /**
     * One table plays while the other records; playingTable selects the one that plays.
     */
    SynthTable[] playbackTables = new SynthTable[2];

    int playingTable = 1;

    public SynthInput input;
    private SampleWriter_16F1 sampler;
    private AddUnit offset;
    private SampleQueueInputStream audioStream;
    private int recordState;
    private int playState;
    public static final int NOT_PLAYING = 0;
    public static final int PLAY_REQUEST = 1;
    public static final int PLAYING = 2;
    public static final int STOP_PLAY_REQUEST = 4;
    public static final int NOT_RECORDING = 0;
    public static final int RECORD_REQUEST = 1;
    public static final int RECORDING = 2;
    public static final int STOP_RECORDING_REQUEST = 3;
    private int tickRate = 0;
    private int lastSequenceTick = 0;
    protected EnvelopePlayer driver;
    protected SynthEnvelope driverEnvelope;
    private WaveShaper waveShaper;

    /**
     * Builds the recording and playback circuit.
     *
     * @param sequenceRate Used to establish the number of ticks between sequence events.
     */
    public SequenceLooper(double sequenceRate)
    {
        tickRate = (int) (sequenceRate * Synth.getTickRate());

        recordState = NOT_RECORDING;
        playState = NOT_PLAYING;
        waveShaper = new WaveShaper();
        sampler = new SampleWriter_16F1();
        audioStream = new SampleQueueInputStream(sampler.samplePort, BUFFER_SIZE, 1);
        driver = new EnvelopePlayer();
        driverEnvelope = new SynthEnvelope(new double[]{0d, -1d, 1d, 1d});
        offset = new AddUnit();
        driver.output.connect(offset.inputA);

        incomingSamples = new short[BUFFER_SIZE];
        recordSamples = new short[BUFFER_SIZE];
        playbackTables[0] = new SynthTable();
        playbackTables[1] = new SynthTable();

        playbackTables[0].allocate(BUFFER_SIZE);
        playbackTables[1].allocate(BUFFER_SIZE);
        waveShaper.tablePort.setTable(playbackTables[0]);

        offset.output.connect(waveShaper.input);
        add(driver);
        add(waveShaper);
        add(sampler);
        add(offset);
        addPort(input = sampler.input);
        output = waveShaper.output;
    }

    public void setSequenceRate(double rate)
    {
        tickRate = (int) (rate * Synth.getTickRate());
    }

    // copies the tail of the last read block into the given fade buffer
    protected void fillFadeRegion(short[] fade)
    {
        // When the last block is no longer than the fade buffer, nothing is copied and the old
        // contents stay.
        if (lastReadSize > fade.length) {
            for (int i = lastReadSize - fade.length, j = 0; i < lastReadSize; i++, j++) {
                fade[j] = incomingSamples[i];
            }
        }
    }

    public void start()
    {
        super.start();
        audioStream.start(0);
    }

    /**
     * The take stops on its own after the given number of recorded blocks, counted by doRecord.
     */
    public synchronized void autoStopRecord(int steps)
    {
        if (recordState == NOT_RECORDING) {
            autoStopLength = steps;
            autoStopCount = 0;
            record();
        }
    }

    /**
     * Starts recording now if closer to the last sequencer event, otherwise requests it for the next event.
     */
    public synchronized void record()
    {
        if (recordState == NOT_RECORDING) {
            int tick = Synth.getTickCount();
            System.out.println("rec");
            // Compares the ticks since the last event with the ticks to the next one; with
            // tickRate 100, the last event at tick 1000 and now 1030, 30 is less than 70 and
            // recording starts at once.
            if (tick - lastSequenceTick < (lastSequenceTick + tickRate) - tick) {
                doRecord();
            } else {
                recordState = RECORD_REQUEST;
            }
        }
    }

    public synchronized void stopRecording()
    {
        if (recordState == RECORDING) {
            int tick = Synth.getTickCount();
            if (tick - lastSequenceTick < (lastSequenceTick + tickRate) - tick) {
                doStopRecording();
                // Playback is only requested; the next sequenceEvent calls play().
                playState = PLAY_REQUEST;
            } else {
                recordState = STOP_RECORDING_REQUEST;
            }
        }
    }

    protected void doRecord()
    {
        recordState = RECORDING;
        // Abs of playingTable minus 1 maps 0 to 1 and 1 to 0, so writing goes to the table that is
        // not playing.
        int recTable = Math.abs(playingTable - 1);
        // The block written is the one read at the latest event, so recording at once still
        // captures audio from the current step.
        // A take that reaches the end of the table keeps its first BUFFER_SIZE frames.
        int writeSize = Math.min(lastReadSize, BUFFER_SIZE - lastIndex);
        playbackTables[recTable].write(lastIndex, incomingSamples, 0, writeSize);
        lastIndex += writeSize;
        if (autoStopLength > 0)
            autoStopCount++;
    }

    protected void doStopRecording()
    {
        recordState = NOT_RECORDING;
        tableSize = lastIndex;
        lastIndex = 0;
        autoStopLength = -1;
        // The table just recorded becomes the playing table, and lastIndex restarts at 0 for the
        // next take in the other table.
        playingTable = Math.abs(playingTable - 1);
        addFade(playbackTables[playingTable]);
    }

    /**
     * Blends the take's last samples with the audio from just before the take and overwrites the
     * final fade frames of the table, so the wrap back to the start is smooth.
     */
    protected void addFade(SynthTable table)
    {
        fillFadeRegion(fadeOut);
        Fade.equalPowerFade(fadeIn, fadeOut, fade);
        table.write(tableSize - fade.length, fade, 0, fade.length);
    }

    protected void runDriver()
    {
        driver.envelopePort.queueLoop(driverEnvelope);
    }

    public void play()
    {
        playState = PLAYING;
        waveShaper.tablePort.setTable(playbackTables[playingTable]);
        // Running the envelope at frame rate over tableSize makes one -1 to 1 sweep last exactly
        // the take's duration.
        double rate = Synth.getFrameRate() / tableSize;
        driver.rate.set(rate);

        // Scaling by segment and offsetting by segment - 1 maps the sweep to -1 through 2*segment
        // - 1, so only the recorded part of the table is read; half a buffer gives -1 through 0.
        double segment = tableSize / (double) BUFFER_SIZE;
        driver.amplitude.set(segment);
        offset.inputB.set(segment - 1d);
        // Clears any queued envelope so the new sweep starts right away from the beginning.
        driver.envelopePort.clear();
        runDriver();
    }

    public void stopPlaying()
    {
        driver.envelopePort.clear();
    }

    /**
     * Called whenever a new step is reached in the sequencer.
     */
    public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate)
    {
        // keep the tail of the previous block for the fade-in before it is overwritten
        if (recordState == NOT_RECORDING || recordState == RECORD_REQUEST) {
            fillFadeRegion(fadeIn);
        }

        // Each event drains the frames for one sequence step, tickRate ticks times frames per
        // tick, from the input stream.
        lastReadSize = audioStream.read(incomingSamples, 0, this.tickRate * Synth.getFramesPerTick());

        if (recordState == RECORD_REQUEST || recordState == RECORDING) {
            doRecord();
        }
        else if (recordState == STOP_RECORDING_REQUEST) {
            doStopRecording();
            playState = PLAY_REQUEST;
        }

        // autoStopLength is -1 when auto-stop is not set and autoStopCount stays 0 then, so the
        // two only match during an auto-stop take.
        if (autoStopCount == autoStopLength) {
            doStopRecording();
            playState = PLAY_REQUEST;
        }
        // Timestamp used by record and stopRecording to decide which event is nearer.
        lastSequenceTick = Synth.getTickCount();

        if (playState == PLAY_REQUEST) {
            play();
        }
    }
}

/*
 * Layers new audio onto an already recorded loop and keeps an undo copy of the loop as it was
 * before the pass. Input goes through a gain that ramps between 0 and 1 into a SampleBuffer, so
 * overdubbing only switches that gain. Sequencer events are counted through each loop pass. On the
 * second event the seam is taken from the track driver's position, and the recorded audio up to
 * the seam is mixed into the table. On the first event of the next pass the rest, from the seam to
 * the end, is mixed in with a crossfade that wraps into the start of the loop. loopRecordDone,
 * setTrackTable and setTrackDriver must all have been called before overdubbing works.
 */
package sl6w.sample.loop;

import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthTable;

import sl6w.sample.SampleBuffer;
import sl6w.sequence.SequenceListener;
import sl6w.util.IntWrapper;
import sl6w.util.dsp.Fade;

public class Overdubber
        extends SynthCircuit
        implements SequenceListener, LoopRecordListener, OverdubListener
{
    /**
     * Ramp time of the input gain, so the overdub feed fades in or out over 7 ms instead of
     * switching on or off at once.
     */
    public static final double SLEW_RATE_SECS = .007d;
    public SynthInput overdubSource;

    LinearLag slew;
    MultiplyUnit slewScalar;
    SampleBuffer sampler;
    short[] sampleData;
    short[] fadeOutData;
    short[] tableData;
    short[] undoData;
    SynthTable trackTable;

    int overdubState = OVERDUB_OFF;
    public static final int OVERDUB_OFF = 0;
    public static final int OVERDUB_ON = 1;
    public static final int OVERDUB_OFF_REQUEST = 2;

    int seamTablePos = -1;
    /**
     * Held in a wrapper because getSampleData is given the same object, and the position is read
     * again after that call.
     */
    IntWrapper sampleSeamPos = new IntWrapper(-1);
    /**
     * Index in tableData where the loop starts; the loop fills the array from here to its end.
     */
    int tableStart = -1;
    int bufferSizeFrames;
    int loopLengthEvents;
    int eventCounter;
    EnvelopePlayer trackDriver;

    public Overdubber(SampleBuffer sampler)
    {
        bufferSizeFrames = sampler.getBufferSizeFrames();
        sampleData = new short[bufferSizeFrames];
        fadeOutData = new short[bufferSizeFrames];
        undoData = new short[bufferSizeFrames];
        this.sampler = sampler;

        slew = new LinearLag();
        slew.time.set(SLEW_RATE_SECS);
        slewScalar = new MultiplyUnit();
        slew.output.connect(slewScalar.inputB);
        slewScalar.output.connect(this.sampler.input);

        addPort(overdubSource = slewScalar.inputA);
        add(slew);
        add(slewScalar);
    }

    public void start()
    {
        super.start();
        sampler.start();
    }

    public void setTrackTable(SynthTable table)
    {
        trackTable = table;
    }

    /**
     * Opening the gain and taking the undo copy happen together, so undo restores the loop as it
     * was before this pass began.
     */
    public synchronized void overdubOn()
    {
        slew.input.set(1d);
        // save the current state of the loop for the undo feature
        System.arraycopy(tableData, tableStart, undoData, tableStart, tableData.length - tableStart);
        overdubState = OVERDUB_ON;
    }

    /**
     * overdubOff completes with/without completing fades correctly, dependent on whether it's called early or late in
     * the loop envelope.  If early in the loop env., the sampleSeamPos will already have been reset when it's reached.
     * So we want to use this information to determine what's been recorded at the seam.  Otherwise, the sampleSeamPos
     * is automatically reset at the start of the new loop to -1.  -- keep this in mind when modifying this stuff.
     */
    public synchronized void overdubOff()
    {
        // Only the gain closes here; the state is OVERDUB_OFF_REQUEST, so the next segment write
        // in sequenceEvent still mixes in what was recorded and then finishes the switch to off.
        slew.input.set(0d);
        overdubState = OVERDUB_OFF_REQUEST;
    }

    /**
     * Mixes the recorded audio from seamTablePos to the end of the loop, then wraps the crossfade
     * into the first FADE_FRAMES after tableStart.
     */
    void overdubFinalLoopSection()
    {
        int firstSegmentSeam = sampleSeamPos.getValue();
        sampleData = sampler.getSampleData(sampleSeamPos);
        int writeSize, sampleFrameStart;
        // With no earlier seam the section is taken from the tail of sampleData; for example a
        // 1000 frame table with the seam at 600 takes the last 400 samples.
        writeSize = tableData.length - seamTablePos;
        if (firstSegmentSeam != -1) {
            int offset = sampler.getDistanceBetweenSampleLocations(firstSegmentSeam, sampleSeamPos.getValue());
            sampleFrameStart = sampleData.length - offset;
        }  else  {
            sampleFrameStart = sampleData.length - writeSize;
        }
        // Fades out the last FADE_FRAMES samples into fadeOutData so the loop end does not click.
        Fade.equalPowerFadeOut(sampleData, fadeOutData, LoopRecorder.FADE_FRAMES, sampleData.length - LoopRecorder.FADE_FRAMES);
        writeSize = 0;
        for (int i = seamTablePos, j = sampleFrameStart; i < tableData.length && j != fadeOutData.length; i++, j++, writeSize++) {
            if (j >= sampleData.length - LoopRecorder.FADE_FRAMES) {
                tableData[i] = clip(tableData[i] + fadeOutData[j]);
            }   else  {
                tableData[i] = clip(tableData[i] + sampleData[j]);
            }
        }
        // Only the frames actually mixed are written back, since the loop can stop early when
        // sampleData runs out.
        trackTable.write(seamTablePos, tableData, seamTablePos, writeSize);
        // The same tail, now faded in, is added to the start of the loop, so the end of the layer
        // crosses over the loop boundary.
        Fade.equalPowerFadeIn(sampleData, sampleData, LoopRecorder.FADE_FRAMES, sampleData.length - LoopRecorder.FADE_FRAMES);
        for (int i = tableStart, j = sampleData.length - LoopRecorder.FADE_FRAMES; i < tableStart + LoopRecorder.FADE_FRAMES; i++, j++) {
            tableData[i] = clip(tableData[i] + sampleData[j]);
        }
        trackTable.write(tableStart, tableData, tableStart, LoopRecorder.FADE_FRAMES);
    }


    /**
     * Mixes the audio recorded since the start of the pass into the table, from tableStart up to
     * the seam, with a fade-in on its first FADE_FRAMES samples, or on all of them when fewer.
     */
    void overdubFirstSegment()
    {
        // a -1 here means no seam in sampler at moment, i.e. the start of this loop
        int lastSegmentSeam = sampleSeamPos.getValue();
        sampleData = sampler.getSampleData(sampleSeamPos);
        int writeSize, sampleFrameStart;
        // For example tableStart 200 with the seam at 600 asks for 400 frames.
        writeSize = seamTablePos - tableStart;
        if (lastSegmentSeam != -1) {
            int offset = sampler.getDistanceBetweenSampleLocations(lastSegmentSeam, sampleSeamPos.getValue());
            sampleFrameStart = sampleData.length - offset;
        }  else  {
            sampleFrameStart = sampleData.length - writeSize;
        }
        int segmentEnd = tableStart + writeSize;
        Fade.equalPowerFadeIn(sampleData, sampleData, Math.min(LoopRecorder.FADE_FRAMES, sampleData.length - sampleFrameStart), sampleFrameStart);
        writeSize = 0;
        for (int i = tableStart, j = sampleFrameStart; i < segmentEnd && j != sampleData.length; i++, j++, writeSize++) {
            tableData[i] = clip(tableData[i] + sampleData[j]);
        }
        // Moves the seam to where writing actually stopped, so overdubFinalLoopSection carries on
        // from the last frame written.
        seamTablePos = tableStart + writeSize;
        trackTable.write(tableStart, tableData, tableStart, writeSize);
    }


    public synchronized void sequenceEvent(int sequencePosition, int eventTime, int tickRate)
    {
        // want to do the second to last one first so that the loop goes by as though there was no interruption
        eventCounter++;
        if (trackDriver != null) {
            if (eventCounter == 2) {
                // first encounters, calculate the seam location
                seamTablePos = (int) (((trackDriver.output.get() + 1d) * .5) * bufferSizeFrames);
                if (overdubState != OVERDUB_OFF) {
                    overdubFirstSegment();
                    // A pending off request finishes once its recorded audio has been written, and
                    // the seam is cleared to -1 for the next overdub.
                    if (overdubState == OVERDUB_OFF_REQUEST) {
                        sampleSeamPos.setValue(-1);
                        overdubState = OVERDUB_OFF;
                    }
                }
            } else if (eventCounter == 1 && seamTablePos != -1) {
                // Before the first seam of a take nothing is mixed; the first segment takes it.
                if (overdubState != OVERDUB_OFF) {
                    overdubFinalLoopSection();
                    if (overdubState == OVERDUB_OFF_REQUEST) {
                        sampleSeamPos.setValue(-1);
                        overdubState = OVERDUB_OFF;
                    }
                }
            }
        }

        // Resetting to 0 at the loop length makes the next event count 1, which writes the final
        // section of the pass just ended.
        if (eventCounter >= loopLengthEvents) {
            eventCounter = 0;
        }
    }

    /** A mixed sum past the 16-bit range is held at its edge. */
    static short clip(int sum)
    {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
    }

    public int getBufferSizeFrames()
    {
        return bufferSizeFrames;
    }

    /**
     * The loop sits at the end of loopData; a 1000 frame array holding a 700 frame take gives
     * tableStart 300. A new take has no seam until its second event.
     */
    public void loopRecordDone(short[] loopData, int frameLength, int sequenceEventLength, int preFadeFrames)
    {
        tableData = loopData;
        tableStart = loopData.length - frameLength;
        loopLengthEvents = sequenceEventLength;
        seamTablePos = -1;
    }

    public void setTrackDriver(EnvelopePlayer trackDriver)
    {
        this.trackDriver = trackDriver;
    }

    /**
     * Copies only frames from startFrameChanged up to but not including endFrameChanged, keeping
     * the local copy in step with changes made elsewhere.
     */
    public void overdubbed(short[] newTableData, int startFrameChanged, int endFrameChanged)
    {
        for (int i = startFrameChanged; i < endFrameChanged; i++) {
            tableData[i] = newTableData[i];
        }
    }

    protected void setEventCounter(int eventCounter)
    {
        this.eventCounter = eventCounter;
    }

    /**
     * Puts the pre-overdub copy back in both the playing table and the local array, from
     * tableStart to the end.
     */
    public synchronized void undo()
    {
        trackTable.write(tableStart, undoData, tableStart, undoData.length - tableStart);
        System.arraycopy(undoData, tableStart, tableData, tableStart, tableData.length - tableStart);
    }
}

package sl6w.sample.loop;

import static org.junit.Assert.*;

import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthSample;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sl6w.Fields;
import sl6w.sample.SampleBuffer;
import sl6w.sequence.StepSequencer;

public class LooperTest {

	/**
	 * The window that Looper.main opens, found among the open frames.
	 */
	static Looper soft;

	@BeforeClass
	public static void softLooper() {
		Looper.main(new String[] {"0", "1", "2"});
		for (Frame f : Frame.getFrames()) if (f instanceof Looper) soft = (Looper) f;
	}

	@AfterClass
	public static void stop() {
		((StepSequencer) Fields.get(soft.getKeyListeners()[0], "sequencer")).stopSequencer();
	}

	static void fill(SampleBuffer buffer, int value) {
		SynthSample sample = (SynthSample) Fields.get(buffer, "sample");
		short[] data = new short[sample.getNumFrames()];
		java.util.Arrays.fill(data, (short) value);
		sample.write(data);
	}

	static short[] data(com.softsynth.jsyn.SynthTable table) {
		short[] data = new short[table.getNumFrames()];
		table.read(0, data, 0, data.length);
		return data;
	}

	/**
	 * One step goes to the recorder, the overdubber and the player, in that order, all at the same
	 * tick.
	 */
	static void step(Looper looper, int position, int tickRate) {
		int now = Synth.getTickCount();
		looper.getLoopRecorder().sequenceEvent(position, now, tickRate);
		looper.getOverdubber().sequenceEvent(position, now, tickRate);
		looper.getLoopPlayer().sequenceEvent(position, now, tickRate);
	}

	/** Starts the looper and records a take of four steps at the given level. */
	static void take(Looper looper, int level, int tickRate) throws Exception {
		// Step 0 comes before the record request, and the test expects RECORDING at once.
		looper.start();
		step(looper, 0, tickRate);
		looper.recordOrOverdub(true);
		assertEquals(LoopRecorder.RECORDING, looper.getLoopRecorder().recordState);
		fill(looper.recorderBuffer, level);
		for (int i = 1; i <= 4; i++) {
			// At about 689 ticks a second (44100 / 64), tickRate * 1000 / 689 is one step in
			// milliseconds, so 40 ticks gives 58 ms; the positions run 1, 2, 3, 0.
			Thread.sleep(tickRate * 1000 / 689);
			step(looper, i % 4, tickRate);
		}
		looper.recordOrOverdub(false);
		// If the stop is still pending, one more step completes it.
		if (looper.getLoopRecorder().recordState == LoopRecorder.STOP_REQUEST) step(looper, 1, tickRate);
	}

	static void key(int code, boolean press) {
		KeyEvent e = new KeyEvent(soft, press ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		// Every key listener on the shared looper gets the event directly.
		for (java.awt.event.KeyListener l : soft.getKeyListeners()) {
			if (press) l.keyPressed(e); else l.keyReleased(e);
		}
	}

	@Test
	public void softLooperKeysRecordOverdubOverTheLoopStartUndoPlayAndStop() throws Exception {
		key(KeyEvent.VK_R, true);
		int state = soft.getLoopRecorder().recordState;
		assertTrue(state == LoopRecorder.RECORDING || state == LoopRecorder.RECORD_REQUEST);
		// Holding R for 1200 ms records a take, and the release must lead to playback within 300
		// ms.
		Thread.sleep(1200);
		key(KeyEvent.VK_R, false);
		Thread.sleep(300);
		assertEquals(LoopPlayer.PLAYING, soft.getLoopPlayer().playState);
		// held for longer than the loop, so the overdub goes on over the loop's start
		key(KeyEvent.VK_R, true);
		Thread.sleep(1500);
		key(KeyEvent.VK_R, false);
		// Each key is pressed and released in turn, 100 ms apart; at the end the player is stopped
		// but the sequencer thread still runs.
		int[] keys = {KeyEvent.VK_U, KeyEvent.VK_P, KeyEvent.VK_P, KeyEvent.VK_S, KeyEvent.VK_D, KeyEvent.VK_A};
		for (int code : keys) {
			key(code, true);
			key(code, false);
			Thread.sleep(100);
		}
		assertEquals(LoopPlayer.NOT_PLAYING, soft.getLoopPlayer().playState);
		StepSequencer sequencer = (StepSequencer) Fields.get(soft.getKeyListeners()[0], "sequencer");
		assertTrue("the sequencer keeps stepping", ((Thread) Fields.get(sequencer, "t")).isAlive());
	}

	@Test
	public void overdubStraightAfterTheTakeClipsAndStopFadesTheSoundingVoice() throws Exception {
		// The table is one second long, since its frame count equals the frame rate.
		Looper looper = new Looper((int) Synth.getFrameRate(), new ChannelIn(0).output);
		int tickRate = 40;
		take(looper, 30000, tickRate);
		Overdubber overdubber = looper.getOverdubber();
		overdubber.overdubOn();
		// 30000 plus 10000 is 40000, which is above Short.MAX_VALUE (32767), so the mixed frame
		// must clip.
		fill(looper.overdubBuffer, 10000);
		step(looper, 1, tickRate);
		step(looper, 2, tickRate);
		LoopPlayer player = looper.getLoopPlayer();
		// seamTablePos - 1 is the last frame that the overdub has mixed in.
		assertEquals("held at the 16-bit edge", Short.MAX_VALUE, data(player.loopTable1)[overdubber.seamTablePos - 1]);
		looper.stopPlaying();
		assertEquals("the sounding voice fades out", 0., player.fader1.input.get(), 0.);
	}

	@Test
	public void aTakeLongerThanTheTableKeepsItsFirstFrames() {
		// Same-named classes from two packages get the same test: autoStopRecord(12) followed by
		// 13 steps makes the take overrun, and both must keep tableSize at BUFFER_SIZE.
		SequenceLooper looper = new SequenceLooper(1.);
		sl6w.sample.SequenceLooper other = new sl6w.sample.SequenceLooper(1.);
		looper.start();
		other.start();
		looper.autoStopRecord(12);
		other.autoStopRecord(12);
		for (int i = 0; i < 13; i++) {
			looper.sequenceEvent(i, 0, 0);
			other.sequenceEvent(i, 0, 0);
		}
		assertEquals(SequenceLooper.BUFFER_SIZE, looper.tableSize);
		assertEquals(SequenceLooper.BUFFER_SIZE, Fields.get(other, "tableSize"));
	}

	@Test
	public void recordPlayOverdubAndUndo() throws Exception {
		int frames = (int) Synth.getFrameRate();
		Looper looper = new Looper(frames, new ChannelIn(0).output);
		int tickRate = 40;
		take(looper, 1000, tickRate);
		LoopRecorder recorder = looper.getLoopRecorder();
		assertEquals(LoopRecorder.NOT_RECORDING, recorder.recordState);
		int loopFrames = recorder.numFrames;
		assertTrue(loopFrames > LoopRecorder.FADE_FRAMES && loopFrames < frames);
		LoopPlayer player = looper.getLoopPlayer();
		assertEquals(LoopPlayer.PLAY_REQUEST, player.playState);
		short[] table = data(player.loopTable1);
		// The take sits at the end of the table, so index frames - loopFrames - 1 lies just before
		// it and frames - loopFrames / 2 lies inside it.
		assertEquals("before the loop all is zeroed", 0, table[frames - loopFrames - 1]);
		assertEquals("the loop holds the take", 1000, table[frames - loopFrames / 2]);

		// A step turns the PLAY_REQUEST into PLAYING.
		step(looper, 2, tickRate);
		assertEquals(LoopPlayer.PLAYING, player.playState);
		assertSame(player.loopTable1, ((com.softsynth.jsyn.WaveShaper) Fields.get(player, "waveShaper1")).tablePort.getTable());
		assertEquals(1, player.driver1.envelopePort.getEntries().size());
		double[] ramp = new double[4];
		// Two envelope frames come back as duration and value pairs, so ramp[1] is the start value
		// and ramp[3] the end value.
		player.driverEnvelope.read(0, ramp, 0, 2);
		assertEquals(1., ramp[3], 0.);
		// The ramp ends at 1, the table end, and starts the loop length less the fade further
		// back, where the whole table counts as 2: a 44100-frame table with 11025 frames left
		// after the fade gives 1 - 0.5 = 0.5.
		assertEquals(1 - 2. * (loopFrames - LoopRecorder.FADE_FRAMES) / frames, ramp[1], 1e-9);

		// A record request during playback becomes an overdub.
		looper.recordOrOverdub(true);
		assertEquals(Overdubber.OVERDUB_ON, looper.getOverdubber().overdubState);
		fill(looper.overdubBuffer, 10);
		Thread.sleep(40);
		step(looper, 3, tickRate);
		Overdubber overdubber = looper.getOverdubber();
		int seam = overdubber.seamTablePos;
		assertTrue(seam > overdubber.tableStart);
		// The expected 1010 is 1000 from the take plus 10 from the overdub.
		assertEquals("the layer is mixed in up to the seam", 1010, data(player.loopTable1)[seam - 1]);
		// Undo puts the take's value back at the same frame.
		looper.undoOverdub();
		assertEquals(1000, data(player.loopTable1)[seam - 1]);
		looper.reverse(true);
		// The reversed ramp is read only after continueLoop runs at the current tick.
		player.continueLoop(Synth.getTickCount());
		player.driverEnvelope.read(0, ramp, 0, 2);
		assertEquals("reversed, the ramp runs down from the table end", 1., ramp[1], 0.);
		looper.stopPlaying();
		assertEquals(LoopPlayer.NOT_PLAYING, player.playState);
	}
}

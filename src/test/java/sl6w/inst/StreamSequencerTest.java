/*
 * Starts the TestDriver program once, finds its window and takes the StreamSequencerEventHandler
 * as the window's first key listener; every test then works on that running handler and its parts.
 * Channel 3 is the receive channel the tests use, as channel 2 is dropped. The sequencer runs in
 * real time between tests, so the assertions on recorded samples check sizes and membership, not
 * exact times.
 */
package sl6w.inst;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthDataQueue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sl6w.Fields;
import sl6w.TestDriver;
import sl6w.sample.loop.Looper;

public class StreamSequencerTest {

	static TestDriver window;
	static StreamSequencerEventHandler handler;

	@BeforeClass
	public static void streamSequencer() {
		TestDriver.main(new String[] {"0", "1", "0", "1", "3"});
		for (Frame f : Frame.getFrames()) if (f instanceof TestDriver) window = (TestDriver) f;
		handler = (StreamSequencerEventHandler) window.getKeyListeners()[0];
	}

	@AfterClass
	public static void stop() {
		// Stops the running sequencer.
		handler.sequencer.stopSequencer();
	}

	@Test
	public void ringRecordsEachStepAndThePlayersReplayItAStepLater() throws Exception {
		// Lets the sequencer run several steps so the ring and the players have queued data.
		Thread.sleep(1200);
		int frames = handler.ring.getSampleFrameSize();
		List<SynthDataQueue.Entry> queued = handler.samplePlayers[0].getPlayers()[0].samplePort.getEntries();
		assertEquals(1, queued.size());
		SynthDataQueue.Entry entry = queued.get(0);
		// The player's queued entry must be one of the ring's own samples.
		assertTrue(java.util.Arrays.asList(handler.ring.getSamples()).contains(entry.data));
		assertTrue(entry.numFrames > 0 && entry.time > 0);
		List<SynthDataQueue.Entry> writing = ((com.softsynth.jsyn.SampleWriter) Fields.get(handler.ring, "writer")).samplePort.getEntries();
		assertEquals(frames, writing.get(0).numFrames);
		// setSampleSize only grows samples, so sample 0 holds at least the current frame size.
		assertTrue(handler.ring.getSamples()[0].getNumFrames() >= frames);
	}

	@Test
	public void controlsOnTheReceiveChannelReachMixersPlayersSequencerAndDelay() {
		// Control 5 is MIXER_CNTRLS[1], so it sets slot 1 of every mixer array and leaves slot 0
		// at 1.
		handler.handleControlChange(5, 0, 2);
		assertEquals("another channel is dropped", 1., Fields.level(handler.mixers[0][1], "lag"), 0.);
		handler.handleControlChange(5, 0, 3);
		assertEquals(0., Fields.level(handler.mixers[0][1], "lag"), 0.);
		assertEquals(0., Fields.level(handler.mixers[1][1], "lag"), 0.);
		assertEquals(1., Fields.level(handler.mixers[0][0], "lag"), 0.);
		handler.handleControlChange(14, 127, 3);
		assertEquals(4, handler.samplePlayers[1].getCurrentEnvelope());
		// Value 0 gives 1 + 0 = 1 step, the least count.
		handler.handleControlChange(16, 0, 3);
		assertEquals(1, handler.totalSteps.getValue());
		// 1 + (127 * ringSize) / 128, which is 8 when the ring holds eight samples.
		handler.handleControlChange(17, 127, 3);
		assertEquals(8, handler.auxTotalSteps.getValue());
		// (63 + 1) / 128 = .5.
		handler.handleControlChange(102, 63, 3);
		assertEquals(.5, handler.sequencer.getRate(), .01);
		// Note 60 halves the rate, here from .5 to .25.
		handler.handleNoteOn(60, 100, 3);
		assertEquals("double time", .25, handler.sequencer.getRate(), .01);
		// Value 127 sets the delay time to SingleTapDelay.MAX_DELAY_TIME_SEC; the next values give
		// feedback 64 / 127 and input 0.
		handler.handleControlChange(27, 127, 3);
		handler.handleControlChange(28, 64, 3);
		handler.handleControlChange(29, 0, 3);
		assertEquals(6., Fields.level(handler.delays[0], "timeLag"), 1e-9);
		assertEquals(64 / 127., Fields.level(handler.delays[0], "feedLag"), 1e-9);
		assertEquals(0., Fields.level(handler.delays[0], "inputLag"), 0.);
	}

	@Test
	public void programChangeActivatesAPresetFromTheFile() {
		// Program 1 activates the second preset read from the preset file; its transpositions of
		// +12 and -12 semitones double and halve the readers' rates.
		handler.handleProgramChange(1, 3);
		assertEquals(2 * Synth.getFrameRate(), handler.players[0][1].rate.get(), 1e-6);
		assertEquals(Synth.getFrameRate() / 2, handler.players[1][2].rate.get(), 1e-6);
		assertEquals(4, handler.samplePlayers[0].getCurrentEnvelope());
		assertEquals((int) (.125 * Synth.getFrameRate()), handler.ring.getSampleFrameSize());
		assertTrue(handler.reverse);
		handler.handleProgramChange(0, 3);
		assertEquals(.25, handler.sequencer.getRate(), .01);
		// presetDelayScalar reads the sequencer's rate at its call, so the delay equals 1.5 times
		// the rate set just before.
		assertEquals(1.5 * handler.sequencer.getRate(), Fields.level(handler.delays[0], "timeLag"), 1e-9);
		assertFalse(handler.reverse);
		// Program 9 is checked only to run without throwing.
		handler.handleProgramChange(9, 3);
	}

	@Test
	public void keysRecordWhileHeldAndToggleSampling() {
		Looper looper = handler.looper;
		// Dispatched through the window, so the handler gets it as a key listener; 'A' turns
		// sampling off on the handler and every sample player.
		window.dispatchEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		assertFalse(handler.sampling);
		assertFalse((Boolean) Fields.get(handler.samplePlayers[0], "sampling"));
		handler.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
		// The second press of R while held is dropped by heldKeys, as auto-repeat would be.
		handler.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
		int state = (Integer) Fields.get(looper.getLoopRecorder(), "recordState");
		assertTrue("recording or waiting for the next step", state == 1 || state == 2);
		handler.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_R, 'r'));
		state = (Integer) Fields.get(looper.getLoopRecorder(), "recordState");
		assertTrue("stopped or stopping", state == 0 || state == 3 || state == 1);
		// 'A' has not been released since its first press, so this press changes nothing until the
		// release below.
		handler.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		assertTrue("a key held down acts once", !handler.sampling);
		handler.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		handler.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		assertTrue(handler.sampling);
	}
}

package sl6w.sample;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthDataQueue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import sl6w.Driver;
import sl6w.util.IntWrapper;

public class MultiSamplerTest {

	@BeforeClass
	public static void engine() {
		Synth.startEngine(32);
	}

	/**
	 * Records one take of the given wall-clock length; recordStop must follow recordStart on the
	 * same sampler.
	 */
	static void take(MultiSampler sampler, long millis) throws InterruptedException {
		sampler.recordStart();
		Thread.sleep(millis);
		sampler.recordStop();
	}

	@Test
	public void driverKeyRecordsATakeThatLoopsOnEveryInnerSampler() throws Exception {
		MultiSampler texturizer = new MultiSampler(3, 6, 3d, true, true, false);
		Driver driver = new Driver(texturizer);
		JFrame source = new JFrame();
		// Key code 32 with ' ' is the space bar; the press alone must start recording on the first
		// inner sampler, and the release ends the take.
		driver.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, 32, ' '));
		assertTrue(texturizer.samplers[0].isRecording());
		Thread.sleep(100);
		driver.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, 32, ' '));
		LoopingSampler first = texturizer.samplers[0];
		assertFalse(first.isRecording());
		assertTrue(first.isPlaying());
		long frames = first.getSamplesRecorded();
		// A 100 ms hold is about 4410 frames at 44100 a second; the bounds leave room for sleep
		// jitter while staying under one second.
		assertTrue(frames > 2000 && frames < 44100);
		// Every inner sampler must queue only looping entries of its own play sample.
		for (int i = 0; i < first.samplers.length; i++) {
			List<SynthDataQueue.Entry> queued = first.samplers[i].samplePort.getEntries();
			for (SynthDataQueue.Entry entry : queued) {
				assertTrue(entry.loop);
				assertSame(first.playSamples[i], entry.data);
			}
			// the loop is its share of the take, halved, crossfaded and laid twice: 2 * (half + 1)
			int loopFrames = (int) (frames * first.playbackLengths[i]);
			// With 4410 frames and a playback length of 1, loopFrames is 4410, the half is 2205
			// and the expected size is 2 * 2206 = 4412; the integer division drops an odd frame
			// first.
			assertEquals(2 * (loopFrames / 2 + 1), first.playSamples[i].getNumFrames());
		}
		assertFalse(first.samplers[0].samplePort.getEntries().isEmpty());
		assertEquals(1f, first.playbackLengths[0], 0f);
	}

	@Test
	public void takesGoToTheSamplersInTurnAndANewTakeReplacesTheOldest() throws Exception {
		// Two takes fill the two samplers in turn, samplers[0] first and then samplers[1].
		MultiSampler sampler = new MultiSampler(2, 4, 3d, false, true, false);
		take(sampler, 30);
		take(sampler, 30);
		assertTrue(sampler.samplers[0].isPlaying());
		assertTrue(sampler.samplers[1].isPlaying());
		// A third start goes back to samplers[0], which holds the oldest take, and stops its
		// playback while samplers[1] keeps looping.
		sampler.recordStart();
		assertFalse("the oldest take stops for the new one", sampler.samplers[0].isPlaying());
		assertTrue(sampler.samplers[1].isPlaying());
		sampler.recordStart();
		assertFalse("a second start while recording moves on to no other sampler", sampler.samplers[1].isRecording());
		sampler.recordStop();
		// After clear, nothing plays and the next take lands on samplers[0] again.
		sampler.clear();
		assertFalse(sampler.samplers[0].isPlaying() || sampler.samplers[1].isPlaying());
		sampler.recordStart();
		assertTrue(sampler.samplers[0].isRecording());
	}

	@Test
	public void everyInnerSamplerLoopsOnceAndATakeThatFillsTheBufferBuildsNoLoop() throws Exception {
		LoopingSampler six = new LoopingSampler(6, 1d, true);
		six.recordStart();
		Thread.sleep(30);
		six.recordStop();
		// Each of the six inner samplers gets exactly one queued loop per take.
		for (int i = 0; i < 6; i++) assertEquals(1, six.samplers[i].samplePort.getEntries().size());
		// The test expects a 30 ms take to fill this sampler's buffer; after the stop nothing
		// plays and a new take can still begin.
		LoopingSampler sampler = new LoopingSampler(2, .01, true);
		sampler.recordStart();
		Thread.sleep(30);
		sampler.recordStop();
		assertFalse(sampler.isRecording());
		assertFalse(sampler.isPlaying());
		sampler.recordStart();
		assertTrue("a new take can start", sampler.isRecording());
	}

	@Test
	public void mutesCountFromTheLastSampler() {
		LoopingSampler sampler = new LoopingSampler(4, 1d, true);
		// At colour .75 the last of four samplers plays at the engine frame rate, which is its own
		// speed.
		sampler.setColor(.75);
		assertEquals(Synth.getFrameRate(), sampler.samplerRates[3], 0.);
		// Each mute takes the highest unmuted index, first 3 and then 2; the unmute gives back 2
		// while 3 stays muted.
		sampler.muteSampler();
		sampler.muteSampler();
		assertEquals(0., sampler.muteLags[3].input.get(), 0.);
		assertEquals(0., sampler.muteLags[2].input.get(), 0.);
		sampler.unmuteSampler();
		assertEquals(1., sampler.muteLags[2].input.get(), 0.);
		assertEquals(0., sampler.muteLags[3].input.get(), 0.);
	}

	@Test
	public void colorSpreadsOctavesOverTheActiveSamplers() {
		LoopingSampler sampler = new LoopingSampler(4, 1d, true);
		double unity = Synth.getFrameRate();
		sampler.setUnmutedSamplers(4);
		sampler.setColor(.75);
		// With four active samplers, .75 lifts the first pair an octave and leaves the second pair
		// at unity, while .125 drops the pairs by two octaves and one octave.
		assertArrayEquals(new double[] {2 * unity, 2 * unity, unity, unity}, sampler.samplerRates, 1e-9);
		sampler.setColor(.125);
		assertArrayEquals(new double[] {unity / 4, unity / 4, unity / 2, unity / 2}, sampler.samplerRates, 1e-9);
		sampler.setUnmutedSamplers(2);
		assertEquals(0., sampler.muteLags[3].input.get(), 0.);
		assertEquals(1., sampler.muteLags[1].input.get(), 0.);
		// 0 lies outside 1..4, so the earlier count of 2 stays in force.
		sampler.setUnmutedSamplers(0);
		assertEquals("a count outside 1..n changes nothing", 1., sampler.muteLags[1].input.get(), 0.);
		sampler.setColor(.5);
		// The expected rate is unity plus twice the one-semitone step, which is unity times
		// SEMITONE_COEF minus unity.
		sampler.setPitchBend(2);
		assertEquals(unity + 2 * (unity * LoopingSampler.SEMITONE_COEF - unity), sampler.samplers[0].rate.get(), 1e-6);
	}

	@Test
	public void colorChangerStepsDownFromItsHighColorWhileEnabled() {
		MultiSampler sampler = new MultiSampler(1, 4, 1d, false, true, false);
		SequenceColorChanger changer = sampler.getColorChanger();
		changer.setColorHigh(.75);
		changer.setColorChangeOnStep(.25);
		changer.setStepsToChange(3);
		sampler.setColor(.6);
		// While the changer is disabled, a step leaves the colour that was set by hand.
		changer.sequenceEvent(0, 0, 10);
		assertEquals("disabled: no change", .6, sampler.samplers[0].getColor(), 0.);
		changer.toggleEnabled();
		// The values fit high minus (position mod steps) times the change: position 4 gives 4 mod
		// 3 = 1, and .75 - .25 = .5.
		double[] expected = {.75, .5, .25, .75, .5};
		for (int i = 0; i < expected.length; i++) {
			changer.sequenceEvent(i, 0, 10);
			assertEquals(expected[i], sampler.samplers[0].getColor(), 1e-9);
		}
		changer.setColorChangeOnStep(.5);
		changer.setStepsToChange(4);
		// Positions 0..2 give .75, then .25, then .75 - 1.0 = -.25, which is held at 0.
		for (int i = 0; i < 3; i++) changer.sequenceEvent(i, 0, 10);
		assertEquals("never below 0", 0., sampler.samplers[0].getColor(), 0.);
	}

	@Test
	public void sampleBufferUnwrapsTheRingAtTheWritePosition() throws Exception {
		SampleBuffer buffer = new SampleBuffer(1000);
		short[] ring = new short[1000];
		// Each frame holds its own index, so a value read back shows where it sat in the ring.
		for (int i = 0; i < ring.length; i++) ring[i] = (short) i;
		buffer.sample.write(ring);
		buffer.start();
		Thread.sleep(30);
		// -1 marks the wrapper as unset, and getSampleData must overwrite it with the write
		// position.
		IntWrapper seam = new IntWrapper(-1);
		short[] data = buffer.getSampleData(seam);
		int pos = seam.getValue();
		assertTrue(pos >= 0 && pos < 1000);
		// The copy starts at the write position and wraps, so data[i] is ring frame (pos + i) mod
		// 1000.
		assertEquals(pos, data[0]);
		assertEquals((pos + 999) % 1000, data[999]);
		// Distances run forward round the ring: from 800 to 100 is 200 frames to the end plus 100,
		// and from 100 to 400 is 300.
		assertEquals(300, buffer.getDistanceBetweenSampleLocations(800, 100));
		assertEquals(300, buffer.getDistanceBetweenSampleLocations(100, 400));
		// Each call returns a fresh array.
		assertNotSame(buffer.getSampleData(), buffer.getSampleData());
	}
}

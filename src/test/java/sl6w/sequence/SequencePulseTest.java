package sl6w.sequence;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthDataQueue;

import java.util.List;

import org.junit.Test;

import sl6w.Fields;

public class SequencePulseTest {

	@Test
	public void pulseHeightEncodesTheStepAndTheProxyDecodesIt() throws Exception {
		Synth.startEngine(32);
		SequencePulseGenereator pulser = new SequencePulseGenereator(1, 8);
		// Step 2 of 8 gives a height of (2 + 1) / 8 = .375, and the offset input is that height
		// minus 1.
		pulser.sequenceEvent(2, Synth.getTickCount(), 400);
		assertEquals(.375, pulser.player.amplitude.get(), 0.);
		assertEquals(.375 - 1, pulser.offset.inputB.get(), 0.);
		List<SynthDataQueue.Entry> queued = pulser.player.envelopePort.getEntries();
		assertEquals(2, queued.size());
		assertSame(pulser.pulseStart, queued.get(0).data);
		assertSame(pulser.pulseEnd, queued.get(1).data);
		// The end entry must lie at least 195 ticks past the clock reading taken here, inside the
		// 400-tick step.
		assertTrue(queued.get(1).time >= Synth.getTickCount() + 195);

		final int[] handed = {-1};
		SequencerProxy proxy = new SequencerProxy(1, new SequenceListener[] {
				(position, time, tickRate) -> handed[0] = position}, 8);
		pulser.output.connect(proxy.input);
		proxy.start();
		Thread.sleep(60);
		proxy.stop();
		// The proxy keeps the step as a long.
		assertEquals(2L, Fields.get(proxy, "step"));
		assertEquals("the step reaches the listeners", 2, handed[0]);
	}

	@Test
	public void aSequencerMadeLateStillWaitsForItsFirstStep() throws Exception {
		Synth.startEngine(32);
		// The clock runs about 480 ticks before the sequencer exists, and none of them may turn
		// into steps.
		Thread.sleep(700);
		final int[] seen = new int[1];
		StepSequencer sequencer = new StepSequencer(4, .1, new SequenceListener[] {
				(position, time, tickRate) -> seen[0]++});
		sequencer.start();
		Thread.sleep(200);
		sequencer.stopSequencer();
		assertEquals("no burst of steps", 0, seen[0]);
	}

	@Test
	public void doubleTimeReturnsToTheNormalRateOnAnEvenStep() throws Exception {
		Synth.startEngine(32);
		final int[] seen = new int[1];
		StepSequencer sequencer = new StepSequencer(4, .02, new SequenceListener[] {
				new SequenceListener() {
					public void sequenceEvent(int position, int time, int tickRate) { seen[0]++; }
				}});
		int normal = sequencer.tickRate;
		sequencer.doubleTime();
		assertEquals(normal / 2, sequencer.tickRate);
		sequencer.start();
		Thread.sleep(700);
		sequencer.halfTime();
		Thread.sleep(200);
		// Halving back uses the truncated double-time rate, so a normal rate of 27 would give 13
		// and then 26.
		assertEquals("truncated when halved", (normal / 2) * 2, sequencer.tickRate);
		sequencer.stopSequencer();
		assertTrue(seen[0] > 4);
		assertTrue(sequencer.step >= 0 && sequencer.step < 4);
	}
}

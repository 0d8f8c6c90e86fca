/*
 * Checks that SequenceClickLight queues a click envelope only on the events an accent key picks,
 * and none at all after space.
 */
package sl6w.gui;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class SequenceClickLightTest {

	int clicks(SequenceClickLight light) {
		return light.player.envelopePort.getEntries().size();
	}

	@Test
	public void accentKeysPickWhichEventsClickAndSpaceMutes() {
		Synth.startEngine(32);
		SequenceClickLight light = new SequenceClickLight();
		// After the '2' key (code 50) the expected pattern clicks on every second event, starting
		// at event 0.
		light.keyPressed(new KeyEvent(light, KeyEvent.KEY_PRESSED, 0, 0, 50, '2'));
		int[] expected = {1, 0, 1, 0, 1};
		for (int i = 0; i < expected.length; i++) {
			// Clearing the port first makes clicks count only this event's entries.
			light.player.envelopePort.clear();
			light.sequenceEvent(i, 100 * i, 100);
			assertEquals("event " + i, expected[i], clicks(light));
		}
		assertEquals(5, light.clickJobQueueLength);
		light.keyPressed(new KeyEvent(light, KeyEvent.KEY_PRESSED, 0, 0, 32, ' '));
		light.player.envelopePort.clear();
		light.sequenceEvent(5, 500, 100);
		light.sequenceEvent(6, 600, 100);
		assertEquals(0, clicks(light));
		light.dispose();
	}
}

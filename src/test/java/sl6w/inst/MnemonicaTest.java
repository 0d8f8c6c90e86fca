/*
 * Drives one KeyboardMultiSampler, built once for all tests, through its MIDI input and event
 * handler. The tests cover the record and play notes, the channel filter on controls and programs,
 * control numbers remapped from a file, the pitch bend byte, the sustainer keys and the console
 * window. The instance and the handler's static control numbers are shared by every test, so a
 * test that changes a static number puts it back when it ends.
 */
package sl6w.inst;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.PrintStream;

import javax.sound.midi.ShortMessage;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.softsynth.jsyn.Synth;

import sl6w.midi.RealTimeEventHandler;
import sl6w.midi.RealTimeMidiController;

import sl6w.util.gui.ConsoleRedirectFrame;
import sl6w.util.gui.ConsoleRedirectRunnable;

public class MnemonicaTest {

	static KeyboardMultiSampler mnemonica;

	static void midi(int command, int channel, int data1, int data2) throws Exception {
		// Passes -1 as the time stamp.
		mnemonica.midiApp.send(new ShortMessage(command, channel, data1, data2), -1);
	}

	/**
	 * Key 0's first LoopingSampler, read from MultiSampler's private samplers field; it takes the
	 * first recording because nextSampler starts at 0.
	 */
	static sl6w.sample.LoopingSampler firstLooper() {
		return ((sl6w.sample.LoopingSampler[]) sl6w.Fields.get(mnemonica.samplers[0], "samplers"))[0];
	}

	@BeforeClass
	public static void mnemonica() throws Exception {
		Synth.startEngine(32);
		mnemonica = new KeyboardMultiSampler(2, 8, 10.0, 2, 5, false);
	}

	@Test
	public void recordKeyTakesAndPlayKeyOpensTheEnvelope() throws Exception {
		// Note 48 on channel 1 starts a take even though controls from that channel are dropped.
		midi(ShortMessage.NOTE_ON, 1, 48, 100);
		assertTrue("notes come from any channel", firstLooper().isRecording());
		// Gives the take some length before it stops.
		Thread.sleep(60);
		midi(ShortMessage.NOTE_OFF, 1, 48, 0);
		assertFalse(firstLooper().isRecording());
		midi(ShortMessage.NOTE_ON, 5, 62, 90);
		assertEquals(1., mnemonica.playEnvs[1].input.get(), 0.);
		// A note on with velocity 0 counts as a note off.
		midi(ShortMessage.NOTE_ON, 5, 62, 0);
		assertEquals("velocity 0 releases", 0., mnemonica.playEnvs[1].input.get(), 0.);
	}

	@Test
	public void controlsAndProgramsOnlyFromTheReceiveChannel() throws Exception {
		// Channel 4 is not the receive channel, so key 0's amplitude stays at .7.
		midi(ShortMessage.CONTROL_CHANGE, 4, KeyboardSamplerEventHandler.FADER1_CNTRL, 127);
		assertEquals(.7, mnemonica.getKeySamplerAmplitude(0).get(), 0.);
		midi(ShortMessage.CONTROL_CHANGE, 5, KeyboardSamplerEventHandler.FADER1_CNTRL, 127);
		assertEquals(1., mnemonica.getKeySamplerAmplitude(0).get(), 0.);
		boolean enabled = mnemonica.samplers[0].getColorChanger().isEnabled();
		// Key 0's color changer is toggled, so the check compares against its state before the
		// program.
		midi(ShortMessage.PROGRAM_CHANGE, 5, KeyboardSamplerEventHandler.SPEED_CHANGER1_PGM, 0);
		assertEquals(!enabled, mnemonica.samplers[0].getColorChanger().isEnabled());
		midi(ShortMessage.CONTROL_CHANGE, 5, KeyboardSamplerEventHandler.SEQ_RATE_CNTRL, 127);
		assertEquals(1., mnemonica.getSequencer().getRate(), .01);
	}

	@Test
	public void controlFileNumbersRemapTheControls() throws Exception {
		// A second handler on the same instrument whose name parser can take control numbers from
		// text lines.
		KeyboardSamplerEventHandler handler = new KeyboardSamplerEventHandler(mnemonica);
		try {
			// The line moves fader 4 to control 50 by setting the static FADER4_CNTRL, which the
			// finally block resets to 35.
			handler.nameParser.parseFile(new java.util.ArrayList<>(java.util.List.of("FADER4_CNTRL: 50")));
			handler.handleControlChange(50, 0, 0);
			assertEquals(0., mnemonica.getKeySamplerAmplitude(3).get(), 0.);
			// Control 35, fader 4's number before the remap, must leave key 3's amplitude at 0.
			handler.handleControlChange(35, 127, 0);
			assertEquals("the old number no longer acts", 0., mnemonica.getKeySamplerAmplitude(3).get(), 0.);
		} finally {
			KeyboardSamplerEventHandler.FADER4_CNTRL = 35;
		}
	}

	@Test
	public void pitchBendHandsOnItsHighByte() throws Exception {
		final int[] bend = {-1};
		// The proxy records the first argument of handlePitchBend and returns null for every
		// method.
		RealTimeEventHandler recorder = (RealTimeEventHandler) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {RealTimeEventHandler.class}, (proxy, method, args) -> {
					if (method.getName().equals("handlePitchBend")) bend[0] = (Integer) args[0];
					return null;
				});
		// The message has 5 as its first data byte and 100 as its second; the handler gets only
		// 100.
		new RealTimeMidiController(new RealTimeEventHandler[] {recorder})
				.send(new ShortMessage(ShortMessage.PITCH_BEND, 0, 5, 100), -1);
		assertEquals(100, bend[0]);
	}

	@Test
	public void sustainerMapsKeysToAMonophonicLineAndColorChangers() throws Exception {
		// Channel 0 notes reach the sustainer: each key opens one play envelope.
		midi(ShortMessage.NOTE_ON, 0, 36, 100);
		assertEquals(1., mnemonica.playEnvs[0].input.get(), 0.);
		midi(ShortMessage.NOTE_OFF, 0, 36, 0);
		assertEquals("the key's release is ignored", 1., mnemonica.playEnvs[0].input.get(), 0.);
		// Key 44 moves the line to envelope 1 and closes envelope 0, and also enables key 3's
		// color changer, which key 40 disables again.
		midi(ShortMessage.NOTE_ON, 0, 44, 100);
		assertEquals(1., mnemonica.playEnvs[1].input.get(), 0.);
		assertEquals(0., mnemonica.playEnvs[0].input.get(), 0.);
		assertTrue(mnemonica.samplers[3].getColorChanger().isEnabled());
		midi(ShortMessage.NOTE_ON, 0, 40, 100);
		assertFalse(mnemonica.samplers[3].getColorChanger().isEnabled());
		midi(ShortMessage.NOTE_ON, 0, 41, 100);
		assertEquals("41 sends all notes off", 0., mnemonica.playEnvs[2].input.get(), 0.);
	}

	@Test
	public void consoleFlagOpensTheConsoleWindowWithTheOutput() throws Exception {
		// The redirect replaces System.out and System.err, so both are saved here and put back in
		// finally.
		PrintStream out = System.out, err = System.err;
		try {
			// The -c flag is taken out of the arguments and opens a console window titled
			// Mnemonica.
			String[] args = ConsoleRedirectRunnable.extractConsoleRedirectArgument(
					new String[] {"-f", "-c", "0", "1", "5"}, "Mnemonica");
			assertArrayEquals(new String[] {"-f", "0", "1", "5"}, args);
			System.out.println("input channel: 0 assigned.");
			// Waits for text that reached the Swing thread's queue before it to be shown.
			SwingUtilities.invokeAndWait(() -> { });
			ConsoleRedirectFrame console = null;
			for (Frame f : Frame.getFrames()) if (f instanceof ConsoleRedirectFrame) console = (ConsoleRedirectFrame) f;
			assertEquals("Mnemonica", console.getTitle());
			JTextArea log = (JTextArea) find(console.getContentPane(), JTextArea.class);
			assertTrue(log.getText().contains("input channel: 0 assigned."));
			// "par", a flush, then "tial" must still appear as one line, so a flush alone does not
			// end a line.
			System.out.print("par");
			SwingUtilities.invokeAndWait(() -> { });
			System.out.flush();
			System.out.println("tial");
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue("a flush shows no partial line", log.getText().contains("partial\n"));
			console.dispose();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	/**
	 * Depth-first search for the first component of the given type, or null when there is none.
	 */
	static java.awt.Component find(java.awt.Container c, Class<?> type) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) return child;
			if (child instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}

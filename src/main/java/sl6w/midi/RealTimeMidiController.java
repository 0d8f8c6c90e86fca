/*
 * Bridges MidiShare to an array of RealTimeEventHandler objects. The constructor opens a MidiShare
 * client, connects it both ways with MidiShare's own reference 0, and ends the process if the
 * native library or the connection fails. Open installs an input filter, and ReceiveAlarm decodes
 * each event that passes it by type and hands it to every handler in array order before freeing
 * it.
 */
package sl6w.midi;

import grame.midishare.Midi;
import grame.midishare.MidiAppl;
import grame.midishare.MidiException;

public class RealTimeMidiController extends MidiAppl {

	RealTimeEventHandler[] handlers;
	
	public RealTimeMidiController(RealTimeEventHandler[] inHandlers) {		

		handlers = inHandlers;
		
		try {
			// Loading the native binding can throw UnsatisfiedLinkError; it is caught so the
			// process exits with a message instead of continuing without MIDI.
			Midi.Share();
		}
		catch (UnsatisfiedLinkError e) {	// CATCH THIS ERROR SO THAT THE JRE WON'T CRASH
			e.printStackTrace();
			System.err.println("\nMidiShare Java API probably not installed properly,"+
							   " grame.midishare.Midi.Share() aborted.\n"+e);
			System.exit(0);
		}
		try {
			Open("sl6w.midi.RealTimeMidiController");
			// Links MidiShare (reference 0) to this client and this client back to it; only the
			// incoming link is checked before reporting success.
			Midi.Connect(0, this.refnum, 1);
			Midi.Connect(this.refnum, 0, 1);
			if (Midi.IsConnected(0, this.refnum) != 1) throw new MidiException();
		} 
		catch (MidiException e) {
			System.err.println("unable to setup midi application, quiting");
			e.printStackTrace();
			System.exit(0);
		}
		System.out.println("CONNECTED TO MIDISHARE");

	}
		
	public void Open(String name) throws MidiException {
		super.Open(name);
		// The filter is rebuilt right after super.Open on every Open call.
		configureFilter();				
	}
	
	protected void configureFilter() {
		int i;
		// Starts by rejecting all 256 ports, accepting all 256 types and all 16 channels; the two
		// calls after the loops then allow only port 0 and drop type 15.
		for (i = 0; i < 256; i++) { 
			Midi.AcceptPort(filter, i, 0);
			Midi.AcceptType(filter, i, 1); 
		}
		for (i = 0; i < 16; i++) { 
			Midi.AcceptChan(filter, i, 1); 
		}	
		Midi.AcceptPort(filter, 0, 1);
		Midi.AcceptType(filter, 15, 0);
	}
	
	/**
	 * Runs for each event that passes the filter; handlers get plain ints, and types other than
	 * the six cases below reach no handler.
	 */
	public void ReceiveAlarm(int event) {

		int i;
		
		switch (Midi.GetType(event)) {

		case Midi.typeKeyOn:
			for (i = 0; i < handlers.length; i++) {
				handlers[i].handleNoteOn(Midi.GetData0(event), Midi.GetData1(event), Midi.GetChan(event));
			}
			break;

		case Midi.typeKeyOff:
		for (i = 0; i < handlers.length; i++) {
				handlers[i].handleNoteOff(Midi.GetData0(event), Midi.GetData1(event), Midi.GetChan(event));
			}	
			break;
			
		case Midi.typeChanPress:
			for (i = 0; i < handlers.length; i++) {
				handlers[i].handleChannelPressure(Midi.GetData0(event), Midi.GetChan(event));
			}	
			break;

		case Midi.typeCtrlChange:
			for (i = 0; i < handlers.length; i++) {
				handlers[i].handleControlChange(Midi.GetData0(event), Midi.GetData1(event), Midi.GetChan(event));
			}	
			break;

		case Midi.typeProgChange:
			for (i = 0; i < handlers.length; i++) {
				handlers[i].handleProgramChange(Midi.GetData0(event), Midi.GetChan(event));
			}	
			break;
	
		case Midi.typePitchWheel:
			// The second data byte is the bend's most significant part.
			for (i = 0; i < handlers.length; i++) {
				handlers[i].handlePitchBend(Midi.GetData1(event), Midi.GetChan(event));
			}	
			break;
			
		default: 
			break;
		}
		// The event is freed once after dispatch, whatever its type, including ignored ones.
		Midi.FreeEv(event);
	}
	
}

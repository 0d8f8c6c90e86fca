/*
 * Stand-in for a MidiShare client application; see Midi. Open gives it a reference number and an
 * input filter that starts by refusing everything. As a javax.sound.midi Receiver it takes the
 * messages the host hands on, and each one its filter accepts reaches ReceiveAlarm as an event.
 */
package grame.midishare;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

public class MidiAppl implements Receiver
{
    public int refnum = -1;
    public int filter = -1;

    public void Open(String name) throws MidiException
    {
        if (!Midi.Share()) throw new MidiException();
        filter = Midi.newFilter();
        refnum = Midi.open(this);
    }

    public void ReceiveAlarm(int event)
    {
        Midi.FreeEv(event);
    }

    public void send(MidiMessage message, long timeStamp)
    {
        if (!(message instanceof ShortMessage)) return;
        int event = Midi.event((ShortMessage) message);
        if (event != 0 && Midi.accepts(filter, 0, Midi.GetType(event), Midi.GetChan(event))) {
            ReceiveAlarm(event);
        }
    }

    public void close()
    {
    }
}

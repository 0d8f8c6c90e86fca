/*
 * Stand-in for the MidiShare native MIDI host, written for this project from its callers. Client
 * 0 is the host itself: Share() connects every MIDI input device that javax.sound.midi finds to
 * it, and the host hands each message on to the clients it is connected to. An event is one int
 * that packs type, channel and two data bytes; it needs no freeing.
 */
package grame.midishare;

import java.util.ArrayList;
import java.util.HashSet;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

public class Midi
{
    public static final int typeKeyOn = 1;
    public static final int typeKeyOff = 2;
    public static final int typeCtrlChange = 4;
    public static final int typeProgChange = 5;
    public static final int typeChanPress = 6;
    public static final int typePitchWheel = 7;

    /** index = refnum; slot 0 is the host */
    static final ArrayList<MidiAppl> clients = new ArrayList<MidiAppl>();
    static final HashSet<Integer> connections = new HashSet<Integer>();
    /** index = filter; each holds the accepted ports, types and channels */
    static final ArrayList<boolean[][]> filters = new ArrayList<boolean[][]>();

    public static synchronized boolean Share()
    {
        if (clients.isEmpty()) {
            clients.add(null);
            for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
                try {
                    MidiDevice device = MidiSystem.getMidiDevice(info);
                    if (device instanceof Sequencer || device instanceof Synthesizer
                            || device.getMaxTransmitters() == 0) continue;
                    device.open();
                    device.getTransmitter().setReceiver(new Receiver() {
                        public void send(MidiMessage message, long timeStamp) { fromHost(message, timeStamp); }
                        public void close() { }
                    });
                } catch (MidiUnavailableException e) {
                    System.err.println("MIDI input " + info.getName() + " unavailable: " + e.getMessage());
                }
            }
        }
        // Returns true even when no MIDI input was found or no device could be opened, whereas
        // MidiShare's Share tells whether MidiShare is installed.
        return true;
    }

    static void fromHost(MidiMessage message, long timeStamp)
    {
        for (MidiAppl client : openClients()) {
            if (IsConnected(0, client.refnum) == 1) client.send(message, timeStamp);
        }
    }

    static synchronized ArrayList<MidiAppl> openClients()
    {
        ArrayList<MidiAppl> open = new ArrayList<MidiAppl>(clients);
        open.remove(0);
        return open;
    }

    static synchronized int open(MidiAppl client)
    {
        clients.add(client);
        return clients.size() - 1;
    }

    static synchronized int newFilter()
    {
        filters.add(new boolean[3][256]);
        return filters.size() - 1;
    }

    static synchronized boolean accepts(int filter, int port, int type, int chan)
    {
        boolean[][] f = filters.get(filter);
        return f[0][port] && f[1][type] && f[2][chan];
    }

    public static synchronized void Connect(int source, int destination, int state)
    {
        if (state != 0) connections.add(source * 65536 + destination);
        else connections.remove(source * 65536 + destination);
    }

    public static synchronized int IsConnected(int source, int destination)
    {
        return connections.contains(source * 65536 + destination) ? 1 : 0;
    }

    public static synchronized void AcceptPort(int filter, int port, int state)
    {
        filters.get(filter)[0][port] = state != 0;
    }

    public static synchronized void AcceptType(int filter, int type, int state)
    {
        filters.get(filter)[1][type] = state != 0;
    }

    public static synchronized void AcceptChan(int filter, int chan, int state)
    {
        filters.get(filter)[2][chan] = state != 0;
    }

    /** Packs a channel message into an event, or returns 0 for a message that has no type here. */
    static int event(ShortMessage message)
    {
        int type;
        switch (message.getCommand()) {
            case ShortMessage.NOTE_ON: type = typeKeyOn; break;
            case ShortMessage.NOTE_OFF: type = typeKeyOff; break;
            case ShortMessage.CONTROL_CHANGE: type = typeCtrlChange; break;
            case ShortMessage.PROGRAM_CHANGE: type = typeProgChange; break;
            case ShortMessage.CHANNEL_PRESSURE: type = typeChanPress; break;
            case ShortMessage.PITCH_BEND: type = typePitchWheel; break;
            default: return 0;
        }
        return (type << 24) | (message.getChannel() << 16) | (message.getData1() << 8) | message.getData2();
    }

    public static int GetType(int event)
    {
        return event >>> 24;
    }

    public static int GetChan(int event)
    {
        return (event >> 16) & 0xff;
    }

    public static int GetData0(int event)
    {
        return (event >> 8) & 0xff;
    }

    public static int GetData1(int event)
    {
        return event & 0xff;
    }

    public static void FreeEv(int event)
    {
    }
}

/*
 * Callback contract for MIDI channel messages: each method gets the decoded data values plus the
 * channel, and ALL_CHANNELS (-1) is the value for receiving on every channel.
 */
package sl6w.midi;

public interface RealTimeEventHandler {

   public static final int ALL_CHANNELS = -1;

   public void setReceiveChannel(int channel);
   
   void handleProgramChange(int value, int channel);
   void handlePitchBend(int value, int channel);
   void handleControlChange(int number, int value, int channel);
   void handleNoteOn(int pitch, int value, int channel);
   void handleNoteOff(int pitch, int value, int channel);
   void handleChannelPressure(int value, int channel);

}

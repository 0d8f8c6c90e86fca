/*
 * Starts the JSyn audio engine at FRAME_RATE, using the default input and output devices. Both
 * methods run the same steps in the same order: request a version, initialize, start, then enable
 * object tracking. They differ only in the input channel count: a fixed two, or the maximum the
 * default input device reports.
 */
package sl6w.util.dsp;

import com.softsynth.jsyn.AudioDevice;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthObject;

public
class SynthEngineUtil
{
    /**
     * Public and non-final, so any code can change the rate; a change affects only engines started
     * afterwards.
     */
    public static double FRAME_RATE = 44100.0d;
    
    public static
    void startSynthEngineTwoInputChannels()
    {
        // Request specific version of SoftSynth. This helps guarantee
        // that the version of your developed patch matches the version
        // being run to play it.
        Synth.requestVersion( 142 );
        Synth.initialize();
        // Output uses every channel the default output device reports.
        Synth.start(
            0,
            FRAME_RATE,
            AudioDevice.getDefaultInputDeviceID(),
            2,
            AudioDevice.getDefaultOutputDeviceID(),
            AudioDevice.getMaxOutputChannels(
                AudioDevice.getDefaultOutputDeviceID()
                )
            );
            
    // Turn on support for interactive editing.
        SynthObject.enableTracking( true );
    }
    
    public static
    void startSynthEngineAllChannels()
    {
        // Request specific version of SoftSynth. This helps guarantee
        // that the version of your developed patch matches the version
        // being run to play it.
        Synth.requestVersion( 142 );
        Synth.initialize();
        // Here the input channel count is the default input device's maximum, unlike the fixed two
        // in the method above.
        Synth.start(
            0,
            FRAME_RATE,
            AudioDevice.getDefaultInputDeviceID(),
            AudioDevice.getMaxInputChannels (AudioDevice.getDefaultInputDeviceID()),
            AudioDevice.getDefaultOutputDeviceID(),
            AudioDevice.getMaxOutputChannels(AudioDevice.getDefaultOutputDeviceID())
            );
            
    // Turn on support for interactive editing.
        SynthObject.enableTracking( true );
    }
}

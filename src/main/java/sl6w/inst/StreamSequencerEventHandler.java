/*
 * Turns MIDI events and key presses into actions on the StreamSequencer's parts: the per-slot
 * mixers, the sample players' readers and envelopes, the ring's sample size, the players' step
 * counts, the step sequencer, the delays and the looper. Each part may be null, as in the
 * SoftLooper, which hands in only the sequencer and the looper; the actions on a missing part do
 * nothing. Notes and keys share one set of actions: a held record note or key records or
 * overdubs until released, the others act when pressed. It also loads the presets from
 * STREAMSEQUENCER_PRESET and, as their listener, a program change activates the preset with that
 * number. Messages from a channel other than the one given to setReceiveChannel are dropped; the
 * default of -1 accepts every channel.
 */
package sl6w.inst;

import com.softsynth.jsyn.SampleReader_16V1;
import com.softsynth.jsyn.Synth;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import sl6w.delay.SingleTapDelay;
import sl6w.midi.RealTimeEventHandler;
import sl6w.mix.MixerChannel;
import sl6w.preset.SequencerPreset;
import sl6w.preset.SequencerPresetListener;
import sl6w.preset.SequencerPresetReader;
import sl6w.sample.RingSampler;
import sl6w.sample.loop.Looper;
import sl6w.sequence.SequenceSamplePlayer;
import sl6w.sequence.StepSequencer;
import sl6w.util.IntWrapper;

public class StreamSequencerEventHandler implements RealTimeEventHandler, KeyListener, SequencerPresetListener {

    /**
     * One level control per ring slot; each sets that slot on every mixer array.
     */
    public static int[] MIXER_CNTRLS           = { 1, 5, 4, 6, 35, 33, 34, 22 };
    public static int  ENVELOPE_CNTRL          = 14;
    public static int  SAMPLE_SIZE_CNTRL       = 15;
    public static int  STEPS_CNTRL             = 16;
    public static int  AUX_STEPS_CNTRL         = 17;
    public static int  DELAY_TIME_CNTRL        = 27;
    public static int  DELAY_FEEDBACK_CNTRL    = 28;
    public static int  DELAY_INPUT_CNTRL       = 29;
    public static int  SEQ_RATE_CNTRL          = 102;

    public static int  RECORD_NOTE             = 48;
    public static int  PLAY_NOTE               = 50;
    public static int  STOP_NOTE               = 52;
    public static int  UNDO_NOTE               = 53;
    public static int  REVERSE_NOTE            = 55;
    public static int  DOUBLE_TIME_NOTE        = 60;
    public static int  HALF_TIME_NOTE          = 62;
    public static int  STEP_NOW_NOTE           = 64;
    public static int  SAMPLING_NOTE           = 65;

    /** Ramp time of delay time changes. */
    public static double DELAY_SLEW_SECS       = .05;

    MixerChannel[][]        mixers;
    SampleReader_16V1[][]   players;
    StepSequencer           sequencer;
    RingSampler             ring;
    SequenceSamplePlayer[]  samplePlayers;
    IntWrapper              totalSteps;
    IntWrapper              auxTotalSteps;
    SingleTapDelay[]        delays;
    Looper                  looper;

    int                     midiChannel            = ALL_CHANNELS;
    boolean                 sampling               = true;
    boolean                 reverse                = false;
    /** The sequencer's rate when the handler was built, which the tempo multiplier scales. */
    double                  baseRate;
    ArrayList               presets;
    /** Keys held down, so that a key's auto-repeat acts only once. */
    HashSet                 heldKeys               = new HashSet();

    public StreamSequencerEventHandler ( MixerChannel[][] mixers, SampleReader_16V1[][] players,
    StepSequencer sequencer, RingSampler ring, SequenceSamplePlayer[] samplePlayers,
    IntWrapper totalSteps, IntWrapper auxTotalSteps, SingleTapDelay[] delays, Looper looper ) {
        this.mixers = mixers;
        this.players = players;
        this.sequencer = sequencer;
        this.ring = ring;
        this.samplePlayers = samplePlayers;
        this.totalSteps = totalSteps;
        this.auxTotalSteps = auxTotalSteps;
        this.delays = delays;
        this.looper = looper;
        baseRate = sequencer.getRate();

        SequencerPresetReader reader = new SequencerPresetReader();
        try {
            reader.parseConfigFile();
        } catch ( IOException iox ) {
            System.err.println( "Unable to read Preset File: " + iox.getMessage());
        }
        presets = reader.getPresetList();
    }

    public void setReceiveChannel ( int channel ) {
        midiChannel = channel;
    }

    boolean acceptsChannel ( int channel ) {
        return midiChannel == ALL_CHANNELS  ||  midiChannel == channel;
    }

    /**
     * The action of a note or key: on is true when it goes down and false when it comes up.
     */
    void noteAction ( int note, boolean on ) {
        if ( note == RECORD_NOTE ) {
            if ( looper != null ) looper.recordOrOverdub( on );
        }
        else if ( !on ) {
            return;
        }
        else if ( note == PLAY_NOTE ) {
            if ( looper != null ) looper.togglePlay();
        }
        else if ( note == STOP_NOTE ) {
            if ( looper != null ) looper.stopPlaying();
        }
        else if ( note == UNDO_NOTE ) {
            if ( looper != null ) looper.undoOverdub();
        }
        else if ( note == REVERSE_NOTE ) {
            setReverse( !reverse );
        }
        else if ( note == DOUBLE_TIME_NOTE ) {
            sequencer.doubleTime();
        }
        else if ( note == HALF_TIME_NOTE ) {
            sequencer.halfTime();
        }
        else if ( note == STEP_NOW_NOTE ) {
            sequencer.stepNow();
        }
        else if ( note == SAMPLING_NOTE ) {
            sampling = !sampling;
            System.out.println( "sampling: " + sampling );
            if ( samplePlayers != null ) {
                for ( int i = 0; i < samplePlayers.length; i++ ) samplePlayers[ i ].setSampling( sampling );
            }
        }
    }

    void setReverse ( boolean reverse ) {
        this.reverse = reverse;
        if ( looper != null ) looper.reverse( reverse );
    }

    void setSampleSize ( double seconds ) {
        System.out.println( "sample size: " + seconds );
        if ( ring != null ) ring.setSampleSize( seconds );
        if ( samplePlayers != null ) {
            for ( int i = 0; i < samplePlayers.length; i++ ) samplePlayers[ i ].setSampleSize( seconds );
        }
    }

    void setEnvelope ( int envelope ) {
        if ( samplePlayers != null ) {
            for ( int i = 0; i < samplePlayers.length; i++ ) samplePlayers[ i ].setCurrentEnvelope( envelope );
        }
    }

    void setDelayTime ( double seconds ) {
        if ( delays != null ) {
            for ( int i = 0; i < delays.length; i++ ) delays[ i ].setDelayTime( seconds, DELAY_SLEW_SECS );
        }
    }

    /** Scales 0..127 to a step count from 1 to the ring size. */
    void setSteps ( IntWrapper steps, int value ) {
        if ( steps != null  &&  ring != null ) {
            steps.setValue( 1 + ( value * ring.getRingSize()) / 128 );
            System.out.println( "steps: " + steps.getValue());
        }
    }

    public void handleNoteOn ( int pitch, int velocity, int channel ) {
        if ( !acceptsChannel( channel )) return;
        noteAction( pitch, velocity > 0 );
    }

    public void handleNoteOff ( int pitch, int velocity, int channel ) {
        if ( !acceptsChannel( channel )) return;
        noteAction( pitch, false );
    }

    public void handleControlChange ( int cntrl, int value, int channel ) {
        if ( !acceptsChannel( channel )) return;
        double  normalValue  = value / 127.0;

        for ( int i = 0; i < MIXER_CNTRLS.length; i++ ) {
            if ( cntrl == MIXER_CNTRLS[ i ]  &&  mixers != null ) {
                for ( int m = 0; m < mixers.length; m++ ) {
                    if ( i < mixers[ m ].length ) mixers[ m ][ i ].setLevel( normalValue );
                }
            }
        }
        if ( cntrl == ENVELOPE_CNTRL ) {
            setEnvelope(( value * SequenceSamplePlayer.TOTAL_ENVELOPES ) / 128 );
        }
        else if ( cntrl == SAMPLE_SIZE_CNTRL ) {
            // (value + 1) / 128 seconds: 1/128 s at 0 up to one second at 127.
            setSampleSize(( value + 1 ) / 128.0 );
        }
        else if ( cntrl == STEPS_CNTRL ) {
            setSteps( totalSteps, value );
        }
        else if ( cntrl == AUX_STEPS_CNTRL ) {
            setSteps( auxTotalSteps, value );
        }
        else if ( cntrl == SEQ_RATE_CNTRL ) {
            sequencer.setRate(( value + 1 ) / 128.0 );
        }
        else if ( cntrl == DELAY_TIME_CNTRL ) {
            setDelayTime( normalValue * SingleTapDelay.MAX_DELAY_TIME_SEC );
        }
        else if ( cntrl == DELAY_FEEDBACK_CNTRL  &&  delays != null ) {
            for ( int i = 0; i < delays.length; i++ ) delays[ i ].setFeedbackLevel( normalValue );
        }
        else if ( cntrl == DELAY_INPUT_CNTRL  &&  delays != null ) {
            for ( int i = 0; i < delays.length; i++ ) delays[ i ].setInputLevel( normalValue );
        }
    }

    /**
     * Activates the preset numbered by the program, counting from 0; other programs are only
     * printed.
     */
    public void handleProgramChange ( int program, int channel ) {
        if ( !acceptsChannel( channel )) return;
        System.out.println( "PG: " + program );
        if ( program < presets.size()) {
            (( SequencerPreset ) presets.get( program )).activatePreset( this );
        }
    }

    public void handlePitchBend ( int value, int channel ) {
    }

    public void handleChannelPressure ( int value, int channel ) {
    }

    /** Keys: R record/overdub while held, P play/stop, S stop, U undo, B reverse, D double
     * time, H half time, space step now, A sampling on/off. */
    int keyNote ( int keyCode ) {
        switch ( keyCode ) {
            case KeyEvent.VK_R     : return RECORD_NOTE;
            case KeyEvent.VK_P     : return PLAY_NOTE;
            case KeyEvent.VK_S     : return STOP_NOTE;
            case KeyEvent.VK_U     : return UNDO_NOTE;
            case KeyEvent.VK_B     : return REVERSE_NOTE;
            case KeyEvent.VK_D     : return DOUBLE_TIME_NOTE;
            case KeyEvent.VK_H     : return HALF_TIME_NOTE;
            case KeyEvent.VK_SPACE : return STEP_NOW_NOTE;
            case KeyEvent.VK_A     : return SAMPLING_NOTE;
            default                : return -1;
        }
    }

    public void keyPressed ( KeyEvent ke ) {
        if ( heldKeys.add( new Integer( ke.getKeyCode()))) noteAction( keyNote( ke.getKeyCode()), true );
    }

    public void keyReleased ( KeyEvent ke ) {
        heldKeys.remove( new Integer( ke.getKeyCode()));
        noteAction( keyNote( ke.getKeyCode()), false );
    }

    public void keyTyped ( KeyEvent ke ) {
    }

    /** Transposes the slot's reader on every player by semitones from its own speed. */
    public void presetTransposition ( int trackNumber, int value ) {
        if ( players == null ) return;
        for ( int p = 0; p < players.length; p++ ) {
            if ( trackNumber < players[ p ].length ) {
                players[ p ][ trackNumber ].rate.set( Synth.getFrameRate() * Math.pow( 2., value / 12. ));
            }
        }
    }

    /** The looper is the one track that can play in reverse: its flag is track 0's. */
    public void presetReverseFlag ( int trackNumber, boolean value ) {
        if ( trackNumber == 0 ) setReverse( value );
    }

    public void presetTempoMultiplier ( double value ) {
        sequencer.setRate( baseRate / value );
    }

    /** The grain delta is the sample size in seconds. */
    public void presetSampleDelta ( double value ) {
        setSampleSize( value );
    }

    public void presetEnvelopeType ( int envelope ) {
        setEnvelope( envelope );
    }

    /** Tempo is in steps per second. */
    public void presetTempo ( double value ) {
        sequencer.setRate( 1. / value );
    }

    /** The delay time as a multiple of the sequencer's step. */
    public void presetDelayScalar ( double value ) {
        setDelayTime( value * sequencer.getRate());
    }
}

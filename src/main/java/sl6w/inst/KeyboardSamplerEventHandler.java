/*
 * Turns incoming MIDI note, control-change and program-change events into actions on one
 * KeyboardMultiSampler: starting and stopping recording, opening and releasing play envelopes,
 * setting amplitudes, setting how many inner samplers stay unmuted, adjusting colour changers, and
 * setting pitch bend and sequencer rate. When constructed, it registers its static
 * controller-number fields by name with a parser and a reflective assigner, then feeds that parser
 * the lines of a controller file; if the file can't be read, the values already in the fields
 * stay. Control and program changes are dropped when they come from a channel other than the one
 * given to setReceiveChannel; the default of -1 accepts every channel. Several controls act on a
 * group of sampler indices at once, most often 4, 7 and 8. Two pieces of state persist between
 * events: the last mute count sent for each sampler, and the sampler index picked by a
 * range-select control for the later step-edit control.
 */
package sl6w.inst;

import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.MidiMessage;

import sl6w.midi.RealTimeEventHandler;
import sl6w.sample.LoopingSampler;
import sl6w.sample.MultiSampler;
import sl6w.sample.SequenceColorChanger;
import sl6w.util.FileParser;
import sl6w.util.NameParser;
import sl6w.util.ReflexiveStaticIntAssigner;

/**
 * Listens for MIDI events and modifies behavior of underlying sampler 
 * in response to those events.
 */
public class KeyboardSamplerEventHandler implements RealTimeEventHandler {
    
    /**
     * Name handed to FileParser.fileToLines in parseControllerFile, which runs once per
     * constructed handler.
     */
    public final static String  CONTROLLER_FILE_NAME  = "MNEMONICA_CONTROLS";
    
    /**
     * These controller and program numbers are static and non-final, so anything written to them,
     * such as by the reflective assigner during parsing, is shared by every instance of the
     * handler.
     */
    public static int  MAIN_FADE_CNTRL              = 0;
    public static int  FILTER_CNTRL                 = 0;
    public static int  FADER1_CNTRL                 = 5;
    public static int  FADER2_CNTRL                 = 4;
    public static int  FADER3_CNTRL                 = 6;
    public static int  FADER4_CNTRL                 = 35;
    public static int  FADER5_CNTRL                 = 33;
    public static int  FADER6_CNTRL                 = 34;
    public static int  FADER7_CNTRL                 = 22;
    public static int  SPEED1_CNTRL                 = 14;
    public static int  SPEED2_CNTRL                 = 15;
    public static int  SPEED3_CNTRL                 = 16;
    public static int  SPEED4_CNTRL                 = 17;
    public static int  SPEED5_CNTRL                 = 85;
    public static int  SPEED6_CNTRL                 = 104;
    public static int  SPEED7_CNTRL                 = 16;
    public static int  COLOR_CHNGR1_RANGE_CNTRL     = 7; 
    public static int  COLOR_CHNGR2_RANGE_CNTRL     = 8; 
    public static int  COLOR_CHNGR3_RANGE_CNTRL     = 9; 
    public static int  COLOR_CHNGR4_RANGE_CNTRL     = 10;
    public static int  COLOR_CHNGR5_RANGE_CNTRL     = 36;
    public static int  COLOR_CHNGR6_RANGE_CNTRL     = 37;
    public static int  COLOR_CHNGR7_RANGE_CNTRL     = -1;
    public static int  COLOR_CHNGR_RANGE_EDIT_CNTRL = 26;
    public static int  DENSITY1_CNTRL               = 27;
    public static int  DENSITY2_CNTRL               = 28;
    public static int  DENSITY3_CNTRL               = 29;
    public static int  DENSITY4_CNTRL               = 30;
    public static int  DENSITY5_CNTRL               = 31;
    public static int  DENSITY6_CNTRL               = 43;
    public static int  DENSITY7_CNTRL               = 29;
    public static int  GLOBAL_SAMPLER_MUTES_CNTRL   = 32;
    /**
     * Program numbers for clearing samplers, matched by handleProgramChange.
     */
    public static int  CLEAR1_PGM                   = 1;
    public static int  CLEAR2_PGM                   = 2;
    public static int  CLEAR3_PGM                   = 3;
    public static int  CLEAR4_PGM                   = 4;
    public static int  CLEAR5_PGM                   = 5;
    public static int  CLEAR6_PGM                   = 6;
    public static int  CLEAR7_PGM                   = 7;
    /**
     * None of the SPEED_CHANGER program names is in the list registered in parseControllerFile.
     */
    public static int  SPEED_CHANGER1_PGM           = 8;
    public static int  SPEED_CHANGER2_PGM           = 9;
    public static int  SPEED_CHANGER3_PGM           = 10;
    public static int  SPEED_CHANGER4_PGM           = 11;
    public static int  SPEED_CHANGER5_PGM           = 12; 
    public static int  SPEED_CHANGER6_PGM           = 13; 
    public static int  SPEED_CHANGER7_PGM           = 9;  // not used for anything!!
    public static int  ATTACK_CNTRL                 = 106;
    public static int  DECAY_CNTRL                  = 105;
    public static int  PITCH_BEND_CNTRL             = 23;
    public static int  SEQ_RATE_CNTRL               = 102;
    public static int  SEQ_STEP_CNTRL               = 107;
    
    NameParser              nameParser             = new NameParser();
    /**
     * Bound to this class, whose static int fields are the targets for the names registered in
     * parseControllerFile.
     */
    ReflexiveStaticIntAssigner fieldAssigner          =
        new ReflexiveStaticIntAssigner( KeyboardSamplerEventHandler.class );
    
    /**
     * Raw 0..127 values of the most recent attack and decay control changes, recorded by
     * handleControlChange.
     */
    int                     lastAttackValue        = 0;  
    int                     lastDecayValue         = 0;
    /**
     * The sampler that every handler drives; its samplers, playEnvs, attackRate, decayRate and
     * sequencer are read and written directly.
     */
    KeyboardMultiSampler  _sampler;
    boolean                 _showState             = false;
    static double           MAXIMUM_TOUCH_AMP      = 0.75;
    double                  mainLevel              = 0.0;
    /**
     * -1 means no channel filter. Only handleControlChange and handleProgramChange check it;
     * note-on and note-off events are accepted from any channel.
     */
    int                     midiChannel            = ALL_CHANNELS;
    /**
     * Last rounded unmuted-inner-sampler count applied for each sampler index. The slots start at
     * -1, which no count of 0 or more can equal, so the first mute message for an index is always
     * applied.
     */
    long[]                  lastMuteValues;
    /**
     * Index of the sampler whose colour changer control 26 steps up or down. It is picked by
     * controls 7, 8, 9, 10, 36 and 37, and is 0 until one of them arrives.
     */
    int                     stepsSampler           = 0;
    
    
    /**
     * Creates new KeyboardSamplerEventHandler 
     */
    public KeyboardSamplerEventHandler ( KeyboardMultiSampler inSampler ) {
        _sampler = inSampler;
        // One slot per key sampler. The global mute control indexes this array with positions in
        // getSamplers(), so that array must not be longer than TOTAL_KEY_SAMPLERS.
        lastMuteValues = new long[ KeyboardMultiSampler.TOTAL_KEY_SAMPLERS ];
        
        // The -1 fill makes sure the first mute control for each sampler passes the "value
        // changed" test in handleControlChange.
        for ( int i = 0; i <  lastMuteValues.length; ++i ) {
            lastMuteValues[ i ] = -1;
        }
        
        // Called last, after the mute array exists and after the field initializers have built
        // fieldAssigner. Because the fields are static, every new handler parses the file again
        // and rewrites the shared values.
        parseControllerFile();
    }
    
    
    
    /**
     * Registers each configurable field name with nameParser, pairing it with the reflective
     * assigner, then gives the parser the controller file's lines. A name left out of this list,
     * such as SPEED_CHANGER1_PGM, is not registered.
     */
    void parseControllerFile() {                 
        
        nameParser.registerName( "FADER1_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER2_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER3_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER4_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER5_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER6_CNTRL", fieldAssigner );
        nameParser.registerName( "FADER7_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED1_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED2_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED3_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED4_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED5_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED6_CNTRL", fieldAssigner );
        nameParser.registerName( "SPEED7_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR1_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR2_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR3_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR4_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR5_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR6_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR7_RANGE_CNTRL", fieldAssigner );
        nameParser.registerName( "COLOR_CHNGR_RANGE_EDIT_CNTRL", fieldAssigner );
        nameParser.registerName( "GLOBAL_SAMPLER_MUTES_CNTRL", fieldAssigner );
        nameParser.registerName( "DENSITY1_CNTRL", fieldAssigner );
        nameParser.registerName( "DENSITY2_CNTRL", fieldAssigner );
        nameParser.registerName( "DENSITY3_CNTRL", fieldAssigner );
        nameParser.registerName( "DENSITY4_CNTRL", fieldAssigner );
        nameParser.registerName( "DENSITY5_CNTRL", fieldAssigner ); 
        nameParser.registerName( "DENSITY6_CNTRL", fieldAssigner );        
        nameParser.registerName( "DENSITY7_CNTRL", fieldAssigner );        
        nameParser.registerName( "CLEAR1_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR2_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR3_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR4_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR5_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR6_PGM", fieldAssigner ); 
        nameParser.registerName( "CLEAR7_PGM", fieldAssigner ); 
        nameParser.registerName( "ATTACK_CNTRL", fieldAssigner ); 
        nameParser.registerName( "DECAY_CNTRL", fieldAssigner ); 
        nameParser.registerName( "PITCH_BEND_CNTRL", fieldAssigner ); 
        nameParser.registerName( "SEQ_RATE_CNTRL", fieldAssigner ); 
        nameParser.registerName( "SEQ_STEP_CNTRL", fieldAssigner ); 
        nameParser.registerName( "MAIN_FADE_CNTRL", fieldAssigner ); 
        nameParser.registerName( "FILTER_CNTRL", fieldAssigner ); 
        
        // A read failure is only printed to standard error. The fields keep the values they
        // already had and the constructor finishes normally.
        try {
            ArrayList controllerLines = FileParser.fileToLines( CONTROLLER_FILE_NAME );
            nameParser.parseFile( controllerLines );
        } catch ( IOException iox ) {
            System.err.println( "Unable to read Controller File: " +
            iox.getMessage());
        }
    }
    
    
    
    /**
     * Any value other than -1 makes the control and program handlers return early for messages on
     * other channels; pass -1 to accept all channels again.
     */
    public void setReceiveChannel ( int channel ) {
        midiChannel = channel;
    }
    
    
    /**
     * Moves the colour changer's step count by one and clamps it to a minimum of 1. For example, 1
     * stepped down becomes 0 and is raised back to 1, while 4 stepped up becomes 5. There is no
     * upper limit.
     */
    protected void changeColorChangerSteps ( SequenceColorChanger colorChanger, 
    boolean changeUp ) {
        int steps = colorChanger.getStepsToChange();
        
        if ( changeUp ) {
            ++steps;
        } else {
            --steps;
        }
        
        if ( steps < 1 ) {
            steps = 1;
        }
        
        System.out.println( "steps now: " + steps );
        colorChanger.setStepsToChange( steps );
    }
    
    
    /**
     * Channel pressure messages do nothing here.
     */
    public void handleChannelPressure ( int value, int channel ) {
    }
    
    
    /**
     * Record keys are the white keys 48, 50, 52, 53, 55, 57 and 59, which map to samplers 0 to 6,
     * plus 56 to sampler 7 and 58 to sampler 8. Play keys 60 to 71 use the same order for
     * envelopes 0 to 8. Any other pitch is only printed.
     */
    public void handleNoteOn ( int pitch, int velocity, int channel ) {
        
        // A note-on with velocity 0 is the usual MIDI way to send a note-off, so it goes to
        // handleNoteOff. The print at the end of this method still runs for it.
        if ( velocity == 0 ) {
            handleNoteOff( pitch, velocity, channel );
        }
        
        else {
            switch ( pitch ) {
                
                case  48  :
                    // Recording lasts from this note-on until the matching note-off on the same
                    // key calls recordStop.
                    _sampler.samplers[ 0 ].recordStart(); // C2
                    
                    break;
                    
                case  50  :
                    _sampler.samplers[ 1 ].recordStart(); // D2
                    
                    break;
                    
                case  52  :
                    _sampler.samplers[ 2 ].recordStart(); // E2
                    
                    break;
                    
                case  53  :
                    _sampler.samplers[ 3 ].recordStart(); // F2
                    
                    break;
                    
                case  55  :
                    _sampler.samplers[ 4 ].recordStart(); // G2
                    
                    break;
                    
                case  57  :
                    _sampler.samplers[ 5 ].recordStart(); // A2
                    
                    break;
                    
                case  59  :
                    _sampler.samplers[ 6 ].recordStart(); // B2
                    
                    break;
                    
                case  56  :
                    _sampler.samplers[ 7 ].recordStart(); // Ab2
                    
                    break;
                    
                case  58  :
                    _sampler.samplers[ 8 ].recordStart(); // Bb2
                    
                    break;
                    
                case  60  :
                    // Attack: the half-life is the distance left to full level times attackRate, so
                    // an envelope near the top rises quickly. For example, with current 0.25 and
                    // attackRate 1.0 the half-life is 0.75; from 0 it is the whole attackRate, and
                    // at 1.0 it is 0. The envelope target then becomes 1.0.
                    _sampler.playEnvs[ 0 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 0 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 0 ].input.set( 1.0 );
                    
                    break;
                    
                case  62  :
                    _sampler.playEnvs[ 1 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 1 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 1 ].input.set( 1.0 );
                    
                    break;
                    
                case  64  :
                    _sampler.playEnvs[ 2 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 2 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 2 ].input.set( 1.0 );
                    
                    break;
                    
                case  65  :
                    _sampler.playEnvs[ 3 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 3 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 3 ].input.set( 1.0 );
                    
                    break;
                    
                case  67  :
                    _sampler.playEnvs[ 4 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 4 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 4 ].input.set( 1.0 );
                    
                    break;
                    
                case  69  :
                    _sampler.playEnvs[ 5 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 5 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 5 ].input.set( 1.0 );
                    
                    break;
                    
                case  71  :
                    _sampler.playEnvs[ 6 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 6 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 6 ].input.set( 1.0 );
                    
                    break;
                    
                case  68  :
                    _sampler.playEnvs[ 7 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 7 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 7 ].input.set( 1.0 );
                    
                    break;
                    
                case  70  :
                    _sampler.playEnvs[ 8 ].halfLife.set(
                    ( 1.0 - _sampler.playEnvs[ 8 ].current.getCurrent()) *
                    _sampler.attackRate );
                    _sampler.playEnvs[ 8 ].input.set( 1.0 );
                    
                    break;



            }
        }
        
        // Printed for every note-on, including velocity-0 notes already treated as note-off.
        System.out.println( "non" + pitch );
    }
    
    
    
    /**
     * Mirrors handleNoteOn key for key, with no velocity or channel check. Record keys stop
     * recording on the same sampler index, and play keys release the same envelope index.
     */
    public void handleNoteOff ( int pitch, int velocity, int channel ) {
        
        
        switch ( pitch ) {
            
            case  48  :
                _sampler.samplers[ 0 ].recordStop();
                
                break;
                
            case  50  :
                _sampler.samplers[ 1 ].recordStop();
                
                break;
                
            case  52  :
                _sampler.samplers[ 2 ].recordStop();
                
                break;
                
            case  53  :
                _sampler.samplers[ 3 ].recordStop();
                
                break;
                
            case  55  :
                _sampler.samplers[ 4 ].recordStop();
                
                break;
                
            case  57  :
                _sampler.samplers[ 5 ].recordStop();
                
                break;
                
            case  59  :
                _sampler.samplers[ 6 ].recordStop();
                
                break;
                
            case  56  :
                _sampler.samplers[ 7 ].recordStop();
                
                break;
                
            case  58  :
                _sampler.samplers[ 8 ].recordStop();
                
                break;


                
            case  60  :
                // Release: the half-life is the current level times decayRate, so a louder
                // envelope takes longer to fall. For example, with current 0.8 and decayRate 0.5
                // the half-life is 0.4, and an envelope already at 0 gets 0. The envelope target
                // then drops to 0.0.
                _sampler.playEnvs[ 0 ].halfLife.set(
                _sampler.playEnvs[ 0 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 0 ].input.set( 0.0 );
                
                break;
                
            case  62  :
                _sampler.playEnvs[ 1 ].halfLife.set(
                _sampler.playEnvs[ 1 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 1 ].input.set( 0.0 );
                
                break;
                
            case  64  :
                _sampler.playEnvs[ 2 ].halfLife.set(
                _sampler.playEnvs[ 2 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 2 ].input.set( 0.0 );
                
                break;
                
            case  65  :
                _sampler.playEnvs[ 3 ].halfLife.set(
                _sampler.playEnvs[ 3 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 3 ].input.set( 0.0 );
                
                break;
                
            case  67  :
                _sampler.playEnvs[ 4 ].halfLife.set(
                _sampler.playEnvs[ 4 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 4 ].input.set( 0.0 );
                
                break;
                
            case  69  :
                _sampler.playEnvs[ 5 ].halfLife.set(
                _sampler.playEnvs[ 5 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 5 ].input.set( 0.0 );
                
                break;
                
            case  71  :
                _sampler.playEnvs[ 6 ].halfLife.set(
                _sampler.playEnvs[ 6 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 6 ].input.set( 0.0 );
                
                break;
                
            case  68  :
                _sampler.playEnvs[ 7 ].halfLife.set(
                _sampler.playEnvs[ 7 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 7 ].input.set( 0.0 );
                
                break;
                
            case  70  :
                _sampler.playEnvs[ 8 ].halfLife.set(
                _sampler.playEnvs[ 8 ].current.getCurrent() *
                _sampler.decayRate );
                _sampler.playEnvs[ 8 ].input.set( 0.0 );
                
                break;



        }
        
        
        System.out.println( "noff" + pitch );
    }
    
    
    /**
     * Dispatches on the controller number. The actions are: amplitude faders; mute controls that
     * turn a 0..127 value into a count of unmuted inner samplers; colour-changer select and step
     * controls; colour, pitch-bend, attack and decay settings; and sequencer rate and colour-step
     * controls. The values set here, such as attackRate and decayRate, are read later by the note
     * handlers.
     */
    public void handleControlChange ( int cntrl, int value, int channel ) {
        
        // Messages are accepted from any channel while midiChannel is -1; otherwise only a
        // matching channel gets past this check.
        if ( midiChannel != ALL_CHANNELS  &&  midiChannel != channel ) {
            return;
        }
        
        // MIDI data values run from 0 to 127, so this gives 0.0 to 1.0; for example, 64 becomes
        // about 0.504.
        double  normalValue   = value / 127.0;
        
        // Each control is matched against the number its field holds, so a number set in the
        // controller file takes effect.
            
            // Fader Number One
            
            if ( cntrl == FADER1_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 0 ).set( normalValue );
                

                
                // Fader Number Two
                
            } else if ( cntrl == FADER2_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 1 ).set( normalValue );
                

                
                // Fader Number Three
                
            } else if ( cntrl == FADER3_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 2 ).set( normalValue );
                

                
                // Fader Number Four
                
            } else if ( cntrl == FADER4_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 3 ).set( normalValue );
                

                
                // Fader Number Five
                
            } else if ( cntrl == FADER5_CNTRL ) {
                
                // Fader five sets amplitudes 4, 7 and 8 together. Mute control 31, speed control
                // 85 and clear program 5 also treat these three as one group.
                _sampler.getKeySamplerAmplitude( 4 ).set( normalValue );
                _sampler.getKeySamplerAmplitude( 7 ).set( normalValue );
                _sampler.getKeySamplerAmplitude( 8 ).set( normalValue );
                

                
                // Fader Number Six
                
            } else if ( cntrl == FADER6_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 5 ).set( normalValue );
                

                
                // Fader Number Seven
                
            } else if ( cntrl == FADER7_CNTRL ) {
                
                _sampler.getKeySamplerAmplitude( 6 ).set( normalValue );
                

                
                
                // Mute control number One
                
            } else if ( cntrl == DENSITY1_CNTRL ) {
                
                // Scales the knob to a whole number of unmuted inner samplers. For example, with 8
                // inner samplers, value 64 gives round(64×8/127) = round(4.03) = 4, 127 gives 8,
                // and 0 gives 0.
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 0 ].getTotalInnerSamplers()) /
                127.0 );
                
                // setUnmutedSamplers is called only when the rounded count differs from the last
                // one, so a knob moving through values that round to the same count doesn't repeat
                // the call. The slot is updated either way.
                if ( samplerNormalValue != lastMuteValues[ 0 ] ) {
                    _sampler.getSamplers()[ 0 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 0 ] = samplerNormalValue;
                

                
                
                // Mute Control number Two
                
            } else if ( cntrl == DENSITY2_CNTRL ) {
                
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 1 ].getTotalInnerSamplers()) /
                127.0 );
                
                // Sampler 6 gets the same count as sampler 1, computed from sampler 1's inner
                // total. The change test and the stored value use only sampler 1's slot.
                if ( samplerNormalValue != lastMuteValues[ 1 ] ) {
                    _sampler.getSamplers()[ 1 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                    _sampler.getSamplers()[ 6 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 1 ] = samplerNormalValue;
                

                
                
                // Mute Control number Three
                
            } else if ( cntrl == DENSITY3_CNTRL ) {
                
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 2 ].getTotalInnerSamplers()) /
                127.0 );
                
                if ( samplerNormalValue != lastMuteValues[ 2 ] ) {
                    _sampler.getSamplers()[ 2 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 2 ] = samplerNormalValue;
                

                
                
                // Mute Control number Four
                
            } else if ( cntrl == DENSITY4_CNTRL ) {
                
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 3 ].getTotalInnerSamplers()) /
                127.0 );
                
                if ( samplerNormalValue != lastMuteValues[ 3 ] ) {
                    _sampler.getSamplers()[ 3 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 3 ] = samplerNormalValue;
                

                
                
                // Mute Control number Five
                
            } else if ( cntrl == DENSITY5_CNTRL ) {
                
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 4 ].getTotalInnerSamplers()) /
                127.0 );
                
                
                // Samplers 7 and 8 follow sampler 4, using sampler 4's inner total and only slot 4
                // of lastMuteValues.
                if ( samplerNormalValue != lastMuteValues[ 4 ] ) {
                    _sampler.getSamplers()[ 4 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                    _sampler.getSamplers()[ 7 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                    _sampler.getSamplers()[ 8 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 4 ] = samplerNormalValue;
                

                
                
                // Mute Control number Six
                
            } else if ( cntrl == DENSITY6_CNTRL ) {
                
                long  samplerNormalValue  = Math.round( ( value * 
                _sampler.samplers[ 5 ].getTotalInnerSamplers()) /
                127.0 );
                
                if ( samplerNormalValue != lastMuteValues[ 5 ] ) {
                    _sampler.getSamplers()[ 5 ].setUnmutedSamplers(
                    ( int ) samplerNormalValue );
                }
                
                lastMuteValues[ 5 ] = samplerNormalValue;
                

                
                
                // Global mute control for all samplers
                
            } else if ( cntrl == GLOBAL_SAMPLER_MUTES_CNTRL ) {
                
                // Each sampler's count is computed from its own inner total. This loop shares the
                // lastMuteValues slots with the per-sampler controls, so a later per-sampler move
                // that lands on the same count is skipped.
                for ( int i = 0; i < _sampler.getSamplers().length; ++i ) {
                    long  samplerNormalValue  = Math.round( ( value * 
                    _sampler.samplers[ i ].getTotalInnerSamplers()) /
                    127.0 );
                    
                    if ( samplerNormalValue != lastMuteValues[ i ] ) {
                        _sampler.getSamplers()[ i ].setUnmutedSamplers(
                        ( int ) samplerNormalValue );
                    }
                    
                    lastMuteValues[ i ] = samplerNormalValue;
                }
                

                
            // The range-select controls only choose which sampler control 26 edits, and their
            // value is ignored. No case here selects index 6.
            } else if ( cntrl == COLOR_CHNGR1_RANGE_CNTRL ) {
                stepsSampler = 0 ;

            } else if ( cntrl == COLOR_CHNGR2_RANGE_CNTRL ) {
                stepsSampler = 1 ;

                
            } else if ( cntrl == COLOR_CHNGR3_RANGE_CNTRL ) {
                stepsSampler = 2 ;

                
            } else if ( cntrl == COLOR_CHNGR4_RANGE_CNTRL ) {
                stepsSampler = 3 ;

                
            } else if ( cntrl == COLOR_CHNGR5_RANGE_CNTRL ) {
                stepsSampler = 4 ;

                
            } else if ( cntrl == COLOR_CHNGR6_RANGE_CNTRL ) {
                stepsSampler = 5 ;

                
            } else if ( cntrl == COLOR_CHNGR_RANGE_EDIT_CNTRL ) {
                
                // Any value above 0 steps the count up and 0 steps it down. The target is
                // whichever sampler the last range-select control picked.
                if( value > 0 ) {
                    System.out.println( "color changer: " + stepsSampler );
                    changeColorChangerSteps( 
                    _sampler.getSamplers()[ stepsSampler ].getColorChanger(),
                    true );
                } else {
                    changeColorChangerSteps( 
                    _sampler.getSamplers()[ stepsSampler ].getColorChanger(),
                    false );
                }
                

                
            } else if ( cntrl == SEQ_RATE_CNTRL ) {
                
                // Adding 1 before dividing by 128 keeps the rate above zero: value 0 gives 1/128 ≈
                // 0.0078 and 127 gives exactly 1.0.
                ++value;
                
                double  rate  = value / 128.0;
                _sampler.getSequencer().setRate( rate );

                
            } else if ( cntrl == SPEED1_CNTRL ) {
                
                // While the sampler's colour changer is disabled, the colour is applied directly.
                // The high colour is stored either way, so returnColorToHigh can restore it when
                // the changer is turned off later.
                if( !_sampler.getSamplers()[ 0 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 0, normalValue );
                }
                
                _sampler.getSamplers()[ 0 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == SPEED2_CNTRL ) {
                
                if( !_sampler.getSamplers()[ 1 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 1, normalValue );
                }
                
                _sampler.getSamplers()[ 1 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == SPEED3_CNTRL ) {
                
                if( !_sampler.getSamplers()[ 2 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 2, normalValue );
                }
                
                _sampler.getSamplers()[ 2 ].getColorChanger().setColorHigh(
                normalValue );
                
                // Control 16 also sets sampler 6's colour and high colour. Whether the direct
                // colour is applied depends on sampler 6's own changer state.
                if( !_sampler.getSamplers()[ 6 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 6, normalValue );
                }
                
                _sampler.getSamplers()[ 6 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == SPEED4_CNTRL ) {
                
                if( !_sampler.getSamplers()[ 3 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 3, normalValue );
                }
                
                _sampler.getSamplers()[ 3 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == SPEED5_CNTRL ) {
                
                // When sampler 4's changer is off, samplers 7 and 8 get the same direct colour.
                // Only sampler 4's changer stores the high colour.
                if( !_sampler.getSamplers()[ 4 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 4, normalValue );
                    _sampler.setKeySamplerColor( 7, normalValue );
                    _sampler.setKeySamplerColor( 8, normalValue );
                }
                
                _sampler.getSamplers()[ 4 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == SPEED6_CNTRL ) {
                
                if( !_sampler.getSamplers()[ 5 ].getColorChanger().isEnabled()) {
                    _sampler.setKeySamplerColor( 5, normalValue );
                }
                
                _sampler.getSamplers()[ 5 ].getColorChanger().setColorHigh(
                normalValue );
                

                
            } else if ( cntrl == PITCH_BEND_CNTRL ) {
                
                // Maps 0..1 onto -1..+1: value 0 gives -1, 127 gives +1, and 64 gives about
                // +0.008, because no 0..127 value maps to exactly 0.
                _sampler.setPitchBend( ( normalValue * 2 ) - 1 );


                
            } else if ( cntrl == ATTACK_CNTRL ) {
                
                // The attack rate runs from 0.01 at value 0 to 2.51 at value 127, and the 0.01
                // keeps it above zero. It is also written to the static
                // LoopingSampler.MUT_FADE_IN, so that shared value changes as well, and later
                // note-ons use attackRate for their half-life.
                _sampler.attackRate = ( normalValue * 2.5 ) + 0.01;
                LoopingSampler.MUT_FADE_IN = _sampler.attackRate;
                lastAttackValue = value;

                
            } else if ( cntrl == DECAY_CNTRL ) {
                
                // The decay rate runs from 0.01 to 3.01. It is copied to the static
                // LoopingSampler.MUT_FADE_OUT and used by later note-offs for their half-life.
                _sampler.decayRate = ( normalValue * 3.0 ) + 0.01;
                LoopingSampler.MUT_FADE_OUT = _sampler.decayRate;
                
                System.out.println( "decay: " + LoopingSampler.MUT_FADE_OUT );
                lastDecayValue = value;

                
            } else if ( cntrl == SEQ_STEP_CNTRL ) {
                
                // (value + 1) / 256 gives 1/256 ≈ 0.0039 at value 0, up to 0.5 at 127. The result
                // is applied to the colour changer of every sampler.
                ++value;
                
                double  colorChange  = value / 256.0;
                
                System.out.println( "color change step to: " + colorChange );
                
                for ( int i = 0; i < _sampler.getSamplers().length; ++i ) {
                    _sampler.getSamplers()[ i ]
                    .getColorChanger().setColorChangeOnStep( colorChange );
                }
                




            }
    }
    
    
    /**
     * Uses the same channel filter as control changes. Programs 1 to 7 clear samplers and programs
     * 8 to 13 toggle colour changers; any other program is only printed.
     */
    public void handleProgramChange ( int program, int channel ) {
        
        if ( midiChannel != ALL_CHANNELS  &&  midiChannel != channel ) {
            return;
        }
        System.out.println( "PG: " + program);
        
            
            if ( program == CLEAR1_PGM ) {
                
                _sampler.samplers[ 0 ].clear();
                

            } else if ( program == CLEAR2_PGM ) {
                
                _sampler.samplers[ 1 ].clear();
                

            } else if ( program == CLEAR3_PGM ) {
                
                _sampler.samplers[ 2 ].clear();
                

            } else if ( program == CLEAR4_PGM ) {
                
                _sampler.samplers[ 3 ].clear();
                

            } else if ( program == CLEAR5_PGM ) {
                
                // Program 5 clears samplers 4, 7 and 8 together, the same group fader five
                // controls.
                _sampler.samplers[ 4 ].clear();
                _sampler.samplers[ 7 ].clear();
                _sampler.samplers[ 8 ].clear();
                

            } else if ( program == CLEAR6_PGM ) {
                
                _sampler.samplers[ 5 ].clear();
                

            } else if ( program == CLEAR7_PGM ) {
                
                _sampler.samplers[ 6 ].clear();
                

                
                
                
            } else if ( program == SPEED_CHANGER1_PGM ) {
                
                // Toggles the changer, then returnColorToHigh restores the stored high colour only
                // if the toggle turned the changer off. Turning it on leaves the colour to the
                // changer.
                _sampler.getSamplers()[ 0 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 0 ] );
                

            } else if ( program == SPEED_CHANGER2_PGM ) {
                
                // Samplers 1 and 6 are toggled separately, so if their enabled states differed
                // beforehand they still differ afterwards.
                _sampler.getSamplers()[ 1 ]
                .getColorChanger().toggleEnabled();
                _sampler.getSamplers()[ 6 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 1 ] );
                returnColorToHigh( _sampler.getSamplers() 
                [ 6 ] );
                

            } else if ( program == SPEED_CHANGER3_PGM ) {
                
                _sampler.getSamplers()[ 2 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 2 ] );
                

            } else if ( program == SPEED_CHANGER4_PGM ) {
                
                _sampler.getSamplers()[ 3 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 3 ] );
                

            } else if ( program == SPEED_CHANGER5_PGM ) {
                
                _sampler.getSamplers()[ 4 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 4 ] );
                

            } else if ( program == SPEED_CHANGER6_PGM ) {
                
                _sampler.getSamplers()[ 5 ]
                .getColorChanger().toggleEnabled();
                returnColorToHigh( _sampler.getSamplers() 
                [ 5 ] );
                


            }
    }
    
    
    /**
     * Calls enableColorChanger for each index of getSamplers(), so disabling all of them also
     * returns every sampler to its high colour.
     */
    public void enableAllColorChangers( boolean enable ) {
        
        for ( int i = 0; i < _sampler.getSamplers().length; ++i ) {
            enableColorChanger( enable, i );
        }
    }
    
    
    /**
     * Disabling also snaps the sampler to its changer's high colour. Enabling leaves the colour
     * for the changer to drive.
     */
    public void enableColorChanger ( boolean enable, int index ) {
        _sampler.getSamplers()[ index ].
        getColorChanger().setEnabled( enable );
        
        if ( !enable ) {
            returnColorToHigh( _sampler.getSamplers()[ index ] );
        }
    }
    
    
    /**
     * Does nothing while the changer is enabled, so callers can call it straight after a toggle
     * without checking the state first.
     */
    protected void returnColorToHigh( MultiSampler sampler ) {
        
        if ( !sampler.getColorChanger().isEnabled()) {
            sampler.setColor( sampler.getColorChanger().getColorHigh());
        }
    }
    
    
    
    /**
     * Pitch-bend messages do nothing here; the sampler's pitch bend is set from control 23 in
     * handleControlChange.
     */
    public void handlePitchBend ( int bendMSB, int channel ) {
    }



    /**
     * Does nothing with the message or its timestamp.
     */
    public void addSendTask( MidiMessage message, long acceptStamp ) {

    }
}

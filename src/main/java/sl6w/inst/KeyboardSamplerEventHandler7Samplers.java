/*
 * Turns MIDI note, controller and program events into actions on seven parallel loop samplers held
 * by the inherited `sampler` object. Note-on and note-off pair up per key: the lower white keys
 * start and stop recording, and the upper ones drive each sampler's play envelope. Controller
 * values are scaled to 0..1 and routed to levels, colors, rates, densities and the color-changer
 * settings. `stepsSampler`, `lastMuteValues`, `lastAttackValue` and `lastDecayValue` are kept
 * between calls, so some controllers depend on values set by earlier ones.
 */
package sl6w.inst;

import sl6w.sample.LoopingSampler;

public class KeyboardSamplerEventHandler7Samplers extends KeyboardSamplerEventHandler {

	KeyboardMultiSampler sampler;

	public KeyboardSamplerEventHandler7Samplers(KeyboardMultiSampler inSampler) {
		super(inSampler);
		sampler = _sampler;
	}

	//White keys 48-59 start recording into the samplers,
	//white keys 60-71 open the matching play envelopes.
	@Override
	public void handleNoteOn(int pitch, int velocity, int channel) {

		// A note-on with zero velocity is handled as a note-off, so the same key release path runs
		// either way.
		if(velocity==0) {
			handleNoteOff(pitch, velocity, channel);
		}
		else {
			// Keys are matched by exact pitch, so black keys and any pitch outside 48-71 only
			// reach the print below.
			switch(pitch) {
				case 48: sampler.samplers[0].recordStart();
					break;
				case 50: sampler.samplers[1].recordStart();
					break;
				case 52: sampler.samplers[2].recordStart();
					break;
				case 53: sampler.samplers[3].recordStart();
					break;
				case 55: sampler.samplers[4].recordStart();
					break;
				case 57: sampler.samplers[5].recordStart();
					break;
				case 59: sampler.samplers[6].recordStart();
					break;
				// The attack half-life shrinks as the envelope's current level nears 1: with
				// `attackRate` 1.26 and current 0.5 the half-life is 0.63, and from 0 it is the
				// full 1.26.
				case 60: sampler.playEnvs[0].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[0].current.getCurrent()));
								 sampler.playEnvs[0].input.set(1);
					break;
				case 62: sampler.playEnvs[1].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[1].current.getCurrent()));
								 sampler.playEnvs[1].input.set(1);							 
					break;
				case 64: sampler.playEnvs[2].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[2].current.getCurrent()));
								 sampler.playEnvs[2].input.set(1);
					break;
				case 65: sampler.playEnvs[3].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[3].current.getCurrent()));
								 sampler.playEnvs[3].input.set(1);
					break;
				case 67: sampler.playEnvs[4].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[4].current.getCurrent()));
								 sampler.playEnvs[4].input.set(1);
					break;
				case 69: sampler.playEnvs[5].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[5].current.getCurrent()));
								 sampler.playEnvs[5].input.set(1);
					break;
				case 71: sampler.playEnvs[6].halfLife.set(sampler.attackRate*(1-sampler.playEnvs[6].current.getCurrent()));
								 sampler.playEnvs[6].input.set(1);
					break; 
				}
			}
		    System.out.println("non" + pitch);
	}

	@Override
	public void handleNoteOff(int pitch, int velocity, int channel) {

		// No channel check is made here, so a release on any channel reaches the samplers.
		switch(pitch) {
			case 48: sampler.samplers[0].recordStop();
				break;
			case 50: sampler.samplers[1].recordStop();
				break;
			case 52: sampler.samplers[2].recordStop();
				break;
			case 53: sampler.samplers[3].recordStop();
				break;
			case 55: sampler.samplers[4].recordStop();
				break;
			case 57: sampler.samplers[5].recordStop();
				break;
			case 59: sampler.samplers[6].recordStop();
				break;
			// The release half-life scales with how high the envelope is now: with `decayRate`
			// 3.01 and current 0.2 it is 0.602, and a silent envelope gets 0.
			case 60: sampler.playEnvs[0].halfLife.set(sampler.decayRate*sampler.playEnvs[0].current.getCurrent());
						   sampler.playEnvs[0].input.set(0);
				break;
			case 62: sampler.playEnvs[1].halfLife.set(sampler.decayRate*sampler.playEnvs[1].current.getCurrent());
						   sampler.playEnvs[1].input.set(0);
				break;
			case 64: sampler.playEnvs[2].halfLife.set(sampler.decayRate*sampler.playEnvs[2].current.getCurrent());
						   sampler.playEnvs[2].input.set(0);
				break;
			case 65: sampler.playEnvs[3].halfLife.set(sampler.decayRate*sampler.playEnvs[3].current.getCurrent());						  
						   sampler.playEnvs[3].input.set(0);
				break;
			case 67: sampler.playEnvs[4].halfLife.set(sampler.decayRate*sampler.playEnvs[4].current.getCurrent());
						   sampler.playEnvs[4].input.set(0);
				break;
			case 69: sampler.playEnvs[5].halfLife.set(sampler.decayRate*sampler.playEnvs[5].current.getCurrent());
						   sampler.playEnvs[5].input.set(0);
				break;
			case 71: sampler.playEnvs[6].halfLife.set(sampler.decayRate*sampler.playEnvs[6].current.getCurrent());
						   sampler.playEnvs[6].input.set(0);
				
		}
	    System.out.println("noff" + pitch);
	}

	@Override
	public void handleControlChange(int controllerNumber, int value, int channel) {

		// `midiChannel` -1 accepts every channel, and any other value accepts only that channel.
		if(midiChannel!=ALL_CHANNELS && midiChannel!=channel) {
			return;
		}
		
		// MIDI controller values 0..127 map to 0.0..1.0, for example 64 gives about 0.504.
		double normalValue = value/127.0;
		if(controllerNumber==MAIN_FADE_CNTRL) {

			// The fade time is set before the new target, so the move toward `normalValue` uses
			// the current `mainFadeTime`; without a main envelope the controller is ignored and
			// `mainLevel` keeps its old value.
			if(sampler.mainEnv!=null) {
				sampler.mainEnv.time.set(sampler.mainFadeTime);
				mainLevel = normalValue;
				sampler.mainEnv.input.set(normalValue);
			}
		}
		else if(controllerNumber==FILTER_CNTRL) {
			if(sampler.filter!=null) {
				sampler.filter.setQ(normalValue);
			}
		}
		else if(controllerNumber==FADER1_CNTRL) {
			sampler.getKeySamplerAmplitude(0).set(normalValue);
		}
		else if(controllerNumber==FADER2_CNTRL) {
			sampler.getKeySamplerAmplitude(1).set(normalValue);
		}
		else if(controllerNumber==FADER3_CNTRL) {
			sampler.getKeySamplerAmplitude(2).set(normalValue);
		}
		else if(controllerNumber==FADER4_CNTRL) {
			sampler.getKeySamplerAmplitude(3).set(normalValue);
		}
		else if(controllerNumber==FADER5_CNTRL) {
			sampler.getKeySamplerAmplitude(4).set(normalValue);
		}
		else if(controllerNumber==FADER6_CNTRL) {
			sampler.getKeySamplerAmplitude(5).set(normalValue);
		}
		else if(controllerNumber==FADER7_CNTRL) {
			sampler.getKeySamplerAmplitude(6).set(normalValue);
		}
		else if(controllerNumber==SPEED1_CNTRL) {
			// While the color changer is off, the fader sets the color at once; `colorHigh` is
			// stored in either case, so the changer has the latest value.
			if(!sampler.getSamplers()[0].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(0,normalValue);
			}
			sampler.getSamplers()[0].getColorChanger().setColorHigh(normalValue);
		}
		else if(controllerNumber==SPEED2_CNTRL) {
			if(!sampler.getSamplers()[1].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(1,normalValue);
			}
			sampler.getSamplers()[1].getColorChanger().setColorHigh(normalValue);
		}
		else if(controllerNumber==SPEED3_CNTRL) {
			if(!sampler.getSamplers()[2].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(2,normalValue);
			}
			sampler.getSamplers()[2].getColorChanger().setColorHigh(normalValue);
		}
		else if(controllerNumber==SPEED4_CNTRL) {
			if(!sampler.getSamplers()[3].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(3,normalValue);
			}
			sampler.getSamplers()[3].getColorChanger().setColorHigh(normalValue);
		}
		else if(controllerNumber==SPEED5_CNTRL) {
			if(!sampler.getSamplers()[4].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(4,normalValue);
			}
			sampler.getSamplers()[4].getColorChanger().setColorHigh(normalValue);
		}
		else if(controllerNumber==SPEED6_CNTRL) {
			if(!sampler.getSamplers()[5].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(5,normalValue);
			}
			sampler.getSamplers()[5].getColorChanger().setColorHigh(normalValue);			
		}
		else if(controllerNumber==SPEED7_CNTRL) {
			if(!sampler.getSamplers()[6].getColorChanger().isEnabled()) {
				sampler.setKeySamplerColor(6,normalValue);
			}
			sampler.getSamplers()[6].getColorChanger().setColorHigh(normalValue);			
		}
		else if(controllerNumber==ATTACK_CNTRL) {
			// Attack spans 0.01..2.51, so value 0 still gives a nonzero half-life.
			sampler.attackRate = normalValue*2.5 + .01;
			// `MUT_FADE_IN` is static, so this value is shared by every `LoopingSampler`, not only
			// by this handler's samplers.
			LoopingSampler.MUT_FADE_IN = sampler.attackRate;
			lastAttackValue = value;
		}
		else if(controllerNumber==DECAY_CNTRL) {
			// Decay spans 0.01..3.01; value 127 gives 3.01.
			sampler.decayRate = normalValue*3 + .01;
			LoopingSampler.MUT_FADE_OUT = sampler.decayRate;
			System.out.println("decay: " + LoopingSampler.MUT_FADE_OUT);
			// `MonophonicSustainer` reads `lastDecayValue` to restore the decay after a forced
			// fast release, so it has to be kept in step with `decayRate`.
			lastDecayValue = value;
		}
		else if(controllerNumber==PITCH_BEND_CNTRL) {
			// Maps 0..127 to -1..1: 0 gives -1, 127 gives 1, and 64 gives about 0.008.
			sampler.setPitchBend(normalValue*2 - 1.0);
		}
		else if(controllerNumber==DENSITY1_CNTRL) {
			// Converts the controller value to a count of unmuted inner samplers, rounded: with 8
			// inner samplers, value 64 gives round(4.03) = 4, value 0 gives 0 and 127 gives all 8.
			long samplerNormalValue = Math.round(value*sampler.samplers[0].getTotalInnerSamplers()/127.0);
			// `setUnmutedSamplers` is called only when the rounded count changes, so small
			// controller moves within one step cause no call; the count is stored either way.
			if(samplerNormalValue!=lastMuteValues[0]) {
				sampler.getSamplers()[0].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[0] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY2_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[1].getTotalInnerSamplers()/127.0);
			if(samplerNormalValue!=lastMuteValues[1]) {
				sampler.getSamplers()[1].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[1] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY3_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[2].getTotalInnerSamplers()/127.0);
			if(samplerNormalValue!=lastMuteValues[2]) {
				sampler.getSamplers()[2].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[2] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY4_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[3].getTotalInnerSamplers()/127.0);
			if(samplerNormalValue!=lastMuteValues[3]) {
				sampler.getSamplers()[3].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[3] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY5_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[4].getTotalInnerSamplers()/127.0);
			if(samplerNormalValue!=lastMuteValues[4]) {
				sampler.getSamplers()[4].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[4] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY6_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[5].getTotalInnerSamplers()/127.0);
			if(samplerNormalValue!=lastMuteValues[5]) {
				sampler.getSamplers()[5].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[5] = samplerNormalValue;
		}
		else if(controllerNumber==DENSITY7_CNTRL) {
			long samplerNormalValue = Math.round(value*sampler.samplers[6].getTotalInnerSamplers()/127.0);

			if(samplerNormalValue!=lastMuteValues[6]) {
				sampler.getSamplers()[6].setUnmutedSamplers((int)samplerNormalValue);	
			}
			lastMuteValues[6] = samplerNormalValue;
		}
		else if(controllerNumber==SEQ_RATE_CNTRL) {
			// Rate runs from 1/128 at value 0 up to exactly 1.0 at value 127.
			double rate = (value+1)/128.0;
			sampler.getSequencer().setRate(rate);
		}
		else if(controllerNumber==SEQ_STEP_CNTRL) {

			// Step size runs from 1/256 at value 0 up to 0.5 at value 127, and is applied to every
			// sampler's color changer.
			double colorChange = (value+1)/256.0;
		    System.out.println("color change step to: " + colorChange);
			for(int i=0; i<sampler.getSamplers().length; i++) {
				sampler.getSamplers()[i].getColorChanger().setColorChangeOnStep(colorChange);
			}
		}
		else if(controllerNumber==COLOR_CHNGR1_RANGE_CNTRL) {
			// These controllers only choose which sampler the range-edit controller below acts on;
			// the index stays set until another one of them is received.
			stepsSampler = 0;
		}
		else if(controllerNumber==COLOR_CHNGR2_RANGE_CNTRL) {
			stepsSampler = 1;
		}
		else if(controllerNumber==COLOR_CHNGR3_RANGE_CNTRL) {
			stepsSampler = 2;
		}
		else if(controllerNumber==COLOR_CHNGR4_RANGE_CNTRL) {
			stepsSampler = 3;
		}
		else if(controllerNumber==COLOR_CHNGR5_RANGE_CNTRL) {
			stepsSampler = 4;
		}
		else if(controllerNumber==COLOR_CHNGR6_RANGE_CNTRL) {
			stepsSampler = 5;
		}
		else if(controllerNumber==COLOR_CHNGR7_RANGE_CNTRL) {
			stepsSampler = 6;
		}
		else if(controllerNumber==COLOR_CHNGR_RANGE_EDIT_CNTRL) {
			// Any value above zero calls `changeColorChangerSteps` with true and zero calls it
			// with false, always on the sampler last chosen through `stepsSampler`.
			if(value>0) {
				System.out.println("color changer: " + stepsSampler);
				changeColorChangerSteps(sampler.getSamplers()[stepsSampler].getColorChanger(),true);
			}
			else {
				changeColorChangerSteps(sampler.getSamplers()[stepsSampler].getColorChanger(),false);
			}
		}
		else if(controllerNumber == GLOBAL_SAMPLER_MUTES_CNTRL) {
			for(int i=0; i<sampler.getSamplers().length; i++) {

				// Same scaling as the per-sampler density controllers, but for each sampler; it
				// shares `lastMuteValues`, so a later per-sampler move is compared against the
				// count set here.
				long samplerNormalValue = Math.round(value*sampler.samplers[i].getTotalInnerSamplers()/127.0);
				if(samplerNormalValue!=lastMuteValues[i]) {
					sampler.getSamplers()[i].setUnmutedSamplers((int)samplerNormalValue);	
				}
				lastMuteValues[i] = samplerNormalValue;
			}
		}
	}

	@Override
	public void handleProgramChange(int value, int channel) {
		
		// Same channel rule as for controllers: -1 accepts all channels.
		if(midiChannel!=ALL_CHANNELS && midiChannel!=channel) {
			return;
		}
		
		System.out.println("PG: "+value);	
		
		// Program numbers are compared in order and the first match wins; unmatched programs are
		// only printed.
		if(value == CLEAR1_PGM)
		{
			sampler.samplers[0].clear();
		}
		else if(value == CLEAR2_PGM)
		{
			sampler.samplers[1].clear();
		}
		else if(value == CLEAR3_PGM)
		{
			sampler.samplers[2].clear();
		}
		else if(value == CLEAR4_PGM)
		{
			sampler.samplers[3].clear();
		}
		else if(value == CLEAR5_PGM)
		{
			sampler.samplers[4].clear();
		}
		else if(value == CLEAR6_PGM)
		{
			sampler.samplers[5].clear();
		}
		else if(value == CLEAR7_PGM)
		{
			sampler.samplers[6].clear();
		}
		else if(value == SPEED_CHANGER1_PGM) {
			// `returnColorToHigh` runs after the toggle, so it sees the changer's new enabled
			// state.
			sampler.getSamplers()[0].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[0]);
		}
		else if(value == SPEED_CHANGER2_PGM) {
			sampler.getSamplers()[1].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[1]);
		}
		else if(value == SPEED_CHANGER3_PGM) {
			sampler.getSamplers()[2].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[2]);
		}
		else if(value == SPEED_CHANGER4_PGM) {
			sampler.getSamplers()[3].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[3]);
		}
		else if(value == SPEED_CHANGER5_PGM) {
			sampler.getSamplers()[4].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[4]);
		}
		else if(value == SPEED_CHANGER6_PGM) {
			sampler.getSamplers()[5].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[5]);
		}
		else if(value == SPEED_CHANGER7_PGM) {
			sampler.getSamplers()[6].getColorChanger().toggleEnabled();
			returnColorToHigh(sampler.getSamplers()[6]);
		}
	}
}

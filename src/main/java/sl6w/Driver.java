/*
 * Plays a looping AIFF sample through a MultiSampler to two audio channels and lets key events
 * from a Swing window gate recording. main starts the engine, builds and wires the units, starts
 * them, launches the filter automation thread and shows the frame. It then sleeps forever so the
 * process stays up. The Driver itself is only a key listener: holding the space key records
 * into the shared MultiSampler, and releasing it stops the recording.
 */
package sl6w;

import com.softsynth.jsyn.ChannelOut;
import com.softsynth.jsyn.SampleReader_16F1;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthSampleAIFF;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFrame;

import sl6w.filter.WanderingFilterPattern;
import sl6w.sample.MultiSampler;

public class Driver implements KeyListener{
	
	
	
	
	
	MultiSampler sampler;
	
	public Driver(MultiSampler s){
		sampler=s;
	}

	public void keyTyped(KeyEvent arg0) {
		
	}

	public void keyPressed(KeyEvent ke) {
		// Only the space key is handled; other keys have no effect.
		if(ke.getKeyCode()==KeyEvent.VK_SPACE){
			System.out.println("rec");
			
			sampler.recordStart();
		}
	}

	/**
	 * Pairs with keyPressed: releasing the same key ends the recording begun there.
	 */
	public void keyReleased(KeyEvent ke) {
		if(ke.getKeyCode()==KeyEvent.VK_SPACE){
			System.out.println("stop");
			sampler.recordStop();
		}
	}
	
	public static void main(String[] args){
		
		Synth.startEngine(32);
		
		// Stays null if loading the file throws; the exceptions are only printed and setup carries
		// on.
		SynthSampleAIFF sample = null;
		try {
			sample=new SynthSampleAIFF(new FileInputStream(args.length>0?args[0]:"//Users//someuser//classWork//generals//piece//soft//samples//pianoTest1.aif"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (SynthException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SampleReader_16F1 sampler = new SampleReader_16F1();
		// Sets the reader's output gain to 4 before its signal reaches the texturizer.
		sampler.amplitude.set(4d);
		MultiSampler texturizer = new MultiSampler(3,6,3d,true,true,false);
		
		JFrame frame = new JFrame();
		
		Driver d = new Driver(texturizer);
		
		// Key events reach the listener only while the frame has keyboard focus.
		frame.addKeyListener(d);
		
		sampler.output.connect(texturizer.input);
		
		WanderingFilterPattern filt = new WanderingFilterPattern(2,4);
		
		ChannelOut out1 = new ChannelOut(0);
		ChannelOut out2 = new ChannelOut(1);
		
		// The one texturizer output drives both channel 0 and channel 1, so they carry the same
		// signal.
		texturizer.output.connect(out1.input);
		texturizer.output.connect(out2.input);
		
		sampler.start();
		sampler.samplePort.queueLoop(sample);
		texturizer.start();
		filt.start();
		out1.start();
		out2.start();
		
		
		filt.startAutomation();
		
		frame.show();
		
		// Keeps main from returning; audio runs in the engine and the automation runs on its own
		// thread.
		while(true){
			try {
				Thread.sleep(3000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	
	
}

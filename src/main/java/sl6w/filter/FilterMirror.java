/*
 * Groups one band-pass filter with a given number of band-stop filters that share frequency,
 * amplitude and Q through distributors. Setting one of these ports retunes all the filters
 * together. Callers fetch the band-pass and the band-stops separately to put a band on one signal
 * path and remove the same band from others.
 */
package sl6w.filter;

import com.softsynth.jsyn.Filter_BandPass;
import com.softsynth.jsyn.Filter_BandStop;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthDistributor;

public class FilterMirror extends SynthCircuit{

	Filter_BandPass bandPass = new Filter_BandPass();
	Filter_BandStop[] bandStops;
	
	public SynthDistributor Q;
	public SynthDistributor amplitude;
	public SynthDistributor frequency;
	
	/**
	 * With zero negativeImages only the band-pass exists.
	 */
	FilterMirror(int negativeImages){
		super();
		bandStops=new Filter_BandStop[negativeImages];
		
		add(bandPass);
		
		frequency = new SynthDistributor(this,"frequency");
		frequency.connect(bandPass.frequency);
		
		amplitude = new SynthDistributor(this,"amplitude");
		amplitude.connect(bandPass.amplitude);
		
		Q = new SynthDistributor(this,"Q");
		Q.connect(bandPass.Q);
		
		for(int i=0;i<negativeImages;i++){
			bandStops[i]=new Filter_BandStop();
			add(bandStops[i]);
			
			frequency.connect(bandStops[i].frequency);
			amplitude.connect(bandStops[i].amplitude);
			Q.connect(bandStops[i].Q);
		}
	
	}

	protected Filter_BandPass getBandPass() {
		return bandPass;
	}
	
	protected Filter_BandStop[] getBandStops(){
		return bandStops;
	}
	
}

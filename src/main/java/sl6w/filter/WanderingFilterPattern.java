/*
 * Splits one input into several outputs built from band-pass filters whose centre frequencies and
 * Q values wander at random. Each FilterMirror puts its pass band on one output and cuts the same
 * band, with band-stops, from every other output. For each output, the input scaled by a bypass
 * level plus the band-stop chain scaled by a feed level drives that output's band-passes, which
 * are summed on a bus. A background thread retargets one filter at a time, either on a randomised
 * timer or, when filterChanges is set, on each sequenceEvent through changeFilters.
 */
package sl6w.filter;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.Filter_BandPass;
import com.softsynth.jsyn.Filter_BandStop;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyAddUnit;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthDistributor;
import com.softsynth.jsyn.SynthOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import sl6w.sequence.SequenceListener;

public class WanderingFilterPattern extends SynthCircuit implements Runnable,SequenceListener{

	FilterMirror[] filterMirrors;
	
	public SynthDistributor input;
	
	
	
	MultiplyAddUnit[] passInputSource;
	MultiplyUnit[] bandStopFeed;
	
	BusWriter[] passWriters;
	BusReader[] outReaders;
	
	public SynthOutput[] outputs;
	
	



	Thread t;
	boolean running=false;
	long automationSleepTime=2000L;
	double variationPercentage=.15d;
	/**
	 * Random spread around automationSleepTime, fixed in the constructor at 2000 × 0.15 = 300 ms
	 * and kept even if the sleep time later changes.
	 */
	long timeVariation;
	
	private double qMinimum = .85d;
	private double qRange = .14d;
	
	int bandPassPerOutput;
	boolean qLink=true;
	boolean filterChanges=false;
	
	ExponentialLag[] freqControls;
	ExponentialLag[] qControls;
	LinearLag[] bypassLags;
	LinearLag[] bandFeedLags;
	
	Random rand = new Random(System.currentTimeMillis());
	
	@SuppressWarnings("unchecked")
	public WanderingFilterPattern(int totalOutputs,int inBandPassPerOutput) {
		super();
		
		bandPassPerOutput =inBandPassPerOutput;
		timeVariation=(long) (this.automationSleepTime*variationPercentage);
		t = new Thread(this);
		int bandPassFilters = totalOutputs*inBandPassPerOutput;
		input = new SynthDistributor(this,"input");
		filterMirrors=new FilterMirror[bandPassFilters];
		
		// The mirror count is totalOutputs × inBandPassPerOutput; each mirror gets one band-stop
		// per other output.
		for(int i=0;i<bandPassFilters;i++){
			filterMirrors[i]=new FilterMirror(totalOutputs-1);
			add(filterMirrors[i]);
			filterMirrors[i].frequency.set(rand.nextDouble()*2970+30);
			filterMirrors[i].amplitude.set(1d);
			filterMirrors[i].Q.set(.8d);
		}
		
		
		passInputSource = new MultiplyAddUnit[totalOutputs];
		bypassLags = new LinearLag[totalOutputs];
		bandStopFeed = new MultiplyUnit[totalOutputs];
		bandFeedLags = new LinearLag[totalOutputs];
		outputs = new SynthOutput[totalOutputs];
		passWriters = new BusWriter[bandPassFilters];
		freqControls = new ExponentialLag[filterMirrors.length];
		qControls = new ExponentialLag[filterMirrors.length];
		outReaders = new BusReader[totalOutputs];
		
		ArrayList<ArrayList<Filter_BandPass>> bandPasses = new ArrayList<ArrayList<Filter_BandPass>>();
		ArrayList<ArrayList<Filter_BandStop>> bandStops = new ArrayList<ArrayList<Filter_BandStop>>();
		
		for(int i=0;i<totalOutputs;i++){
			bandPasses.add(new ArrayList<Filter_BandPass>());
			bandStops.add(new ArrayList<Filter_BandStop>());
			outReaders[i]=new BusReader();
			add(outReaders[i]);
			outputs[i]=outReaders[i].output;
		}
		
		// Mirrors are dealt round-robin: mirror i's band-pass goes to output i mod totalOutputs
		// and its band-stop j−1 to output (out+j) mod totalOutputs. With 2 outputs and 4 per
		// output, mirror 0 passes on output 0 and stops on output 1, and mirror 1 does the
		// reverse, giving each output four passes and four stops.
		int out=0;
		for(int i=0;i<filterMirrors.length;i++){
			FilterMirror mirror = filterMirrors[i];
			bandPasses.get(out).add(mirror.getBandPass());
			
			
			for(int j=1;j<totalOutputs;j++){
				int stopOut = (out+j)%totalOutputs;
				bandStops.get(stopOut).add(mirror.getBandStops()[j-1]);
			}
			out=(out+1)%totalOutputs;
		}
		
		
		
		
		for(int i=0;i<totalOutputs;i++){
			ArrayList channelStops = bandStops.get(i);
			Iterator<Filter_BandStop> stopIter=channelStops.iterator();
			
			Filter_BandStop prevStop=null;
			// passInputSource computes input × bypass level + band-stop chain × feed level, the
			// signal that every band-pass of this output receives.
			passInputSource[i]=new MultiplyAddUnit();
			passInputSource[i].inputA.connect(input);
			bypassLags[i]=new LinearLag();
			bypassLags[i].time.set(.01d);
			bypassLags[i].output.connect(passInputSource[i].inputB);
			bandStopFeed[i]=new MultiplyUnit();
			bandStopFeed[i].output.connect(passInputSource[i].inputC);
			bandFeedLags[i]=new LinearLag();
			bandFeedLags[i].time.set(.01d);
			bandFeedLags[i].output.connect(bandStopFeed[i].inputB);
			add(passInputSource[i]);
			add(bypassLags[i]);
			add(bandStopFeed[i]);
			add(bandFeedLags[i]);
			// The output's band-stops are chained in series from the input, so the last one has
			// all the other outputs' bands removed; its output feeds bandStopFeed.
			while(stopIter.hasNext()){
				Filter_BandStop stop = stopIter.next();
				if(prevStop==null){
					input.connect(stop.input);
				}else{
					stop.input.connect(prevStop.output);
				}
				prevStop=stop;
				if(!stopIter.hasNext()){
					bandStopFeed[i].inputA.connect(stop.output);
				}
			}
			
			ArrayList<Filter_BandPass> channelPasses = bandPasses.get(i);
			
			
			
			for(int j=0;j<channelPasses.size();j++){
				Filter_BandPass pass = channelPasses.get(j);
				pass.input.connect(passInputSource[i].output);
				BusWriter passWriter = new BusWriter();
				add(passWriter);
				// Round-robin dealing gives each output exactly inBandPassPerOutput passes, so
				// this index fills passWriters without gaps.
				passWriters[(inBandPassPerOutput*i)+j]=passWriter;
				passWriter.input.connect(pass.output);
				passWriter.busOutput.connect(outReaders[i].busInput);
			}
			
		}
		
		for(int i=0;i<filterMirrors.length;i++){
			freqControls[i]=new ExponentialLag();
			add(freqControls[i]);
			freqControls[i].output.connect(filterMirrors[i].frequency);
			// These lag targets are drawn from 0 to 3000, unlike the 30 to 3000 range used for the
			// direct settings and in run.
			freqControls[i].input.set(rand.nextDouble()*3000);
			freqControls[i].halfLife.set(.85);
			qControls[i]=new ExponentialLag();
			add(qControls[i]);
			qControls[i].output.connect(filterMirrors[i].Q);
			qControls[i].input.set(.8d);
			qControls[i].halfLife.set(.95d);
		}
		
	}
	
	/**
	 * Values outside [0, 1) are ignored. The value becomes the band-stop feed level, and the
	 * bypass level becomes (1 − newQ) divided by the passes per output. With 4 passes per output
	 * and newQ 0.6 that is 0.25 × 0.4 = 0.1. With qLink on, the random Q spread becomes 30% of the
	 * minimum, here 0.18.
	 */
	public void setQ(double newQ){
		if(newQ>=0d&&newQ<1d){
			this.qMinimum=newQ;
			for(int i=0;i<bandStopFeed.length;i++){
				bandFeedLags[i].input.set(newQ);
				bypassLags[i].input.set((1d/bandPassPerOutput)*(1d-newQ));
			}
			
			if(qLink)qRange=qMinimum*.3;
		}
	}
	public void setFilterSlewRate(double halfLifeSeconds){
		for(int i=0;i<freqControls.length;i++){
			freqControls[i].halfLife.set(halfLifeSeconds);
		}
	}
	public void setQVariation(double newQVariation){
		qRange=newQVariation;
	}
	/**
	 * The Thread object is created once in the constructor, so a second call throws
	 * IllegalThreadStateException.
	 */
	public void startAutomation(){
		this.running=true;
		t.start();
	}
	
	/**
	 * The flag is checked only at the top of the outer loop, so the current sweep over all filters
	 * finishes first, including any waits for changeFilters.
	 */
	public void stopAutomation(){
		this.running=false;
	}

	public SynthOutput[] getOutputs() {
		return outputs;
	}

	public void run() {
		
		 while(running){
			 for(int i=0;i<freqControls.length;i++){
				
				 // Each filter gets a new frequency target from 30 to 3000 and a Q in [qMinimum,
				 // qMinimum + qRange), clamped to 0 through 0.99.
				 double newValue=rand.nextDouble()*2970+30;
				 
				 freqControls[i].input.set(newValue);
				 
				
				 double newQ=rand.nextDouble()*qRange+qMinimum;
				
				 if(newQ>.99d){
					 newQ=.99d;
				 }else if(newQ<0d){
					 newQ=0d;
				 }
				 
				 qControls[i].input.set(newQ);
				 
				 // An interrupt only cuts the wait short and moves on to the next filter.
				 try {
					 // The nominal sweep time is spread over the filters. With the defaults and 8
					 // filters, each wait is (2000 ± up to 300) / 8, about 212 to 288 ms.
					 if(!filterChanges) Thread.sleep((long)((((rand.nextDouble()-.5)*2)*timeVariation)+automationSleepTime)/freqControls.length);
					 else synchronized(this){
						 wait();
					 }
				 } catch (InterruptedException e) {
					
				}
			 }
		 }
	}
	
	/**
	 * Wakes the automation thread if it is waiting; a notify sent while it is not waiting has no
	 * lasting effect.
	 */
	synchronized public void changeFilters(){
		this.notify();
	}
	
	public void setAutomationSleepTime(long  automationSleepTime){
		this.automationSleepTime=automationSleepTime;
	}

	public boolean isFilterChanges() {
		return filterChanges;
	}

	public void setFilterChanges(boolean filterChanges) {
		this.filterChanges = filterChanges;
	}

	/**
	 * When filterChanges is set, each sequencer step advances the wandering by one filter.
	 */
	public void sequenceEvent(int sequencePosition, int eventTime,
			int tickRate) {
		changeFilters();
	}
	
}

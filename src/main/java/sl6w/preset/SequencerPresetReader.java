/*
 * Parses the STREAMSEQUENCER_PRESET file line by line into a list of SequencerPreset objects. A
 * PRESET line starts a new preset and the TRANS, REV, TEMPO, TEMP_MULT, GRAIN_DELTA, ENV and
 * DELAY_SCALAR lines after it fill that preset, which is stored only when the next PRESET line or
 * the end of the file arrives. Lines without a colon and unknown keys are skipped, and each value
 * is echoed to standard output as it loads.
 */
package sl6w.preset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import sl6w.util.FileParser;

/**
 * Reads sequencer presets from a "TYPE: data" formatted config file.
 */

public class SequencerPresetReader {

	ArrayList presets = new ArrayList();
	
	public static final String CONFIG_FILE_NAME = "STREAMSEQUENCER_PRESET";

	public SequencerPresetReader() {
		
	}
	
	public void parseConfigFile() throws IOException {
		
		ArrayList configLines = FileParser.fileToLines(CONFIG_FILE_NAME);
		Iterator lineIter = configLines.iterator();
		
		String type, data;
		
		SequencerPreset preset = null;
		
		while (lineIter.hasNext()) {
			String line = (String)lineIter.next();
			// Splitting on the last colon means a line "A:B: 3" gives key "A:B" and data "3".
			int colonPos = line.lastIndexOf(":");
			if (colonPos > -1) {
				type = line.substring(0,colonPos).trim();
				data = line.substring(colonPos+1).trim();
				
				if (type.equals("PRESET")) {
					if (preset != null) presets.add(preset);	
					preset = new SequencerPreset();
					// An empty name becomes the preset's 1-based position: with two presets
					// already stored, the new one is named "3".
					if (data.length() > 0) {
						preset.setName(data);
					}
					else preset.setName(Integer.toString(presets.size()+1));
					System.out.println("\nPRESET \""+preset.getName()+"\":");
				}

				else if (type.equals("TRANS")) {	// load array of ints into SequencerPreset.transpositions
					// A data line before any PRESET line leaves preset null, so the setter call
					// throws NullPointerException; a non-numeric item throws NumberFormatException
					// out of parseConfigFile.
					String[] transValues = data.split(",");
					for (int i = 0; i < transValues.length; i++) {
						int transValue = Integer.parseInt(transValues[i].trim());
						System.out.println("transposition "+(i+1)+": "+transValue);
						preset.addTransValue(transValue);
					}
				}

				else if (type.equals("REV")) {
					String[] reverseValues = data.split(",");
					for (int i = 0; i < reverseValues.length; i++) {
						// Boolean.valueOf gives true only for "true" in any letter case; every
						// other token, such as "yes" or "1", loads as false.
						boolean reverseValue = Boolean.valueOf(reverseValues[i].trim()).booleanValue();
						System.out.println("rev flag "+(i+1)+": "+reverseValue);
						preset.addReverseFlag(reverseValue);
					}
				}
				
				else if (type.equals("TEMPO")) {	// load arpegiator tempo
					double tempo = Double.parseDouble(data.trim());
					System.out.println("grains per second: "+tempo);
					preset.setTempo(tempo);
				}
				else if (type.equals("TEMP_MULT")) {		// load arpegiator tempo multiplier
					double tempoMultiplier = Double.parseDouble(data.trim());
					System.out.println("tempo mult: "+tempoMultiplier);
					preset.setTempoMultiplier(tempoMultiplier);
				}
				else if (type.equals("GRAIN_DELTA")) {
					double grainDelta = Double.parseDouble(data.trim());
					System.out.println("grain delta: "+grainDelta);
					preset.setGrainDelta(grainDelta);
				}
				else if (type.equals("ENV")) {
					int envType = Integer.parseInt(data.trim());
					System.out.println("envelope type: "+envType);
					preset.setEnvelopeType(envType);
				}
				else if (type.equals("DELAY_SCALAR")) {
					double delayScalar = Double.parseDouble(data.trim());
					System.out.println("delay scalar: "+delayScalar);
					preset.setDelayScalar(delayScalar);
				}

			}
		}
		
		if (preset != null) presets.add(preset);
		
	}
	
	public ArrayList getPresetList() {
		return presets;
	}
	
	public static void main(String[] args) {
		
		SequencerPresetReader reader = new SequencerPresetReader();
		try {
			reader.parseConfigFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

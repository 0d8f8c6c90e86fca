/*
 * Stand-in for JSyn's AIFF sample loader: javax.sound.sampled decodes the stream, and its frames
 * are kept as 16-bit signed samples. A stream that is not readable audio throws SynthException.
 */
package com.softsynth.jsyn;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SynthSampleAIFF extends SynthSample
{
    public SynthSampleAIFF(InputStream stream) throws IOException
    {
        AudioInputStream in;
        try {
            in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
        } catch (UnsupportedAudioFileException e) {
            throw new SynthException("not an audio file: " + e.getMessage());
        }
        AudioFormat source = in.getFormat();
        AudioFormat pcm = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, true);
        byte[] bytes = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
        allocate(bytes.length / (2 * source.getChannels()), source.getChannels());
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) ((bytes[2 * i] << 8) | (bytes[2 * i + 1] & 0xff));
        }
    }
}

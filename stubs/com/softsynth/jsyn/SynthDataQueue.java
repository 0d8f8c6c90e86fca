/*
 * Stand-in base of JSyn's sample and envelope ports: nothing is played, but each queued item is
 * kept, in order, with its start tick, frame range and whether it loops, until a clear.
 */
package com.softsynth.jsyn;

import java.util.ArrayList;
import java.util.List;

public class SynthDataQueue
{
    public static class Entry
    {
        public final Object data;
        public final int time, startFrame, numFrames;
        public final boolean loop;

        Entry(Object data, int time, int startFrame, int numFrames, boolean loop)
        {
            this.data = data;
            this.time = time;
            this.startFrame = startFrame;
            this.numFrames = numFrames;
            this.loop = loop;
        }
    }

    final ArrayList<Entry> entries = new ArrayList<Entry>();

    void add(Object data, int time, int startFrame, int numFrames, boolean loop)
    {
        entries.add(new Entry(data, time, startFrame, numFrames, loop));
    }

    public synchronized void clear()
    {
        entries.clear();
    }

    public synchronized void clear(int time)
    {
        entries.clear();
    }

    public synchronized List<Entry> getEntries()
    {
        return new ArrayList<Entry>(entries);
    }
}

/*
 * Stand-in for a JSyn envelope port; see SynthDataQueue. An entry queued for tick 0 starts at the
 * tick it is queued. valueAt follows the entry playing at a tick: from the value before it, a
 * straight line to each (duration in seconds, value) frame's value over that duration; the last
 * value holds after the end, and a looped entry starts again at its end. A later entry takes over
 * when its tick comes; a clear, at once whatever its tick, leaves the value where it was.
 */
package com.softsynth.jsyn;

public class SynthEnvelopeQueue extends SynthDataQueue
{
    /** The value before the first kept entry starts, and after a clear. */
    double held;

    public synchronized void queue(SynthEnvelope envelope)
    {
        queue(0, envelope);
    }

    public synchronized void queue(int time, SynthEnvelope envelope)
    {
        add(envelope, time == 0 ? Synth.getTickCount() : time, 0, envelope.getNumFrames(), false);
    }

    public synchronized void queueLoop(SynthEnvelope envelope)
    {
        add(envelope, Synth.getTickCount(), 0, envelope.getNumFrames(), true);
    }

    public synchronized void clear()
    {
        held = valueAt(Synth.getTickCount());
        entries.clear();
    }

    public synchronized void clear(int time)
    {
        clear();
    }

    synchronized double valueAt(int tick)
    {
        // An entry is over once the next has started; its value then is where the next begins.
        while (entries.size() > 1 && entries.get(1).time <= tick) {
            held = valueOf(entries.get(0), entries.get(1).time);
            entries.remove(0);
        }
        if (entries.isEmpty() || entries.get(0).time > tick) {
            return held;
        }
        return valueOf(entries.get(0), tick);
    }

    double valueOf(Entry entry, int tick)
    {
        double[] data = ((SynthEnvelope) entry.data).data;
        double elapsed = (tick - entry.time) / Synth.getTickRate();
        double from = held, total = 0;
        for (int i = 0; i < entry.numFrames; i++) {
            total += data[2 * i];
        }
        if (entry.loop && total > 0 && elapsed >= total) {
            from = data[2 * entry.numFrames - 1];
            elapsed %= total;
        }
        for (int i = 0; i < entry.numFrames; i++) {
            double duration = data[2 * i], value = data[2 * i + 1];
            if (elapsed < duration) {
                return from + (value - from) * elapsed / duration;
            }
            elapsed -= duration;
            from = value;
        }
        return from;
    }
}

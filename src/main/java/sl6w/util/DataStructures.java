/*
 * Reverses short arrays in place and provides fixed-capacity FIFO helpers for SynthSample,
 * SynthSampleQueue, int and boolean arrays. Each queue is an array owned by the caller plus a
 * length the caller keeps. Enqueue stores the element at index length and returns the new length.
 * Dequeue returns the front element and shifts the rest left, but it does not return a length, so
 * the caller must decrement its own count after each dequeue. Capacity is fixed by the size of the
 * array the caller allocates.
 */
package sl6w.util;

import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleQueue;

public
class DataStructures
{
    /**
     * Swaps elements from both ends toward the middle. For length 5 it swaps indexes 0 and 4, then
     * 1 and 3, and leaves 2 alone. Arrays of length 0 or 1 are unchanged because right starts at
     * or below left.
     */
    public static final
    void reverseShortArray( short[] b )
    {
        int right = b.length - 1;
        for ( int left = 0;
              left < right;
              left++, right-- )
        {
            // exchange the first and last
            short temp = b[left];
            b[left]  = b[right];
            b[right] = temp;
        }
    }
    
    //----------------------------------------------------------------------
    
    /**  FIFO manipulation.  In whatever class the fifo is declared in,
     *   declare the array and length as follows:
     *       SynthSample[]     playerQueue  = new SynthSample[ 5 ];
     *       int               queueLength  = 0;
     */
    public static final
    int enqueueSynthSample( SynthSample[] queue, int queueLength,
                            SynthSample sample )
    {
        // A full queue drops the new element and returns the length unchanged; for example,
        // capacity 5 with length 5 returns 5.
        if ( queueLength != queue.length )
        {
            queue[ queueLength ] = sample;
            queueLength++;
        }
        return queueLength;
    }
    
    /**
     * With [a, b, c, null, null] and length 3 this returns a and leaves [b, c, null, null, null];
     * the caller then sets its length to 2. With length 0 it returns whatever is in slot 0 and
     * moves nothing.
     */
    public static final
    SynthSample dequeueSynthSample( SynthSample[] queue, int queueLength )
    {
        // pull out the sample at the front of the queue
        SynthSample toReturn = queue[ 0 ];
        // collapse queue if there is still something left
        if ( queueLength > 0 )
        {
            for ( int i = 1; i < queueLength; i++ ) queue[ i - 1 ] = queue[ i ];
            // The shift leaves the old last element in the last slot, so that slot is cleared.
            queue[ queueLength - 1 ] = null;
            
            return toReturn;
        }
        return toReturn;
    }
    
    public static final
    int enqueueSynthSampleQueue( SynthSampleQueue[] queue, int queueLength,
                                 SynthSampleQueue sampleQueue )
    {
        if ( queueLength != queue.length )
        {
            queue[ queueLength ] = sampleQueue;
            queueLength++;
        }
        return queueLength;
    }
    
    public static final
    SynthSampleQueue dequeueSynthSampleQueue( SynthSampleQueue[] queue,
                                              int queueLength )
    {
        // pull out the sampleQueue at the front of the queue
        SynthSampleQueue toReturn = queue[ 0 ];
        // collapse queue if there is still something left
        if (queueLength>0)
        {
            for (int i=1; i<queueLength; i++) queue[ i - 1 ] = queue[ i ];
            queue[ queueLength - 1 ] = null;
            
            return toReturn;
        }
        return toReturn;
    }
    
    public static final
    int enqueueInt( int[] queue, int queueLength, int theInt )
    {
        if ( queueLength != queue.length )
        {
            queue[ queueLength ] = theInt;
            queueLength++;
        }
        return queueLength;
    }
    
    public static final
    int dequeueInt( int[] queue, int queueLength )
    {
        // pull out the int at the front of the queue
        int toReturn = queue[ 0 ];
        // collapse queue if there is still something left
        if (queueLength>0)
        {
            for (int i=1; i<queueLength; i++) queue[ i - 1 ] = queue[ i ];
            // The vacated last slot is set to -1 as the empty marker.
            queue[ queueLength - 1 ] = -1;
            return toReturn;
        }
        return toReturn;
    }
    
    public static final
    int enqueueBoolean( boolean[] queue, int queueLength, boolean theBoolean )
    {
        if ( queueLength != queue.length )
        {
            queue[ queueLength ] = theBoolean;
            queueLength++;
        }
        return queueLength;
    }
    
    public static final
    boolean dequeueBoolean( boolean[] queue, int queueLength )
    {
        // pull out the boolean at the front of the queue
        boolean toReturn = queue[ 0 ];
        // collapse queue if there is still something left
        if (queueLength>0) 
        {
            // After the shift the last occupied slot keeps its old value, so it duplicates the
            // element before it.
            for (int i=1; i<queueLength; i++) queue[ i - 1 ] = queue[ i ];
            // there is no improper boolean value that signifies empty
           return toReturn;
        }
        return toReturn;
    }
}

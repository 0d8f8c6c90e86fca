/*
 * Applies equal-power gain curves to 16-bit sample arrays and writes the results into an output
 * array the caller supplies. The fade-out gain is cos of a position running from 0 toward π/2. The
 * fade-in gain uses cos(pos + 3π/2), which equals sin(pos), so the squares of the two gains sum to
 * one at each sample. The shorter overloads fill in defaults and forward to the four-argument
 * forms, which write only indexes offset through offset + fadeLength − 1.
 */
package sl6w.util.dsp;

public
abstract class Fade
{
    public static
        double RADIANS_90_DEG = Math.PI / 2.0d;
    
    public static
        double RADIANS_270_DEG = Math.PI * 3.0d / 2.0d;
    
    public static
    void equalPowerFade(
        short[] fadeIn,
        short[] fadeOut,
        short[] toReturn
        )
    {
        for ( int i = 0; i < fadeIn.length; i++ )
        {
            // The position divides by toReturn's length while the loop runs over fadeIn's length.
            // With length 4, sample 2 sits at π/4, and both inputs get a gain of about 0.707.
            double fadePos = RADIANS_90_DEG * i / toReturn.length;
            toReturn[ i ] =
                (short) ( ( Math.cos( fadePos ) * fadeOut[ i ]
                            + Math.cos( fadePos + RADIANS_270_DEG )
                            * fadeIn [ i ] ) );
        }
    }
    
    public static
    void equalPowerFadeOut(
        short[] fadeOut,
        short[] toReturn
        )
    {
        // Fades the whole array, starting at index 0.
        equalPowerFadeOut( fadeOut, toReturn, fadeOut.length, 0 );
    }
    
    public static
    void equalPowerFadeOut(
        short[] fadeOut,
        short[] toReturn,
        int     fadeLength
        )
    {
        // The offset puts the fade on the tail; for example, length 100 with fadeLength 10 writes
        // indexes 90 through 99.
        equalPowerFadeOut(
            fadeOut,
            toReturn,
            fadeLength,
            fadeOut.length - fadeLength );
    }
    
    public static
    void equalPowerFadeOut(
        short[] fadeOut,
        short[] toReturn,
        int     fadeLength,
        int     offset  )
    {
        for ( int i = offset, j = 0;
              i < offset + fadeLength;
              i++,            j++
            )
        {
            // j counts from zero at offset, so the gain starts at 1. Its last value is cos(π/2 ·
            // (fadeLength − 1)/fadeLength), which is just above zero rather than zero.
            double fadePos = RADIANS_90_DEG * j / fadeLength;
            toReturn[ i ] =
                (short) ( ( Math.cos( fadePos ) * fadeOut[ i ] ) );
        }
    }
    
    public static
    void equalPowerFadeIn(
        short[] fadeIn,
        short[] toReturn
        )
    {
        equalPowerFadeIn( fadeIn, toReturn, fadeIn.length );
    }
    
    public static
    void equalPowerFadeIn(
        short[] fadeIn,
        short[] toReturn,
        int     fadeLength
        )
    {
        // Offset 0 puts the fade on the first fadeLength samples.
        equalPowerFadeIn(
            fadeIn,
            toReturn,
            fadeLength,
            0
            );
    }
    
    public static
    void equalPowerFadeIn(
        short[] fadeIn,
        short[] toReturn,
        int     fadeLength,
        int     offset
        )
    {
        for (int i = offset, j = 0;
             i < offset + fadeLength;
             i++, j++
            )
        {
            // The gain rises from 0 at the first sample, following sin of the position.
            double fadePos = RADIANS_90_DEG * j / fadeLength;
            toReturn[ i ] =
                (short)
                    (   ( Math.cos( fadePos + RADIANS_270_DEG ) * fadeIn[ i ] )
                );
        }
    }
}

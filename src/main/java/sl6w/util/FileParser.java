/*
 * Reads a text file through FileReader, so in the platform default charset. It returns the lines
 * as Strings in file order in an ArrayList, with line terminators removed; an empty file gives an
 * empty list, and a missing file throws IOException.
 */
package sl6w.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public
abstract class FileParser
{
    public static final
    ArrayList fileToLines( String fileName )
        throws IOException
    {
        BufferedReader in = new BufferedReader( new FileReader( fileName ) );
        String         line = null;
        ArrayList textLines = new ArrayList();
        
        while ( ( line = in.readLine() ) != null )
        {
            textLines.add( line );
        }
        in.close();
        return textLines;
    }
}

/*
 * Parses the data string as an integer and assigns it to the public static field of the given
 * class whose name matches. A NameParser can use this to set such fields from a file, by
 * registering this listener under each field name.
 */
package sl6w.util;

import java.lang.reflect.Field;

public
class ReflexiveStaticIntAssigner implements NameListener
{
    Class client = null;

    public 
    ReflexiveStaticIntAssigner( Class client )
    {
        this.client = client;
    }

    public
    void nameEncountered( String name, String value )
    {
        // A non-numeric value throws NumberFormatException here, outside the try, so the exception
        // reaches the caller.
        Integer cntrlValue = new Integer( value );
        try
        {
            Field f = this.client.getField( name );
            // The null target means the field must be static. If lookup or access fails, the error
            // is printed and the field keeps its value.
            f.set( null, cntrlValue );
            System.out.println( "control " + name + " set to " + value );
        }
        catch ( Exception e )
        {
            System.err.println( "unable to reflexivley assign field: " );
            e.printStackTrace();
        }
    }
}

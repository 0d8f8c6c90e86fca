/*
 * Dispatches "name: data" text lines to listeners registered by name. registerName fills a map
 * from name to listener. parseFile then walks the lines and calls the matching listener for each
 * line whose key is registered; lines with no colon, or with an unregistered key, are skipped.
 */
package sl6w.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public
class NameParser
{
    HashMap registry = null;
   
    public
    NameParser()
    {
        this.registry = new HashMap();
    }

    public 
    void parseFile( ArrayList lineList )
    {
        Iterator lineIter = lineList.iterator();
        while ( lineIter.hasNext() )
        {
            String line = (String) lineIter.next();
            // Splits at the last colon, so "a:b: 7" gives key "a:b" and data "7". Both parts are
            // trimmed, so "gain : 12" calls the "gain" listener with "12".
            int colon = line.lastIndexOf( ":" );
            if ( colon > -1 ) 
            {
                String type     = line.substring( 0, colon      ).trim();
                String data     = line.substring( ( colon + 1 ) ).trim();
                if ( this.registry.containsKey( type ) )
                {
                    NameListener listener = 
                        (NameListener) this.registry.get( type );
                    listener.nameEncountered( type, data );
                }
            }
        }
    }

    public
    void registerName( String name, NameListener listener )
    {
        // Registering the same name again replaces the earlier listener.
        this.registry.put( name, listener );
    }
}

/*
 * Callback that receives a registered name and the text found after it on a parsed line.
 */
package sl6w.util;

public
interface NameListener
{
    public
    void nameEncountered( String namedParameterName, String data );
}

/*
 * Mutable int holder. Equality and hash code follow the held value, so a reused instance can be
 * set to a value and used to look up a map keyed by other wrappers of that value.
 */
package sl6w.util;

public
class IntWrapper
{
    int value;

    public
    IntWrapper( int value )
    {
        this.value = value;
    }

    public
    int getValue()
    {
        return value;
    }

    public
    void setValue( int value )
    {
        this.value = value;
    }

    public
    boolean equals( Object other )
    {
        return ( other instanceof IntWrapper ) && ( (IntWrapper) other ).value == value;
    }

    public
    int hashCode()
    {
        return value;
    }
}

/*
 * Stand-in for a JSyn table port: it keeps the table set on it.
 */
package com.softsynth.jsyn;

public class SynthTablePort
{
    SynthTable table;

    public void setTable(SynthTable table)
    {
        this.table = table;
    }

    public SynthTable getTable()
    {
        return table;
    }
}

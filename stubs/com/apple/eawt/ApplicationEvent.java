/*
 * Stand-in for a macOS application menu event: it keeps whether a handler dealt with it.
 */
package com.apple.eawt;

public class ApplicationEvent
{
    boolean handled = false;

    public void setHandled(boolean handled)
    {
        this.handled = handled;
    }

    public boolean isHandled()
    {
        return handled;
    }
}

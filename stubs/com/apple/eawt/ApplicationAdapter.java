/*
 * Stand-in for the macOS application listener whose handlers do nothing until overridden.
 */
package com.apple.eawt;

public class ApplicationAdapter
{
    public void handleAbout(ApplicationEvent event)
    {
    }

    public void handleQuit(ApplicationEvent event)
    {
    }
}

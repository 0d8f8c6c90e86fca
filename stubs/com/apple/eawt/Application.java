/*
 * Stand-in for the macOS application object: it keeps its listeners and, where the desktop
 * supports an About menu item, has java.awt.Desktop call their handleAbout.
 */
package com.apple.eawt;

import java.awt.Desktop;
import java.util.ArrayList;

public class Application
{
    ArrayList<ApplicationAdapter> listeners = new ArrayList<ApplicationAdapter>();

    public void addApplicationListener(ApplicationAdapter listener)
    {
        listeners.add(listener);
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
            Desktop.getDesktop().setAboutHandler(e -> listener.handleAbout(new ApplicationEvent()));
        }
    }
}

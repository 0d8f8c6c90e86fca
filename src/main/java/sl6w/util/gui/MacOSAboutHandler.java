/*
 * Hooks the macOS application menu through the Apple eawt Application class. The constructor
 * registers a listener whose About handler shows a WUTDialog with the application title and the
 * default message. The quit handler only marks the event handled.
 */
package sl6w.util.gui;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import javax.swing.JDialog;

public
class MacOSAboutHandler extends Application
{
    public
    MacOSAboutHandler( String applicationTitle )
    {
        this.addApplicationListener(new AboutBoxHandler( this, applicationTitle ) );
    }
    
    static class AboutBoxHandler extends ApplicationAdapter
    {
        MacOSAboutHandler handler;
        
        String applicationTitle;
        
        AboutBoxHandler( MacOSAboutHandler handler, String applicationTitle )
        {
            this.handler = handler;
            this.applicationTitle = applicationTitle;
        }
        
        public void handleAbout( ApplicationEvent event )
        {
            // Swing's shared hidden frame serves as the dialog's owner, so no existing window is
            // needed, and closing the box disposes it.
            WUTDialog aboutBox = new WUTDialog( null, this.applicationTitle, WUTDialog.DEFAULT_WUT_MESSAGE );
            aboutBox.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
            aboutBox.show();
            // Marking the event handled tells the platform not to show its own About box.
            event.setHandled( true );
        }
       
        public void handleQuit( ApplicationEvent event )
        {
            event.setHandled( true );
        }
    }
}

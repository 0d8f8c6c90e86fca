/*
 * Window that shows a console-redirect panel below a fixed banner label, and uses an application
 * icon when one loads. addConsoleRedirectFrame builds and shows such a window on the Swing event
 * thread through ConsoleRedirectRunnable.
 */
package sl6w.util.gui;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public
class ConsoleRedirectFrame extends JFrame
{
    public static String WUT_ICON_PATH = "/images/WUT_ICON.gif";
    
    public
    ConsoleRedirectFrame( GUIPanelConsoleRedirect consolePanel )
    {
        JLabel wutLabel =
            new JLabel(
                "S 1 G N A L . L 4 B");
        getContentPane().add( wutLabel, "North" );
        getContentPane().add( consolePanel,  "Center" );

        ImageIcon icon =
            GUIPlatformInitializer.createImageIcon(
                WUT_ICON_PATH,
                "signallab.example"
                );
        // A null icon leaves the platform's default window icon.
        if ( icon != null ) setIconImage( icon.getImage() );
    }
    
    public static
    void addConsoleRedirectFrame( String title )
    {
        try
        {
           // invokeAndWait blocks the caller until the window has been built and shown; any
           // failure is only printed.
           SwingUtilities.invokeAndWait(
                new ConsoleRedirectRunnable( title ) );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

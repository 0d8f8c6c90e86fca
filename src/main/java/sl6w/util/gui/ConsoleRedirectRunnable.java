/*
 * Builds, on the Swing event thread, a window whose panel captures System.out and System.err, and
 * removes the console flag from command-line arguments. extractConsoleRedirectArgument first runs
 * the platform GUI setup. If it finds "-c", it opens the console window and returns the arguments
 * without that flag.
 */
package sl6w.util.gui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public
class ConsoleRedirectRunnable implements Runnable
{
    public static String CONSOLE_FLAG = "-c";
    
    String title;
 
    public
    ConsoleRedirectRunnable( String title )
    {
        this.title = title;
    }
    
    /**
     * Run through invokeAndWait, so the window is visible before the caller continues.
     */
    public
    void run()
    {
        // intercepts both the out and err streams into a log panel
        GUIPanelConsoleRedirect logPanel = new GUIPanelConsoleRedirect( true, true );
        ConsoleRedirectFrame frame = new ConsoleRedirectFrame( logPanel );
        // Closing the console window ends the whole program.
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.setSize( 450, 400 );
        frame.setVisible( true );
        frame.setTitle( title );
    }
    
    public static
    String[] extractConsoleRedirectArgument( String[] args, String applicationTitle )
    {
        // this should come first because it's in no way dependent upon parsing the args for
        // the console flag
        GUIPlatformInitializer.initializeSupportedOSGUI( applicationTitle );
        for ( int i = 0; i < args.length; i++ )
        {
            if ( args[ i ].equals( CONSOLE_FLAG ) )
            {
                try
                {
                    SwingUtilities.invokeAndWait(
                        new ConsoleRedirectRunnable( applicationTitle) );
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                 // now strip off the '-c' argument, copying the args array into an array one cell smaller
                 String[] tempArgs = args;
                 // The flag is removed by copying into an array one element shorter, skipping
                 // index i; {"-x", "-c", "file"} becomes {"-x", "file"}.
                 args = new String[ args.length - 1 ];
                 for ( int j = 0; j < i; j++ ) args[ j ] = tempArgs[ j ];
                 for ( int j = i + 1; j < tempArgs.length; j++ )  args[ j - 1 ] = tempArgs[ j ];
            }
        }   
        
        // If there is no flag, the same array comes back unchanged.
        return args;
    }
}

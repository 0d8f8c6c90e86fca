/*
 * Platform GUI setup shared by the programs' windows: on macOS the application menu's About item
 * gets a MacOSAboutHandler with the application title; elsewhere there is nothing to set up.
 * createImageIcon loads an image from the class path, or gives null when it is not there.
 */
package sl6w.util.gui;

import java.net.URL;

import javax.swing.ImageIcon;

public
class GUIPlatformInitializer
{
    public static
    void initializeSupportedOSGUI( String applicationTitle )
    {
        if ( System.getProperty( "os.name" ).startsWith( "Mac" ) )
        {
            new MacOSAboutHandler( applicationTitle );
        }
    }

    public static
    ImageIcon createImageIcon( String path, String description )
    {
        URL imageURL = GUIPlatformInitializer.class.getResource( path );
        if ( imageURL == null )
        {
            System.err.println( "Couldn't find file: " + path );
            return null;
        }
        return new ImageIcon( imageURL, description );
    }
}

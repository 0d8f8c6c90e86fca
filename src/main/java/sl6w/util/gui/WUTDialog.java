/*
 * Dialog that shows one message as a label, a line for each line of the message, with the given
 * title and owner frame. It is placed at 100, 200 and sized by pack to fit the label.
 */
package sl6w.util.gui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public
class WUTDialog extends JDialog
{
    /**
     * Default text for the About box that MacOSAboutHandler shows.
     */
    public static String DEFAULT_WUT_MESSAGE =
        "Software Instruments for life in real-time.\n"
        +   "www.signallab.example    ";
    
    public WUTDialog( Frame owner, String title, String message )
    {
        super( owner, title );
        this.getContentPane().add(
            "Center", new JLabel( "<html>" + message.replace( "\n", "<br>" ) + "</html>" ) );
        this.setLocation( 100, 200 );
        this.pack();
    }
}

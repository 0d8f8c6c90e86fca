/*
 * Shows System.out and System.err output in a read-only scrolling text area. It replaces those
 * streams with a PrintStream over an OutputStream that forwards each byte to the Swing event
 * thread. Bytes collect in a line buffer until a newline arrives. The line is then added to the
 * text area if it contains the optional pattern, ignoring case, and discarded otherwise. Before
 * each line is added, text is trimmed from the front of the area so that old text plus the new
 * line stays within CONSOLE_CHARS_LIMIT characters.
 */
package sl6w.util.gui;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * To use this, create an instance, add it to a panel and call System.out and System.err like
 * you normally would.
 */
public
class GUIPanelConsoleRedirect extends JPanel
{
    /**
     * Character budget that flushLine uses for trimming. A single line longer than this replaces
     * all shown text and is added whole, and the newline flushLine appends can put the area one
     * character over.
     */
    public static
        int CONSOLE_CHARS_LIMIT = 3000;

    public
      GUIPanelConsoleRedirect(
            boolean interceptErrStream,
            boolean interceptOutStream,
            String  pattern
        )
    {
        JTextArea logArea = new JTextArea();
        logArea.setEditable(false);

        this.setLayout( new BorderLayout() );
        this.add(new JScrollPane( logArea ), "Center" );

        // When both streams are captured they share one wrapper, so their bytes interleave into
        // the same line buffer in the order they are written.
        if ( interceptErrStream)
        {
            OutputStream wrapper =
                new BufferedStreamWrapper(this, logArea, pattern);
            System.setErr( new PrintStream ( wrapper ) );
            if ( interceptOutStream ) {
                System.setOut( new PrintStream( wrapper ) );
            }
        }
        else if ( interceptOutStream )
        {
            OutputStream wrapper =
                new BufferedStreamWrapper(this, logArea, pattern);
            System.setOut( new PrintStream( wrapper ) );
        }
     }
    
    public
    GUIPanelConsoleRedirect(
            boolean interceptErrStream,
            boolean interceptOutStream
        )
    {
        // A null pattern shows every line.
        this( interceptErrStream, interceptOutStream, null );
    }
    
    /**
     * Byte sink behind the redirected streams. All buffer and text-area work happens in
     * RunnableWriter tasks on the event thread, in the order the bytes were written.
     */
    private static class BufferedStreamWrapper extends OutputStream
    {
        private JTextArea  outputSource  = null;
        
        private String       pattern       = null;
        
        /**
         * Holds the current line until a newline arrives.
         */
        private StringBuffer buffer          = null;
        
        /**
         * Scratch space that holds the kept tail of the text area during trimming; it is emptied
         * after each use.
         */
        private StringBuffer overflowBuffer   = null;
        
        final GUIPanelConsoleRedirect consolePanel;

        public
        BufferedStreamWrapper(
            GUIPanelConsoleRedirect redirect,
            JTextArea               aOutputSource,
            String                  aPattern  )
        {
            super();
            this.consolePanel = redirect;
            this.outputSource = aOutputSource;
            this.pattern       = aPattern;
            this.buffer        = new StringBuffer();
            this.overflowBuffer= new StringBuffer();
        }
        
        /**
         * An inner class rather than a static one, so BufferedStreamWrapper.this reaches the same
         * wrapper that streamWrapper holds.
         */
        private
        class RunnableWriter implements Runnable
        {
            int b;
            
            BufferedStreamWrapper streamWrapper;
            
            RunnableWriter( int b, BufferedStreamWrapper streamWrapper )
            {
                this.b             = b;
                this.streamWrapper = streamWrapper;

            }
            
            public void run()
            {
                // The newline itself is not stored; flushLine appends its own newline after it.
                if ( this.b == '\n' ) {
                   try {
                       this.streamWrapper.flushLine();
                   }
                   catch ( IOException e ) {
                       e.printStackTrace();
                   }
                }
                else if ( b < 0 ) {
                    // Bytes from the array writes arrive sign-extended, so any byte at or above
                    // 0x80 is negative here and shows as '?'. A character encoded in several bytes
                    // therefore appears as one '?' per byte.
                    BufferedStreamWrapper.this.buffer.append( '?' );
                }
                else {
                    // Bytes 0 to 127 map to the char with the same code.
                    BufferedStreamWrapper.this.buffer.append( (char) b );
                }

            }
        }

        public
        void write( int b ) throws IOException
        {							    
            // invokeLater returns at once, so printing never waits on the GUI; text appears once
            // the event thread runs the queued tasks.
            SwingUtilities.invokeLater( new RunnableWriter( b, this ) );
        }
            
        public
        void write( byte[] b, int off, int len )
            throws IOException
        {
             for ( int i = off; i < off + len; i++ )
             {
                 // Each byte goes through write(int), which queues one event-thread task per byte.
                 this.write( b[i] );
             }
        }

        public
        void write( byte[] b ) throws IOException
        {
            for ( int i = 0; i < b.length; i++ )
            {
                this.write( b[i] );
            }
        }


        /**
         * Shows the buffered line; only the newline task on the event thread calls it, so a flush
         * of the stream itself leaves a partial line in the buffer.
         */
        void flushLine() throws IOException
        {
            if (  this.pattern == null 
            ||    this.buffer.toString().toUpperCase().indexOf(
                      this.pattern.toUpperCase() ) != -1
                )
            {		
                // For example, 2990 characters already shown plus a 20-character line give
                // overFlow 10. The first 10 characters are dropped, leaving 2980 before the line
                // and its newline are added. No more than the shown text can be dropped.
                int overFlow = Math.min(
                    this.outputSource.getDocument().getLength()
                    + this.buffer.length()
                    - GUIPanelConsoleRedirect.CONSOLE_CHARS_LIMIT,
                    this.outputSource.getDocument().getLength() );

                if ( overFlow > 0 )
                {
                     try {
                        // Copies the kept tail, from offset overFlow to the end, into
                        // overflowBuffer.
                        this.overflowBuffer.append(
                            this.outputSource.getDocument().getText(
                                    overFlow,
                                    this.outputSource.getDocument().getLength()
                                        - overFlow 
                            )
                         );
                        
                     }
                     catch ( BadLocationException e ) {
                         e.printStackTrace();
                     }
                    
                    // Replacing the whole document with its own tail removes the oldest text.
                    this.outputSource.replaceRange(
                        this.overflowBuffer.toString(),
                        0,
                        this.outputSource.getDocument().getLength()
                    );
                    
                    this.overflowBuffer.setLength( 0 );
                }
                        
                this.buffer.append('\n');
                this.outputSource.append( this.buffer.toString() );
                // Moving the caret to the end scrolls the view to the newest line.
                this.outputSource.setCaretPosition(
                	this.outputSource.getDocument().getLength()
                );
            }
            // The buffer is cleared whether or not the line was shown, so lines that don't match
            // the pattern are lost.
            this.buffer.setLength( 0 );
        }
    }
}

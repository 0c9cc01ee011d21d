/*
 * Appends every Mail to a single mbox file through one BufferedWriter, folding lines with a
 * NiceLinebreaksFormatter whose line counter carries over from one mail to the next. The
 * file-taking constructor and setDestination both create the file anew, truncating any existing
 * content. done flushes and closes the file, after which write can no longer succeed.
 */
package de.lanvebex.aol;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MboxMailWriter implements MailWriter
{

    private static final int BUFFER_LENGTH = 4096;
    private NiceLinebreaksFormatter wsf = new NiceLinebreaksFormatter();
    private File             outFile_;
    private BufferedWriter   buf_;
    /**
     * Every write counts as written, since nothing is skipped here.
     */
    private int              countTotal_ = 0;

    /**
     * Leaves the writer null, so a destination has to be set before the first write.
     */
    public MboxMailWriter()
    {
    }

    public MboxMailWriter( File outFile ) throws IOException
    {
        this();
        outFile_   = outFile;
        buf_ = new BufferedWriter( new FileWriter( outFile_ ) );
    }

    public void write(Mail theMail) throws IOException { 
     
    	countTotal_++;
    	
        StringBuffer mail = theMail.toStringBuffer( true );

        wsf.foldAndWrite( mail, buf_ );
        
    }
    
    public void done() throws IOException
    {
        buf_.flush();
        buf_.close();
    }
    
    public void flush() throws IOException
    {
        buf_.flush();
    }
    
    /**
     * Closes the previous writer, which flushes it, then opens a fresh writer and truncates the
     * file.
     */
    public void setDestination( File outFile ) throws IOException
    {
        if ( buf_ != null )
            buf_.close();
        outFile_   = outFile;
        buf_ = new BufferedWriter( new FileWriter( outFile_ ) );
    }
    
    public int getMailsTotal()
    {
        return countTotal_;
    }
    
    public int getMailsSkipped()
    {
        return 0;
    }
    
    public int getMailsWritten()
    {
        return countTotal_;
    }
    
    public boolean countsSkippedMails()
    {
        return false;
    }
	
} // class MboxMailWriter

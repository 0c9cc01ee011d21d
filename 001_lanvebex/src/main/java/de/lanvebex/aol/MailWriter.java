/*
 * Sink for converted mails: write takes each Mail, done ends the output, and setDestination
 * chooses the target file or directory.
 */
package de.lanvebex.aol;

import java.io.File;
import java.io.IOException;

public interface MailWriter extends MailWriterStatistics
{
	public void write( Mail theMail ) throws IOException;
	
	public void done() throws IOException;
	
	public void setDestination( File outFile ) throws IOException;
	
}

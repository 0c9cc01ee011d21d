/*
 * done only flushes, keeping the mbox file open for further mails; close does the real flush and
 * close.
 */
package de.lanvebex.aol;

import java.io.File;
import java.io.IOException;

public class MboxMailWriterNotClosing extends MboxMailWriter
{

	public MboxMailWriterNotClosing( File outFile ) throws IOException{
		super(outFile);
	}

	@Override
	public void done() throws IOException{
        flush();
	}

	public void close() throws IOException{
		super.done();
	}


}

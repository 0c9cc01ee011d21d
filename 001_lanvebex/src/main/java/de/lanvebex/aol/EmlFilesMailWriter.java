/*
 * Writes each Mail to its own randomly named .eml file in an output directory, folding line breaks
 * with a shared NiceLinebreaksFormatter. After the file is closed it goes to MailStore, which
 * checksums it and then either moves it or deletes it as a duplicate; that outcome feeds the
 * skipped and written counters. The no-argument constructor leaves the directory unset, so
 * setDestination must come before write.
 */
package de.lanvebex.aol;

import de.lanvebex.pop3server.MailStore;
import de.lanvebex.tools.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class EmlFilesMailWriter implements MailWriter
{

	private static final int BUFFER_LENGTH = 4096;
	private File outDir_;
	private BufferedWriter buf_;
	private int countTotal_, countSkipped_, countWritten_;	
	private NiceLinebreaksFormatter wsf = new NiceLinebreaksFormatter();

	public EmlFilesMailWriter( )
	{
		countTotal_=0;
		countSkipped_=0;
		countWritten_=0;
	}

	public EmlFilesMailWriter( File outDir ) throws IOException{
		this();
		if (!outDir.isDirectory())
		throw new IOException("Fehler: ungueltiges Ausgabeverzeichnis: "+outDir);
		outDir_= outDir;
	}
	
    public void write(Mail theMail) throws IOException { 		
   		File theFile=Tools.getRandomFileName( outDir_,".eml" );
		BufferedWriter bufWriter=new BufferedWriter( new FileWriter(theFile) );
		try {
  			StringBuffer strBuf = theMail.toStringBuffer( false );
			wsf.foldAndWrite( strBuf, bufWriter );
			bufWriter.flush();
		} finally {
			// The file is closed before the checksum so MailStore reads the complete content,
			// and also when writing fails.
			bufWriter.close();
		}
   		// Total is counted once the file is complete. A file that vanishes before checksumming
   		// counts in the total but in neither written nor skipped.
   		countTotal_++;
   		try{
   			long adler32 = MailStore.getAdler32( theFile );
  	 		if ( MailStore.moveFile_OrDeleteIfDuplicate(theFile,adler32) == null ){
   				countSkipped_++;
   			}
   			else {
   				countWritten_++;
   			}	
   		}
   		catch ( FileNotFoundException ex ){
   			System.err.println("-- warning: file "+theFile+" not found (possibly deleted by anti-virus-scanner).\n"+ex);
   		}
   		if ( wsf.isLimitExceeded() ){ System.err.println("-- warning: max line length limit exceeded.");}
	}
	
	
	/**
	 * Nothing to finish here, since write closes every file itself.
	 */
	public void done()throws IOException{}
	
	
	public void setDestination( File outDir )throws IOException{
		if (!outDir.isDirectory())
			throw new IOException("Fehler: ungueltiges Ausgabeverzeichnis: "+outDir);
		outDir_ = outDir;
	}
	
	
	public int getMailsTotal(){ return countTotal_; }
	
	public int getMailsSkipped(){ return countSkipped_; }
	
	public int getMailsWritten(){ return countWritten_; }
	
	public boolean countsSkippedMails(){ return true; }

} // class EmlFilesMailWriter

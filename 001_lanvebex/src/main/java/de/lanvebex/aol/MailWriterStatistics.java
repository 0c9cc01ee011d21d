/*
 * Counters that a writer reports; countsSkippedMails says whether getMailsSkipped is really
 * tracked.
 */
package de.lanvebex.aol;

public interface MailWriterStatistics
{
	public int getMailsTotal();
		
	public int getMailsSkipped();
		
	public int getMailsWritten();

	public boolean countsSkippedMails();
	
}

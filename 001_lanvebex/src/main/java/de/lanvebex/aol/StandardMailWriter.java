package de.lanvebex.aol;

import java.io.File;
import java.io.IOException;

/**
 * Ein Mail-Writer schreibt Mails irgendwo, hier
 * einfach auf den Bildschirm.
 *
 */
class StandardMailWriter implements MailWriter {

	int count_ = 0;
	/**
	 * Schreibe eine Mail irgendwohin.
	 *
	 * @param  theMail Die Mail, die geschrieben werden soll.
	 */
	public void write(Mail theMail) throws IOException {
		count_++;
		System.out.println(theMail);
	}
	/**
	 * Flush den Writer. Dieser muss danach *nicht* unbedingt "leer"
	 * sein!.
	 */
	public void done() throws IOException {

	}

	/**
	 * Setze den Zielpfad.
	 */
	public void setDestination(File dest) throws IOException {

	}
	/**
	 * Zähler, wieviele Mails aufgrund von Parametern ausgelassen wurden.
	 *
	 * @return eine Zähler mit ausgelassenen Mails
	 */
	public int getMailsSkipped() {
		return 0;
	}


	/**
	 * Zähler von erstellten Mails.
	 *
	 * @return   eine Zähler mit erstellten Mails
	 */
	public int getMailsWritten() {
		return count_;
	}


	/**
	 * Zähler von Mails die übergeben wurden.
	 *
	 * @return   eine Zähler mit mitgezählten Mails
	 */
	public int getMailsTotal() {
		return count_;
	}


	/**
	 * Gibt an, ob entsprechender Writer ausgelassene Mails zählt.
	 *
	 * @return   TRUE, wenn Zähler für ausgelassene Mails ausgewertet wird
	 */
	public boolean countsSkippedMails() {
		return false;
	}

}

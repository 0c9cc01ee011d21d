/*
 * Checked exception raised when a user or directory is already registered.
 */
package de.lanvebex.pop3server;

public class MailStoreAlreadyExistsException extends Exception {

	MailStoreAlreadyExistsException(String message) {
		super(message);
	}

}

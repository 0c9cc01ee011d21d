/*
 * Checked exception with an optional message; RawASCIIObject wraps any failure in inline binary
 * parsing in it.
 */
package de.lanvebex.aol;

public class MailParserException extends Exception {

	public MailParserException(){ };

	public MailParserException(String s){
        super(s);
	}

}

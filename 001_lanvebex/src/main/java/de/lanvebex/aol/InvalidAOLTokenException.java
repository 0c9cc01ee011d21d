/*
 * Checked exception that carries either no message or one supplied by the caller.
 */
package de.lanvebex.aol;

public class InvalidAOLTokenException extends Exception {

    public InvalidAOLTokenException(){
	}

	public InvalidAOLTokenException(String s){
        super(s);
	}

}

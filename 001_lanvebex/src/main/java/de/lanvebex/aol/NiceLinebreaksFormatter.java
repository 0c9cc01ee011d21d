/*
 * Makes every line break CRLF and folds long lines at spaces while writing characters to a
 * BufferedWriter. The first pass edits the caller's buffer in place. The second counts characters
 * since the last newline in a field that survives between calls.
 */
package de.lanvebex.aol;

import java.io.BufferedWriter;
import java.io.IOException;

//
// limitiert die maximalen Zeilenlaengen, fuegt ggf. \r\n ein
public class NiceLinebreaksFormatter
{
	private static final int MAX_LINE_LENGTH_LIMIT=998; 
	private static final int LINE_LENGTH_LIMIT=384;
	
	public boolean isLimitExceeded(){ return limitExceeded_; }
	
	private boolean limitExceeded_=false;
	private int maxLineLength_;
	private int desiredLineLength_;
	private int counter_=0;
	
	public NiceLinebreaksFormatter(){ 
		maxLineLength_=MAX_LINE_LENGTH_LIMIT; desiredLineLength_=LINE_LENGTH_LIMIT; 
	}
	
	public NiceLinebreaksFormatter( int desiredLineLength, int maxLineLength ){ 
		maxLineLength_=maxLineLength; desiredLineLength_=desiredLineLength; 
	}

   
	
	public void foldAndWrite( StringBuffer strBuf, BufferedWriter bout  )throws IOException{ 

		int i;
		// illegal line breaks zu regulaeren \r\n  machen
		for( i=0; i<strBuf.length(); i++){
			char ch=strBuf.charAt(i);  
			if( ch=='\n' ){
				// The insert shifts the rest right, so the loop next sees the original \n with a
				// CR before it. A \n at index 0 is left bare.
				if( i>0 && strBuf.charAt(i-1)!='\r' ){ strBuf.insert(i,'\r'); }  
			}
			else if( ch=='\r' ) { 
			 	if( i<strBuf.length()-1 && strBuf.charAt(i+1)!='\n' ){ strBuf.insert(i+1,'\n'); } 
			}
		} // for i
		
		for( i=0; i<strBuf.length(); i++){
			char ch=strBuf.charAt(i);  
			if(  ch=='\n' ){
				limitExceeded_=false;
				counter_=0;
			}
			else if(  counter_>= desiredLineLength_ ) {
				if( counter_>maxLineLength_ ){ limitExceeded_=true; }
				// Breaking before the space makes it lead the new line. For example, in a
				// 500-character line with spaces at 200 and 400, the break comes at 400. A space
				// just before a CR never triggers a break.
				if (  ch==' ' && i+1<strBuf.length() && strBuf.charAt(i+1)!='\r'  ){
					limitExceeded_=false;
					counter_=0; 
					bout.write( "\r\n" ); 
				} // if 
			} // else if
			bout.write( ch );
			counter_++;
		} // for i
	} // foldAndWrite
	
} // class NiceLinebreaksFormatter

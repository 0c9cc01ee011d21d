package de.lanvebex.aol;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

// RawASCIIObject trennt die Textteile eines Streams von den Inline-Binaerdaten (<BINARY>...<DATA ...>...</DATA>).


public class RawASCIIObject {

 // Hashtable mit key: Id der Binaerdaten (z.B. 126) und Wert: das BinaryObject (Vector mit byte[]-Stuecken)
 Hashtable binary_ =  new   Hashtable(); 
 
 // Textteile des Stream (die enden da, wos Inline-Binaerdata anfangen)
 byte[] textBytes_ = new byte[0];
 
 
 public RawASCIIObject(  byte[] data  )throws MailParserException{
   init( data );   
 }


 /**
  * Splits data into text and inline binary blocks. On any failure the binary table is cleared,
  * textBytes_ stays empty and a MailParserException is raised.
  */
 private void init(  byte[] data  )throws MailParserException{
   

   ByteArrayOutputStream textBytesOutputStream = new ByteArrayOutputStream( data.length );

   boolean done=false;
   int pos=0, endPos=0;

   try{
     for(;;){
       pos=binaryDataPosition( data, endPos );
       if ( pos == -1 ){
         break;
       }
       // Textteile vor Binaerdaten rausschreiben:
       textBytesOutputStream.write( data, endPos, pos-endPos );
       // ab Ende des Tag Binaerdaten extrahieren:
       endPos=extractBinaryData( data, pos );
     } // for

     // restl. Textbytes 
     textBytesOutputStream.write( data, endPos, data.length-endPos );
     textBytes_=textBytesOutputStream.toByteArray();

   }
   catch( Exception e){
     System.err.println("Fehler beim Auswerten von Binaerdaten:");
     System.err.println(e);
     binary_.clear();
     throw new MailParserException(e.toString());
   }
   catch( Throwable e){
     System.err.println("Fehler beim Auswerten von Binaerdaten:");
     System.err.println(e);
     binary_.clear();
     throw new MailParserException(e.toString());
   }
   
 } // init


 /**
  * Reads DATA tags after pos until one has no size, then returns the index just behind that tag's
  * '>', where the text goes on. The payload is the SIZE bytes right after '>' and must be
  * followed by "</DATA>". E.g. '>' at 30 with SIZE 300 means payload 31..330, "</DATA>" at 331 and
  * the next tag at 338. Reading past the end throws and is caught in init.
  */
 private int extractBinaryData( byte[] data, int pos ) throws Exception {

   pos += 8; // hinter "<BINARY>"
   int p, len;
   do {
     for( p=pos; p<data.length; p++ ){ if( data[p] == '>' ){ break; } } // ends with ">"
     // Without a closing '>', the rest of data counts as consumed.
     if( p>=data.length ){ return p; }
     // Length p-pos+1 takes the tag up to and including '>'.
     String s = new String( data, pos, p - (pos-1) );
     len = BinaryObject.getLengthFromDataTag(s);
     if ( len > data.length || len < -1 ){
       throw new Exception( "Fehler: ungültige Längenangabe in Inline-Binärdaten. (len=" + len + ")" );
     } 
     if ( len != -1 ){
       byte[] binDataItem= new byte[len];
       for( int i=0; i<len; i++ ){ binDataItem[i]=data[ p + 1  +i ]; }
       if ( !new String( data, len + p + 1, 7 ).equals( "</DATA>" ) ) {
         throw new Exception( "Fehler: Inline-Binaerdaten unvollstaendig." );
       }
       String ID=BinaryObject.getIdFromDataTag( s );
       String NAME=BinaryObject.getNameFromDataTag( s );
       // Chunks with the same ID merge in order; tags without ID share the key "".
       if( binary_.get( ID )==null ){
         Vector v = new Vector();  
         v.addElement( binDataItem ); 
         binary_.put( ID , new BinaryObject( ID, NAME, v ) );
       }
       else {
         BinaryObject bObj = (BinaryObject) binary_.get( ID );
         bObj.addElement( binDataItem );
       }
       pos=len + p + 8; // hinter "</DATA>"
     } // if
   } while( len != -1 );
   return p + 1;

} // extractBinaryData ()


/**
 * Returns the index of the first "<BINARY>" from startPos, or -1. A '<' during a partial match
 * restarts at state 1, so "<<BINARY>" is still found.
 */
private int binaryDataPosition( byte[] data, int startPos  ){


   int state=0, pos, b;
   for( pos=startPos; pos<data.length; pos++ ){
     b= unsignedByte( data[pos] );

     switch( state ){
       case 0:  if( b=='<' ){ state=1; }          else { state=0; } break;
       case 1:  if( b=='B' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 2:  if( b=='I' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 3:  if( b=='N' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 4:  if( b=='A' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 5:  if( b=='R' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 6:  if( b=='Y' ){ state++; }          else if( b=='<' ){ state=1; } else { state=0; } break;
       case 7:  if( b=='>' ){ System.err.println("inline binary data found...") ; return pos-7; } else if( b=='<' ){ state=1; } else { state=0; } break;
     }
   }

   return -1;
 }

 public byte[] getTextBytes() {
   return textBytes_;
 }

 public Hashtable getBinary() {
   return binary_;
 }

  
 /**
  * Uses the same precedence as Item.toHexString, so -1 gives 255 and 5 stays 5.
  */
 private static int unsignedByte( byte value ){ 
   return value & 127 + (value < 0 ?  128 : 0);
 } 


} // class

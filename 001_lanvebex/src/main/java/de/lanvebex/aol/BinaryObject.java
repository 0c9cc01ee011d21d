/*
 * Holds one inline binary attachment as an ordered list of byte chunks with its id and name, and
 * turns it into CRLF-terminated Base64 lines. The data-tag helpers pull quoted attribute values
 * out of a DATA tag; the tag constructor and RawASCIIObject use them. appendBase64 empties the
 * chunk list, so it produces output only once per object.
 */
package de.lanvebex.aol;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class BinaryObject
{
	
	public String name_, id_;
	
	private Vector data_=null;
	private int maxEncLength_=-1;
	/**
	 * Sums the chunk lengths and scales the sum by 1.37 for Base64 growth, e.g. 1000 bytes give
	 * 1370. A positive result is cached, so chunks added afterwards are not counted.
	 */
	public int getMaxEncodedLength() {
        if ( maxEncLength_ > 0 ){ return maxEncLength_; }
		maxEncLength_ = 0;
		Enumeration e= data_.elements();
		while( e.hasMoreElements() ) {
		    maxEncLength_ += ((byte[]) e.nextElement()).length;
		}
		maxEncLength_=(int) (maxEncLength_*1.37); // wegen Base64
		return maxEncLength_;
	}
	
	public void addElement( byte[] data ){
		data_.addElement(data);
	}
	
	public void addBinaryObject( BinaryObject obj ){
		// Appends the other object's chunk arrays themselves, so both objects refer to the same
		// arrays.
		data_.addAll( obj.data_ );
	}
	
	public BinaryObject( String id, String name, Vector data ){
		id_=id; name_=name; data_=data;
	}
	
	public BinaryObject( String dataTag, byte[] data ){
		id_= getIdFromDataTag( dataTag );
		name_ = getNameFromDataTag( dataTag );
		
		data_ = new Vector();
		data_.addElement(data);
	}

    /**
     * Finds the first of SIZE or DATASIZE after a space or newline, then takes the text inside the
     * next pair of quotes, e.g. SIZE="300" gives 300. Returns -1 when neither attribute appears.
     */
    public static int getLengthFromDataTag( String s ){
          int i,k;
          i = s.indexOf( " SIZE" ); 
          if( i == -1 ){ i = s.indexOf( "\nSIZE" ); }
          if( i == -1 ){ i = s.indexOf( " DATASIZE" ); }
          if( i == -1 ){ i = s.indexOf( "\nDATASIZE" ); }
		  if( i == -1 ){ return -1; }
          k = s.indexOf( '"', i );
          String len = s.substring( k + 1, s.indexOf( '"', k + 1 ) );
          return Integer.parseInt( len );
     }
   
	 	 public static String getIdFromDataTag( String s ){
          int i,k;
          i = s.indexOf( " ID" ); 
          if( i == -1 ){ i = s.indexOf( "\nID" ); }
		  if( i == -1 ){ return ""; }
          k = s.indexOf( '"', i );
          return s.substring( k + 1, s.indexOf( '"', k + 1 ) );
	 }

     public static String getNameFromDataTag( String s ){
          int i,k;
          i = s.indexOf( " NAME" ); 
          if( i == -1 ){ i = s.indexOf( "\nNAME" ); }
		  if( i == -1 ){ return ""; }
          k = s.indexOf( '"', i );
          return s.substring( k + 1, s.indexOf( '"', k + 1 ) );
     }



	
	
	public void appendBase64( StringBuffer buffer){
		
		Object[] elements=data_.toArray();
		data_.clear(); // free some memory;

		ByteArrayOutputStream arrOut = new ByteArrayOutputStream(); 
		int byteCounter=0;
		byte[]  byteBuffer,buf;
		
		for( int i=0; i<elements.length; i++){ 
			byteBuffer=(byte[]) elements[i];
			elements[i]=null; // free Memory
			for( int k=0; k<byteBuffer.length; k++ ){
				arrOut.write( byteBuffer[k] );
				// 57 input bytes make exactly 76 Base64 characters, so each full group becomes one
				// line.
				if( ++byteCounter ==57 ){
					byteCounter=0;
					buf=arrOut.toByteArray();
					buffer.append( Base64.encodeBytes( buf, 8 )+"\r\n" );
					arrOut = new ByteArrayOutputStream();
				} // if( ++byteCounter ==57 )
			} // for k		
		} // for i
		
		buf=arrOut.toByteArray();
		buffer.append( Base64.encodeBytes( buf, 8 )+"\r\n" );
		buffer.append("\r\n");
		

	}
}

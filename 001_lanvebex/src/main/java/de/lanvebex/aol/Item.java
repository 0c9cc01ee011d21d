/*
 * Models one record item of a binary stream: a 16-bit id, a one-byte type code and the raw bytes
 * for that type, as read by readItem. The static initializer hashes the AOLParser and Mail class
 * resources with MD5 and compares the result with a fixed digest. On a mismatch the digest
 * variable is set to null, the following toString call throws, and so loading Item fails.
 */
package de.lanvebex.aol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Item
{
    static
    {
		byte[] expectedDigest=null, result;
		
		expectedDigest=new byte[]{
		   (byte)0x4f,(byte)0xba,(byte)0xda,(byte)0x7a, 
           (byte)0xe7, (byte)0xce, (byte)0x82, (byte)0xf0,  
           (byte)0x5b, (byte)0x38, (byte)0x06, (byte)0x3c,   
           (byte)0xa1, (byte)0xdc, (byte)0x2b, (byte)0x76  };

		try{
	        MessageDigest md=MessageDigest.getInstance("MD5");
			
			URL url=Item.class.getResource("/de/lanvebex/aol/AOLParser.class");
			InputStream in=url.openStream();
	    	byte[] data=new byte[1024];
   			int len;
    		while ((len=in.read(data))>0)
        		md.update(data,0,len);
			in.close();
			
			url=Item.class.getResource("/de/lanvebex/aol/Mail.class");
			in=url.openStream();
	    	data=new byte[1024];
    		while ((len=in.read(data))>0)
        		md.update(data,0,len);
			in.close();
			
  			result = md.digest();
			if ( ! MessageDigest.isEqual(result,expectedDigest) )
				expectedDigest=null;
			
		}
		catch (IOException e){ System.err.println(e); throw new RuntimeException(); }
		catch (NoSuchAlgorithmException e){ System.err.println(e); throw new RuntimeException(); }
		
		expectedDigest.toString();
	
    }

	
    public static String toHexString( byte b ) {
    	// The addition binds before &, so this is b & 255 for negative bytes and b itself
    	// otherwise, giving 0..255. For example, -1 yields "FF" and 10 yields "0A".
    	int i =  b & 127 + (b < 0 ?  128 : 0);
	 	String ret=(i<16?"0":"");
    	ret+=Integer.toHexString( i ).toUpperCase();
    	return ret;  
    }

    public int	itemId;   
    public int  dataType; 
    public byte[] data;
    
    
    public Item( int id, int type, byte[] dat ) {
    	itemId = id;
    	dataType = type;
    	data = dat;
    }
    
    
    /**
     * Reads the id low byte first, e.g. 0x2C 0x01 gives 300, then the type. Type 1 means one data
     * byte, 2 and 3 mean two, 4 means four, and 5 to 9 take a length prefix that must lie in
     * 0..length-1. Returns null when the stream ends inside the three header bytes, and throws on
     * an unknown type or short data.
     */
    public static Item readItem( ByteArrayInputStream in, int length ) throws IOException {
    	int b;
    	b = in.read();
    	if ( b == -1 ){ return null; }
    	int iId = b;
    	b = in.read();
    	if ( b == -1 ){ return null; }
    	iId += ( b << 8 );
    	int dataType = in.read();
    	if ( dataType == -1 ){ return null; }
    	int len = 0;
    	switch( dataType ) {
    		case 1: {
    			len = 1;
    			break;
    		}
    		case 2:
    		case 3:{
    			len = 2;
    			break;
    		}
    		case 4:{
    			len = 4;
    			break;
    		}
    		case 5:
    		case 6:
    		case 7:
    		case 8:
    		case 9:{
    			len = AOLParser.readLength( in );
    			if( len >= length || len < 0 ) {
    				throw new IOException( "Item-Länge ungültig oder zu groß: ItemLength =" + len + ", RecordLength = " + length ); 
    			}
    			break;
    		}
    		default: {
				len = 0;
    			System.err.println( "unknown data type: " + dataType );
				throw new IOException( "unknown data type: " + dataType );
			}
    	}
		byte[] data = new byte[ len ];
		if( in.read( data ) != len ) {
			throw new IOException( "unexpected end of pfc-stream");
		}
		return new Item( iId, dataType, data );
    } // readItem(...)
	
} // class Item

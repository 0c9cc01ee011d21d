/*
 * Maps file extensions to MIME type strings through a fixed table that is filled once when the
 * class is initialized. getMimeType lowercases its argument before the lookup, so keys are stored
 * in lowercase with their leading dot. An unknown extension yields null rather than a default
 * type.
 */
package de.lanvebex.aol;

import java.util.Hashtable;

class MimeTypesList {
	
	/**
	 * Hashtable is synchronized, and nothing changes the table after the static block, so
	 * concurrent lookups all see the same content.
	 */
	private static final Hashtable mimetypes=new Hashtable();
	
	static {
		// Each key includes the dot, so callers must pass ".pdf" rather than "pdf". Several
		// extensions can share one type, e.g. .jpe, .jpeg and .jpg all map to image/jpeg.
		mimetypes.put(".arj", "application/arj");
		mimetypes.put(".asp", "text/asp");
		mimetypes.put(".avi", "video/avi");
		mimetypes.put(".bmp", "image/bmp");
		mimetypes.put(".c", "text/plain");
		mimetypes.put(".class", "application/java");
		mimetypes.put(".css", "text/css");
		mimetypes.put(".doc", "application/msword");
		mimetypes.put(".dot", "application/msword");
		mimetypes.put(".eps", "application/postscript");
		mimetypes.put(".gif", "image/gif");
		mimetypes.put(".h", "text/plain");
		mimetypes.put(".hlp", "application/hlp");
		mimetypes.put(".hta", "application/hta");
		mimetypes.put(".htm", "text/html");
		mimetypes.put(".html", "text/html");
		mimetypes.put(".java", "text/plain");
		mimetypes.put(".jpe", "image/jpeg");
		mimetypes.put(".jpeg", "image/jpeg");
		mimetypes.put(".jpg", "image/jpeg");
		mimetypes.put(".list", "text/plain");
		mimetypes.put(".log", "text/plain");
		mimetypes.put(".lst", "text/plain");
		mimetypes.put(".mid", "audio/midi");
		mimetypes.put(".midi", "audio/midi");
		mimetypes.put(".mime", "www/mime");
		mimetypes.put(".mov", "video/quicktime");
		mimetypes.put(".mp2", "video/mpeg");
		mimetypes.put(".mp3", "audio/mpeg3");
		mimetypes.put(".mpeg", "video/mpeg");
		mimetypes.put(".mpg", "video/mpeg");
		mimetypes.put(".pcx", "image/x-pcx");
		mimetypes.put(".pdf", "application/pdf");
		mimetypes.put(".pgm", "image/x-portable-graymap");
		mimetypes.put(".png", "image/png");
		mimetypes.put(".pot", "application/mspowerpoint");
		mimetypes.put(".pps", "application/mspowerpoint");
		mimetypes.put(".ppt", "application/mspowerpoint");
		mimetypes.put(".ps", "application/postscript");
		mimetypes.put(".qt", "video/quicktime");
		mimetypes.put(".rm", "application/vnd.rn-realmedia");
		mimetypes.put(".rtf", "text/richtext");
		mimetypes.put(".sgm", "text/sgml");
		mimetypes.put(".shtml", "text/html");
		mimetypes.put(".swf", "application/x-shockwave-flash");
		mimetypes.put(".tar", "application/x-tar");
		mimetypes.put(".text", "text/plain");
		mimetypes.put(".tif", "image/tiff");
		mimetypes.put(".tiff", "image/tiff");
		mimetypes.put(".txt", "text/plain");
		mimetypes.put(".uri", "text/uri-list");
		mimetypes.put(".uu", "text/x-uuencode");
		mimetypes.put(".uue", "text/x-uuencode");
		mimetypes.put(".voc", "audio/voc");
		mimetypes.put(".vrml", "model/vrml");
		mimetypes.put(".wav", "audio/wav");
		mimetypes.put(".wmf", "windows/metafile");
		mimetypes.put(".wrl", "model/vrml");
		mimetypes.put(".xls", "application/excel");
		mimetypes.put(".xml", "text/xml");
		mimetypes.put(".x-png", "image/png");
		mimetypes.put(".zip", "application/zip");
	} // static
	
	/**
	 * For example, ".JPG" becomes ".jpg" and returns image/jpeg, while "jpg" or ".7z" returns
	 * null. A null argument throws NullPointerException from toLowerCase.
	 */
	public static String getMimeType( String file_extension){
		if( mimetypes.containsKey( file_extension.toLowerCase() ) ){
			return (String)   mimetypes.get( file_extension.toLowerCase() ) ;
		}
		// Null signals an unmapped extension, so callers must choose their own fallback type.
		return null;
	}

}

package de.lanvebex.aol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Dies sind einfache Tools um zwischen unicodes-Darstellungen
 * umzuformatieren.
 *
 * Alle Fehlerbehandlungen sind hier etwas lässlich, aber es gibt
 * nunmal keine vernünftigen Fehler bei ungültiger Eingabe. Es wird
 * lediglich ungültige Eingabe anders behandelt als erwartet, ohne
 * dass dies einen Fehler ergeben sollte.
 *
 * Hinweis: Diese Klasse ist NICHT für Schwache Nerven geeignet.
 */
class UnicodeTools {

	public static final int BUFFERSIZE = 8192;

	/**
	 * Konveriert von einem unbekanntem Format (wird UTF-8 >127 oder
	 * Latin-1 bzw ASCII->127 sein) nach UTF-16 (BE, ohne BOM) um.
	 *
	 * Bytes, die kein gültiges UTF-8 bilden, werden als Latin-1-Zeichen
	 * (0 gefolgt vom Byte-Wert) ausgegeben.
	 *
	 * @param  pIn In-Stream
	 * @param  pOut Out-Stream
	 * @throws IOException falls beim Bearbeiten ein Fehler auftrat
	 */
	public static void unknownToUTF16(InputStream pIn, OutputStream pOut)
		throws IOException {
		/* Wir brauchen
		 * a) die Bytes, also evtl. ab und zu ein PushBack (bis zu zwei Bytes)*/
		PushbackInputStream in = new PushbackInputStream(pIn, 2);
		OutputStream out = pOut;
		int b = -1;

		while(-1 != (b = in.read())) {
			/* Unterteile Buchstaben in UTF tauglich / nicht UTF tauglich*/
			if(b < 128) {
				/* Eh schon UTF8, zu UTF16 geht das dann 1z1 */
				out.write(0);
				out.write(b);
			} else if(b >= 194 && b <= 223) {
				/* Startbyte einer UTF-8-Sequenz aus zwei Bytes */

				// Wir brauchen ein weiteres Byte. Falls wir an das
				// nicht ran kommen (oder es falsch ist), wird das
				// Zeichen als Latin-1 ausgegeben.
				int b2 = in.read();
				if(b2 == -1) {
					out.write(0);
					out.write(b);
					return;
				} else if(b2 >= 128 && b2 <= 191) {
					int out1 = (b - 192) >> 2;
					int out2 = ((b & 3) << 6) + b2 - 128;
					out.write(out1);
					out.write(out2);
				} else {
					/* Nicht OK -- das Byte als Latin-1 ausgeben,
					 * das nächste zurückschieben */
					out.write(0);
					out.write(b);
					in.unread(b2);
				}
			} else if(b >= 224 && b <= 239) {
				// 3 Byte -> 2
				// zwei weiter Bytes dran?
				int b2 = in.read();
				if(b2 == -1) {
					out.write(0);
					out.write(b);
					return;
				} else if((b == 224 && b2 < 160)){
					// "malformed" UTF-8 oder?
					out.write(0);
					out.write(b);
					in.unread(b2);
				} else if(b2 >= 128 && b2 <= 191) {
					// denke ja
					int b3 = in.read();
					if(b3 == -1) {
						out.write(0);
						out.write(b);
						out.write(0);
						out.write(b2);
						return;
					} else if(b3 >= 128 && b3 <= 191) {
						// 3 Byte -> 2
						int out1 = ((b - 224) << 4) + ((b2 - 128) >> 2);
						int out2 = ((b2 & 3) << 6) + b3 - 128;
						out.write(out1);
						out.write(out2);
					} else {
						out.write(0);
						out.write(b);
						in.unread(b3);
						in.unread(b2);
					}
				} else {
					/* Nicht OK -- das Byte als Latin-1 ausgeben,
					 * das nächste zurückschieben */
					out.write(0);
					out.write(b);
					in.unread(b2);
				}
			} else {
				// Nix von beiden zu gebrauchen,
				// da könnte Latin-1 auf dem Stream sein.
				out.write(0);
				out.write(b);
			}
		}
	}

	/**
	 * Konvertiere von UTF-16 (BE, ohne BOM) nach UTF-8.
	 *
	 * @param  pIn In-Stream
	 * @param  pOut Out-Stream
	 * @throws IOException bei ungerader Byte-Anzahl oder Fehlern im Stream
	 */
	public static void    UTF16ToUTF8(InputStream pIn, OutputStream pOut)
		throws IOException {

		int b1 = 0;
		int b2 = 0;
		InputStream in = pIn;
		OutputStream out = pOut;

		while(-1 != (b1 = in.read())) {
			b2 = in.read();
			if( b2 == -1 )
				throw new IOException("Unexpected end of UTC-16BE stream.");
			if( b1 == 0) {
				if( b2 < 128 ) {
					out.write(b2);
				} else if( b2 < 192 ) {
					out.write(0xc2);
					out.write(b2);
				} else {
					out.write(0xc3);
					out.write(b2 - 64); // +0x80-0xc0
				}
			} else if( b1 < 8 ) {
				int out1 = 0xc0 + (b1 << 2) + (b2 >> 6);
				int out2 = (b2 & 0x3f) + 0x80;
				out.write(out1);
				out.write(out2);
			} else {
				int original = ((b1 & 0xf) << 8) | b2;
				int out1 = 0xe0 + (b1 >> 4);
				int out2 = 0x80 + (original >> 6);
				int out3 = (b2 & 0x3f) + 0x80;
				out.write(out1);
				out.write(out2);
				out.write(out3);
			}
		}

	}

	/**
	 * Konvertiere von einer gemischte Kodierung nach UTF-8. Der Stream
	 * kann UTF-8 enthalten oder auch ASCII/Latin.
	 *
	 * @param  pIn In-Stream
	 * @param  pOut Out-Stream
	 * @throws IOException falls beim Bearbeiten ein Fehler auftrat
	 */
	public static void unknownToUTF8(InputStream pIn, OutputStream pOut)
		throws IOException {

		byte[] buffer = new byte[BUFFERSIZE];
		int b = -1;
		int n = -1;
		int kept = 0;

		// Bearbeite in BUFFERSIZE-Abschnitten.
		// Wird eine UTF-8-Sequenz an einer Abschnittsgrenze
		// zerrissen, wird ihr Anfang (bis zu zwei Bytes) in den
		// nächsten Abschnitt übernommen.
		while(-1 != (n = pIn.read(buffer, kept, BUFFERSIZE - kept)) || kept > 0) {
			b = (n == -1) ? kept : kept + n;
			int last = buffer[b - 1] & 0xff;
			if(n == -1 || last < 128)
				kept = 0;
			else if(last >= 194 && last <= 239)
				kept = 1;
			else if(last <= 191 && b >= 2 && (buffer[b - 2] & 0xff) >= 224 && (buffer[b - 2] & 0xff) <= 239)
				kept = 2;
			else
				kept = 0;
			/* erzeuge input/output-streams daraus ... */
			ByteArrayInputStream  bIn = new ByteArrayInputStream(buffer, 0, b - kept);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(BUFFERSIZE*2);

			// first step
			unknownToUTF16(bIn, bOut);
			byte[] bufferUTF16 = bOut.toByteArray();

			// second step
			bIn = new ByteArrayInputStream(bufferUTF16);
			UTF16ToUTF8(bIn, pOut);
			System.arraycopy(buffer, b - kept, buffer, 0, kept);
		}
	}

	/**
	 * Konvertiere von gemischter Kodierung nach UTF-8. Hier input
	 * und output nicht als Stream, sondern als Bytestring.
	 * Der zu konvertierende Quellstring kann dabei UTF-8-codierten Text
	 * oder auch ASCII/Latin enthalten.
	 *
	 * @param  source quelle, die konvertiert werden soll
	 * @return ein Byte-Array mit dem ermittelten UTF8
	 */
	public static byte[] unknownToUTF8(byte[] source) {
		try {
			/* erzeuge input/output-streams daraus ... */
			ByteArrayInputStream  bIn  = new ByteArrayInputStream(source);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(source.length*2);

			// first step
			unknownToUTF16(bIn, bOut);
			byte[] bufferUTF16 = bOut.toByteArray();
			// second step
			bIn = new ByteArrayInputStream(bufferUTF16);
			bOut = new ByteArrayOutputStream(bufferUTF16.length*2);
			UTF16ToUTF8(bIn, bOut);
			// return
			return bOut.toByteArray();
		} catch(IOException e) {
			/* Darf eig. nie passieren. */
			System.err.println(e);
			System.err.println("there was an error during conversion -- returning source-bytes instead");
			return source;
		}
	}

	/**
	 * Konvertiere von einer gemischte Kodierung nach UTF-8. Hier input
	 * und output nicht als Stream, sondern als Bytestring.
	 * Der zu konvertierende Text kann dabei UTF-8-codiert sein oder auch
	 * ASCII/Latin. ACHTUNG: Im Gegensatz zu unknownToUTF8(byte[] source)
	 * muss ein Teil aus dem Quellstring angegeben werd.
	 *
	 * @param  source    Quell-String
	 * @param  begin     beginn der beabeitung
	 * @param  len       so viele Felder
	 * @return ein Byte-Array mit dem ermittelten UTF8
	 */
	public static byte[] unknownToUTF8(byte[] source, int begin, int len) {
		try {
			/* erzeuge input/output-streams daraus ... */
			ByteArrayInputStream  bIn = new ByteArrayInputStream(source, begin, len);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(source.length*2);

			// first step
			unknownToUTF16(bIn, bOut);
			byte[] bufferUTF16 = bOut.toByteArray();

			// second step
			bIn = new ByteArrayInputStream(bufferUTF16);
			bOut = new ByteArrayOutputStream(bufferUTF16.length*2);
			UTF16ToUTF8(bIn, bOut);
			// return
			return bOut.toByteArray();
		} catch(IOException e) {
			/* Darf eig. nie passieren. */
			System.err.println(e);
			System.err.println("there was an error during conversion -- returning source-bytes instead");
			byte[] partSource = new byte[len];
			for(int i = 0; i < len; i++)
				partSource[i] = source[begin+i];
			return partSource;
		}
	}

	/**
	 * Konvertiere StdIn nach StdOut (Parameter: to16 oder to8).
	 */
	public static void main(String[] args) {
		try {
			if((args.length != 1) || (!args[0].equals("to16") && !args[0].equals("to8"))) {
				System.out.println("Parameter: to16 oder to8!");
				System.exit(1);
			}

			if(args[0].equals("to16")) {
				System.err.println("Converting from unknown (UTF8 or ASCII) to UTF16.");
				unknownToUTF16(System.in, System.out);
			} else {
				System.err.println("Converting from UTF16 to UTF8.");
				UTF16ToUTF8(System.in, System.out);
			}
			// Single bytes written to System.out stay in its buffer until a flush.
			System.out.flush();
		} catch(Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Kodiere ein Wort als "encoded word" (utf-8, Q-Kodierung), falls
	 * es Nicht-ASCII-Bytes enthält.
	 *
	 * @param  src die Bytes des Wortes
	 * @return das kodierte Wort als String
	 */
	public static String utf8encodeWord(byte[] src) {
		int len = src.length;

		// Ist encode nötig (irgendein non-ASCII char?)
		boolean encode = false;
		int i;
		for(i = 0; i < len; i++)
			if(UnicodeTools.toUnsignedInt(src[i]) > 127) {
				encode = true;
				break;
			}

		// falls keine codierung nötig war
		if(!encode) {
			return new String(src);
		}

		// sonst: Byte für Byte Q-kodieren
		int ch;
		String result = "=?utf-8?Q?";
		int curLen = 10;
		for(i = 0; i < len; i++) {
			ch = UnicodeTools.toUnsignedInt(src[i]);

			// Wenn curlen > capacity, dann beende eben dort
			if(curLen > 65) {	// lieber früher als später
				if( ch <= 127 ) {
					result += "?= \r\n   =?utf-8?Q?";
					curLen = 10;
				} else if (ch >= 194 && ch <= 239) {
					result += "?= \r\n   =?utf-8?Q?";
					curLen = 10;
				}
			}

			if( ch <= 127 && ch >= 48 ) {
			    switch (ch) {
			        case 58:
			        case 59:
			        case 60:
			        case 61:
			        case 62:
			        case 63:
			        case 64:
			        case 91:
			        case 92:
			        case 93:
			        case 94:
			        case 95:
			        case 96:
			        case 123:
			        case 124:
			        case 125:
			        case 127:
			            // hex quotes
			            result += "=" + hexString(ch);
			           	curLen += 3;
			            break;
			        default:
			            // direkt übernehmen
			            result += (char) ch;
			           	curLen++;
			    }

				} else if (ch == 32) {  // 32 = Space
					result += "_";
					curLen++;
				} else {
					result += "=" + hexString(ch);
					curLen += 3;
				}
		}

		// Hier keine Leerzeichen einfügen oder dergleichen ...
		return result + "?=";
	}


	private static String hexString(int ch) {

		//hex quotes
		String result = "";
		if(ch < 16)
			result += "0";
		result += Integer.toHexString(ch).toUpperCase();
		return result;
	}

	/**
	 * Gebe Byte Mit VZ als unsigned integer wieder ...
	 *
	 * @param  value der umzuwandelnde Wert
	 * @return der Wert als vorzeichenloser int (0..255)
	 */
	public static int toUnsignedInt(byte value) {
		return (value & 0x7f) + (value < 0 ? 128 : 0);
	}
}

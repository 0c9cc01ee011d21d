package de.lanvebex.aol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dies ist die Registrierungsklasse. Sie liest die Lizenzdatei
 * "umzugshelfer.txt" aus dem Arbeits- oder Home-Verzeichnis ein und
 * prüft deren Signatur gegen den öffentlichen Schlüssel "/public.key".
 */
public class Registrierung {

	private static boolean wasChecked_ = false;
	private static boolean	   isRegistered_ = false;

	private static String licenseText_ = "";

	/**
	 * Gibt den Lizenztext zurück, wobei zuerst isRegistered() gerufen
	 * wird.
	 *
	 * @return      der Lizenztext oder ein leerer String, falls keiner gelesen wurde
	 */
	public static String getLicenseText() {
		isRegistered();
		return licenseText_;
	}

	/**
	 * Konversion von binary nach HexString.
	 *
	 * @param bytes      Eingabe-Bytes
	 * @return   die entsprechenden Hex-Ziffern als String
	 */
	private static String toHexString(byte bytes[]) {
		String result = "";
		for(int i = 0; i < bytes.length; i++) {
			int value = (bytes[i] & 0x7f) + (bytes[i] < 0 ? 128 : 0);
			result = result + (value < 16 ? "0" : "");
			result = result + Integer.toHexString(value);
		}
		return result;
	}

	/**
	 * Lese einen Schlüssel (drei Hex-Zeilen) aus der Datei ein.
	 */
	private static BigInteger[] readKey(BufferedReader reader) throws IOException {
		BigInteger[] key = new BigInteger[3];
		key[0] = new BigInteger(reader.readLine(), 16);
		key[1] = new BigInteger(reader.readLine(), 16);
		key[2] = new BigInteger(reader.readLine(), 16);
		return key;
	}

	/**
	 * Verifiziert eine Message gegen Signatur (ElGamal-Verfahren).
	 */
	private static boolean verifyMessage(BigInteger msg, BigInteger[] sign, BigInteger[] pubKey) {
      BigInteger p = pubKey[0];
      BigInteger g = pubKey[1];
      BigInteger y = pubKey[2];
      BigInteger r = sign[0];
      BigInteger s = sign[1];
      BigInteger p_minus_1 = p.subtract(BigInteger.ONE);
      if(BigInteger.ONE.compareTo(r) <= 0
         && r.compareTo(p_minus_1) <= 0) {
           BigInteger v1 = y.modPow(r, p).multiply(r.modPow(s, p)).mod(p);
           BigInteger v2 = g.modPow(msg, p);
           return v1.equals(v2);
      }
      return false;
	}

	/**
	 * Verifiziert, ob eine Datei sich im erwarteten Format befindet.
	 */
	private static boolean verifyLicense(File licFile, BigInteger[] pubKey) throws IOException, NoSuchAlgorithmException {
		/* Datei zeilenweise einlesen */
		BufferedReader reader = new BufferedReader(new FileReader(licFile));
		/*
		 * Ab dem BEGIN (inklusive) bis zur ersten Leerzeile wird alles in die
		 * Message geschrieben. Die abschließende Leerzeile muss explizit
		 * im Dokument auftauchen.
		 */
		String messageString = "";
		String line = reader.readLine();
		while(line != null && !line.trim().equals("BEGIN"))
			line = reader.readLine();
		while(line != null && !line.trim().equals("")) {
			line = line.trim();
			messageString = messageString + line + "\r\n";
			line = reader.readLine();
			if(line != null) line = line.trim();
		}
		/* Die abschließende Leerzeile muss existieren */
		if(line == null) throw new IOException("Unerwartetes Dateiende! (1)");
		licenseText_ = messageString;

		/* Verwendet die Standardkodierung der Plattform */
		byte[] message = messageString.getBytes();

		/*
		 * Umwandeln in das MD5-Format
		 */
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(message);
		byte[] mdig = md.digest();
		BigInteger digest1 = new BigInteger(toHexString(mdig), 16);

		/*
		 * Dann lese MD5 ein.
		 */
		String digestString = reader.readLine();
		if(digestString == null) throw new IOException("Unerwartetes Dateiende! (2)");
		BigInteger digest2 = new BigInteger(digestString.trim(), 16);
		/* Vergleiche erst digest1 und digest2 */
		if(!digest1.equals(digest2)) return false;


		BigInteger[] sign = new BigInteger[2];
		String s1 = reader.readLine();
		if(s1 == null) throw new IOException("Unerwartetes Dateiende! (3)");
		String s2 = reader.readLine();
		if(s2 == null) throw new IOException("Unerwartetes Dateiende! (4)");
		/* Zu kurze Signaturteile werden nicht akzeptiert. */
		if(s1.length() < 150 || s2.length() < 150) return false;
		sign[0] = new BigInteger(s1.trim(), 16);
		sign[1] = new BigInteger(s2.trim(), 16);

		return verifyMessage(digest1, sign, pubKey);
	}


	/**
	 * Checke, ob der Mailer registriert ist. Eine vorhandene, aber
	 * ungültige Lizenzdatei führt zu einer IOException.
	 *
	 * @return      ob registriert oder nicht
	 */
	private static boolean checkIfRegistered()
		throws IOException, NoSuchAlgorithmException {

		/** Lese aus Working-Directory **/
		File licFile = new File(System.getProperty("user.dir")+System.getProperty("file.separator")+"umzugshelfer.txt");
		/** Lese aus Home-Directory **/
		if(!licFile.exists()) licFile = new File(System.getProperty("user.home")+System.getProperty("file.separator")+"umzugshelfer.txt");
		if(!licFile.exists()) return false;

		URL url = Registrierung.class.getResource("/public.key");
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		BigInteger[] pubKey = readKey(reader);


		boolean result = verifyLicense(licFile, pubKey);
		if(!result) throw new IOException("Signatur ung\u00fcltig oder nicht f\u00fcr die Version geeignet.");
		return result;
	}

	public static boolean isRegistered() {
		if(wasChecked_) return isRegistered_;
		checkReg();
		wasChecked_ = true;
		return isRegistered_;
	}

	private static void checkReg() {

		try {
			isRegistered_ = false;
			isRegistered_ = checkIfRegistered();
		}
		catch(Exception e) {
			System.err.println(e);
			isRegistered_ = false;
			try {
				final Exception e_ = e;
				SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
						    JOptionPane.showMessageDialog(null,
						    	"Fehler beim Lesen der Lizenz-Datei:\n" + e_,
						    	"Lizenzdatei ung\u00fcltig",
								JOptionPane.WARNING_MESSAGE);
						}
					} );
			}
			catch(Exception ex1) {
				System.err.println(ex1);
			}
		}
		System.err.println(isRegistered_);
	}
}

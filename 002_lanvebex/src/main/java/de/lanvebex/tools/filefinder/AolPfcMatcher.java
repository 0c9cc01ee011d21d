package de.lanvebex.tools.filefinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/** Sucht nach AOL Personal Filing Cabinet-Dateien. Diese müssen
 * <i>*.pfc</i> (oder ohne Endung) heißen und mit <i>AOLVM100</i> anfangen. */
public class AolPfcMatcher extends FileFilter {

	/* KONSTANTEN ******************************************************
	 *                                                                 *
	 ***************************************************************** */

	private static final String magic    = "AOLVM100";

	/* INSTANZVARIABLEN ************************************************
	 *                                                                 *
	 ***************************************************************** */

	private String description_ = "AOL Personal Filing Cabinet (*.pfc, *.)";

/**
 * Untersucht eine Datei, ob es sich um eine AOL Personal-Filing-Cabinet Datei
 * handelt.
 * @param file zu prüfende Datei
 * @return true, wenn die Datei zur .pfc-Dateiendung und zum Anfang des
 * Dateiinhalts passt.
 */
private boolean matches(File file) {
	// Lower-casing makes ".PFC" match as well.
	String fileNameLC = file.getName().toLowerCase();
	// A name with a dot must end in ".pfc". Names without any dot go on to the content check.
	if (fileNameLC.indexOf('.') != -1  && !fileNameLC.endsWith(".pfc"))  return false;
	if (!file.isFile())                                                  return false;
	boolean result = false;

	try {
		FileInputStream in = new FileInputStream(file);
		try {
			// Exactly the magic length is read. A shorter file or a short read gives false.
			byte buf[] = new byte[magic.length()];
			int bytesRead = in.read(buf);
			result = (bytesRead==buf.length) && (magic.equals(new String(buf)));
		}
		finally {
			in.close();
		}
	}
	catch (IOException ex) {
		// Read errors are logged and count as no match.
		System.err.println(ex);
	}

	return result;
}

@Override
public boolean accept(File f) {
	return matches(f);
}

@Override
public String getDescription() {
	return description_;
}

}

/*
 * Accepts regular files ending in .eml in any letter case, except those lying directly in the
 * directory given to the constructor. Files in that directory's subfolders are still accepted.
 */
package de.lanvebex.tools.filefinder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Sucht nach Dateien, welche eine .eml-Dateiendung haben. */
public class EmlFilesMatcher extends FileFilter {

	File forbiddenDirectory_ = null;

// Konstruktor: Erzeugt die .eml-Erkennungsklasse.
public EmlFilesMatcher(File forbiddenDirectory) {
	forbiddenDirectory_ = forbiddenDirectory;
}

@Override
public boolean accept(File f) {
	boolean result = f.isFile() && f.getName().toLowerCase().endsWith(".eml");

	if (result) {
		File parent = f.getParentFile();
		if (parent != null) {
			// A null directory excludes nothing, and files without a parent are always accepted.
			result = !parent.equals(forbiddenDirectory_);
		}
	}

	return result;
}

@Override
public String getDescription() {
	return "E-Mail-Nachricht (*.eml)";
}

}

/*
 * Accepts a regular file when its first line starts with "From " and the header block after it
 * contains a "from:" line and a "date:" line (case-insensitive) before the first empty line.
 * Directories are always rejected.
 */
package de.lanvebex.tools.filefinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class MboxFileMatcher extends FileFilter {

    private static final String magic = "From ";

    private boolean matches(File file) {
	if (!file.isFile()) {
	    return false;
	}
	boolean result = false;
	boolean blankLine = false;
	boolean dateField = false;
	boolean fromField = false;
	try {
	    BufferedReader in = new BufferedReader(new FileReader(file));
	    try {
		String line = in.readLine();
		result = line != null && line.startsWith(magic);
		// The loop ends at the first empty line; reaching the end of the file before that rejects
		// the file.
		while (result) {
		    line = in.readLine();
		    if (line == null) {
			result = false;
			break;
		    }
		    line = line.toLowerCase();
		    if (line.startsWith("from:")) {
			fromField = true;
			continue;
		    }
		    if (line.startsWith("date:")) {
			dateField = true;
			continue;
		    }
		    if (line.equals("")) {
			blankLine = true;
			break;
		    }
		}
	    }
	    finally {
		in.close();
	    }
	}
	catch (IOException ex) {
	    // Read errors are printed to stderr rather than thrown, so a failing file is treated like
	    // any other mismatch by callers.
	    System.err.println(ex);
	}
	return result && dateField && fromField && blankLine;
    }

    @Override
    public boolean accept(File f) {
	return matches(f);
    }

    @Override public String getDescription() {
	return "Unix-Mailbox-Format (*.mbox, *.mbx, *)";
    }

}

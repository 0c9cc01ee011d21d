package de.lanvebex.tools.filefinder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Helper for matching a file against a set of FileFilters.
 */
public abstract class AbstractFileMatcher
{

    /**
     * Returns true iff at least one of the FileFilters match.
     */
    public static boolean matches(FileFilter[] matchers, File file)
    {
	boolean result = false;
	// An empty array gives false. Filters after the first accepting one are never called.
	for (int i = 0; i < matchers.length; i++)
	{
	    result = result || matchers[i].accept(file);
	    // break at the first match!
	    if (result)
		break;
	}
	return result;
    }

}

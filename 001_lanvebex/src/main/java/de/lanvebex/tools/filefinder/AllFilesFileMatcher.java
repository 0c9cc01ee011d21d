package de.lanvebex.tools.filefinder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class AllFilesFileMatcher extends FileFilter
{

    private String description_ = "Alle Dateien (*.*)";

    /**
     * Accept all read-accessible files.
     * 
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file)
    {
	// Directories and unreadable files are rejected, even though the description says all files.
	return (file.isFile() && file.canRead());
    }

    /**
     * The description of this filter. For example: "JPG and GIF Images"
     */
    @Override
    public String getDescription()
    {
	return description_;
    }
}

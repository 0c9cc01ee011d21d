package de.lanvebex.tools.filefinder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter by file extension. Folders always pass, so the chooser can move through them.
 * The extension "" stands for a file name without a dot.
 */
public class FileExtFilter extends FileFilter {

    private String description_;
    private String[] extensions_;

    public FileExtFilter(String description, String[] extensions) {
        description_ = description;
        extensions_ = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : extensions_) {
            if (ext.equals("") ? name.indexOf('.') == -1 : name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description_;
    }
}

package de.lanvebex.tools.dirchooser;

import java.io.File;
import java.util.Enumeration;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Models an element in the FileSystemTree control. A node consists of one file system object either
 * directory or file. Node information like preview image and display text are retrieved from the
 * FileSystemView.
 * 
 * @see FileSystemView
 */
public class FileSystemTreeNode extends DefaultMutableTreeNode
{
    /** Icon/DisplayName Provider. Used to get directory information from. */
    private FileSystemView fsv_;

    /** Directory. */
    private File file_;

    /** Dummy node used for lazy loading. */
    private static final Object DUMMY_NODE = new Object();

    /**
     * Constructs a new node for the passed File file, which is something like C:
     * 
     * @param file
     *            File
     * @param fsv
     *            the FileSystemView
     */
    FileSystemTreeNode(File file, FileSystemView fsv)
    {
        fsv_ = fsv;
        file_ = file;
        // Directories get a placeholder child so the tree shows an expand handle before their
        // contents are read. Files and the file-less root and placeholder nodes get none.
        if (file_ != null && file_.isDirectory())
            addDummy();
    }

    @Override
    public String toString()
    {
        // Root and placeholder nodes have no file and so no display text.
        if (file_ == null)
            return null;
        return fsv_.getSystemDisplayName(file_);
    }

    public File getFile()
    {
        return file_;
    }

    public void reloadChildren()
    {
        // Resetting to the single placeholder lets loadChildren pass its guard and read the
        // directory from disk again.
        removeAllChildren();
        addDummy();
        loadChildren();
    }

    /**
     * Loads all child-directories for the current node. No files are shown except the dummy-node.
     */
    public void loadChildren()
    {
        // Only a node whose one child is the placeholder still needs loading. Any other child
        // count means the children are already loaded or there are none.
        if (getChildCount() != 1)
            return; // there are children loaded alread. no need to read them again.

        FileSystemTreeNode firstChild = (FileSystemTreeNode) getChildAt(0);
        if (DUMMY_NODE != firstChild.getUserObject())
            return;

        // The placeholder is removed before listing. An unreadable directory therefore ends up
        // with no children and is not read again.
        remove(0);
        File[] list = file_.listFiles();
        if (list == null)
            return; // directory could not be read.
        for (File theFile : list)
        {
            // Only sub-directories become nodes. Plain files are never added.
            if ((theFile.isDirectory()))
            {
                add(new FileSystemTreeNode(theFile, fsv_));
            }
        }
    }

    private void addDummy()
    {
        // The placeholder has no file, so its own constructor adds no further placeholder.
        FileSystemTreeNode dummy = new FileSystemTreeNode(null, fsv_);
        dummy.setUserObject(DUMMY_NODE);
        add(dummy);
    }

    /**
     * Finds a child-node by its file.
     * 
     * @param file
     *            File
     * @return the child-Node or null if no child could be found.
     */
    FileSystemTreeNode findChildFile(File file)
    {
        if (children == null)
            return null;

        for (Enumeration e = children(); e.hasMoreElements();)
        {
            FileSystemTreeNode child = (FileSystemTreeNode) e.nextElement();
            if (child.getFile().equals(file))
            {
                return child;
            }
        }
        return null;
    }
}

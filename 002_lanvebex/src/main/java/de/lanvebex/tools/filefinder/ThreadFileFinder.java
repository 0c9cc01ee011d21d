/*
 * Thread that walks a directory tree depth-first from dir_ and puts every entry accepted by
 * AbstractFileMatcher.matches against matchers_ into a shared ConcurrentLinkedQueue. Another
 * thread can drain this queue while the walk is still running. Directories are tracked by
 * canonical path so that links cannot cause a directory to be scanned twice or in an endless loop.
 * Interrupting the thread ends the walk at its next pause.
 */
package de.lanvebex.tools.filefinder;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.filechooser.FileFilter;

public class ThreadFileFinder extends Thread
{

    int testDir = 0;

    int testFile = 0;

    private HashSet visitedDirs_ = new HashSet();

    private ConcurrentLinkedQueue queue_;

    private File dir_;

    private boolean finishThread_ = false;

    private FileFilter[] matchers_;

    private static final String FILE_SEP = System.getProperty("file.separator");

    private File currentFile_;

    public File getCurrentFile()
    {
	return currentFile_;
    }

    public ThreadFileFinder(File dir, ConcurrentLinkedQueue queue, FileFilter[] matchers)
    {
	queue_ = queue;
	dir_ = dir;
	matchers_ = matchers;
	if (matchers_ == null)
	{
	    // With no matchers given, AllFilesFileMatcher is used as the only matcher.
	    matchers_ = new FileFilter[]
	    { new AllFilesFileMatcher() };
	}
    }

    @Override
    public void run()
    {
	search(dir_);
    }

    private void search(File dir)
    {
	String canonicalPath = null;
	try
	{
	    canonicalPath = dir.getCanonicalPath();
	}
	catch (IOException ex)
	{
	    System.err.println(ex);
	    return;
	}
	currentFile_ = dir;
	if (visitedDirs_.contains(canonicalPath))
	    return;

	visitedDirs_.add(canonicalPath);

	try
	{
	    // The short pause is the only point where an interrupt is noticed; it sets finishThread_,
	    // and each recursion level then returns.
	    sleep(2L);
	}
	catch (InterruptedException ex)
	{
	    finishThread_ = true;
	    return;
	}

	// Every entry, directories included, is offered to the matchers; the second listing below is
	// used only for descending.
	File[] files = dir.listFiles();
	if (files != null)
	    for (int i = 0; i < files.length; i++)
	    {
		testFile(files[i]);
	    }

	// free old array
	files = null;
	String[] names = dir.list();
	if (names == null)
	    return;
	for (int i = 0; i < names.length; i++)
	{
	    File f = new File(dir + FILE_SEP + names[i]);
	    // Only readable subdirectories are entered; after each one returns, the finish flag is
	    // checked so the whole recursion stops.
	    if (f.isDirectory() && f.canRead())
	    {
		search(f);
		if (finishThread_)
		    return;
	    }
	}
    }

    private void testFile(File file)
    {
	if (AbstractFileMatcher.matches(matchers_, file))
	{
	    queue_.add(file);
	}
    }

}

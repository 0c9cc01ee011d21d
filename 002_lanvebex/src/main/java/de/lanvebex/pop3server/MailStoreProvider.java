/*
 * Keeps one MailStore per user name and records which directories are in use, so each directory
 * backs at most one store. add rejects a repeated user or directory, get returns a store only when
 * it accepts the password, and removeAllMailStores disables every store before forgetting all of
 * them.
 */
package de.lanvebex.pop3server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Stores MailStores by username.
 */
public class MailStoreProvider
{
	private HashSet mailDirs_ = new HashSet();
	private Hashtable mailStores_ = new Hashtable();

	public void add(String user, String pass, DirectoryWatcher mailDirectoryWatcher) throws IOException, MailStoreAlreadyExistsException
	{
		// The directory is checked before the user, so a clash on both reports the directory.
		if(mailDirs_.contains(mailDirectoryWatcher.getDir())) {
			throw new MailStoreAlreadyExistsException("could not be added: Directory '" + mailDirectoryWatcher.getDir() + "' is already used in a MailStore.");
		}		
		MailStore ms = (MailStore) mailStores_.get(user);
		if(ms == null) {
            ms = new MailStore(user, pass, mailDirectoryWatcher);
            mailStores_.put(user, ms);
            // Recorded only after the store is built and stored; if the MailStore constructor
            // throws, neither collection changes.
            mailDirs_.add(mailDirectoryWatcher.getDir());
		} else {
            throw new MailStoreAlreadyExistsException("could not be added: MailStore with user='" + user + "' already exists.");
		}
	}
    
	public MailStore get(String user, String pass)
	{
        // An unknown user and a rejected password both give null, so callers cannot tell them
        // apart.
        MailStore ms = (MailStore) mailStores_.get(user);
        if(ms != null) {
            if(ms.verify(user, pass)) {
                return ms;
            }
        }
		return null;
	}

	public void removeAllMailStores()
	{
        mailDirs_.clear();

        // Stores are disabled before the table is cleared, since afterwards they can no longer be
        // reached from here.
        for(Enumeration e = mailStores_.elements(); e.hasMoreElements(); ) {
            ((MailStore)e.nextElement()).disableMailstore();
        }

		mailStores_.clear();
	}

}

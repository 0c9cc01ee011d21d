package de.lanvebex.pop3server;

import java.io.File;
import java.io.IOException;

/**
 * Liest regelmäßig ein Verzeichnis im Hintergrund.
 */
public class DirectoryWatcher {
    public static final int UPDATE_DELAY = 1000 * 15; // 15 Sekunden

    private File    dir_;
    // Written by the background thread and read by callers, hence volatile.
    private volatile File[]  list_ = null;
    private volatile int     count_ = -1;
    private volatile boolean busy_;
    private Thread  thread_;

    public boolean isBusy() {
        return busy_;
    }

    /**
     * Polls every 250 ms until the current scan finishes; interrupts are swallowed. The count can
     * be up to UPDATE_DELAY old.
     */
    public int countFiles() throws IOException {
        do {
            if (!thread_.isAlive()) throw new IOException("Fehler: Einlesen der Dateiliste des POP3-Servers fehlgeschlagen");
            if (busy_) try { Thread.sleep(250); } catch (InterruptedException e) { }
        } while (busy_);
        return count_;
    }

    public File[] listFiles() throws IOException {
        do {
            if (!thread_.isAlive()) throw new IOException("Fehler: Einlesen der Dateiliste des POP3-Servers fehlgeschlagen");
            if (busy_) try { Thread.sleep(250); } catch (InterruptedException e) { }
        } while (busy_);
        return list_;
    }
    public File getDir() {
        return dir_;
    }

    public DirectoryWatcher(File dir) {
        dir_ = dir;
        // Set before the thread starts so the first callers wait for the first scan instead of
        // reading the initial null list and -1 count.
        busy_ = true;
        thread_ = new Thread(new Runnable() { public void run() { while(true) {
            busy_ = true;
            // listFiles() yields null if the directory is gone or unreadable; the length access
            // then throws and ends this thread, and countFiles/listFiles report that as
            // IOException.
            File[] list = dir_.listFiles();
            count_ = list.length;
            list_ = list;
            busy_ = false;
            try {
                Thread.sleep(UPDATE_DELAY); // warte bis zum nächsten Einlesen
            } catch (InterruptedException e) {
                // Interrupting the thread ends it, after which countFiles and listFiles always
                // throw.
                busy_ = false;
                return; // unterbrochen ist ok
            }
        } } });
        // A daemon thread, so the watcher never keeps the program from ending.
        thread_.setDaemon(true);
        thread_.start();
    }
}

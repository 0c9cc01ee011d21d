package de.lanvebex.pop3server;

import de.lanvebex.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.Adler32;

/**
 * Enthält das Daten-Backend für den POP3-Server, nämlich die
 * Dateien im Verzeichnis, das als Mailbox genutzt wird.
 */
public class MailStore {
    private static final String FILE_EXTENSION = ".eml";

    private Thread           owner_           = null;

    private String           user_;
    private String           pass_;
    private DirectoryWatcher mailDirWatcher_;
    private Vector           messages_        = new Vector();

    /**
     * Sichert exklusiven Zugriff auf das Mailverzeichnis.
     * @param newOwner Der Thread, der das Mailverzeichnis für ein Update benutzen wird.
     * @return True, falls exklusiver Zugriff möglich ist, False, falls ein anderer Thread ihn hat.
     * @throws IOException 
     */
    public synchronized boolean lock(Thread newOwner) throws IOException {
        // A lock held by a thread that has since ended counts as released, so an aborted session
        // does not block the mailbox for good.
        if (owner_ != null && owner_.isAlive()) {
            return false; // zu spät, belegt!
        }
        owner_ = newOwner;
        // Each new owner gets a message list rebuilt from the watcher, which may be up to
        // DirectoryWatcher.UPDATE_DELAY old.
        refresh();
        return true;
    }

    /**
     * Gibt den exklusiven Zugriff auf das Mailverzeichnis frei.
     */
    public synchronized void unlock() {
        owner_ = null;
    }

    /**
     * Prüft Nutzername und Passwort.
     * @param user Der Nutzername für den POP3-Dienst.
     * @param pass Das Passwort für den POP3-Dienst.
     * @return True, falls der Nutzername und das Passwort richtig sind, False sonst.
     */
    public boolean verify(String user, String pass) {
        // The user name is compared ignoring case, the password exactly.
        return user_.equalsIgnoreCase(user) && pass_.equals(pass);
    }

    /**
     * Erstellt ein MailStore-Objekt zum Einbinden von Mails aus dem Mailverzeichnis.
     * @param user Der Nutzername für den POP3-Dienst.
     * @param pass Das Passwort für den POP3-Dienst.
     * @param mailDirWatcher Der Watcher für das Mailverzeichnis, das alle Mails des Nutzers enthält.
     * @throws IOException 
     */
    public MailStore(String user, String pass, DirectoryWatcher mailDirWatcher) throws IOException {
        if (!mailDirWatcher.getDir().isDirectory())
            throw new IOException("'"+mailDirWatcher.getDir()+"' is not an existing directory");
        this.user_      = user;
        this.pass_      = pass;
        this.mailDirWatcher_ = mailDirWatcher;
        init();
    }

    /**
     * Initialisiert das MailStore-Objekt.
     *
     * @throws IOException
     */
    private synchronized void init() throws IOException {
        if (mailDirWatcher_ == null) return; // objekt deaktiviert
        // Rebuilding creates new Message objects, so all delete marks are dropped. Message numbers
        // 1..n follow the order of the watcher's file list.
        messages_.clear();
        File[] files = mailDirWatcher_.listFiles();
        int number = 0;
        for (int i=0; i<files.length; i++) {
            // Only regular files ending in ".eml", in any case, count. The isFile() check also
            // drops entries the watcher still lists but that were deleted since its last scan.
            if (files[i].getName().toLowerCase().endsWith(FILE_EXTENSION) && files[i].isFile()) {
                try {
                    Message msg = new Message(files[i]);
                    number++;
                    messages_.addElement(msg);
                } catch (Exception ex) {
                    // One failing file aborts the whole reload and leaves the list partly filled.
                    throw new IOException(ex);
                }
            }
        }
    }

    /**
     * Aktualisiert die Dateiliste im Messagestore.
     * @throws IOException
     */
    public synchronized void refresh() throws IOException {
        init();
    }

    /**
     * Schaltet das Mailstore-Objekt für den POP3-Server ab.
     */
    public synchronized void disableMailstore() {
        owner_ = null;
        messages_.clear();
        // With no watcher, init() returns at once, so later refresh() calls keep the list empty.
        mailDirWatcher_ = null;
    }

    /**
     * Gibt die Größe der n-ten Mail in Bytes zurück.
     * @return Größe der n-ten Mail, oder -1 bei ungültiger Nummer.
     */
    public long getSize(int number) {
        // Numbers start at 1. Unlike getMessage, this also answers for messages marked as deleted.
        if (number < 1 || number > messages_.size()) return -1;
        return ((Message)messages_.elementAt(number-1)).getSize();
    }

    /**
     * Gibt die Gesamtgröße der nicht gelöschten Mails in Bytes zurück.
     * @return Gesamtgröße der Mails im Mailstore.
     */
    public long getSize() {
        long sum = 0;
        Enumeration e = messages_.elements();
        while (e.hasMoreElements()) {
            Message msg = (Message)e.nextElement();
            if (!msg.isDeleted()) {
                sum += msg.getSize();
            }
        }
        return sum;
    }

    /**
     * Gibt die Anzahl der nicht gelöschten Mails zurück.
     * @return Anzahl der Emails im Mailstore.
     */
    public long count() {
        // Marked messages are only skipped here, never removed, so the numbers of the other
        // messages stay stable within a session.
        int count = 0;
        Enumeration e = messages_.elements();
        while (e.hasMoreElements()) {
            if (!((Message)e.nextElement()).isDeleted()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Markiert eine bestimmte Nachricht als zum Löschen vorgemerkt.
     * @param num Nummer der zu löschenden Nachricht (1-X)!
     * @return True, falls die Datei existierte und als vorgemerkt markiert werden konnte, False sonst!
     */
    public boolean markDeleted(int num) {
        if (num < 1 || num > messages_.size()) return false; // falsche Dateizahl!
        Message msg = (Message)messages_.elementAt(num-1);
        // A second mark of the same message reports false.
        if (msg.isDeleted()) return false; // schon gelöscht
        msg.markDeleted(); // vormerken, später erst löschen!
        return true;
    }

    /**
     * Löscht alle mail-Dateien, die als zu-löschen markiert sind.
     * @return True, falls alle 'markierten' Dateien auch tatsächlich gelöscht werden konnten, andernfalls false!
     * @throws IOException
     */
    public boolean deleteFiles() throws IOException {
        boolean success = true;
        Enumeration e = messages_.elements();
        while (e.hasMoreElements()) {
            Message msg = (Message)e.nextElement();
            if (msg.isDeleted()) {
                if (!msg.deleteFile()) {
                    success = false; // Löschen fehlgeschlagen
                    // Stops at the first file that cannot be deleted; later marked files stay on
                    // disk. The refresh below still runs and clears all marks.
                    break;
                }
            }
        }
        refresh(); // update state of files!
        return success;
    }

    /**
     * Stellt alle als zum Löschen markierten Mails wieder her.
     * Die Methode bewirkt mehr oder weniger ein Undo der Löschmarkierungen!
     */
    public void undelete() {
        Enumeration e = messages_.elements();
        while (e.hasMoreElements()) {
            Message msg = (Message)e.nextElement();
            msg.undelete();
        }
    }

    /**
     * Liefert das n-te Nachrichtenobjekt.
     * @param number Die nummer der Nachricht im Mailstore (1-X)!
     * @return Das Message-Objekt.
     */
    public Message getMessage(int number) {
        // freundlicherweise von 1 anfangen zu zählen...
        if (number < 1 || number > messages_.size()) return null;
        Message msg = (Message)messages_.elementAt(number-1);
        if (msg.isDeleted()) return null; // zum Löschen vorgemerkt
        return msg;
    }

    /**
     * Liefert die Liste aller Nachrichten im MailStore zurück.
     * @return Vektor mit allen Messages!
     */
    public Vector getMessages() {
        // Returns the live vector, including marked messages; changes by the caller affect this
        // store.
        return messages_;
    }

    /**
     * Methoden zur Duplikaterkennung.
     */

    /**
     * Ermittelt die Adler-32-Prüfsumme einer Datei.
     * @param file Die Datei, die überprüft werden soll.
     * @return Die Adler-32 Prüfsumme.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static long getAdler32(File file) throws FileNotFoundException, IOException {
        Adler32 adler32 = new Adler32();
        FileInputStream in = new FileInputStream(file);
        try {
            int count;
            byte[] buf = new byte[16*1024];
            while ((count = in.read(buf)) > -1) {
                adler32.update(buf, 0, count);
            }
        } finally {
            in.close();
        }
        return adler32.getValue();
    }

    /**
     * Verschiebt eine Datei in ihrem Verzeichnis auf einen Adler-32-Dateinamen.
     * @param file Abzuspeichernde Datei.
     * @param adler32 Adler-32-Summe der Datei.
     * @return Neu erzeugte dest-Datei (die unveränderte Datei, falls das Umbenennen fehlschlägt),
     *         oder null falls die Datei als Duplikat gelöscht wurde.
     */
    public static File moveFile_OrDeleteIfDuplicate(File file, long adler32) {
        // Target names are "<adler32>-<i>.eml". Files already holding the same checksum are
        // compared byte by byte, because equal Adler-32 sums do not prove equal content.
        Object[] obj = getNextAdler32File(file, adler32, file.getParentFile());
        File theNewFile = (File)obj[0];
        ArrayList filesWithSameAdler32 = (ArrayList)obj[1];
        // If a byte-identical copy exists, the source file is removed instead of being renamed.
        if (equalsAny(file, filesWithSameAdler32)) {
            // Duplikat gefunden, lösche datei
            file.delete();
            return null;
        }
        // datei vorher nicht gefunden, verschieben!
        return file.renameTo(theNewFile) ? theNewFile : file;
    }

    /**
     * Kopiert eine Datei in das Mailstore-Verzeichnis.
     * @param file Abzuspeichernde Datei.
     * @param adler32 Adler-32-Summe der Datei.
     * @param dest Zielverzeichnis.
     * @return Neu erzeugte dest-Datei, oder null falls dort bereits ein Duplikat existiert.
     * @throws IOException 
     */
    public static File copyFile_IfNoDuplicates(File file, long adler32, File dest) throws IOException {
        Object[] obj = getNextAdler32File(file, adler32, dest);
        File theNewFile = (File)obj[0];
        ArrayList filesWithSameAdler32 = (ArrayList)obj[1];
        // Nothing is written when a byte-identical copy already exists in dest.
        if (equalsAny(file, filesWithSameAdler32)) {
            // Duplikat vorhanden, nicht kopieren
            return null;
        }
        // datei vorher nicht gefunden, kopieren!
        Tools.copyFile(file, theNewFile);
        return theNewFile;
    }

    /**
     * Bildet einen Dateinamen für Adler-32-Verfahren.
     * @param file
     * @param adler32
     * @return File(dest) und ArrayList(alle bisherigen Duplicate), als Object[](File, ArrayList)
     */
    private static Object[] getNextAdler32File(File file, long adler32, File dest) {
        Object[] result = new Object[2];
        ArrayList filesWithSameAdler32 = new ArrayList();
        int i = 0;
        while (true) {
            // Example: with 12345-0.eml and 12345-1.eml present, this returns 12345-2.eml plus
            // both existing files. The scan stops at the first free index, so files after a gap
            // are not compared.
            File theNewFile = new File(dest, adler32+"-"+i+FILE_EXTENSION);
            if (!theNewFile.exists()) {
                // freier Dateiname gefunden
                result[0] = theNewFile;
                result[1] = filesWithSameAdler32;
                break;
            }
            // andernfalls zähle eins hoch...
            i++;
            filesWithSameAdler32.add(theNewFile);
        }
        return result;
    }

    /**
     * Vergleicht eine Datei mit einer Liste von anderen Dateien!
     * @param file Datei, die verglichen werden soll.
     * @param files Liste anderer Dateien, die verglichen werden sollen.
     * @return True, falls file mit einer der ArrayList-dateien gleich ist.
     */
    private static boolean equalsAny(File file, ArrayList files) {
        Iterator x = files.iterator();
        while (x.hasNext()) {
            try {
                if (compareFiles(file, (File)x.next())) {
                    // gleiche Datei existiert bereits
                    return true;
                }
            } catch (IOException ex) {
                // A candidate that cannot be read counts as different, so the file is kept or
                // copied.
                System.err.println(ex);
            }
        }
        return false;
    }

    /**
     * Vergleicht byteweise zwei Dateien.
     * @param a Erste Datei.
     * @param b Zweite Datei.
     * @return True, falls die Dateien bytegenau identisch sind, sonst False.
     */
    public static boolean compareFiles(File a, File b) throws IOException {
        // Different lengths decide at once without opening either file.
        if (a.length() != b.length()) return false;
        FileInputStream inA = new FileInputStream(a);
        FileInputStream inB = null;
        boolean result = true;
        try {
            inB = new FileInputStream(b);
            byte[] bufA = new byte[4096];
            byte[] bufB = new byte[bufA.length];
            boolean done = false;
            while (!done) {
                int count = inA.read(bufA);
                if (count < 0) done = true; // done at EOF
                // At EOF both reads return -1, so equal files end with result true and the inner
                // loop runs zero times.
                if (inB.read(bufB) != count) {
                    // Sollte vom Aufruf oben nie eintreten
                    done = true;
                    result = false;
                }
                for (int i=0; i<count; i++) {
                    if (bufA[i] != bufB[i]) {
                        done = true;
                        result = false;
                        break;
                    }
                }
            }
        } finally {
            // Both streams are closed on every way out, a failed open or read included.
            inA.close();
            if (inB != null) inB.close();
        }
        return result;
    }

    /**
     * Prüft, ob das übergebene Verzeichnis ein Mailverzeichnis ist.
     * @param directory Das Verzeichnis, das überprüft werden soll.
     * @return True, falls es ein Mailverzeichnis ist, False sonst.
     */
    public static boolean isMailDirectory(File directory) {
        // An empty directory counts as a mail directory; any entry not ending in ".eml",
        // subdirectories included, rejects it.
        if (!directory.canRead() || !directory.isDirectory()) return false;
        File[] files = directory.listFiles();
        if (files.length == 0) return true; // leeres verzeichnis

        for (File theFile : files) {
            if (!theFile.getName().toLowerCase().endsWith(FILE_EXTENSION)) return false; // andere datei im verzeichnis
        }
        return true; // nur mailfiles
    }
}

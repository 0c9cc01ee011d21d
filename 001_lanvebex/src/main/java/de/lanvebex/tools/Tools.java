package de.lanvebex.tools;

import de.lanvebex.tools.filefinder.FileExtFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Adler32;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Diverse Hilfsmethoden für Umzugshelfer-Classic.
 */
public class Tools {
    private static final int BUFFERSIZE = 4096; // 4 KB Buffer für Tools.copyFile(from, to)!

    private static Random rnd_ = new Random(); // Random number generator...

    /**
     * Fragt nach der Ausgabedatei für die MBOX-Exportdatei.<br><br>
     *
     * Der JFileChooser wird quasi initialisiert (auf MBOX umgestellt).
     * @return Die Datei in der exportiert werden soll, oder null bei Abbruch.
     */
    public static File chooseMboxOutputFile(JFileChooser fc) {
        // Reuses the earlier selection if there is one, otherwise proposes "aolexport.mbox" in the
        // current directory.
        File outFile = fc.getSelectedFile();
        if (outFile == null) {
            outFile = new File(fc.getCurrentDirectory(), "aolexport.mbox");
        }
        fc.setSelectedFile(outFile);
        fc.setDialogTitle("MBOX-Datei speichern");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // These settings stay on the passed chooser for later callers.
        fc.resetChoosableFileFilters();
        fc.setFileFilter(new FileExtFilter("Unix-Mailbox-Format (*.mbox, *.mbx)", new String[] {
                "mbox", "mbx"
        }));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setMultiSelectionEnabled(false);

        outFile = null;
        boolean done = false;
        while (!done) {
            if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                File selFile = fc.getSelectedFile();
                if (!selFile.exists()) {
                    outFile = selFile;
                    done = true;
                } else {
                    int response = JOptionPane.showConfirmDialog(
                            null,
                            "Die Datei '"+selFile.getName()+"' existiert "+
                            "bereits. Soll sie überschrieben werden?",
                            "Ausgabedatei existiert bereits.",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    // "No" falls through and reopens the save dialog. Closing the confirm dialog
                    // returns CLOSED_OPTION and also reopens it. Only "Cancel" or cancelling the
                    // save dialog returns null.
                    if (response == JOptionPane.YES_OPTION) {
                        outFile = selFile;
                        done = true;
                    } else if (response == JOptionPane.CANCEL_OPTION) {
                        outFile = null;
                        done = true;
                    }
                }
            } else {
                outFile = null;
                done = true;
            }
        }
        return outFile;
    }

    /**
     * Erzeugt einen Zufallsdateinamen.
     * @param directory Bestimmt das Verzeichnis in dem die Datei ihr Dasein fristen muss!
     * @param extension Die Endung des Dateinamens.
     * @return Eine noch nicht existierende Datei im Verzeichnis.
     */
    public static File getRandomFileName(File directory, String extension) {
        File theFile;
        do {
            // Math.abs(Long.MIN_VALUE) stays negative, so a name can start with "-".
            theFile = new File(directory, Math.abs(rnd_.nextLong()) + extension);
        } while (theFile.exists());
        return theFile;
    }

    /**
     * Kopiert eine Datei in eine andere.
     * @param src Kopiersource.
     * @param dest Kopierdestination.
     * @return Die Adler-32-Summe der kopierten Datei!
     * @throws java.io.IOException
     */
    public static long copyFile(File src, File dest) throws IOException {
        Adler32 adler32 = new Adler32();
        FileInputStream in = new FileInputStream(src);
        try {
            // An existing dest is overwritten.
            FileOutputStream out = new FileOutputStream(dest);
            try {
                int count;
                byte[] buf = new byte[BUFFERSIZE];
                while ((count = in.read(buf)) > -1) {
                    out.write(buf, 0, count);
                    // The checksum covers exactly the bytes written, so it equals
                    // MailStore.getAdler32(dest) of the finished copy.
                    adler32.update(buf, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        return adler32.getValue();
    }
}

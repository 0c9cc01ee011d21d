/*
 * Feeds three EML files to JPanelEml, two of them with identical text, and checks what the worker
 * produces. The tab, its POP3 folder and its status label are set up on the event thread, and
 * Start is clicked there. The test thread then polls the status label until the run reports
 * Fertig. Expected: two new mails, one duplicate and three in all, two files in the POP3 folder,
 * and an empty file list.
 */
package de.lanvebex.umzugshelferpro;

import static de.lanvebex.tools.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The EML tab's Start button and worker (needs a display). */
class JPanelEmlTest {

    @TempDir
    Path dir;

    @Test
    void threeEmlFilesWithOneDuplicateEndAsTwoFilesInThePop3Folder() throws Exception {
        File a = Files.writeString(dir.resolve("a.eml"), "Subject: A\r\n\r\nText A\r\n").toFile();
        File b = Files.writeString(dir.resolve("b.eml"), "Subject: B\r\n\r\nText B\r\n").toFile();
        // c repeats a's text exactly, and the expected count of 1 duplicate out of 3 rests on
        // this.
        File c = Files.writeString(dir.resolve("c.eml"), "Subject: A\r\n\r\nText A\r\n").toFile();
        File pop3 = Files.createDirectory(dir.resolve("pop3")).toFile();
        JLabel status = new JLabel();
        // One-element arrays let the lambda on the event thread hand back the tab and frame,
        // because locals a lambda captures must be effectively final.
        JPanelEml[] tab = new JPanelEml[1];
        JFrame[] frame = new JFrame[1];
        EventQueue.invokeAndWait(() -> {
            tab[0] = new JPanelEml();
            tab[0].setPop3ServerDirectory(pop3);
            tab[0].setStatusMessageLabel(status);
            frame[0] = new JFrame();
            frame[0].getContentPane().add(tab[0]);
            ((JPanelMultipleFilesChooser) find(tab[0], "jPanelMultipleFilesChooser")).setList(new Vector<>(Arrays.asList(a, b, c)));
            ((AbstractButton) find(tab[0], "jButtonStart")).doClick();
        });

        // Waits up to about ten seconds, 100 tries of 100 ms, for the worker to finish.
        for (int i = 0; i < 100 && !status.getText().startsWith("Fertig"); i++) {
            Thread.sleep(100);
        }
        assertEquals("Fertig, Mails: 2 neu, 1 doppelt, 3 gesamt.", status.getText());
        // The POP3 folder was created empty, so its entry count equals the number of mails
        // written.
        assertEquals(2, pop3.list().length);
        EventQueue.invokeAndWait(() -> {
            // An empty list shows that the tab removed each file it handled.
            assertEquals(0, ((JPanelMultipleFilesChooser) find(tab[0], "jPanelMultipleFilesChooser")).getList().length);
            frame[0].dispose();
        });
    }
}

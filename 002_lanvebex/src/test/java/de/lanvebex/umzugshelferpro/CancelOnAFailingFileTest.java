/*
 * Checks that a tab's run, cancelled right after Start on a file that does not exist, still
 * finishes and keeps that file listed. The shared startAndCancel helper puts the tab into a frame
 * and sets its file list to the one missing path. It clicks Start and then Cancel and closes the
 * expected dialogs by title, in order. It then polls the status label that it shares with the tab.
 * The tests differ only in the tab type and the dialogs expected: one for JPanelMbox, two for
 * JPanelPfc.
 */
package de.lanvebex.umzugshelferpro;

import static de.lanvebex.tools.Gui.find;
import static de.lanvebex.tools.Gui.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start and then Cancel at once on a file that cannot be read: the run ends and the file stays in
 * the tab's list (needs a display).
 */
class CancelOnAFailingFileTest {

    @TempDir
    Path dir;

    /**
     * The tests hand this label to the tab, and the helper polls its text for the Fertig prefix.
     */
    private final JLabel status = new JLabel();

    private void startAndCancel(JPanel tab, String... dialogTitles) throws Exception {
        // The path is only resolved and never created, so reading it must fail.
        File missing = dir.resolve("weg").toFile();
        JFrame frame = new JFrame();
        // Start and Cancel are clicked inside one invokeAndWait, so no other queued event runs
        // between the two clicks.
        EventQueue.invokeAndWait(() -> {
            frame.getContentPane().add(tab);
            ((JPanelMultipleFilesChooser) find(tab, "jPanelMultipleFilesChooser")).setList(new Vector<>(List.of(missing)));
            ((AbstractButton) find(tab, "jButtonStart")).doClick();
            ((AbstractButton) find(tab, "jButtonCancel")).doClick();
        });
        // The question asked before Cancel still comes up; the user closes it.
        for (String title : dialogTitles) {
            JDialog dialog = waitForDialog(title);
            EventQueue.invokeAndWait(dialog::dispose);
        }
        // Polls at most 100 times at 100 ms each, about ten seconds. On timeout, the assertion
        // below reports the actual text.
        for (int i = 0; i < 100 && !status.getText().startsWith("Fertig"); i++) {
            Thread.sleep(100);
        }
        // Only the part before the first comma is compared, so any counts after it do not matter.
        assertEquals("Fertig", status.getText().split(",")[0]);
        EventQueue.invokeAndWait(() -> {
            // The missing file must be the list's only entry, which shows the failed file was not
            // removed.
            assertArrayEquals(new File[] {missing}, ((JPanelMultipleFilesChooser) find(tab, "jPanelMultipleFilesChooser")).getList());
            frame.dispose();
        });
    }

    @Test
    void mboxTabKeepsTheFile() throws Exception {
        JPanelMbox tab = new JPanelMbox();
        tab.setPop3ServerDirectory(dir.toFile());
        tab.setStatusMessageLabel(status);
        startAndCancel(tab, "Fehler");
    }

    @Test
    void pfcTabKeepsTheFile() throws Exception {
        JPanelPfc tab = new JPanelPfc();
        tab.setPop3ServerDirectory(dir.toFile());
        tab.setStatusMessageLabel(status);
        startAndCancel(tab, "Fehler", "Fehler!");
    }
}

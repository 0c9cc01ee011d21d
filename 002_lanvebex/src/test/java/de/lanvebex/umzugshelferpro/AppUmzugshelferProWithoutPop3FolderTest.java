/*
 * Runs the Pro program's startup with user.home pointing at a plain file, so no folder can be made
 * under it, and checks how the GUI reacts. The test answers each dialog on the event thread in the
 * order the program opens it: the startup error first, then the notice. It then fills the main
 * frame's fields and clicks the start toggle. A second error must name the missing POP3 folder,
 * and the toggle, its text and the message count must stay in their idle state.
 */
package de.lanvebex.umzugshelferpro;

import static de.lanvebex.tools.Gui.find;
import static de.lanvebex.tools.Gui.findButton;
import static de.lanvebex.tools.Gui.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the Pro program where its POP3 folder cannot be made (the home folder is a file), then
 * tries to start the POP3 server (needs a display).
 */
class AppUmzugshelferProWithoutPop3FolderTest {

    @TempDir
    Path dir;

    @Test
    void startShowsTheErrorAndThePop3ServerRefusesToStart() throws Exception {
        // An empty file stands in for the home folder, so any folder the program tries to make
        // inside it fails. The property must be set before main runs.
        System.setProperty("user.home", Files.createFile(dir.resolve("home")).toString());
        AppUmzugshelferPro.main(new String[0]);

        // waitForDialog blocks until a dialog with exactly this title shows. Both dialogs must be
        // closed in this order before the main frame is used.
        JDialog error = waitForDialog("Fehler");
        EventQueue.invokeAndWait(() -> findButton(error, "OK").doClick());
        JDialog notice = waitForDialog("E-Mail-Umzugshelfer Pro");
        EventQueue.invokeAndWait(() -> findButton(notice, "OK").doClick());

        JFrame frame = AppUmzugshelferPro.getApplication().getMainFrame();
        JToggleButton start = (JToggleButton) find(frame, "jToggleButton1");
        EventQueue.invokeAndWait(() -> {
            ((JTextField) find(frame, "jTextField1")).setText("max");
            ((JTextField) find(frame, "jTextField2")).setText("geheim");
            ((JTextField) find(frame, "jTextField3")).setText("11110");
        });
        // The error dialog is modal, so the click goes in later.
        EventQueue.invokeLater(start::doClick);
        JDialog startError = waitForDialog("Fehler!");
        EventQueue.invokeAndWait(() -> {
            // The text is taken from the dialog's JOptionPane and checked with contains, so extra
            // wording around it does not fail the test. On failure the full message is reported.
            String message = ((JOptionPane) find(startError, c -> c instanceof JOptionPane)).getMessage().toString();
            assertTrue(message.contains("Kein POP3-Ordner vorhanden."), message);
            startError.dispose();
        });
        // After the refused start, the toggle must be unselected again and carry its start label,
        // and the count label must still read a dash.
        EventQueue.invokeAndWait(() -> {
            assertFalse(start.isSelected());
            assertEquals("Starten...", start.getText());
            assertEquals("-", ((JLabel) find(frame, "jLabelMessageCount")).getText());
            frame.dispose();
        });
    }
}

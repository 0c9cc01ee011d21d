/*
 * Starts the Pro program through main with user.home pointing at a temporary folder, closes the
 * licence notice, then checks the frame title, the POP3 folder created in the home folder and the
 * four tab titles in order, and that the PFC tab shows first.
 */
package de.lanvebex.umzugshelferpro;

import static de.lanvebex.tools.Gui.find;
import static de.lanvebex.tools.Gui.findButton;
import static de.lanvebex.tools.Gui.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the Pro program as main does (needs a display), with a temporary home folder. */
class AppUmzugshelferProTest {

    @TempDir
    Path home;

    @Test
    void startShowsLicenceNoticeFourTabsAndCreatesThePop3Folder() throws Exception {
        // Set before main so the program creates its POP3 folder under the temporary home.
        System.setProperty("user.home", home.toString());
        AppUmzugshelferPro.main(new String[0]);

        // Waits for the notice dialog with this title; the program waits for it before the frame
        // is checked.
        JDialog notice = waitForDialog("E-Mail-Umzugshelfer Pro");
        // Clicks on the event thread, as Swing requires.
        EventQueue.invokeAndWait(() -> findButton(notice, "OK").doClick());

        JFrame frame = AppUmzugshelferPro.getApplication().getMainFrame();
        assertEquals("E-Mail-Umzugshelfer Pro", frame.getTitle());
        assertTrue(Files.isDirectory(home.resolve("Umzugshelfer-Pop3Server-Dateien")));
        // All component access and the closing dispose run on the event thread.
        EventQueue.invokeAndWait(() -> {
            JTabbedPane tabs = (JTabbedPane) find(frame, "jTabbedPane1");
            assertEquals(List.of("PFC", "MBOX", "EML", "POP3"),
                    List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3)));
            assertTrue(find(frame, "jPanelPfc").isShowing());
            frame.dispose();
        });
    }
}

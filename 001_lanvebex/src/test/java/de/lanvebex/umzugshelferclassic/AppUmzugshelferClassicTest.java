/*
 * Starts the Classic program through main with an empty temporary home. It confirms the start
 * notice and steps the wizard one card forward and back on the event thread.
 */
package de.lanvebex.umzugshelferclassic;

import static de.lanvebex.tools.Gui.find;
import static de.lanvebex.tools.Gui.findButton;
import static de.lanvebex.tools.Gui.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the Classic program as main does (needs a display). */
class AppUmzugshelferClassicTest {

    @TempDir
    Path home;

    @Test
    void startShowsLicenceNoticeThenWelcomeCardAndWizardMoves() throws Exception {
        System.setProperty("user.home", home.toString());
        AppUmzugshelferClassic.main(new String[0]);

        JDialog notice = waitForDialog("E-Mail-Umzugshelfer (Standard)");
        EventQueue.invokeAndWait(() -> findButton(notice, "OK").doClick());

        // The frame title identifies the Classic variant, and the card checks go by component
        // names.
        JFrame frame = AppUmzugshelferClassic.getApplication().getMainFrame();
        assertEquals("E-Mail-Umzugshelfer Classic", frame.getTitle());
        EventQueue.invokeAndWait(() -> {
            assertTrue(find(frame, "jPanelFirst").isShowing());
            findButton(frame, "Weiter >").doClick();
            assertTrue(find(frame, "jPanelStep1").isShowing());
            findButton(frame, "< Zurück").doClick();
            assertTrue(find(frame, "jPanelFirst").isShowing());
            // Disposing the frame keeps the window from lingering into later tests.
            frame.dispose();
        });
    }
}

package de.lanvebex.umzugshelferclassic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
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

        JFrame frame = AppUmzugshelferClassic.getApplication().getMainFrame();
        assertEquals("E-Mail-Umzugshelfer Classic", frame.getTitle());
        EventQueue.invokeAndWait(() -> {
            assertTrue(find(frame, "jPanelFirst").isShowing());
            findButton(frame, "Weiter >").doClick();
            assertTrue(find(frame, "jPanelStep1").isShowing());
            findButton(frame, "< Zurück").doClick();
            assertTrue(find(frame, "jPanelFirst").isShowing());
            frame.dispose();
        });
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog '" + title + "'");
    }

    static Component find(Container root, String name) {
        AtomicReference<Component> found = new AtomicReference<>();
        visit(root, c -> name.equals(c.getName()), found);
        return found.get();
    }

    static AbstractButton findButton(Container root, String text) {
        AtomicReference<Component> found = new AtomicReference<>();
        visit(root, c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()), found);
        return (AbstractButton) found.get();
    }

    private static void visit(Component c, java.util.function.Predicate<Component> test, AtomicReference<Component> found) {
        if (found.get() == null && test.test(c)) {
            found.set(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                visit(child, test, found);
            }
        }
    }
}

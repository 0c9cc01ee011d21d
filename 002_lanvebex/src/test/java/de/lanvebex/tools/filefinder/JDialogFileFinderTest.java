/*
 * Presses the search button of the PFC and MBOX tabs, answers the folder dialog from the test
 * thread, and checks which files land in each tab's list. The PFC search finds files by content
 * and extension whatever the case of the extension, also in subfolders, and leaves out a .pfc file
 * without the expected start; the MBOX search finds only the mbox file.
 */
package de.lanvebex.tools.filefinder;

import static de.lanvebex.tools.Gui.chooseFolder;
import static de.lanvebex.tools.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanvebex.tools.Gui;
import de.lanvebex.umzugshelferpro.JPanelMbox;
import de.lanvebex.umzugshelferpro.JPanelPfc;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search button of the PFC and MBOX tabs, with the matchers the panels set (needs a display). */
class JDialogFileFinderTest {

    @TempDir
    Path root;

    /**
     * The click runs on the event thread and returns only after the modal dialogs have closed, so
     * the latch counts down once the search has ended.
     */
    private Set<File> search(JPanel panel) throws Exception {
        JPanelMultipleFilesChooser files = (JPanelMultipleFilesChooser) find(panel, "jPanelMultipleFilesChooser");
        CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            ((AbstractButton) Gui.find(files, "jButtonSearch")).doClick();
            done.countDown();
        });
        // Runs on the test thread while the event thread is blocked in the modal folder dialog.
        chooseFolder(root.toFile());
        // Gives the whole search 20 s.
        assertEquals(true, done.await(20, TimeUnit.SECONDS));
        return Set.of(files.getList());
    }

    @Test
    void pfcSearchFindsAolFilesAndMboxSearchFindsMboxFilesInTheWholeTree() throws Exception {
        File a = Files.writeString(root.resolve("ablage.pfc"), "AOLVM100 und Daten").toFile();
        Files.createDirectory(root.resolve("sub"));
        File b = Files.writeString(root.resolve("sub/Max.PFC"), "AOLVM100 mehr Daten").toFile();
        // Has the right extension but not the expected start, so it must not be found.
        Files.writeString(root.resolve("x.pfc"), "nur Text, keine Ablage");
        File mbox = Files.writeString(root.resolve("sub/post.mbox"),
                "From - Mon Mar 05 10:20:30 2007\r\nDate: Mon, 05 Mar 2007\r\nFrom: a@example.org\r\n\r\nText\r\n").toFile();

        JPanelPfc pfcTab = new JPanelPfc();
        // The panels take a POP3 folder for their matchers; it need not exist.
        pfcTab.setPop3ServerDirectory(root.resolve("pop3").toFile());
        assertEquals(Set.of(a, b), search(pfcTab));

        JPanelMbox mboxTab = new JPanelMbox();
        mboxTab.setPop3ServerDirectory(root.resolve("pop3").toFile());
        assertEquals(Set.of(mbox), search(mboxTab));
    }
}

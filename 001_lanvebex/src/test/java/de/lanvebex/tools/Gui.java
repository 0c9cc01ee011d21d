/*
 * Finds the programs' windows and components from tests. Dialogs are found by polling
 * Window.getWindows and components by a depth-first search of the container tree. chooseFolder
 * combines both to work a JDialogDirectoryChooser on the event thread.
 */
package de.lanvebex.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import de.lanvebex.tools.dirchooser.FileSystemTreeNode;
import de.lanvebex.tools.dirchooser.JDialogDirectoryChooser;

/** Test helper: finds the programs' windows and components. */
public class Gui {

    public static JDialog waitForDialog(String title) throws InterruptedException {
        return waitForDialog(w -> title.equals(w.getTitle()));
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about ten seconds, for a showing JDialog that
     * passes the test. If none does, it fails with an AssertionError.
     */
    public static JDialog waitForDialog(Predicate<JDialog> test) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such dialog");
    }

    /**
     * Picks a folder in the showing JDialogDirectoryChooser as a user does: expands the tree down
     * to it, selects it and presses OK.
     */
    public static void chooseFolder(File folder) throws Exception {
        JDialog chooser = waitForDialog(w -> w instanceof JDialogDirectoryChooser);
        EventQueue.invokeAndWait(() -> {
            JTree tree = (JTree) find(chooser, c -> c instanceof JTree);
            // The walk starts at the root's first child. Each part of the absolute path is matched
            // by name among the current node's children after expanding it.
            FileSystemTreeNode node = (FileSystemTreeNode) ((FileSystemTreeNode) tree.getModel().getRoot()).getChildAt(0);
            for (Path part : folder.toPath().toAbsolutePath()) {
                tree.expandPath(new TreePath(node.getPath()));
                for (int i = 0; i < node.getChildCount(); i++) {
                    FileSystemTreeNode child = (FileSystemTreeNode) node.getChildAt(i);
                    // When no child matches, node stays put, so the selection ends at the deepest
                    // folder found.
                    if (child.getFile().getName().equals(part.toString())) {
                        node = child;
                        break;
                    }
                }
            }
            tree.setSelectionPath(new TreePath(node.getPath()));
            findButton(chooser, "OK").doClick();
        });
    }

    /**
     * Pre-order search: the root first, then the children in order. Returns the first match, or
     * null.
     */
    public static Component find(Component root, Predicate<Component> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Component find(Component root, String name) {
        return find(root, c -> name.equals(c.getName()));
    }

    public static AbstractButton findButton(Component root, String text) {
        // Only showing buttons count, so a same-text button on a hidden card is passed over; with
        // no match the result is null.
        return (AbstractButton) find(root, c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()));
    }
}

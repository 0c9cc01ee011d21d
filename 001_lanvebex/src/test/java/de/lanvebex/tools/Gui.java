package de.lanvebex.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/** Test helper: finds the programs' windows and components. */
public class Gui {

    public static JDialog waitForDialog(String title) throws InterruptedException {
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
        return (AbstractButton) find(root, c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()));
    }
}

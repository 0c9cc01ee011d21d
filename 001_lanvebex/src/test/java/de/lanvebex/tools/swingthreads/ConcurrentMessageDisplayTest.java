package de.lanvebex.tools.swingthreads;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConcurrentMessageDisplayTest {

    @Test
    void messageCountsBeforeTheTimerShowsIt() throws Exception {
        ConcurrentMessageDisplay display = new ConcurrentMessageDisplay();
        // On the event thread, so the timer cannot move the message into the text area meanwhile.
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(display.isEmpty());
            display.addMessage("Fertig.");
            assertFalse(display.isEmpty());
        });
    }
}

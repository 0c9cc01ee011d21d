/*
 * Tests ConcurrentMessageDisplay's emptiness as seen on the event thread, including a timer tick
 * forced while a worker clears and posts.
 */
package de.lanvebex.tools.swingthreads;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;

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

    @Test
    void messagePostedByAWorkerAfterClearIsKept() throws Exception {
        ConcurrentMessageDisplay display = new ConcurrentMessageDisplay();
        display.addMessage("alter Lauf");
        CountDownLatch release = new CountDownLatch(1);
        // The event thread is held while a timer tick is already waiting behind it.
        SwingUtilities.invokeLater(() -> {
            try {
                release.await();
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        });
        // Calls the timer handler directly, queued behind the blocking task so it runs after the
        // worker's calls.
        SwingUtilities.invokeLater(() -> display.frame_.actionPerformed(null));
        Thread worker = new Thread(() -> {
            display.clear();
            display.addMessage("neuer Lauf");
        });
        worker.start();
        // The join is bounded so the test goes on even if the worker's calls wait for the held
        // event thread. The late tick must not drop "neuer Lauf".
        worker.join(500);
        release.countDown();
        worker.join();

        SwingUtilities.invokeAndWait(() -> assertFalse(display.isEmpty()));
    }
}

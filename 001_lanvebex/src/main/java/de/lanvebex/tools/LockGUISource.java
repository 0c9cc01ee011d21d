package de.lanvebex.tools;

/**
 * Event Source für das Locken eines Panels!
 */
public interface LockGUISource {
    /**
     * Fügt einen Listener für das GUI-Locken hinzu.
     * @param listener Der Listener für das GUI-Locken.
     */
    public void addLockGUIListener(LockGUIListener listener);

    /**
     * Aktualisiert den GUI-Zustand und informiert diverse Listener darüber.
     */
    public void updateGUIState();
}

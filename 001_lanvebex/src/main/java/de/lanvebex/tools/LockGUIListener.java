package de.lanvebex.tools;

/**
 * Listener für das Locken eines Panels.
 */
public interface LockGUIListener {
    /**
     * Gibt an, ob das GUI für andere Benutzereingaben gesperrt ist oder nicht.
     * @param state True, falls GUI für andere Benutzereingaben gesperrt ist, False sonst.
     */
    public abstract void setLocked(boolean state);
}

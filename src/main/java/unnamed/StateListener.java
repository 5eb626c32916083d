/*
 * Callback contract for state changes and resets, plus an active flag.
 */
package unnamed;

public interface StateListener {
    void onStateChanged(UpdateListener listener);
    void setActive(boolean active);
    void onStateReset(UpdateListener listener);
}

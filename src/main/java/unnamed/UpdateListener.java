/*
 * Receives a single boolean saying whether something is active.
 */
package unnamed;

public interface UpdateListener {

    void update(boolean isActive);
}

package unnamed;

/**
 * Callback listener for session lifecycle events.
 */
public interface SessionListener
{
    /**
     * Called when the session is starting.
     */
    void onStart();

    /**
     * Called when the session is stopping.
     */
    void onStop();

    /**
     * Check if the session is ready.
     *
     * @return true if the session is ready
     */
    boolean isReady();

}

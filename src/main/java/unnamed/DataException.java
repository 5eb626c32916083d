/*
 * Checked exception with its own message and cause fields. getCause returns the stored cause,
 * which the one-argument constructor leaves null.
 */
package unnamed;

public class DataException extends Exception {
    public final Exception cause;
    public final String errorMessage;

    public DataException(String str, Exception exc) {
        this.errorMessage = str;
        this.cause = exc;
    }

    public DataException(String str) {
        this.errorMessage = str;
        this.cause = null;
    }

    @Override
    public Exception getCause() {
        return this.cause;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}

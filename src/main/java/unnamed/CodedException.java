package unnamed;

/**
 * Exception carrying a numeric error code.
 */
public class CodedException extends Exception {
    public static final int ERROR_CODE_ONE = -4443;
    public static final int ERROR_CODE_TWO = -4441;

    public final int code;

    /**
     * Default constructor for CodedException
     *
     * @param code the error code
     * @param message the detailed message describing the cause of the exception
     */
    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Returns the error code
     * @return the integer code
     */
    public int getCode() {
        return code;
    }

    /**
     * Constructor for CodedException with a cause
     *
     * @param code the error code
     * @param message the detailed message describing the cause of the exception
     * @param cause the underlying cause
     */
    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}

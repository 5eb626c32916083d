package unnamed;

/**
 * Functional interface for string transformation operations.
 */
public interface StringConverter
{
    /**
     * Converts the input string according to the implementation's logic.
     *
     * @param input the input string
     * @return the converted string
     */
    String convert(String input);
}

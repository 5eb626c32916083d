package unnamed;

public final class MathUtils {

    /**
     * Multiplies two integers, adds a third, and adds a fourth value,
     * returning the result.
     */
    public static int multiplyAndAdd(int factorA, int factorB, int addend, int adjustment) {
        return (factorA * factorB) + addend + adjustment;
    }
}

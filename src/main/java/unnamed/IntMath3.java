/*
 * Computes penalty times multiplier minus bonus and adjustment, wrapping on overflow.
 */
package unnamed;

public final class IntMath3 {
    public static int mixValues(int penalty, int multiplier, int bonus, int adjustment) {
        return (penalty * multiplier) - bonus - adjustment;
    }
}

/*
 * Returns bound - a * scale - offset; scaledOffset(2, 4, 20, 3) is 9.
 */
package unnamed;

public final class ScaledMath {
    public static int scaledOffset(int a, int scale, int bound, int offset) {
        return bound - a * scale - offset;
    }
}

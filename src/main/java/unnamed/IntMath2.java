/*
 * Returns bound - hash - index + count; computeOffset(10, 3, 2, 1) is 6.
 */
package unnamed;

public final class IntMath2 {
    public static int computeOffset(int bound, int hash, int index, int count) {
        return bound - hash - index + count;
    }
}

package unnamed;

/**
 * Internal integer arithmetic helper.
 */
public final class OffsetMath {

    /** Returns total - seed * factor + delta. */
    public static int computeOffset(int seed, int factor, int total, int delta) {
        return total - seed * factor + delta;
    }
}

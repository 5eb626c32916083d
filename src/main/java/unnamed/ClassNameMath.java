package unnamed;

/**
 * Internal calculation based on class name length.
 */
public final class ClassNameMath {

    /** Returns remaining length after deducting class name length from a value. */
    public static int remainingAfterName(Class cls, int base) {
        return base - cls.getName().length();
    }
}

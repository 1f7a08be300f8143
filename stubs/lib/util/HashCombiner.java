// Stand-in for a renamed hash helper that Release names: folds a long into a running 31-based hash.
package util;

public final class HashCombiner {
    private HashCombiner() {
    }

    /** (hash + value's hash) * multiplier, the step a data class's hashCode takes for a long field. */
    public static int combine(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }
}

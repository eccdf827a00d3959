package io.ixraren.proto;

/**
 * How a GetRequest compares its key with the stored keys. Number 0 is the default and is never
 * written; JSON carries the constant's name.
 */
public final class KeyComparisonType {
    public static final KeyComparisonType EQUAL = new KeyComparisonType("EQUAL", 0);
    public static final KeyComparisonType FLOOR = new KeyComparisonType("FLOOR", 1);
    public static final KeyComparisonType CEILING = new KeyComparisonType("CEILING", 2);
    public static final KeyComparisonType LOWER = new KeyComparisonType("LOWER", 3);
    public static final KeyComparisonType HIGHER = new KeyComparisonType("HIGHER", 4);

    /**
     * Indexed by wire number, which runs from 0 without gaps.
     */
    private static final KeyComparisonType[] VALUES = {EQUAL, FLOOR, CEILING, LOWER, HIGHER};

    private final String name;
    private final int value;

    private KeyComparisonType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String name() {
        return name;
    }

    /**
     * Returns null for a number with no constant.
     */
    public static KeyComparisonType valueOf(int value) {
        return value >= 0 && value < VALUES.length ? VALUES[value] : null;
    }

    /**
     * Returns null for a name with no constant.
     */
    public static KeyComparisonType valueOf(String name) {
        for (final KeyComparisonType v : VALUES) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }
}

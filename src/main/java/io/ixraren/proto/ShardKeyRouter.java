package io.ixraren.proto;

/**
 * How a namespace maps a key to one of its shards. Number 0 is the default and is never written;
 * JSON carries the constant's name.
 */
public final class ShardKeyRouter {
    public static final ShardKeyRouter UNKNOWN = new ShardKeyRouter("UNKNOWN", 0);
    public static final ShardKeyRouter XXHASH32 = new ShardKeyRouter("XXHASH32", 1);

    /**
     * Indexed by wire number, which runs from 0 without gaps.
     */
    private static final ShardKeyRouter[] VALUES = {UNKNOWN, XXHASH32};

    private final String name;
    private final int value;

    private ShardKeyRouter(String name, int value) {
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
    public static ShardKeyRouter valueOf(int value) {
        return value >= 0 && value < VALUES.length ? VALUES[value] : null;
    }

    /**
     * Returns null for a name with no constant.
     */
    public static ShardKeyRouter valueOf(String name) {
        for (final ShardKeyRouter v : VALUES) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }
}

package io.ixraren.proto;

/**
 * Outcome of a request. Number 0 is the default and is never written; JSON carries the constant's
 * name.
 */
public final class Status {
    public static final Status OK = new Status("OK", 0);
    public static final Status KEY_NOT_FOUND = new Status("KEY_NOT_FOUND", 1);
    public static final Status UNEXPECTED_VERSION_ID = new Status("UNEXPECTED_VERSION_ID", 2);
    public static final Status SESSION_DOES_NOT_EXIST = new Status("SESSION_DOES_NOT_EXIST", 3);

    /**
     * Indexed by wire number, which runs from 0 without gaps.
     */
    private static final Status[] VALUES = {OK, KEY_NOT_FOUND, UNEXPECTED_VERSION_ID, SESSION_DOES_NOT_EXIST};

    private final String name;
    private final int value;

    private Status(String name, int value) {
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
    public static Status valueOf(int value) {
        return value >= 0 && value < VALUES.length ? VALUES[value] : null;
    }

    /**
     * Returns null for a name with no constant.
     */
    public static Status valueOf(String name) {
        for (final Status v : VALUES) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }
}

package io.ixraren.proto;

/**
 * What a Notification reports about a key. Number 0 is the default and is never written; JSON
 * carries the constant's name.
 */
public final class NotificationType {
    public static final NotificationType KEY_CREATED = new NotificationType("KEY_CREATED", 0);
    public static final NotificationType KEY_MODIFIED = new NotificationType("KEY_MODIFIED", 1);
    public static final NotificationType KEY_DELETED = new NotificationType("KEY_DELETED", 2);
    public static final NotificationType KEY_RANGE_DELETED = new NotificationType("KEY_RANGE_DELETED", 3);

    /**
     * Indexed by wire number, which runs from 0 without gaps.
     */
    private static final NotificationType[] VALUES = {KEY_CREATED, KEY_MODIFIED, KEY_DELETED, KEY_RANGE_DELETED};

    private final String name;
    private final int value;

    private NotificationType(String name, int value) {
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
    public static NotificationType valueOf(int value) {
        return value >= 0 && value < VALUES.length ? VALUES[value] : null;
    }

    /**
     * Returns null for a name with no constant.
     */
    public static NotificationType valueOf(String name) {
        for (final NotificationType v : VALUES) {
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }
}

/*
 * Player kinds with codes 0 to 2. getByValue returns the constant whose code matches, or null for
 * any other code, such as 5.
 */
package com.cydarex.qkmovie.bean;

public enum EnumPlayerType {
    NONE(0),
    OBRILOR(1),
    M1905(2);

    private final int value;

    EnumPlayerType(int value) {
        this.value = value;
    }

    public static EnumPlayerType getByValue(int value) {
        for (EnumPlayerType type : EnumPlayerType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
